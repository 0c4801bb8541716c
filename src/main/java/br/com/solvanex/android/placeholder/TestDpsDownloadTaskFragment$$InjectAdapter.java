package br.com.solvanex.android.placeholder;

import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to inject members into {@code TestDpsDownloadTaskFragment} objects.
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment> implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsDownloadManager> _downloadManager;

  public TestDpsDownloadTaskFragment$$InjectAdapter() {
    // The key is the class name and the members key adds "members/". False marks it as not a
    // singleton, so every get() builds a new fragment.
    super("br.com.solvanex.android.placeholder.TestDpsDownloadTaskFragment", "members/br.com.solvanex.android.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only invoked by
   * the Dagger framework.
   * @param linker the linker that can be used to create bindings/providers
   */
  @Override
  public void attach(Linker linker) {
    // Binding keys are fully qualified class names. Moving or renaming ThreadUtils or
    // DpsDownloadManager requires changing these strings, or linking fails.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("br.com.solvanex.android.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
  }
  
  /**
   * Used internally to collect the bindings on which an object graph depends.
   * This method is only invoked by the Dagger framework.
   * @param getBindings the bindings requiring getter methods
   * @param injectMembersBindings the bindings requiring injection into fields
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so only injectMembersBindings is filled and
    // getBindings stays empty.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_downloadManager);
  }

  /**
   * Returns a fully injected instance of {@code TestDpsDownloadTaskFragment}.
   * @return a fully injected instance of {@code TestDpsDownloadTaskFragment}.
   */
  @Override
  public TestDpsDownloadTaskFragment get() {
    // The no-argument constructor leaves both fields null until injectMembers sets them.
    TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();    
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Inject} annotated fields in the given instance
   * {@code TestDpsDownloadTaskFragment}.
   * @param object The instance in which to inject members.
   */
  @Override
  public void injectMembers(TestDpsDownloadTaskFragment object) {
    // This relies on attach having run first; before that both bindings are null.
    object._threadUtils = _threadUtils.get();
    object._downloadManager = _downloadManager.get();
  }
}
