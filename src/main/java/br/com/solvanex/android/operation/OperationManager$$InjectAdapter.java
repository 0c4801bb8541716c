/*
 * Dagger binding that creates OperationManager through its injected constructor. attach looks up
 * the four constructor dependencies by key through the linker, getDependencies reports them to the
 * graph, and get builds a manager from their values. attach must run before get, since get reads
 * the fields it fills.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.TimeUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
    private Binding<BackgroundExecutor> executor;
    private Binding<NetworkUtils> networkUtils;
    private Binding<ActivityLifecycleService> activityLifecycleService;
    private Binding<TimeUtils> timeUtils;

    public OperationManager$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, a singleton flag set to
        // true to match the class's @Singleton, and the class that requires the binding.
        super("br.com.solvanex.android.operation.OperationManager", "members/br.com.solvanex.android.operation.OperationManager", true, OperationManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names, and the class loader lets the linker load the
        // bound types.
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", OperationManager.class, getClass().getClassLoader());
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", OperationManager.class, getClass().getClassLoader());
        activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("br.com.solvanex.android.utils.ActivityLifecycleService", OperationManager.class, getClass().getClassLoader());
        timeUtils = (Binding<TimeUtils>) linker.requestBinding("br.com.solvanex.android.utils.TimeUtils", OperationManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into getBindings and none into injectMembersBindings, because the manager
        // receives them only through its constructor.
        getBindings.add(executor);
        getBindings.add(networkUtils);
        getBindings.add(activityLifecycleService);
        getBindings.add(timeUtils);
    }

    @Override
    public OperationManager get() {
        // Constructs a new manager on each call, passing the dependencies in constructor parameter
        // order.
        OperationManager result = new OperationManager(executor.get(), networkUtils.get(), activityLifecycleService.get(), timeUtils.get());
        return result;
    }
}
