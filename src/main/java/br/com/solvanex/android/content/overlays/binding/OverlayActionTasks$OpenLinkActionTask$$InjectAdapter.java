package br.com.solvanex.android.content.overlays.binding;

import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<OverlayActionTasks.OpenLinkActionTask>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Response to requests for bindings to the type, "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask"
 * </ul>
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask>
    implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  /**
   * These are filled by attach() and stay null until the graph links this adapter.
   */
  private Binding<FileUtils> _fileUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The provide key is null, so this binding only injects fields into an existing task and never
    // creates one. It is also not a singleton.
    super(null, "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally to link bindings/provider together at run time
   * according to their dependencies. This method is only ever called
   * once and should not be invoked from arbitrary application code.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the fully qualified class name the graph binds for that type. Passing
    // the task class as the requester names it in linking errors.
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("br.com.solvanex.android.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve the set of dependencies of this Binding/Provider.
   * This method is only ever called once and should not be invoked from arbitrary application code.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies go into the members set, because the task has no injected constructor.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // This runs from inject(this) in the task constructor, so the fields are set before the
    // constructor uses them.
    object._fileUtils = _fileUtils.get();
    object._threadUtils = _threadUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
