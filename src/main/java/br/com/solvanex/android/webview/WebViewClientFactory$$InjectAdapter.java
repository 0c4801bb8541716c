/*
 * Dagger provider binding for WebViewClientFactory, keyed both for providing and for members
 * injection. The true flag marks it singleton so the graph reuses one instance. get calls the
 * no-argument constructor directly, since the class has no injected fields.
 */
package br.com.solvanex.android.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {

  public WebViewClientFactory$$InjectAdapter() {
    super("br.com.solvanex.android.webview.WebViewClientFactory", "members/br.com.solvanex.android.webview.WebViewClientFactory", true, br.com.solvanex.android.webview.WebViewClientFactory.class);
  }

  @Override
  public WebViewClientFactory get() {
    WebViewClientFactory result = new br.com.solvanex.android.webview.WebViewClientFactory();
    return result;
  }

}
