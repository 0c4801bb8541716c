/*
 * Lays out five debug views of the same size in one row along the top of the parent, with the
 * centre slot flanked by a near and a far slot on each side. onMeasure takes the full width and
 * one fifth of the height, then gives every child an exact size of one fifth of the width minus 2
 * pixels. onLayout puts each child into its fifth, inset by 1 pixel on both sides. Any slot left
 * null is skipped in both passes, so a partial row still lays out.
 */
package br.com.solvanex.android.placeholder.peekaboo;

import android.view.ViewGroup;

import br.com.solvanex.android.articlemodel.Dimension;

/**
 * The slots map to fifths of the width from left to right: _farLeft 0, _nearLeft 1, _inView 2,
 * _nearRight 3, _farRight 4.
 */
public class PeekabooController extends ViewGroup {
    private PeekabooView    _farLeft;
    private PeekabooView    _nearLeft;
    private PeekabooView    _inView;
    private PeekabooView    _nearRight;
    private PeekabooView    _farRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = width;                  // match parent
        // One fifth of the offered height, whatever the spec mode. For example, a 1000 by 1500
        // spec measures this group as 1000 by 300.
        int measuredHeight = height / 5;
    
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Five equally sized slots side by side, each with a 1px gap on both sides
        int itemWidth = (measuredWidth / 5) - 2;
        int itemHeight = measuredHeight;

        // EXACTLY forces every child to this size, so each child's own onMeasure sees these
        // numbers as its final size.
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int itemHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

        if (_inView != null) {
            _inView.measure(itemWidthSpec, itemHeightSpec);
        }

        if (_nearLeft != null) {
            _nearLeft.measure(itemWidthSpec, itemHeightSpec);
        }

        if (_nearRight != null) {
            _nearRight.measure(itemWidthSpec, itemHeightSpec);
        }

        if (_farLeft != null) {
            _farLeft.measure(itemWidthSpec, itemHeightSpec);
        }

        if (_farRight != null) {
            _farRight.measure(itemWidthSpec, itemHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (_inView != null) {
            // The slot edges are computed as width*n/5 before the division, which keeps the
            // rounding error to a single pixel per edge. The 1-pixel inset on each side matches
            // the -2 used in onMeasure.
            int left = (getMeasuredWidth() * 2) / 5 + 1;
            int right = (getMeasuredWidth() * 3) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _inView.layout(left, top, right, bottom);
        }

        if (_nearRight != null) {
            int left = (getMeasuredWidth() * 3) / 5 + 1;
            int right = (getMeasuredWidth() * 4) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _nearRight.layout(left, top, right, bottom);
        }

        if (_nearLeft != null) {
            int left = (getMeasuredWidth() * 1) / 5 + 1;
            int right = (getMeasuredWidth() * 2) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _nearLeft.layout(left, top, right, bottom);
        }

        if (_farLeft != null) {
            // The outer edges are pinned to 1 and width-1 rather than computed, because 0/5 and
            // 5/5 of the width are exactly 0 and width.
            int left = 1;
            int right = (getMeasuredWidth() * 1) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _farLeft.layout(left, top, right, bottom);
        }

        if (_farRight != null) {
            int left = (getMeasuredWidth() * 4) / 5 + 1;
            int right = getMeasuredWidth() - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _farRight.layout(left, top, right, bottom);
        }
    }

    /**
     * The same size cap is passed to all five views, and PeekabooView uses it as the bitmap size
     * when it snapshots content. Unlike measure and layout, this method dereferences every slot
     * without a null check, so all five must be set before it is called.
     */
    public void setMaxSize(Dimension maxDimension) {
        _inView.setMaxSize(maxDimension);
        _nearRight.setMaxSize(maxDimension);
        _nearLeft.setMaxSize(maxDimension);
        _farRight.setMaxSize(maxDimension);
        _farLeft.setMaxSize(maxDimension);
    }



    protected PeekabooController() {
        super(null);
    }
}
