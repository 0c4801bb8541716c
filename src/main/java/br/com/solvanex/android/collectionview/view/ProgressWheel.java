package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator. It spins (indeterminate) until the first progress value of 0 or more
 * arrives; a negative value means the progress is unknown. From then on it draws a determinate arc
 * for the progress in [0, 1] and animates towards each new value. The callback hears when the
 * determinate arc is first drawn and how much every frame advanced it.
 */
public class ProgressWheel extends View {

    public interface ProgressCallback {
        void onStartedDrawingDeterminateProgress();

        void onProgressUpdate(float progressIncrement);
    }

    /** Degrees per second of the indeterminate spin and of the determinate catch-up. */
    private static final float SPIN_SPEED = 270f;
    private static final float PROGRESS_SPEED = 0.6f;
    private static final float INDETERMINATE_ARC = 100f;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();

    private ProgressCallback _callback = null;
    private boolean _isDeterminate = false;
    private boolean _hasDrawnDeterminate = false;
    private float _progress = 0f;
    private float _targetProgress = 0f;
    private float _spinAngle = 0f;
    private long _lastFrameTime = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float barWidth = 4 * density;

        _barPaint.setStyle(Paint.Style.STROKE);
        _barPaint.setStrokeWidth(barWidth);
        _barPaint.setStrokeCap(Paint.Cap.ROUND);
        _barPaint.setColor(Color.rgb(0x02, 0x77, 0xBD));

        _rimPaint.setStyle(Paint.Style.STROKE);
        _rimPaint.setStrokeWidth(barWidth);
        _rimPaint.setColor(Color.rgb(0xCF, 0xD8, 0xDC));
    }

    public void setCallback(ProgressCallback callback) {
        _callback = callback;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    /**
     * Animates towards the given progress. A negative value keeps (or returns to) spinning.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            _isDeterminate = false;
            _hasDrawnDeterminate = false;
        } else {
            if (!_isDeterminate) {
                // Coming from the spinner there is nothing to animate from.
                _progress = Math.min(progress, 1f);
            }
            _isDeterminate = true;
            _targetProgress = Math.min(progress, 1f);
        }
        _lastFrameTime = 0;
        invalidate();
    }

    /**
     * Jumps to the given progress without animation.
     */
    public void setImmediateProgress(float progress) {
        setProgress(progress);
        if (progress >= 0) {
            _progress = _targetProgress;
        }
        invalidate();
    }

    public void setBarColor(int color) {
        _barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        _rimPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = _barPaint.getStrokeWidth() / 2 + 1;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        _bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(_bounds, 0, 360, false, _rimPaint);

        long now = SystemClock.uptimeMillis();
        float seconds = _lastFrameTime == 0 ? 0f : (now - _lastFrameTime) / 1000f;
        _lastFrameTime = now;

        if (_isDeterminate) {
            if (!_hasDrawnDeterminate) {
                _hasDrawnDeterminate = true;
                if (_callback != null) {
                    _callback.onStartedDrawingDeterminateProgress();
                }
            }
            if (_progress != _targetProgress) {
                float previous = _progress;
                float step = PROGRESS_SPEED * seconds;
                _progress = _progress < _targetProgress
                        ? Math.min(_targetProgress, _progress + step)
                        : Math.max(_targetProgress, _progress - step);
                if (_callback != null) {
                    _callback.onProgressUpdate(_progress - previous);
                }
                postInvalidateOnAnimation();
            }
            canvas.drawArc(_bounds, -90, 360 * _progress, false, _barPaint);
        } else {
            _spinAngle = (_spinAngle + SPIN_SPEED * seconds) % 360;
            canvas.drawArc(_bounds, _spinAngle - 90, INDETERMINATE_ARC, false, _barPaint);
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        }
    }
}
