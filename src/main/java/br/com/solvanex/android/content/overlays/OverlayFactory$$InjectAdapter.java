/*
 * Wires the nine injected fields of OverlayFactory into Dagger's runtime linker. attach looks up
 * one binding per field by key, and getDependencies reports those bindings as members-injection
 * dependencies. get builds a new OverlayFactory and fills its fields through injectMembers. attach
 * must run before get or injectMembers, because until then every binding field is null. The
 * binding is flagged as singleton, matching the @Singleton annotation on OverlayFactory.
 */
package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.MediaUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} for {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory>
    implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    // Passes the provision key, the members-injection key (the same class name prefixed with
    // members/), true to mark the binding as singleton, and OverlayFactory.class as the object
    // that requires the binding.
    super("br.com.solvanex.android.content.overlays.OverlayFactory", "members/br.com.solvanex.android.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Requests the bindings of all injected fields from the linker.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified class name of the field's type. The requesting class and
    // this class loader are passed so the linker can load each dependency type and attribute the
    // request to OverlayFactory.
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("br.com.solvanex.android.content.RendererFactory", OverlayFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("br.com.solvanex.android.collectionview.controller.ArticleViewUtils", OverlayFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("br.com.solvanex.android.image.BitmapFactory", OverlayFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", OverlayFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", OverlayFactory.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("br.com.solvanex.android.utils.BitmapUtils", OverlayFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", OverlayFactory.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("br.com.solvanex.android.content.MediaPlaybackManager", OverlayFactory.class, getClass().getClassLoader());
    _mediaUtils = (Binding<MediaUtils>)linker.requestBinding("br.com.solvanex.android.utils.MediaUtils", OverlayFactory.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings of the injected fields to the members-injection
   * dependency set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because OverlayFactory is built with its no-argument
    // constructor. All nine dependencies are needed only for field injection.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  @Override public OverlayFactory get() {
    // Construction and injection are separate steps, so the instance is complete only after
    // injectMembers returns. If a dependency binding throws, no instance is returned.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given
   * instance.
   */
  @Override public void injectMembers(OverlayFactory object) {
    // Each field is set from its binding's get. The assignments are independent of each other, so
    // their order does not matter.
    object._rendererFactory = _rendererFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
