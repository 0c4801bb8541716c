/*
 * Fills a BrowseView's injected fields through Dagger's runtime linker. attach looks up one
 * binding per dependency by its class-name key, and getDependencies reports all of them as
 * members-injection dependencies so the linker can resolve and validate them. injectMembers then
 * copies each binding's value into the matching view field and finally hands the same object to
 * the DpsRecyclerView members binding, so superclass fields get filled as well. attach has to run
 * before injectMembers, because every binding field is null until then.
 */
package br.com.solvanex.android.browseview.view;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.collectionview.view.DpsRecyclerView;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BrowseView$$InjectAdapter extends Binding<BrowseView> implements MembersInjector<BrowseView> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsRecyclerView> supertype;

  public BrowseView$$InjectAdapter() {
    // The null provide key means this adapter can only inject members into a BrowseView that
    // already exists. It cannot construct one, which suits a view the framework creates from a
    // Context and AttributeSet.
    super(null, "members/br.com.solvanex.android.browseview.view.BrowseView", false, br.com.solvanex.android.browseview.view.BrowseView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name, and BrowseView is passed as the class that
    // requires it, which the linker uses when it reports a dependency it cannot find.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.solvanex.android.content.MemoryManager", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader());
    // The "members/" prefix asks for the superclass's members injector rather than for a provider
    // of DpsRecyclerView. Passing false for the must-have-injections flag lets the superclass have
    // no injected fields.
    supertype = (Binding<DpsRecyclerView>) linker.requestBinding("members/br.com.solvanex.android.collectionview.view.DpsRecyclerView", br.com.solvanex.android.browseview.view.BrowseView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_sharedResourceUtils);
    // Including the superclass binding here makes the linker resolve it together with the five
    // field bindings.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BrowseView object) {
    object._executor = _executor.get();
    object._collectionEvents = _collectionEvents.get();
    object._deviceUtils = _deviceUtils.get();
    object._memoryManager = _memoryManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // The superclass injection runs after this class's own fields are set, so the whole chain is
    // filled in one call.
    supertype.injectMembers(object);
  }
}
