package br.com.solvanex.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing two steps of object creation/injection for ThreadUtils.
 */
public final class ThreadUtils$$InjectAdapter
        extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

    /**
     * Constructor
     */
    public ThreadUtils$$InjectAdapter() {
        // true makes this a singleton binding, matching @Singleton on ThreadUtils.
        super("br.com.solvanex.android.utils.concurrent.ThreadUtils", "members/br.com.solvanex.android.utils.concurrent.ThreadUtils", true,
                ThreadUtils.class);
    }

    /**
     * Instantiates a ThreadUtils and returns it. This has no dependencies that need to be linked, so no further work needs to be done.
     */
    @Override
    public ThreadUtils get() {
        ThreadUtils result = new ThreadUtils();
        return result;
    }
}
