package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} for members of type
 * {@link SharedResourcesDownloadOperationList}.
 */
public final class SharedResourcesDownloadOperationList$$InjectAdapter extends
        Binding<SharedResourcesDownloadOperationList> implements
        MembersInjector<SharedResourcesDownloadOperationList> {
    private Binding<NetworkUtils> _networkUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<OperationList> supertype;

    /** Constructs a {@code SharedResourcesDownloadOperationList$$InjectAdapter}. */
    public SharedResourcesDownloadOperationList$$InjectAdapter() {
        // Members-only key with no provide key, since callers construct the list with arguments.
        // false means not a singleton.
        super(null,
              "members/br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationList",
              false, SharedResourcesDownloadOperationList.class);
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
        // Bindings are requested in a different order from the field declarations. Each one is
        // independent, so the order has no effect.
        _operationFactory =
                (Binding<OperationFactory>) linker
                        .requestBinding("br.com.solvanex.android.operation.OperationFactory", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
        _purgeManager =
                (Binding<PurgeManager>) linker
                        .requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
        _sharedResourceUtils =
                (Binding<SharedResourceUtils>) linker
                        .requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
        _networkUtils =
                (Binding<NetworkUtils>) linker
                        .requestBinding("br.com.solvanex.android.utils.NetworkUtils", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
        // Pulls in OperationList's own injected members. false allows it to have none; true marks
        // it as a library binding.
        supertype =
                (Binding<OperationList>) linker
                        .requestBinding("members/br.com.solvanex.android.operation.OperationList", SharedResourcesDownloadOperationList.class, getClass().getClassLoader(),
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
        // All dependencies are members bindings. getBindings is left empty because there is no
        // injectable constructor.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(_networkUtils);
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
    public void injectMembers(SharedResourcesDownloadOperationList object) {
        // All four subclass fields are filled before the superclass members are injected.
        object._operationFactory = _operationFactory.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._networkUtils = _networkUtils.get();
        supertype.injectMembers(object);
    }

}
