package br.com.solvanex.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing two steps of object creation/injection for NetworkExecutor.
 */
public final class NetworkExecutor$$InjectAdapter
        extends Binding<NetworkExecutor> implements Provider<NetworkExecutor> {

    /**
     * Constructor
     */
    public NetworkExecutor$$InjectAdapter() {
        // true makes this a singleton binding, so the 5-thread limit holds across all users.
        super("br.com.solvanex.android.utils.concurrent.NetworkExecutor", "members/br.com.solvanex.android.utils.concurrent.NetworkExecutor", true,
                NetworkExecutor.class);
    }

    /**
     * Instantiates a NetworkExecutor and returns it. This has no dependencies that need to be linked, so no further work needs to be done.
     */
    @Override
    public NetworkExecutor get() {
        NetworkExecutor result = new NetworkExecutor();
        return result;
    }
}
