/*
 * Draws an Operation's progress as a progress bar, driven by the operation's progress and
 * state-change signals. A progress signal, or a state change to done, sets _needsProgressUpdate
 * and posts _updateProgressRunnable to the UI thread only when no update is pending yet. A burst
 * of events therefore collapses into one redraw that reads the latest progress. setOperation moves
 * both handlers from the old operation to the new one and then forces a redraw.
 */
package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar {
    
    @Inject
    ThreadUtils _threadUtils;

    private Operation<OperationProgress> _operation;
    
    /**
     * Set when a post is made and cleared when the runnable runs; the paired getAndSet calls keep
     * at most one runnable queued.
     */
    private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
    
    private final Runnable _updateProgressRunnable = new Runnable() {
        public void run() {
            if (_needsProgressUpdate.getAndSet(false)) {
                // A local copy keeps the null check and the reads below on one operation even if
                // setOperation swaps the field meanwhile.
                final Operation<OperationProgress> operation = _operation;
                if (operation != null && !operation.isDone()) {                    
                    final OperationProgress downloadProgress = operation.getProgress();
                    final int progress;
                    if (downloadProgress == null) {
                        progress = 0;
                    } else {
                        // A fraction of 0.375 becomes Math.round(37.5) = 38 on the bar's scale.
                        progress = (int)Math.round(downloadProgress.getProgressPercent() * 100.0);
                    }
                    // Zero, including missing progress, shows the indeterminate animation; 100 or
                    // more hides the bar.
                    setIndeterminate(progress == 0);                    
                    setVisibility(progress >= 100 ? INVISIBLE : VISIBLE);
                    setProgress(progress);
                } else {
                    setVisibility(INVISIBLE);
                }
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> argument) {
            if (!_needsProgressUpdate.getAndSet(true)) {
                _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> argument) {
            if (argument.isDone()) {
                if (!_needsProgressUpdate.getAndSet(true)) {
                    _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
                }
            }
        }
    };

    public OperationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public synchronized void setOperation(Operation<OperationProgress> operation) {
        if (_operation != null) {
            _operation.getProgressSignal().remove(_progressChangeHandler);
            _operation.getStateChangeSignal().remove(_stateChangeHandler);
        }
        _operation = operation;
        if (_operation != null) {
            _operation.getProgressSignal().add(_progressChangeHandler);
            _operation.getStateChangeSignal().add(_stateChangeHandler);
        }
        // needs to redraw
        _progressChangeHandler.onDispatch(_operation);
    }
}
