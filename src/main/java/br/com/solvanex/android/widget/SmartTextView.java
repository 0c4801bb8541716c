/*
 * TextView that fits its line count to the height it is offered and hides itself when its text is
 * empty. onMeasure caps the maximum lines at what fits the measured height. setText toggles
 * visibility and requests layout so the cap is recomputed.
 */
package br.com.solvanex.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SmartTextView extends TextView {

    public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Extra spacing is added once because the last line needs none. For example, a height of
        // 100, extra spacing of 4 and a line height of 26 give 104/26 = 4 lines.
        float linhas = (height + this.getLineSpacingExtra()) / this.getLineHeight();
        if (linhas > 1) {
            this.setMaxLines((int) linhas);
        } else if (linhas < (float) 1){
            // When less than one line fits, the view keeps its space but is made invisible. A
            // result of exactly 1 leaves maxLines unchanged.
            this.setVisibility(View.INVISIBLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text == null || text.length() == 0) {
            // Null or empty text collapses the view so it takes no space in layout.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        requestLayout();
    }

}
