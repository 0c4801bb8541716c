/*
 * Tappable pill-shaped layout that forwards taps to an entity view controller and can be restyled
 * from a chrome style descriptor. Taps arrive either as ordinary clicks or through the custom
 * gesture listener. That listener's single-tap handler calls performClick, so both paths end in
 * the same click listener. A tap does nothing until setViewController has been called.
 * setCustomStyle looks up the icon and text children by id, so the inflated layout must contain
 * them.
 */
package br.com.solvanex.android.browseview.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeView;
import br.com.solvanex.android.collectionview.controller.AbstractEntityViewController;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.utils.FontUtils;

public class UpdatePill extends RelativeLayout implements ChromeView, HasOnGestureListener {

    /**
     * Extra pill height beyond the text, converted to pixels in setCustomStyle by multiplying by
     * xdpi / 160.
     */
    private static final int UPDATE_PADDING = 20;
    private AbstractEntityViewController _viewController;
    private OnGestureListener _gestureListener;

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        addOnClickListener();
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                // Routes a gesture tap into the click listener set up in addOnClickListener, so
                // gesture taps and plain clicks behave alike.
                performClick();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                return true;
            }
        };
    }

    public void setViewController(AbstractEntityViewController viewController) {
        _viewController = viewController;
    }

    private void addOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setViewController runs; taps before then are ignored.
                if (_viewController != null) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        ImageView refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
        TextView pillText = (TextView) findViewById(R.id.pill_text);

        // A null descriptor leaves the pill untouched. Each field below is applied only when it is
        // set.
        if (ccsd != null) {
            // Text color.
            if (ccsd.fontColor != null) {
                pillText.setTextColor(ccsd.fontColor.intValue());
            }

            // Font family.
            if (ccsd.fontFace != null) {
                pillText.setTypeface(fontUtils.getFontFace(ccsd.fontFace));
            }

            // Font size.
            if (ccsd.fontSize != null) {
                pillText.setTextSize(ccsd.fontSize.intValue());
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Padding uses the horizontal physical dpi rather than the density bucket. With
                // xdpi 320 it is round(20 * 320 / 160) = 40 px.
                int padding = Math.round(UPDATE_PADDING
                        * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
                // setTextSize takes sp but getTextSize returns px, so the height is the scaled
                // text size plus padding. For example, 32 px text plus 40 px padding gives 72 px.
                layoutParams.height = Math.round(pillText.getTextSize() + padding);
                setLayoutParams(layoutParams);
                requestLayout();
            }

            if (ccsd.primaryColor != null) {
                refreshIcon.setColorFilter(ccsd.primaryColor.intValue());
            }

            // Background color and opacity.
            if (ccsd.backgroundColor != null) {
                Drawable drawable = getBackground();
                // SRC_IN keeps the drawable's shape and alpha but replaces its colors with the
                // given one.
                drawable.setColorFilter(ccsd.backgroundColor.intValue(), PorterDuff.Mode.SRC_IN);
                if (ccsd.backgroundOpacity != null) {
                    // Opacity is a 0 to 1 fraction mapped to 0 to 255 and truncated, so 0.5 gives
                    // 127. It is only read when a background color is also set.
                    drawable.setAlpha((int)(ccsd.backgroundOpacity * 255));
                }
            }
        }
    }
}
