/*
 * Lets the Dagger object graph fill the injected fields of an already-built HtmlAssetView,
 * including those declared by DpsAbstractWebView. attach must run first: it asks the Linker for
 * bindings for three dependencies and for the supertype's members binding. getDependencies then
 * reports all four so the graph can link them. injectMembers reads each binding and finally hands
 * the object to the supertype binding. Until attach has run, the binding fields are null, and
 * injectMembers would fail.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members-injection binding for {@link HtmlAssetView}, including the members
 * of its {@link DpsAbstractWebView} supertype.
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
    implements MembersInjector<HtmlAssetView> {
  // fields
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  // any super bindings
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // The null provide key makes this a members-only binding, so it never constructs a view, which
    // is why there is no get() override.
    super(null,
        "members/br.com.solvanex.android.content.HtmlAssetView", NOT_SINGLETON,
        HtmlAssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker
        .requestBinding(
            "br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory",
            HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "br.com.solvanex.android.utils.concurrent.ThreadUtils", HtmlAssetView.class,
        getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
        "br.com.solvanex.android.chrome.ChromeCustomization", HtmlAssetView.class,
        getClass().getClassLoader());
    // The two extra flags relax the lookup for the supertype key, so linking does not require
    // DpsAbstractWebView to have injectable members of its own.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding(
        "members/br.com.solvanex.android.webview.DpsAbstractWebView",
        HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_chromeCustomization);
    // All four go into the members set and none into getBindings, because nothing is passed to a
    // constructor.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The supertype's members are filled after this class's three fields.
    supertype.injectMembers(object);
  }

}
