package br.com.solvanex.android.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Class used to limit the number of simultaneous tasks.  Thread safe.
 */
public class TaskScheduler<T extends Runnable> {
    private final Set<T> _runningTasks;
    private final TaskQueue<T> _queue;
    private final int _maxSimultaneousTasks;
    private final Executor _executor;
    private boolean _isPaused;
    private Map<T, ListenableFuture<Void>> _taskToWrapper;

    /**
     * Constructor.
     *
     * @param executor                  Executor for running tasks
     * @param taskQueue                 Task queue
     * @param maxSimultaneousTasks      The max number of simultaneous tasks
     */
    public TaskScheduler(Executor executor, TaskQueue<T> taskQueue, int maxSimultaneousTasks) {
        _runningTasks = new LinkedHashSet<>();
        _isPaused = false;
        _taskToWrapper = new LinkedHashMap<>();

        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _queue = taskQueue;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * Schedule a task.  If the task cannot be run immediately, it will be added to the task queue.  If
     * the scheduler is paused, the task will also be queued.
     */
    public synchronized void schedule(T task) {
        // A paused scheduler queues even when a slot is free.
        if (hasCapacityToRun() && !_isPaused) {
            ListenableFutureTask<Void> wrapper = wrap(task);
            // Bookkeeping comes before execute. A wrapper finishing at once then finds its entries
            // in onTaskComplete.
            _taskToWrapper.put(task, wrapper);
            _runningTasks.add(task);
            _executor.execute(wrapper);
        } else {
            _queue.add(task);
        }
    }

    /**
     * Resume the scheduler.  If there is available capacity to run tasks, queued tasks
     * will be run up to that capacity.
     */
    public synchronized void resume() {
        if (_isPaused) {
            _isPaused = false;
            if (hasCapacityToRun()) {
                // Queued tasks start here until capacity is used. Each completion then starts the next.
                runNextTask();
            }
        }
    }

    /**
     * Pauses the scheduler.  If a task is running, calling pause will not stop it.
     */
    public synchronized void pause() {
        _isPaused = true;
    }

    /**
     * Returns true if the scheduler is paused.
     */
    public synchronized boolean isPaused() {
        return _isPaused;
    }

    /**
     * Cancels a task.  This only works if the task is currently running.
     */
    public synchronized void cancel(Runnable runnable) {
        ListenableFuture<Void> task = _taskToWrapper.get(runnable);
        if (task != null) {
            // Cancelling completes the wrapper, so onTaskComplete runs and frees the slot. A task
            // still queued has no wrapper and is unaffected.
            task.cancel(true);
        }
    }

    /**
     * Clears all running tasks.
     */
    public synchronized void clearRunningTasks() {
        // The tasks are not cancelled, only untracked; they may still be executing.
        for (T task : _runningTasks) {
            _taskToWrapper.remove(task);
        }
        _runningTasks.clear();
        runNextTask();
    }

    /**
     * Returns a copy of the list of currently running tasks.
     */
    public synchronized Set<T> getRunningTasks() {
        return new LinkedHashSet<>(_runningTasks);
    }

    /**
     * Returns true if the scheduler has capacity to run new tasks.
     */
    synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Called when a task completes.
     */
    private synchronized void onTaskComplete(Runnable runnable) {
        // Runs on the thread that completed the wrapper, usually an executor thread, and takes the
        // scheduler lock there.
        _taskToWrapper.remove(runnable);
        _runningTasks.remove(runnable);
        runNextTask();
    }

    /**
     * Wraps a task so the scheduler knows when it completes
     */
    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // The listener fires on success, failure or cancellation, so a slot is always released.
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
        wrapper.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());
        return wrapper;
    }

    /**
     * Runs queued tasks while there is capacity.
     */
    private synchronized void runNextTask() {
        while (!_isPaused && hasCapacityToRun()) {
            T next = _queue.poll();
            if (next == null) {
                break;
            }
            // schedule re-queues the task if capacity has run out in the meantime.
            schedule(next);
        }
    }
}
