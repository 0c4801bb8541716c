/*
 * Shows an Operation's progress on a ProgressWheel and applies colours and opacity from a chrome
 * style descriptor. Progress signals reach an OperationProgressHandler whose hooks this class
 * fills in: it returns the current operation, reports whether the wheel is determinate, posts work
 * to the UI thread through the injected ThreadUtils and applies the value. A state change to done
 * also asks the handler for an update. setOperation rewires both handlers and arms
 * _needsImmediateProgressUpdate, so the first value after a switch is placed directly instead of
 * animating.
 */
package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationProgressHandler;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressWheel extends ProgressWheel implements ChromeView {

    @Inject
    ThreadUtils _threadUtils;

    private Operation<OperationProgress> _operation;

    /**
     * Armed by setOperation and cleared by the next setProgress from the handler, so only that one
     * update skips the animation.
     */
    private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);

    private final OperationProgressHandler _progressChangeHandler = new OperationProgressHandler() {
        @Override
        protected void setProgress(float progress) {
            if (_needsImmediateProgressUpdate.getAndSet(false)) {
                OperationProgressWheel.this.setImmediateProgress(progress);
            } else {
                OperationProgressWheel.this.setProgress(progress);
            }
        }

        @Override
        protected boolean isDeterminate() {
            return OperationProgressWheel.this.isDeterminate();
        }

        @Override
        protected Operation<OperationProgress> getOperation() {
            // Reads the field each time, so it follows later setOperation calls.
            return _operation;
        }

        @Override
        protected void postRunnable(Runnable updateProgressRunnable) {
            _threadUtils.postOnUiThread(updateProgressRunnable, 0, false);
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> argument) {
            if (argument.isDone()) {
                // Completion asks for one more refresh so the wheel reflects the finished
                // operation.
                _progressChangeHandler.setNeedsProgressUpdate();
            }
        }
    };

    public OperationProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public synchronized void setOperation(Operation<OperationProgress> operation) {
        if (_operation != null) {
            _operation.getProgressSignal().remove(_progressChangeHandler);
            _operation.getStateChangeSignal().remove(_stateChangeHandler);
        }

        _operation = operation;

        // A null operation only detaches the handlers; no refresh is requested, so the wheel keeps
        // what it last drew.
        if (_operation != null) {
            _operation.getProgressSignal().add(_progressChangeHandler);
            _operation.getStateChangeSignal().add(_stateChangeHandler);

            // Forces an immediate setProgress (not animated)
            _needsImmediateProgressUpdate.set(true);
            // Forces a progress update which leads to a setProgress (positioning)
            _progressChangeHandler.setNeedsProgressUpdate();
        }
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils) {
        // A null style, or any null field in it, leaves that colour or the opacity unchanged.
        if (style != null) {
            if (style.primaryColor != null) {
                super.setBarColor(style.primaryColor);
            }
            if (style.secondaryColor != null) {
                super.setRimColor(style.secondaryColor);
            }
            if (style.primaryOpacity != null) {
                super.setAlpha(style.primaryOpacity);
            }
        }
    }

}
