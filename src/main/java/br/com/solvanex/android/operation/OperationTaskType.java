/*
 * Lists the background task kinds, each with a throttle window in nanoseconds, an enabled flag, a
 * low-priority flag and whether failed operations are kept for a later retry.
 */
package br.com.solvanex.android.operation;

public enum OperationTaskType {
    /**
     * 70000000000 ns is 70 seconds. A zero window, as for banner downloads, turns throttling off,
     * since the task queue only throttles when this value is above zero.
     */
    CARD_PREFETCH(70000000000L, true, true, false),
    COLLECTION_SHARED_RESOURCE_UPDATE_CHECK(10000000000L, true, true, false),
    SHARED_RESOURCE_UPDATE_CHECK(30000000000L, true, true, false),
    DYNAMIC_BANNER_DOWNLOAD(0, true, false, true);

    private final boolean _isEnabled;
    private volatile long _throttleDurationNs;
    private final boolean _isLowPriority;
    private final boolean _isRetryNonTerminalFailuresEnabled;

    OperationTaskType(final long throttleDurationNs, final boolean isEnabled, final boolean isLowPriority, final boolean isRetryNonTerminalFailuresEnabled) {
        _throttleDurationNs = throttleDurationNs;
        _isEnabled = isEnabled;
        _isLowPriority = isLowPriority;
        _isRetryNonTerminalFailuresEnabled = isRetryNonTerminalFailuresEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean isLowPriority() {
        return _isLowPriority;
    }

    public boolean isRetryNonTerminalFailuresEnabled() {
        return _isRetryNonTerminalFailuresEnabled;
    }

    public long getThrottleDurationNs() {
        return _throttleDurationNs;
    }
}
