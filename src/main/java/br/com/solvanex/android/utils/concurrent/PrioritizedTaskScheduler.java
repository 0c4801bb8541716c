package br.com.solvanex.android.utils.concurrent;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A TaskScheduler whose waiting tasks run in priority order: the task with the smallest priority
 * (by P's natural order) first, and tasks of equal priority in the order they were scheduled.
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>, T extends Runnable> {
    private static final int INITIAL_QUEUE_CAPACITY = 16;

    private final Map<Runnable, Entry<P>> _priorities = new ConcurrentHashMap<Runnable, Entry<P>>();
    private final AtomicLong _sequence = new AtomicLong();
    private final PrioritizedTaskQueue<T> _queue;
    private final TaskScheduler<T> _scheduler;

    private static final class Entry<P> {
        final P priority;
        final long sequence;

        Entry(P priority, long sequence) {
            this.priority = priority;
            this.sequence = sequence;
        }
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        _queue = new PrioritizedTaskQueue<T>(INITIAL_QUEUE_CAPACITY, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                Entry<P> ea = _priorities.get(a);
                Entry<P> eb = _priorities.get(b);
                if (ea == null || eb == null) {
                    return ea == eb ? 0 : (ea == null ? 1 : -1);
                }
                int result = ea.priority.compareTo(eb.priority);
                return result != 0 ? result : Long.compare(ea.sequence, eb.sequence);
            }
        }) {
            @Override
            public T poll() {
                T task = super.poll();
                if (task != null) {
                    _priorities.remove(task);
                }
                return task;
            }
        };
        _scheduler = new TaskScheduler<T>(executor, _queue, maxSimultaneousTasks);
    }

    /**
     * Runs the task now if a slot is free, otherwise when its priority comes up.
     */
    public void schedule(P priority, T task) {
        _priorities.put(task, new Entry<P>(priority, _sequence.getAndIncrement()));
        _scheduler.schedule(task);
        // A task that started at once never went through the queue.
        if (!_queue.contains(task)) {
            _priorities.remove(task);
        }
    }
}
