/*
 * Extends the content lifecycle for overlay views with two features. First, it registers the
 * overlay with an optional binding action service from the in-view, near and far callbacks, and
 * unregisters it when the overlay exits far. Second, an optional one-shot auto start calls
 * onAutoStart once the overlay is in view, focused and unblocked. Entering view, gaining focus or
 * losing a visibility blocker try to schedule a DelayedStarter; moving near or far, exiting far, a
 * manual start or the fragment stopping try to cancel it. A starter that has already fired stays
 * in place until focus is lost, so auto start happens at most once per focus period.
 */
package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegate;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.overlays.binding.OverlayBindingActionService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    private DelayedStarter _starter;
    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentPausedHandler;
    private Executor _executor;

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;
        if(context != null) {
            // Cancels a pending auto start when the fragment stops, except during a configuration
            // change such as a rotation.
            _fragmentPausedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void data) {
                    if (!_context.getActivity().isChangingConfigurations()) {
                        cancelAutoStart();
                    }
                }
            };
            // The handler is removed in onExitFar. Without a context, no handler is created and
            // nothing is registered.
            context.getFragment().getStoppedSignal().add(_fragmentPausedHandler);
        } else {
            _fragmentPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        this(content, null, autoStart, autoStartDelay, context, executor, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        // Auto start is off here, so autoStart never reaches the null executor or the null
        // context.
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        registerWithBindingService();

        // autoStart runs after super.onInView because canAutoStart requires _state to be IN_VIEW.
        super.onInView();

        autoStart();
    }

    public void onAutoStart() {
        // Override to perform automatic startup behavior
    }

    /**
     * Outside IN_VIEW this only logs an error. In view, it cancels any pending auto start so that
     * a manual start is not followed by an automatic one.
     */
    public void manuallyStart() {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",
                     _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int viewPos, WindowLocation position) {
        registerWithBindingService();

        super.onNear(viewPos, position);

        // Moving near stops a pending auto start. A starter that has already fired is kept, as
        // described at cancelAutoStart.
        cancelAutoStart();
    }

    @Override
    public void onFar(int viewPos, WindowLocation position) {
        registerWithBindingService();

        super.onFar(viewPos, position);

        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();

        cancelAutoStart();

        unregisterWithBindingService();

        if(_context != null) {
            _context.getFragment().getStoppedSignal().remove(_fragmentPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();

        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();

        // Unlike cancelAutoStart, this clears the starter even after it has fired, so the next
        // focus can auto start again.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object obj) {
        boolean result = super.removeVisibilityBlocker(obj);

        // Removing a blocker can make canAutoStart true, so another auto start attempt is made
        // here.
        autoStart();

        return result;
    }

    protected boolean canAutoStart() {
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW) && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        // The null _starter check prevents a second schedule while a starter is pending or has
        // fired. A delay of zero or less runs on the executor if there is one, otherwise
        // synchronously on the calling thread. A positive delay always goes to the executor, so
        // that case needs a non-null executor.
        if (_autoStart && ((_starter == null) && canAutoStart())) {
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);
                if (_executor != null) {
                    _executor.execute(_starter);
                }
                else {
                    _starter.run();
                }
            }
            else {
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }

    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        // _starter is cleared only when cancel reports that the starter had not yet started. A
        // fired starter therefore keeps blocking autoStart until resetAutoStart clears it.
        if ((_starter != null) && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            // Requires the content to be an IOverlayView whose dynamic content is an Article,
            // because both casts throw otherwise.
            Article article = (Article) ((IOverlayView)_content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView)_content).getData();
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = (Article) ((IOverlayView)_content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView)_content).getData();
            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    /**
     * Both methods synchronize on the starter. wait releases the lock, so cancel can set _canceled
     * and call notifyAll to wake the waiting thread early. onAutoStart runs while the lock is
     * held, so a concurrent cancel waits until it returns.
     */
    private class DelayedStarter implements Runnable {
        private boolean _canceled = false;
        private boolean _hasStarted = false;
        private int _delay;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            if (_delay > 0) {
                try {
                    wait(_delay);
                }
                catch (InterruptedException e) {
                    // Quietly move on
                }
            }

            // State and focus are checked again after the delay because they may have changed
            // while waiting. Visibility blockers are not checked again here.
            if (!_canceled && (_state == IContentLifecycle.LifecycleState.IN_VIEW) && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel() {
            _canceled = true;
            notifyAll();
            // True means the cancel came in time and onAutoStart will not run from this starter.
            return !_hasStarted;
        }
    }

}
