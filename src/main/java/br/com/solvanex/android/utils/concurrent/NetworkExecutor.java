package br.com.solvanex.android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Executor that can be used to run network threads.  Queues runnables
 * while the maximum number of threads is busy.
 */
@Singleton
public class NetworkExecutor implements Executor {
    private ThreadPoolExecutor _instance;

    @Inject
    public NetworkExecutor() {
        // Core and maximum are both 5 with an unbounded queue. At most 5 threads run, and further
        // tasks wait in the queue.
        _instance = new ThreadPoolExecutor(
                5,
                5,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                ThreadUtils.getNamedThreadFactory("NetworkExecutor"));
        // Lets even core threads end after 1 second idle, so an idle executor holds no threads.
        _instance.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
