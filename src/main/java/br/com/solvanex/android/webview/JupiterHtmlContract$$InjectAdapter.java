/*
 * Dagger members-injection binding for JupiterHtmlContract. attach looks up the ThreadUtils
 * binding through the linker, and getDependencies reports it to the graph. injectMembers then
 * copies the provided instance into the contract's field, so attach must run before injectMembers.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract> implements MembersInjector<JupiterHtmlContract> {
  private Binding<ThreadUtils> _threadUtils;

  public JupiterHtmlContract$$InjectAdapter() {
    // A null provide key makes this binding inject members only, never construct the contract. The
    // false flag marks it as not singleton.
    super(null, "members/br.com.solvanex.android.webview.JupiterHtmlContract", false, br.com.solvanex.android.webview.JupiterHtmlContract.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", br.com.solvanex.android.webview.JupiterHtmlContract.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(java.util.Set<Binding<?>> getBindings, java.util.Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(br.com.solvanex.android.webview.JupiterHtmlContract object) {
    object._threadUtils = _threadUtils.get();
  }

}
