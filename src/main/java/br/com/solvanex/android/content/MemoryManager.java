/*
 * Keeps a running estimate of memory reserved by content in each window during a memory pass and
 * compares it with a budget of 40% of the device maximum. A pass must be bracketed:
 * startMemoryPass clears the estimate, addContent and removeContent adjust it, and endMemoryPass
 * closes it and checks real usage against an 80% threshold. Out-of-memory reports shrink the
 * non-IN_VIEW windows once, until onLifecycleWindowsInvalidated restores them. The low-memory,
 * out-of-memory and invalidation signals are always dispatched through runnables posted to the UI
 * thread.
 */
package br.com.solvanex.android.content;

import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MemoryManager {
    /**
     * Static, so one listener is shared; while accessibility is on it disables every window except
     * IN_VIEW, and it enables them again when accessibility turns off.
     */
    private static final AccessibilityManager.AccessibilityStateChangeListener
        _accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener() {
            @Override
            public void onAccessibilityStateChanged(boolean enabled) {
                for(final WindowLocation location : WindowLocation.values()) {
                    if(location != WindowLocation.IN_VIEW) {
                        location.setEnabled(!enabled);
                    }
                }
            }
        };

    /**
     * Guards startMemoryPass and endMemoryPass against overlapping or unmatched calls.
     */
    private boolean _memoryUpdateActive = false;
    /**
     * Makes the first out-of-memory report shrink the windows and later reports take the retry
     * path instead.
     */
    private boolean _loadWindowsDecreased = false;
    private int _reservedMemory = 0;
    /**
     * Cleared once an IN_VIEW request overflows the budget; after that, addContent rejects any
     * non-IN_VIEW request until the next pass.
     */
    private boolean _inViewContentCanFit = true;
    private final int _maxDeviceMemory;
    private final int _maxReservedMemory;
    private final int _maxInUseMemory;
    /**
     * Holds strong references to filler bitmaps so their memory stays allocated while the
     * simulation is on.
     */
    private final List<Bitmap> _simulateLowMemoryList = new ArrayList<Bitmap>();

    /**
     * Content keys that have already reported out of memory, compared with equals and hashCode;
     * cleared only in onLifecycleWindowsInvalidated.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject BitmapUtils _bitmapUtils;
    @Inject PreferencesService _preferencesService;

    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {

        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    private final Runnable _lowMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _lowMemorySignal.dispatch(null);
        }
    };

    private final Runnable _outOfMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _outOfMemorySignal.dispatch(null);
        }
    };

    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;
    private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;
    private final SignalFactory.SignalImpl<Void> _lowMemorySignal;

    @Inject
    public MemoryManager(SignalFactory signalFactory) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _outOfMemorySignal = signalFactory.createSignal();
        _lowMemorySignal = signalFactory.createSignal();
        // getMaxMemory is scaled by 1024*1024; for 128 this gives 134,217,728, so the reserve
        // budget is 53,687,091 and the in-use threshold 107,374,182 after float truncation.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;
        _maxReservedMemory = (int)(_maxDeviceMemory * 0.4f);
        _maxInUseMemory = (int)(_deviceUtils.getMaxMemory() * 1024 * 1024 * 0.80f);

        final AccessibilityManager am = _deviceUtils.getAccessibilityManager();
        if(am != null) {
            am.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
            // Applies the current accessibility state once now, since the listener only fires on
            // later changes.
            _accessibilityStateChangeListener.onAccessibilityStateChanged(am.isEnabled());
        }
    }

    public Signal<Void> getInvalidateReservedMemorySignal() {
        return _invalidateReservedMemorySignal;
    }

    public Signal<Void> getOutOfMemorySignal() {
        return _outOfMemorySignal;
    }

    public Signal<Void> getLowMemorySignal() {
        return _lowMemorySignal;
    }

    public synchronized void startMemoryPass() {
        if(_memoryUpdateActive) {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * The estimate is always added, even when it does not fit, and a total equal to the budget
     * still fits. With a budget of 53,687,091, a reserve of 50,000,000 and an estimate of
     * 5,000,000, the total becomes 55,000,000 and the method returns false.
     */
    public boolean addContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState) {
        if(!_inViewContentCanFit && requestedState != IContentLifecycle.LifecycleState.IN_VIEW) {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
        }

        final int memory = content.getMemoryEstimate(requestedState);
        boolean fits = false;

        _reservedMemory += memory;

        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory, location, requestedState, content.getClass().getSimpleName(), memory);

        if(_reservedMemory > _maxReservedMemory) {
            if(requestedState == IContentLifecycle.LifecycleState.IN_VIEW) {
                _inViewContentCanFit = false;
            }
        } else {
            fits = true;
        }

        return fits;
    }

    /**
     * Subtracts the estimate for the given state, so it cancels an addContent only if the same
     * requestedState is passed; it does not reset _inViewContentCanFit.
     */
    public void removeContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState) {
        final int memory = content.getMemoryEstimate(requestedState);

        _reservedMemory -= memory;

        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory, location, requestedState, content.getClass().getSimpleName(), memory);
    }

    public synchronized void endMemoryPass() {
        if(!_memoryUpdateActive) {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;

        // Checks real heap usage, not the reserved estimate.
        if(isLowMemory()) {
            DpsLog.w(DpsLogCategory.MEMORY, "Low memory signal is dispatched.");
            _threadUtils.postOnUiThread(_lowMemoryRunnable, 0, true);
        }
    }

    public synchronized boolean isMemoryPassActive() {
        return _memoryUpdateActive;
    }

    /**
     * Usage equal to the 80% threshold already counts as low.
     */
    public boolean isLowMemory() {
        final int inUseMemory = _deviceUtils.getCurrentMemoryUsage();
        return (inUseMemory >= _maxInUseMemory);
    }

    /**
     * Only the first report per content key acts. The first report overall moves every window
     * except IN_VIEW to OUTSIDE and signals at once; later reports from new keys signal again
     * after 3000 ms only when the state is IN_VIEW.
     */
    public synchronized void onOutOfMemory(final Object contentType, IContentLifecycle.LifecycleState lifecycleState) {
        if(_outOfMemoryContent.contains(contentType)) {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.", lifecycleState, contentType);
        } else {
            _outOfMemoryContent.add(contentType);

            if(!_loadWindowsDecreased) {
                _loadWindowsDecreased = true;
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", lifecycleState, contentType);

                for(final WindowLocation location : WindowLocation.values()) {
                    if(location != WindowLocation.IN_VIEW) {
                        location.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
                    }
                }

                _threadUtils.postOnUiThread(_outOfMemoryRunnable, 0, true);
            } else {
                if(lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW) {
                    DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", lifecycleState, contentType.getClass().getSimpleName(), 3000);
                    _threadUtils.postOnUiThread(_outOfMemoryRunnable, 3000, true);
                } else {
                    DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", lifecycleState, contentType);
                }
            }
        }
    }

    /**
     * Undoes onOutOfMemory: windows return to their defaults, the next out-of-memory report
     * shrinks them again, and the invalidation signal is posted.
     */
    public synchronized void onLifecycleWindowsInvalidated() {
        for(final WindowLocation location : WindowLocation.values()) {
            location.reset();
        }

        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();

        DpsLog.d(DpsLogCategory.MEMORY, "onLifecycleWindowsInvalidated");
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }

    public void simulateLowMemoryCondition(final boolean enable) {
        if(enable) {
            final int width = 500;
            final int height = 500;

            // Allocates filler until usage reaches the low-memory threshold. If the gap is
            // 2,500,000 and each bitmap is estimated at 1,000,000, the loop runs at 2.5M, 1.5M and
            // 0.5M, creating three bitmaps and overshooting; a gap of zero or less creates none.
            int memToAllocate = _maxInUseMemory - _deviceUtils.getCurrentMemoryUsage();
            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
            final int estimatedSize = _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config);

            for(int bytesRemaining = memToAllocate; bytesRemaining > 0; bytesRemaining -= estimatedSize) {
                _simulateLowMemoryList.add(Bitmap.createBitmap(width, height, config));
            }
        } else {
            // Dropping the references lets the bitmaps be garbage collected.
            _simulateLowMemoryList.clear();
        }
    }
}
