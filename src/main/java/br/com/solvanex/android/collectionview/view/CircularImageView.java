package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle, used for the article thumbnail on the splash screen. The
 * highlight draws a ring around it; the splash screen turns it on when loading failed, so the
 * retry button sits on a visibly marked thumbnail.
 */
public class CircularImageView extends ImageView {

    private final Path _clipPath = new Path();
    private final Paint _highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean _highlightEnabled = false;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        _highlightPaint.setStyle(Paint.Style.STROKE);
        _highlightPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        _highlightPaint.setColor(Color.rgb(0xD8, 0x43, 0x15));
    }

    /**
     * Shows or hides the ring around the image.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (_highlightEnabled != enabled) {
            _highlightEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _clipPath.reset();
        _clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(_clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (_highlightEnabled) {
            float inset = _highlightPaint.getStrokeWidth() / 2;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    Math.min(getWidth(), getHeight()) / 2f - inset, _highlightPaint);
        }
    }
}
