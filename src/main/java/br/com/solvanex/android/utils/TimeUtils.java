package br.com.solvanex.android.utils;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Clock access behind an injectable object, so queue timing can be driven in tests.
 */
@Singleton
public class TimeUtils {
    @Inject
    public TimeUtils() {
    }

    /**
     * Monotonic time since boot, including deep sleep; unaffected by wall-clock changes.
     */
    public long getElapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
