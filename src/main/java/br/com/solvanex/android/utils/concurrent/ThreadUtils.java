/*
 * Thread helpers: a naming thread factory, a main-thread check, and posting or removing work on
 * the main looper through one shared Handler. When performance logging is on, each runnable is
 * wrapped in a DpsRunnable before posting. _runnableMap links each caller runnable to its wrapper,
 * so a later removal can find the object the Handler actually holds.
 */
package br.com.solvanex.android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.performance.DpsRunnable;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for interacting with threads.
 */
@Singleton
public class ThreadUtils {
    /**
     * Weak keys and weak values let entries disappear once neither the caller nor the Handler
     * queue holds them. Every access locks the map itself.
     */
    private static final WeakHashMap<Runnable, WeakReference<DpsRunnable>> _runnableMap =
            new WeakHashMap<>();
    private static final Handler _uiHandler =
            new Handler(Looper.getMainLooper());

    /**
     * Each factory keeps its own counter, so threads are named name-Thread-0, name-Thread-1 and so
     * on.
     */
    public static ThreadFactory getNamedThreadFactory(String name) {
        return new ThreadFactory() {

            private int count = 0;

            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName(name+"-Thread-"+count++);
                return t;
            }
        };
    }

    @Inject
    public ThreadUtils() {
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runOnUiThread(Runnable runnable) {
        Runnable actual = runnable;
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                actual = new DpsRunnable(runnable);

                _runnableMap.put(runnable, new WeakReference<>((DpsRunnable) actual));
            }
        }

        // On the main thread the runnable runs before this method returns; otherwise it runs
        // later, in the order of the main looper's queue.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // We're on the UI thread, execute directly
            actual.run();
        } else {
            // Queue to UI thread via UI Handler
            _uiHandler.post(actual);
        }
    }

    public void postOnUiThread(Runnable runnable, long delayMillis, boolean removeCallbacks) {
        Runnable actual = runnable;
        // With performance logging on, the posted object is the wrapper stored under this
        // runnable, so that wrapper is looked up and removed first. The new wrapper below then
        // replaces the map entry.
        if (removeCallbacks) {
            if (DpsLogCategory.PERFORMANCE.isEnabled()) {
                synchronized (_runnableMap) {
                    WeakReference<DpsRunnable> ref = _runnableMap.get(runnable);
                    actual = ref != null ? ref.get() : null;
                    if (actual != null) {
                        _runnableMap.remove(runnable);
                    }
                }
            }

            _uiHandler.removeCallbacks(actual);
        }

        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                actual = new DpsRunnable(runnable);
                _runnableMap.put(runnable, new WeakReference<>((DpsRunnable) actual));
            }
        }

        // A zero or negative delay posts with no delay.
        if (delayMillis > 0) {
            // Queue to UI thread via UI Handler
            _uiHandler.postDelayed(actual, delayMillis);
        } else {
            // Queue to UI thread via UI Handler
            _uiHandler.post(actual);
        }
    }

    public void post(View view, Runnable runnable) {
        view.post(runnable);
    }

    public void removeUiThreadRunnable(Runnable runnable) {
        Runnable actual = runnable;
        // Only the wrapper recorded by the latest post can be removed. With logging on and no live
        // wrapper, nothing is removed.
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                WeakReference<DpsRunnable> ref = _runnableMap.get(runnable);
                actual = ref != null ? ref.get() : null;
                if (actual != null) {
                    _runnableMap.remove(runnable);
                }
            }
        }

        if (actual != null) {
            _uiHandler.removeCallbacks(actual);
        }
    }
}
