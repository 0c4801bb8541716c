package br.com.solvanex.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing two steps of object creation/injection for BackgroundExecutor.
 */
public final class BackgroundExecutor$$InjectAdapter
        extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

    /**
     * Constructor
     */
    public BackgroundExecutor$$InjectAdapter() {
        // true makes this a singleton binding, so all injections share one thread pool.
        super("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", "members/br.com.solvanex.android.utils.concurrent.BackgroundExecutor", true,
                BackgroundExecutor.class);
    }

    /**
     * Instantiates a BackgroundExecutor and returns it. This has no dependencies that need to be linked, so no further work needs to be done.
     */
    @Override
    public BackgroundExecutor get() {
        // Each call makes a new pool; sharing depends on the singleton binding above.
        BackgroundExecutor result = new BackgroundExecutor();
        return result;
    }
}
