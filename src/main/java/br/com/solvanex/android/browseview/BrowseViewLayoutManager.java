package br.com.solvanex.android.browseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.browseview.view.BrowseView;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;

/**
 * Lays the cards of a CardMatrix out as a vertically scrolling grid. Each adapter position is the
 * card at the same index in the matrix, placed at its (row, column) with the size of its template
 * in cells (a template width of -1 spans the row). Cell size, margins and gutter come from the
 * BrowseView. The last adapter position is the loading spinner below the last row; it is only
 * laid out while more cards may come, and the end-reached callback runs when it comes into view.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager {

    private final BrowseView _browseView;
    private final CardMatrix _matrix;
    private final int _spinnerHeight;

    private int _scrollY = 0;
    private boolean _showSpinner = true;
    private Runnable _endReachedCallback = null;

    public BrowseViewLayoutManager(BrowseView browseView, CardMatrix matrix) {
        _browseView = browseView;
        _matrix = matrix;
        _spinnerHeight = Math.round(72 * browseView.getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the trailing spinner is shown (more cards can still be loaded).
     */
    public void setShowSpinner(boolean showSpinner) {
        if (_showSpinner != showSpinner) {
            _showSpinner = showSpinner;
            requestLayout();
        }
    }

    public void setEndReachedCallback(Runnable callback) {
        _endReachedCallback = callback;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        _scrollY = Math.max(0, Math.min(_scrollY, getMaxScroll(state)));
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(_scrollY + dy, getMaxScroll(state)));
        int consumed = target - _scrollY;
        if (consumed != 0) {
            _scrollY = target;
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        Rect rect = getItemRect(position);
        if (rect != null) {
            _scrollY = rect.top - _browseView.getTopMarginPx();
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return _scrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getContentHeight(state);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    private int getCardsBottom() {
        int gutter = Math.max(0, _browseView.getGutterPx());
        return Math.max(0, _browseView.getTopMarginPx())
                + (_browseView.getCellHeight() + gutter) * _matrix.getHeight();
    }

    private int getContentHeight(RecyclerView.State state) {
        return getCardsBottom() + (_showSpinner ? _spinnerHeight : 0);
    }

    private int getMaxScroll(RecyclerView.State state) {
        return Math.max(0, getContentHeight(state) - getHeight());
    }

    /**
     * The rectangle of an adapter position in content coordinates, or null for nothing to lay out.
     */
    private Rect getItemRect(int position) {
        int cellWidth = _browseView.getCellWidth();
        int cellHeight = _browseView.getCellHeight();
        if (cellWidth <= 0 || position < 0) {
            return null;
        }
        if (position >= getItemCount() - 1) {
            if (!_showSpinner) {
                return null;
            }
            int top = getCardsBottom();
            return new Rect(0, top, getWidth(), top + _spinnerHeight);
        }

        Card card = _matrix.get(position);
        CardTemplate template = card.getTemplate();
        if (card.getLocation() == null || template == null) {
            return null;
        }
        int gutter = Math.max(0, _browseView.getGutterPx());
        int columns = template.getWidth() == -1 ? _matrix.getWidth() : template.getWidth();
        int rows = Math.max(1, template.getHeight());

        int left = Math.max(0, _browseView.getLateralMarginPx())
                + card.getLocation().column * (cellWidth + gutter);
        int top = Math.max(0, _browseView.getTopMarginPx())
                + card.getLocation().row * (cellHeight + gutter);
        return new Rect(left, top,
                left + columns * cellWidth + (columns - 1) * gutter,
                top + rows * cellHeight + (rows - 1) * gutter);
    }

    /**
     * Lays out every item that intersects the visible band; the rest are recycled.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        int top = _scrollY;
        int bottom = _scrollY + getHeight();
        boolean spinnerVisible = false;

        for (int i = 0; i < state.getItemCount(); i++) {
            Rect rect = getItemRect(i);
            if (rect == null || rect.bottom <= top || rect.top >= bottom) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, rect.left, rect.top - _scrollY, rect.right, rect.bottom - _scrollY);
            if (i >= state.getItemCount() - 1) {
                spinnerVisible = true;
            }
        }

        if (spinnerVisible && _endReachedCallback != null) {
            _browseView.post(_endReachedCallback);
        }
    }
}
