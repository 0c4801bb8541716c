/*
 * Dagger binding that fills the injected fields of HtmlCardWebView. The Linker calls attach first,
 * which resolves the factory binding and the parent class's members binding. injectMembers then
 * sets the field and passes the same object to the parent's injector, so attach must run before
 * any injection.
 */
package br.com.solvanex.android.browseview.view;

import br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory;
import br.com.solvanex.android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardWebView$$InjectAdapter extends Binding<HtmlCardWebView> implements MembersInjector<HtmlCardWebView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlCardWebView$$InjectAdapter() {
    // No provide key is given, so this binding only injects members of an existing instance, and
    // it is not a singleton.
    super(null, "members/br.com.solvanex.android.browseview.view.HtmlCardWebView", false, HtmlCardWebView.class);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory", HtmlCardWebView.class, getClass().getClassLoader());
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/br.com.solvanex.android.webview.DpsAbstractWebView", HtmlCardWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardWebView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // Delegating after the field assignment lets DpsAbstractWebView's own injected fields be
    // filled on the same object.
    supertype.injectMembers(object);
  }
}
