package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} for members of type
 * {@link SharedResourcesDownloadOperationBucket}.
 */
public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends
        Binding<SharedResourcesDownloadOperationBucket> implements
        MembersInjector<SharedResourcesDownloadOperationBucket> {
    private Binding<OperationFactory> _operationFactory;
    /**
     * Binding for OperationBucket's own injected members, so superclass fields get filled as well.
     */
    private Binding<OperationBucket> supertype;

    /** Constructs a {@code SharedResourcesDownloadOperationBucket$$InjectAdapter}. */
    public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
        // The "members/" key marks a members-only binding; there is no provide key because callers
        // build the bucket with constructor arguments. false means not a singleton.
        super(null,
              "members/br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationBucket",
              false, SharedResourcesDownloadOperationBucket.class);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method is invoked during initialization of the Dagger object
     * graph. It establishes the object graph based on the injections requested
     * through the {@code @Inject} annotations within the application. This
     * method is invoked at most once.
     */
    @SuppressWarnings("unchecked") // No way to avoid this.
    @Override
    public void attach(Linker linker) {
        _operationFactory =
                (Binding<OperationFactory>) linker
                        .requestBinding("br.com.solvanex.android.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
        // false lets OperationBucket have no @Inject members of its own; true marks it as a
        // library binding.
        supertype =
                (Binding<OperationBucket>) linker
                        .requestBinding("members/br.com.solvanex.android.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(),
                            false, true);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method is invoked during initialization of the Dagger object
     * graph. It establishes the object graph based on the injections requested
     * through the {@code @Inject} annotations within the application. This
     * method is invoked at most once.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // Everything goes into injectMembersBindings; getBindings stays empty because no
        // constructor is injected.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method creates a <strong>partial</strong> object graph for this
     * type. It is created in a unique way in order to break dependency
     * cycles that occur when a type is injected into itself or into one of its
     * injected types.
     */
    @Override
    public void injectMembers(SharedResourcesDownloadOperationBucket object) {
        // The subclass field is filled before the superclass members are injected.
        object._operationFactory = _operationFactory.get();
        supertype.injectMembers(object);
    }

}
