/*
 * Dagger binding that creates the interceptor through its no-argument constructor. It declares no
 * dependencies and no members injection, and the true flag marks the binding singleton.
 */
package br.com.solvanex.android.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger Adapter for {@link DpsPluginJSInterceptor}.
 */
public final class DpsPluginJSInterceptor$$InjectAdapter extends Binding<DpsPluginJSInterceptor> implements Provider<DpsPluginJSInterceptor> {

  public DpsPluginJSInterceptor$$InjectAdapter() {
    super("br.com.solvanex.android.webview.DpsPluginJSInterceptor", "members/br.com.solvanex.android.webview.DpsPluginJSInterceptor", true, DpsPluginJSInterceptor.class);
  }

  @Override public DpsPluginJSInterceptor get() {
    DpsPluginJSInterceptor result = new DpsPluginJSInterceptor();
    return result;
  }

}
