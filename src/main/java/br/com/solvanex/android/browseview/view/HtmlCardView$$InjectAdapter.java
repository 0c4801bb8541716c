/*
 * Wires the injected dependencies into a HtmlCardView for Dagger's members injection. attach()
 * looks up one binding for each of the eight injected fields, plus the members binding for
 * CardView. getDependencies() reports all of them as members-injection dependencies.
 * injectMembers() copies each binding's value into the matching field and then lets the CardView
 * binding fill the inherited fields. attach() must run before the other two methods, because the
 * binding fields stay null until it does.
 */
package br.com.solvanex.android.browseview.view;

import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.ViewUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView> implements MembersInjector<HtmlCardView> {
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ViewUtils> _viewUtils;
  private Binding<CardView> supertype;

  public HtmlCardView$$InjectAdapter() {
    // A null provide key and the "members/" key mean this binding can only inject fields into an
    // existing HtmlCardView and cannot construct one. The false argument marks the binding as not
    // a singleton.
    super(null, "members/br.com.solvanex.android.browseview.view.HtmlCardView", false, HtmlCardView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's class name. The cast is unchecked because the linker returns a
    // wildcard binding.
    _operationManager = (Binding<OperationManager>) linker.requestBinding("br.com.solvanex.android.operation.OperationManager", HtmlCardView.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", HtmlCardView.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.ArticleViewUtils", HtmlCardView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", HtmlCardView.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", HtmlCardView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", HtmlCardView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", HtmlCardView.class, getClass().getClassLoader());
    _viewUtils = (Binding<ViewUtils>) linker.requestBinding("br.com.solvanex.android.utils.ViewUtils", HtmlCardView.class, getClass().getClassLoader());
    // The "members/" prefix asks for CardView's members injector, not a provider of CardView
    // instances.
    supertype = (Binding<CardView>) linker.requestBinding("members/br.com.solvanex.android.browseview.view.CardView", HtmlCardView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, since no
    // constructor injection takes place.
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_viewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardView object) {
    // Direct assignment works only because HtmlCardView's fields are package-private and this
    // adapter is in the same package.
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._viewUtils = _viewUtils.get();
    // The supertype runs last, so CardView's own injected fields are set after this class's eight
    // fields.
    supertype.injectMembers(object);
  }
}
