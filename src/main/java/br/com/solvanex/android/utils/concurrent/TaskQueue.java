package br.com.solvanex.android.utils.concurrent;

/**
 * Interface implemented by all TaskQueues
 */
public interface TaskQueue<T extends Runnable> {
    boolean add(T task);

    T poll();
}
