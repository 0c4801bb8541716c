package br.com.solvanex.android.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Task queue that supports prioritization of tasks.  The order of the tasks is
 * determined by the supplied comparator.
 */
public class PrioritizedTaskQueue<T extends Runnable> extends PriorityBlockingQueue<T> implements TaskQueue<T> {
    private static final long serialVersionUID = 6380105380615106434L;

    public PrioritizedTaskQueue(int priorityQueueInitialCapacity, Comparator<Runnable> priorityComparator) {
        super(priorityQueueInitialCapacity, priorityComparator);
    }
}
