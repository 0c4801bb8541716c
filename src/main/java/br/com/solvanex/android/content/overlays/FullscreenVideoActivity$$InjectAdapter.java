package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link br.com.solvanex.android.content.overlays.FullscreenVideoActivity}
 * that supports injection of members
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
  implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity>
{
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ViewFactory> _viewFactory;
  private Binding<DpsActivity> supertype;

  /**
   * Creates a binding for the specified injections.
   */
  public FullscreenVideoActivity$$InjectAdapter()
  {
    // The arguments are the provide key, the members key, not a singleton, and the class that
    // requires it.
    super("br.com.solvanex.android.content.overlays.FullscreenVideoActivity", "members/br.com.solvanex.android.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  /**
   * Links and attaches the injections to the bindings. This creates the
   * dependency graph and is called after the full set of bindings is
   * available. Implementations use {@link Linker#requestBinding} to create
   * their dependency graphs.
   *
   * @param linker the binder for this graph
   */
  @Override
  public void attach(Linker linker)
  {
    // The key strings must match the keys under which these types are provided, or linking fails.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", FullscreenVideoActivity.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("br.com.solvanex.android.content.MediaPlaybackManager", FullscreenVideoActivity.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.solvanex.android.utils.factories.ViewFactory", FullscreenVideoActivity.class, getClass().getClassLoader());
    // This is a members-only binding for the superclass. The false allows DpsActivity to have no
    // @Inject fields of its own.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/br.com.solvanex.android.utils.DpsActivity", FullscreenVideoActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Provides the transitive dependencies of this binding to {@code
   * getBindings}. Used to compute the complete set of bindings required to
   * inject a root binding such as the Android application object or a
   * servlet.
   * <p/>
   * <p>If this dependency injects a field whose type is parameterized,
   * {@code getDependencies} must add the field's dependency in {@code
   * injectMembersBindings}. If it injects a constructor, the constructor's
   * parameter dependencies belong in {@code getBindings}.
   *
   * @param getBindings          Bindings for injected constructor parameters.
   * @param injectMembersBindings Bindings for injected fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Every dependency is a field injection, and the constructor takes none, so getBindings is
    // left unchanged.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-provisioned instance described by this binding.
   */
  @Override
  public FullscreenVideoActivity get()
  {
    // The no-arg constructor is used, then the fields are assigned.
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses and interfaces.
   *
   * @param object the instance to inject
   */
  @Override
  public void injectMembers(FullscreenVideoActivity object)
  {
    object._deviceUtils = _deviceUtils.get();
    object._mediaManager = _mediaManager.get();
    object._viewFactory = _viewFactory.get();
    // The superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
