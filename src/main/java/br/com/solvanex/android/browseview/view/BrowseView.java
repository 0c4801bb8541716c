/*
 * Lays out a CardMatrix as a grid of fixed-size cells inside a RecyclerView. setAdapter takes the
 * matrix, collection and element from a CardAdapter, fills a per-template table of distilled
 * templates with cached results or placeholders, and clears every cached dimension. onMeasure
 * works out the cell width from the available width minus lateral margins and gutters, then
 * releases the ready latch. It releases the latch directly when every template was already
 * distilled; otherwise a background task distills them and posts the release back to this view.
 * The view also caches HtmlCardWebViews per card and empties that cache on the memory manager's
 * low-memory and out-of-memory signals and in unload.
 */
package br.com.solvanex.android.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.browseview.BrowseViewLayoutManager;
import br.com.solvanex.android.browseview.CardAdapter;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.view.DpsRecyclerView;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.UiUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * A view that presents the content contained in a CardMatrix.
 * 
 * Cell sizes, margins and gutter are derived from the collection's layout. The ready latch is
 * released once the cell size is known and the card templates have been distilled.
 */
public class BrowseView extends DpsRecyclerView {
	
	/**
	 * This stays null until setAdapter runs, and while it is null onMeasure reports a size of 0 by
	 * 0.
	 */
	CardMatrix _matrix = null;
    private CollectionElement _collectionElement = null;
	
	private BrowseViewLayoutManager _layoutManager;
	
	/**
	 * A value of -1 means not yet resolved. The getters resolve it from the collection layout on
	 * first use and keep that value until resetView sets it back to -1.
	 */
	private int _lateralMarginPx = -1;
	/**
	 * Holds half of the pixels left over after the width is divided among columns, and is set only
	 * when there are lateral margins to absorb them.
	 */
	private int _lateralErrorPx = 0;
	private int _topMarginPx = -1;
	private int _gutterPx = -1;
    private Collection _collection = null;
	private int _cellWidth = 0;
	private float _cellAspectRatio = -1;
	/**
	 * Keyed by card template index. setAdapter hands this same SparseArray to the adapter, and the
	 * distill task passes each entry to CardTemplate.distill.
	 */
	private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<DistilledCardTemplate>();
	/**
	 * Because this is a HashMap, lookups depend on Card's equals and hashCode.
	 */
	private HashMap<Card, HtmlCardWebView> _cachedDynamicBanners = new HashMap<Card, HtmlCardWebView>();
	
	/**
	 * resetView replaces this latch once it has been released, so a caller has to fetch it again
	 * through getReadyLatch after each setAdapter.
	 */
	private CountDownLatch _readyLatch = new CountDownLatch(1);

	private boolean _isOnFocus = false;
	private boolean _isDistilled = false;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

	/**
	 * The distill task posts this to the view's message queue, so the countdown happens on the
	 * view's thread after every template has been distilled.
	 */
	private final Runnable _invalidateAndReady = new Runnable() {
		@Override
		public void run() {
			_readyLatch.countDown();
		}
	};
	
	/**
	 * Runs on the BackgroundExecutor. It reads the cell size, margins and gutter, so onMeasure
	 * only queues it after _cellWidth has become positive.
	 */
	private final  Runnable _distillTemplatesRunnable = new Runnable() {
		@Override
		public void run() {
			for (LayoutCardTemplate layoutTemplate: _collection.getLayout().getCardTemplates()) { 
				layoutTemplate.getCardTemplate().distill(
							_distilledTemplates.get(layoutTemplate.getCardTemplate().getIndex()),
							getCellWidth(), getCellHeight(), getLateralMarginPx(getMeasuredWidth()), 
							getGutterPx(getMeasuredWidth()), _matrix.getWidth(), _displayMetrics, 
							_matrix, _deviceUtils.getUsableScreenDimensions(_context)
						);
			}
			
			// This flag is set before the release is posted, so a later measure pass with a
			// pending latch counts it down directly instead of distilling again.
			_isDistilled = true;

			post(_invalidateAndReady);
		}
	};

	/**
	 * The same handler instance goes onto both memory signals, and unload removes that instance
	 * again.
	 */
	private final Signal.Handler<Void> _clearCacheRunnable = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void signalData) {
            clearCache();
        }
    };

	private Context _context;
	private DisplayMetrics _displayMetrics;

	public BrowseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
        // Injection has to come before the signal registrations below, because _memoryManager is
        // only assigned here.
        MainApplication.getApplication().getApplicationGraph().inject(this);

		_displayMetrics = context.getResources().getDisplayMetrics();

        _memoryManager.getLowMemorySignal().add(_clearCacheRunnable);

        _memoryManager.getOutOfMemorySignal().add(_clearCacheRunnable);

        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x)", hashCode());
	}

    @Override
    protected boolean canScrollVertically() {
        // Delegates to the BrowseViewLayoutManager stored by setLayoutManager.
        return _layoutManager.canScrollVertically();
    }

    @Override
    protected void trackScroll() {
        _collectionEvents.trackScroll(_collectionElement);
    }

	public CountDownLatch getReadyLatch() {
		return _readyLatch;
	}
	
	
	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		
		// Passing any other kind of layout manager throws a ClassCastException here, after super
		// has already accepted it.
		_layoutManager = (BrowseViewLayoutManager) layout; 
	}


	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The adapter must be a CardAdapter; the matrix, element and collection all come from it.
		_matrix = ((CardAdapter)adapter).getCardMatrix();
        _collectionElement = ((CardAdapter)adapter).getCollectionElement();
        _collection = ((CardAdapter)adapter).getCollection();
		
		// Starts as true and turns false if any template has no stored distillation for this
		// matrix and the usable screen size.
		_isDistilled = true;
		for (LayoutCardTemplate layoutTemplate: _collection.getLayout().getCardTemplates()) {
			CardTemplate cardTemplate = layoutTemplate.getCardTemplate();
			
			if (cardTemplate.hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context)))
				_distilledTemplates.put(
						cardTemplate.getIndex(), 
						cardTemplate.getDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context))
					);
			else {
				_isDistilled = false;
				// The placeholder keeps one entry per template index, so the distill task later
				// has an object to pass for every template.
				_distilledTemplates.put(cardTemplate.getIndex(), new DistilledCardTemplate());
			}
		}
		((CardAdapter) adapter).setDistilledTemplates(_distilledTemplates);
		
		// Resetting before super.setAdapter makes the next measure pass resolve margins, gutter
		// and cell width again for the new collection.
		resetView();
		
		super.setAdapter(adapter);
	}
	
	
	public void setIsOnFocus(boolean isOnFocus) {
		_isOnFocus = isOnFocus;
	}
	
	public boolean getIsOnFocus() {
		return _isOnFocus;
	}
	
	public int getLateralMarginPx() {
		return getLateralMarginPx(getMeasuredWidth());
	}
	
	public int getTopMarginPx() {
		return getTopMarginPx(getMeasuredHeight());
	}
	
	public int getGutterPx() {
		return getGutterPx(getMeasuredWidth());
	}

	private int getLateralMarginPx(int width) {
		// Resolves only while the value is -1 and a collection is set. After that a different
		// width does not change the result until resetView runs.
		if (_collection != null && _lateralMarginPx == -1) {
			_lateralMarginPx = UiUtils.dimensionalStringToPx(
					_collection.getLayout().getLateralMargin(), 0, width, _displayMetrics
				);
		}
		return _lateralMarginPx;
	}
	
	private int getTopMarginPx(int height) {
		if (_collection != null && _topMarginPx == -1) {
			_topMarginPx = UiUtils.dimensionalStringToPx(
					_collection.getLayout().getTopMargin(), 0, height, _displayMetrics
				);
		}
		return _topMarginPx;
	}
	
	private int getGutterPx(int width) {
		if (_collection != null && _gutterPx == -1) {
			_gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, width, _displayMetrics);
		}
		return _gutterPx;
	}
	
	public int getCellWidth() {
		return _cellWidth;
	}
	
	public float getCellAspectRatio() {
		// Resolved once from the layout. With no collection set, it stays -1.
		if (_collection != null && _cellAspectRatio == -1) {
			_cellAspectRatio = _collection.getLayout().getCellAspectRatio();
		}
		return _cellAspectRatio;
	}

	public int getCellHeight() {
		// Integer cell height is width divided by aspect ratio: for example, 300 / 1.5 gives 200.
		// While the ratio is still -1 the result is negative.
		return (int) ((float) _cellWidth / getCellAspectRatio());
	}
	
	private void resetView() {
		// A latch that has not yet been released is kept, so threads already waiting on it are
		// released by the next measure pass.
		if (_readyLatch.getCount() == 0)
			_readyLatch = new CountDownLatch(1);
		
		_lateralMarginPx = -1;
		_topMarginPx = -1;
		_gutterPx = -1;
		_cellWidth = 0;
		_cellAspectRatio = -1;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Returning false means this view never takes a touch gesture away from its children by
		// intercepting it.
		return false;
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = 0;
		int measuredHeight = 0;

		if (_matrix != null) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
					
			switch (widthMode) {
				case MeasureSpec.AT_MOST:
				case MeasureSpec.EXACTLY:
					// Both AT_MOST and EXACTLY use the full available width.
					measuredWidth = widthSize; 
					break;
				default:
					// With no width limit, each column gets 100 px.
					measuredWidth = _matrix.getWidth() * 100;
			}
			
			// Dead space is computed from widthSize, not measuredWidth, so in the unbounded case
			// it is based on whatever size the spec carries.
			int deadWidth = calculateDeadSpace(widthSize);
			
			// Margins and gutter are dropped when they would leave less than one pixel per column.
			// Example: width 300, 3 columns, 150px margins, 10px gutter gives 300 + 20 = 320
			// > 297. They are set to 0 rather than -1 so the getters keep 0 instead of resolving
			// the layout again.
			if (deadWidth > measuredWidth - _matrix.getWidth()) {
				// The measured size is too big! We need to drop the margins and gutter;
				_gutterPx = 0;
				_lateralMarginPx = 0;
				
				// With gutter and margin forced to 0, this call returns 0.
				deadWidth = calculateDeadSpace(widthSize);
				
				DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Layout's gutter and margin are too big. Ignoring them to make viewer usable");
				
				if (widthSize < _matrix.getWidth()) {
					// Even without margins and gutters there is less than one pixel per column.
					DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Number of columns is larger than the device's width size.");
				}
				
			}
			
			// Integer division, skipped when the matrix has no columns. For example, width 1000,
			// margins 20, gutter 10 and 4 columns give dead space 70 and a cell width of 930 / 4 =
			// 232.
			if (_matrix.getWidth() > 0)
				_cellWidth = (measuredWidth - deadWidth) / _matrix.getWidth();
		
			// Continuing the example: 1000 - (232 * 4 + 70) leaves a remainder of 2 px.
			int remainder = measuredWidth - (_cellWidth * _matrix.getWidth() + deadWidth);
			if (remainder != 0) {
				if (getLateralMarginPx() > 0) {
					DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting margins by %dpx", remainder);
					// Each side gets half, 1 px in the example. With an odd remainder, the integer
					// division loses one pixel.
					_lateralErrorPx = remainder / 2; 
				}
				else {
					DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting BrowseView width by %dpx", remainder);
					// Without margins, the view narrows by the remainder so the columns fill it
					// exactly.
					measuredWidth -= remainder; 
				}
			}
							
			// Top margin plus one gutter and one cell height per row: top 20, gutter 10, cell 200
			// and 3 rows give 20 + 30 + 600 = 650. The top margin is resolved here against
			// widthSize, and whichever call resolves it first fixes the cached value.
			int innerHeight = (getTopMarginPx(widthSize) + getGutterPx(widthSize) *
					_matrix.getHeight() + getCellHeight() * _matrix.getHeight());
			
			switch (heightMode) {
				case MeasureSpec.AT_MOST: 
					measuredHeight = Math.min(innerHeight, heightSize);
					break;
				case MeasureSpec.EXACTLY:
					measuredHeight = heightSize;
					break;
				case MeasureSpec.UNSPECIFIED:
				default:
					measuredHeight = innerHeight;
			}
			
			// The latch is released at most once per adapter, and only once the cells have a
			// positive width. If templates still need distilling, the background task releases it
			// later through _invalidateAndReady.
			if (_readyLatch.getCount() > 0 && _cellWidth > 0) {
				if (_isDistilled) {
					/* Release the reader of this view (the loader, basically). */
					_readyLatch.countDown();
				}
				else {
					_executor.execute(_distillTemplatesRunnable);
				}
			}
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}


	private int calculateDeadSpace(int width) {
		// Two lateral margins plus one gutter between each pair of adjacent columns: margin 16,
		// gutter 8 and 3 columns give 32 + 16 = 48.
		return getLateralMarginPx(width) * 2 + getGutterPx(width) * (_matrix.getWidth() - 1);
	}




    public Collection getCollection() {
        return _collection;
    }



    /**
     * Returns null both when no view is cached for the card and when the cached view is stale. A
     * stale entry is also removed, so the caller builds a new view.
     */
    public HtmlCardWebView getCachedWebview(Card card, List<SharedResource> latestSharedResources) {
        HtmlCardWebView cachedWebView = _cachedDynamicBanners.get(card);
        if (cachedWebView != null) {
            // Let's check if the cached version is up to date:
            if (!isUpToDate(cachedWebView, card, latestSharedResources)) {
                DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Cached WebView is not up to date. Discarding cached version.");
                _cachedDynamicBanners.remove(card);
                cachedWebView = null;
            }
        }
        return cachedWebView;
    }


    /**
     * Compares the card's current content and the latest shared resources with the content context
     * the web view was built from. The card's content element must be DynamicContent, or the cast
     * fails.
     */
    boolean isUpToDate(HtmlCardWebView webView, Card card, List<SharedResource> latestSharedResources) {
        DynamicContentContext oldDynamicContentContext = webView.getContentContext();
        List<SharedResource> oldSharedResources = new ArrayList<>(oldDynamicContentContext.getSharedResources().values());
        DynamicContent newDynamicContent = (DynamicContent)card.getContentElement();
        DynamicContent oldDynamicContent = oldDynamicContentContext.getDynamicContent();

        return _sharedResourceUtils.isUpToDate(newDynamicContent, latestSharedResources, oldDynamicContent, oldSharedResources);
    }

    public void addCachedWebview(Card key, HtmlCardWebView htmlCardWebView) {
        // Under low memory the whole cache is dropped and the new view is not stored.
        if (_memoryManager.isLowMemory()) {
            clearCache();
        } else {
            DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).addCachedWebView(%x)", hashCode(), htmlCardWebView.hashCode());
            _cachedDynamicBanners.put(key, htmlCardWebView);
        }
    }

    /**
     * Unregisters the memory handlers first, so a signal arriving afterwards cannot touch this
     * view, then destroys the adapter and empties the cache.
     */
    public void unload() {
        _memoryManager.getLowMemorySignal().remove(_clearCacheRunnable);
        _memoryManager.getOutOfMemorySignal().remove(_clearCacheRunnable);

        CardAdapter adapter = (CardAdapter)this.getAdapter();
        if (adapter != null) {
            adapter.destroyAdapter();
        }

        clearCache();
    }

	private void clearCache() {
        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).clearCache", hashCode());

        if (!_cachedDynamicBanners.isEmpty()) {
            _cachedDynamicBanners.clear();
        }
	}

}
