/*
 * Singleton executor that forwards every command to one cached thread pool, which reuses idle
 * threads and otherwise starts a new one, with no upper limit.
 */
package br.com.solvanex.android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Executor that can be used to run background threads.
 */
@Singleton
public class BackgroundExecutor implements Executor {
    private Executor _instance;

    @Inject
    public BackgroundExecutor() {
        // Threads are named BackgroundExecutor-Thread-0, -1 and so on.
        _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
    }

    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
