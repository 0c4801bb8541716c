/*
 * Dagger binding for WebViewUtils. It has no dependencies to attach, so get() just calls the
 * no-argument constructor.
 */
package br.com.solvanex.android.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing a contributed instance.
 * Supports field, method, and constructor injections.
 */
 public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {

  public WebViewUtils$$InjectAdapter() {
    // Registers the class under both its provide key and its members key. The true flag marks the
    // binding as a singleton, matching @Singleton.
    super("br.com.solvanex.android.web.WebViewUtils", "members/br.com.solvanex.android.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    br.com.solvanex.android.web.WebViewUtils result = new br.com.solvanex.android.web.WebViewUtils();
    return result;
  }
}
