package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code DynamicContentDownloadAndParseOperationBucket}.
 * Note that this implements {@code MembersInjector<DynamicContentDownloadAndParseOperationBucket>}, but does not
 * directly implement {@code Provider<DynamicContentDownloadAndParseOperationBucket>}. Only the injected members of
 * {@code DynamicContentDownloadAndParseOperationBucket} are bound by
 * this binder. This binding must be included in {@code Injector.membersInjectors()} and not
 * {@code Injector.getInstance()}.
 */
public final class DynamicContentDownloadAndParseOperationBucket$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperationBucket> implements MembersInjector<DynamicContentDownloadAndParseOperationBucket> {
  /**
   * These bindings stay null until attach runs. injectMembers depends on attach having been called
   * first.
   */
  private Binding<OperationFactory> _operationFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<OperationBucket> supertype;

  public DynamicContentDownloadAndParseOperationBucket$$InjectAdapter() {
    // A null provide key and a "members/" key make this a members-only binding. The class is never
    // constructed through it. The false argument means the binding is not a singleton.
    super(null, "members/br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationBucket", false, DynamicContentDownloadAndParseOperationBucket.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
    // The superclass binding is requested so that inherited @Inject fields are filled. It is
    // allowed to have no injectable fields of its own.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/br.com.solvanex.android.operation.OperationBucket", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections, so none go into getBindings.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting any superclass fields annotated with {@code @Inject}.
   *
   * @param object To inject members
   */
  @Override
  public void injectMembers(DynamicContentDownloadAndParseOperationBucket object) {
    // Direct assignment requires these three fields to stay non-private and in this package.
    object._operationFactory = _operationFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
