package br.com.solvanex.android.content.overlays.binding;

import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<OverlayActionTasks.ParallelActionTask>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Response to requests for bindings to the type, "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$ParallelActionTask"
 * </ul>
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask>
    implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  /**
   * Filled by attach() and null until the graph links this adapter.
   */
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // The null provide key means this binding only injects members into a task built elsewhere,
    // and it is not a singleton.
    super(null, "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/provider together at run time
   * according to their dependencies. This method is only ever called
   * once and should not be invoked from arbitrary application code.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must be the fully qualified class name of BackgroundExecutor, or linking fails for
    // this task.
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve the set of dependencies of this Binding/Provider.
   * This method is only ever called once and should not be invoked from arbitrary application code.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency, because the task is constructed with new rather than by
    // the graph.
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // This runs from inject(this) in the constructor, so the executor is set before run() can
    // submit subtasks.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
