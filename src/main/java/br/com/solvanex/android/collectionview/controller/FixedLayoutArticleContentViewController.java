/*
 * Keeps a fixed-layout article's views in step with what the collection asks of it. The
 * constructor subscribes three handlers (fragment start, scroll-position change, named-anchor
 * change) that unloadController removes. setContentLifecycle builds views through ensureViews or
 * drops them through releaseViews, then pushes a state to every tile and overlay from what is on
 * screen. Scroll events update those states at once and post _scrollSettledRunnable to save the
 * position in article units; setMaxDimensions recomputes _baseScale and re-applies that position.
 * The saved position is restored only after views exist, and until then nothing is saved.
 */
package br.com.solvanex.android.collectionview.controller;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.ContentFactory;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.IPlayableContent;
import br.com.solvanex.android.content.IScalableContent;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.content.ScrollView2D;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.overlays.IOverlayDataStore;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.content.overlays.OverlayFactory;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ArticleScrollPosition;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.ChangeSignalMessage;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows a fixed-layout article (PDF pages or images, with overlays) scaled to fit the screen, in a
 * ScrollView2D that scrolls through its tiles and zooms. The views are built on the first
 * lifecycle state other than EXIT_FAR. Inside the article, tiles and overlays are loaded by what
 * is on screen: the visible ones take the article's state, those within a screen of it are kept
 * NEAR while the article is in view, the rest are unloaded.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController {

	/**
	 * Filled by the inject call in the constructor, so _viewFactory can only be used after that
	 * call.
	 */
	@Inject ContentFactory _contentFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ViewFactory _viewFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject ThreadUtils _threadUtils;
	@Inject MediaPlaybackManager _mediaManager;

	/** Quiet time after a scroll before the position is saved and zoomed tiles re-render. */
	private static final int SCROLL_SETTLE_MS = 300;

	private final DynamicContentContext _contentContext;
	private final Article _article;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	private final ScrollView2D _scrollView;
	private final FrameLayout _container;
	/**
	 * One helper per article tile, in article order; an index here is the tile index that tileRect
	 * uses for gap offsets.
	 */
	private final List<FixedLayoutTileHelper> _tileHelpers = new ArrayList<FixedLayoutTileHelper>();
	/**
	 * Holds only tiles that have content, and only while views are built; releaseViews clears it.
	 */
	private final Map<FixedLayoutTileHelper, IContent> _tileContents = new HashMap<FixedLayoutTileHelper, IContent>();
	/**
	 * Each overlay view with its rect in article units, gap already applied, so layout and state
	 * passes need not recompute it.
	 */
	private final Map<IOverlayView, Rect> _overlayViews = new HashMap<IOverlayView, Rect>();
	/**
	 * Backs _overlayDataStore; releaseViews does not clear it, so stored data outlives a rebuild
	 * of the views.
	 */
	private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();
	private final Signal.Handler<Void> _fragmentStartedHandler;

	/**
	 * Zero marks the focus article, which triggers focus handling and analytics tracking.
	 */
	protected int _distanceFromFocusArticle = Integer.MAX_VALUE;
	/**
	 * Null until setMaxDimensions gives a size; getMaxDimensions falls back to the display size
	 * meanwhile.
	 */
	private Dimension _maxDimensions = null;
	/** View pixels per article unit at zoom 1. */
	private float _baseScale = 0f;
	private boolean _viewsBuilt = false;
	/**
	 * saveScrollPosition refuses to run until this is true, so nothing overwrites the stored
	 * position before it has been restored.
	 */
	private boolean _initialScrollApplied = false;
	/**
	 * Passed to onNear and onFar of tiles and overlays.
	 */
	private WindowLocation _location = WindowLocation.IN_VIEW;
	/**
	 * The article's own state; the parts on screen take this state.
	 */
	private IContentLifecycle.LifecycleState _state = IContentLifecycle.LifecycleState.EXIT_FAR;

	/**
	 * Injects first, then builds the scroll view and a 0x0 container that layoutContent sizes
	 * later. When created as the focus article it calls onFocus before any overlay exists, so
	 * ensureViews gives focus to overlays it creates while the distance is 0.
	 */
	public FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusArticle, boolean visibleToUser, SignalFactory signalFactory, CollectionEvents collectionEvents,
			ArticleEvents articleEvents) {
		super(collectionContext, signalFactory);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_article = (Article) contentContext.getDynamicContent();
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		_scrollView = _viewFactory.createScrollView(collectionContext.getActivity());
		_scrollView.setListener(_scrollListener);
		// Inflated without a parent: it must fill the article view, or it would grow to the
		// content and never scroll.
		_scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_container = new FrameLayout(collectionContext.getActivity());
		_scrollView.addView(_container, new FrameLayout.LayoutParams(0, 0));
		for (Tile tile : _article.getTiles()) {
			_tileHelpers.add(new FixedLayoutTileHelper(tile));
		}
		// Counts the article as opened again when the fragment restarts while it has focus.
		_fragmentStartedHandler = new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void data) {
				if (_distanceFromFocusArticle == 0) {
					onFocus();
				}
			}
		};
		_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
		_contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
		_contentContext.getDynamicContent().getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);
		if (_distanceFromFocusArticle == 0) {
			onFocus();
		}
	}

	/*
	 * Geometry
	 */

	/**
	 * Fits the first page on the screen.
	 */
	protected float computeBaseScale(Dimension maxDimensions, Dimension articleDimensions, Rect firstTileBounds) {
		// Takes the first tile's size, or the whole article's when the tile has no usable bounds.
		// Example: screen 1080x1920, page 768x1024 gives min(1.40625, 1.875) = 1.40625, so the
		// page fills the width. Math.max(1, …) keeps a zero size from dividing by zero.
		final int pageWidth = firstTileBounds != null && firstTileBounds.width() > 0 ? firstTileBounds.width() : articleDimensions.width;
		final float widthScale = (float) maxDimensions.width / Math.max(1, pageWidth);
		final int pageHeight = firstTileBounds != null && firstTileBounds.height() > 0 ? firstTileBounds.height() : articleDimensions.height;
		final float heightScale = (float) maxDimensions.height / Math.max(1, pageHeight);
		return Math.min(widthScale, heightScale);
	}

	/**
	 * Article units between consecutive pages.
	 */
	protected int getPageGap() {
		// Zero here, so the gap offsets below change nothing unless a subclass overrides this;
		// applySavedScrollPosition passes the same gap to calculateArticleOffset.
		return 0;
	}

	private boolean isHorizontal() {
		return _article.getLayoutPolicy() == LayoutType.HORIZONTAL;
	}

	/**
	 * Where the tile at index sits in article units, gaps included.
	 */
	private Rect tileRect(Tile tile, int index) {
		// Copies the bounds so offsetting does not change the tile; without bounds the tile sits
		// at the origin, 0x0 if it has no dimensions. Example: gap 20, vertical, index 2 moves it
		// 40 down.
		final Rect rect = tile.bounds != null ? new Rect(tile.bounds)
				: new Rect(0, 0, tile.dimensions != null ? tile.dimensions.width : 0, tile.dimensions != null ? tile.dimensions.height : 0);
		if (isHorizontal()) {
			rect.offset(index * getPageGap(), 0);
		} else {
			rect.offset(0, index * getPageGap());
		}
		return rect;
	}

	/**
	 * An overlay is moved with the gap of the first tile it crosses.
	 */
	private Rect overlayRect(Overlay overlay) {
		final Rect rect = overlay.bounds != null ? new Rect(overlay.bounds) : new Rect();
		if (!overlay.tiles.isEmpty()) {
			// indexOf gives -1 for a tile not in the article; clamping to 0 then applies no
			// offset.
			final int index = Math.max(0, _article.getTiles().indexOf(overlay.tiles.get(0)));
			if (isHorizontal()) {
				rect.offset(index * getPageGap(), 0);
			} else {
				rect.offset(0, index * getPageGap());
			}
		}
		return rect;
	}

	private Dimension getArticleDimensions() {
		// Uses right and bottom, not width, so the extent is measured from the origin; the
		// declared size wins when larger. Example: tiles ending at 768x2048 with a declared
		// 768x2100 give 768x2100.
		final Rect union = new Rect();
		for (int i = 0; i < _tileHelpers.size(); i++) {
			union.union(tileRect(_tileHelpers.get(i).tile, i));
		}
		final Dimension declared = _article.getDimensions();
		final int width = Math.max(union.right, declared != null ? declared.width : 0);
		final int height = Math.max(union.bottom, declared != null ? declared.height : 0);
		return new Dimension(width, height);
	}

	private Dimension getMaxDimensions() {
		// The display size is read anew on each call, never cached.
		if (_maxDimensions != null) {
			return _maxDimensions;
		}
		final DisplayMetrics metrics = _collectionContext.getActivity().getResources().getDisplayMetrics();
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}

	private float getScale() {
		// Example: base 1.40625 at zoom 2 gives 2.8125 view pixels per unit.
		return _baseScale * _scrollView.getZoom();
	}

	private static FrameLayout.LayoutParams layoutParams(Rect rect, float scale) {
		// Size and margins are rounded separately. Example: left 100 and width 333 at scale 1.5
		// give margin 150 and width 500 (499.5 rounds up).
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(rect.width() * scale), Math.round(rect.height() * scale));
		params.leftMargin = Math.round(rect.left * scale);
		params.topMargin = Math.round(rect.top * scale);
		return params;
	}

	/**
	 * Sizes the container and places every tile and overlay at the current scale.
	 */
	private void layoutContent() {
		final float scale = getScale();
		final Dimension article = getArticleDimensions();
		// The container's size sets the scroll range, so it must change with every zoom.
		_container.setLayoutParams(new FrameLayout.LayoutParams(Math.round(article.width * scale), Math.round(article.height * scale)));
		for (int i = 0; i < _tileHelpers.size(); i++) {
			final IContent content = _tileContents.get(_tileHelpers.get(i));
			if (content != null) {
				content.getView().setLayoutParams(layoutParams(tileRect(_tileHelpers.get(i).tile, i), scale));
			}
		}
		for (Map.Entry<IOverlayView, Rect> entry : _overlayViews.entrySet()) {
			entry.getKey().getView().setLayoutParams(layoutParams(entry.getValue(), scale));
		}
	}

	/*
	 * Views
	 */

	private final IOverlayDataStore _overlayDataStore = new IOverlayDataStore() {
		@Override
		public void storeDataForOverlay(Overlay overlay, Object data) {
			_overlayData.put(overlay, data);
		}

		@Override
		public Object retrieveDataForOverlay(Overlay overlay) {
			return _overlayData.get(overlay);
		}
	};

	private void ensureViews() {
		// The flag is set before building so that a nested call returns at once.
		if (_viewsBuilt) {
			return;
		}
		_viewsBuilt = true;
		// Computed here only if setMaxDimensions has not yet run, with the screen size assumed.
		if (_baseScale <= 0) {
			_baseScale = computeBaseScale(getMaxDimensions(), getArticleDimensions(),
					_tileHelpers.isEmpty() ? null : _tileHelpers.get(0).tile.bounds);
		}
		final float scale = getScale();
		for (int i = 0; i < _tileHelpers.size(); i++) {
			final FixedLayoutTileHelper helper = _tileHelpers.get(i);
			// A tile without content gets no view but still counts toward article size and tile
			// indices.
			if (helper.tile.content == null) {
				continue;
			}
			final IContent content = _contentFactory.getContentForTile(_collectionContext, helper.tile, scale);
			content.getLifecycleDelegate().addReadyToDisplayHandler(_tileReadyHandler);
			_tileContents.put(helper, content);
			_container.addView(content.getView(), layoutParams(tileRect(helper.tile, i), scale));
			// The tile's load state only records that its content and overlays have been created.
			helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
		}
		for (Overlay overlay : _article.getOverlays()) {
			final IOverlayView view = _overlayFactory.contentForOverlay(_collectionContext, _contentContext, overlay, scale, _overlayDataStore);
			if (view != null) {
				final Rect rect = overlayRect(overlay);
				_overlayViews.put(view, rect);
				_container.addView(view.getView(), layoutParams(rect, scale));
				// Overlays built while this is the focus article get focus right away, as onFocus
				// has already passed.
				if (_distanceFromFocusArticle == 0) {
					view.getLifecycleDelegate().onFocus();
				}
			}
		}
		// The size may not have been given yet, in which case the screen size was assumed.
		layoutContent();
		if (_tileContents.isEmpty()) {
			// Nothing to wait for.
			setReadyToDisplay(true);
		}
		// Posted so that the restore runs after the views just added have been laid out.
		_scrollView.post(new Runnable() {
			@Override
			public void run() {
				applySavedScrollPosition();
			}
		});
	}

	private void releaseViews() {
		// The ready handler is removed before onExitFar, so a late ready signal cannot mark this
		// article ready again.
		for (IContent content : _tileContents.values()) {
			content.getLifecycleDelegate().removeReadyToDisplayHandler(_tileReadyHandler);
			content.getLifecycleDelegate().onExitFar();
		}
		for (IOverlayView view : _overlayViews.keySet()) {
			view.getLifecycleDelegate().onExitFar();
		}
		for (FixedLayoutTileHelper helper : _tileHelpers) {
			helper.setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
		}
		_tileContents.clear();
		_overlayViews.clear();
		_container.removeAllViews();
		_viewsBuilt = false;
		// The next build restores the saved position again before any save is allowed.
		_initialScrollApplied = false;
		setReadyToDisplay(false);
	}

	private final Signal.Handler<IContent> _tileReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent data) {
			// In view, only a tile that is itself IN_VIEW makes the article ready, so a preloaded
			// off-screen tile cannot; otherwise any tile is enough.
			if (data.getLifecycleDelegate().getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
					|| _state != IContentLifecycle.LifecycleState.IN_VIEW) {
				setReadyToDisplay(true);
			}
		}
	};

	/*
	 * Lifecycle inside the article
	 */

	/**
	 * The visible part of the article in article units.
	 */
	private Rect getVisibleArticleRect() {
		// getVisibleRect is in view pixels and is empty before layout; one screen from the current
		// scroll offsets is then assumed.
		final float scale = getScale();
		Rect visible = _scrollView.getVisibleRect();
		if (visible.isEmpty()) {
			final Dimension max = getMaxDimensions();
			visible = new Rect(_scrollView.getScrollX(), _scrollView.getScrollY(), _scrollView.getScrollX() + max.width,
					_scrollView.getScrollY() + max.height);
		}
		if (scale <= 0) {
			return visible;
		}
		// Floors the start and rounds the end up so any partly visible unit counts. Example:
		// pixels 1400–3320 at 1.40625 give units 995–2361.
		return new Rect((int) (visible.left / scale), (int) (visible.top / scale), (int) Math.ceil(visible.right / scale),
				(int) Math.ceil(visible.bottom / scale));
	}

	/**
	 * The state of a part of the article at rect: the article's state when visible, NEAR within a
	 * screen while the article is in view, otherwise OUTSIDE.
	 */
	private IContentLifecycle.LifecycleState stateFor(Rect rect, Rect visible) {
		// A part in view takes _state even when that is NEAR or FAR. The near rect adds one full
		// screen on each side: visible 0,995–768,2361 grows to -768,-371–1536,3727. Parts of an
		// article that is not in view are OUTSIDE unless they are on screen.
		if (Rect.intersects(rect, visible)) {
			return _state;
		}
		if (_state == IContentLifecycle.LifecycleState.IN_VIEW) {
			final Rect near = new Rect(visible);
			near.inset(-visible.width(), -visible.height());
			if (Rect.intersects(rect, near)) {
				return IContentLifecycle.LifecycleState.NEAR;
			}
		}
		return IContentLifecycle.LifecycleState.OUTSIDE;
	}

	private void applyState(IContent content, IContentLifecycle.LifecycleState state) {
		final IContentLifecycle lifecycle = content.getLifecycleDelegate();
		// Skipping equal states keeps each scroll event from repeating lifecycle calls.
		if (lifecycle.getLifecycleState() == state) {
			return;
		}
		switch (state) {
			case IN_VIEW:
				lifecycle.onInView();
				break;
			case NEAR:
				lifecycle.onNear(0, _location);
				break;
			case FAR:
				lifecycle.onFar(0, _location);
				break;
			case OUTSIDE:
				lifecycle.onOutside();
				break;
			// EXIT_FAR and any other state unload the part.
			default:
				lifecycle.onExitFar();
				break;
		}
	}

	private void updateContentStates() {
		// Tiles without content are skipped; overlays are handled like tiles.
		if (!_viewsBuilt) {
			return;
		}
		final Rect visible = getVisibleArticleRect();
		for (int i = 0; i < _tileHelpers.size(); i++) {
			final IContent content = _tileContents.get(_tileHelpers.get(i));
			if (content != null) {
				applyState(content, stateFor(tileRect(_tileHelpers.get(i).tile, i), visible));
			}
		}
		for (Map.Entry<IOverlayView, Rect> entry : _overlayViews.entrySet()) {
			applyState(entry.getKey(), stateFor(entry.getValue(), visible));
		}
	}

	/**
	 * Zoomed tiles re-render the part on screen sharply; at zoom 1 the page renditions suffice.
	 */
	private void updateViewports() {
		// Any part of this tile shown on screen is given to the tile in its own pixel coordinates.
		// Example: a tile at top 2880, 2160x2880, with visible 0,2000–1080,3920 yields viewport
		// 0,0–1080,1040. An off-screen tile, or any tile at zoom 1, gets null.
		final float scale = getScale();
		final boolean zoomed = _scrollView.getZoom() > 1f;
		final Rect visible = _scrollView.getVisibleRect();
		for (int i = 0; i < _tileHelpers.size(); i++) {
			final IContent content = _tileContents.get(_tileHelpers.get(i));
			if (content instanceof IScalableContent) {
				Rect viewport = null;
				if (zoomed) {
					final FrameLayout.LayoutParams params = layoutParams(tileRect(_tileHelpers.get(i).tile, i), scale);
					final Rect tileOnScreen = new Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width,
							params.topMargin + params.height);
					if (tileOnScreen.intersect(visible)) {
						tileOnScreen.offset(-params.leftMargin, -params.topMargin);
						viewport = tileOnScreen;
					}
				}
				((IScalableContent) content).setViewportWhenScaled(viewport, false);
			}
		}
	}

	private final ScrollView2D.Listener _scrollListener = new ScrollView2D.Listener() {
		@Override
		public void onZoomChanged(float zoom, float previousZoom, boolean isFinal) {
			// Layout follows every step of a pinch; tiles re-render only once the zoom is final.
			layoutContent();
			if (isFinal) {
				final float scale = getScale();
				// Built from previousZoom because getScale already reflects the new zoom.
				final float previousScale = _baseScale * previousZoom;
				for (int i = 0; i < _tileHelpers.size(); i++) {
					final IContent content = _tileContents.get(_tileHelpers.get(i));
					if (content instanceof IScalableContent) {
						final Tile tile = _tileHelpers.get(i).tile;
						((IScalableContent) content).setScalingFactor(tileUnitScale(tile, scale), tileUnitScale(tile, previousScale), null, false);
					}
				}
				updateViewports();
			}
		}

		@Override
		public void onVisibleRectChanged(Rect visibleRect) {
			// States follow every scroll step; saving, viewports and tracking wait in
			// _scrollSettledRunnable.
			updateContentStates();
			_threadUtils.postOnUiThread(_scrollSettledRunnable, SCROLL_SETTLE_MS, true);
		}
	};

	/**
	 * View pixels per asset unit of the tile's content at scale.
	 */
	private static float tileUnitScale(Tile tile, float scale) {
		// Example: bounds 768 wide, content 1536 wide, scale 1.40625 give 0.703125 pixels per
		// asset unit. Missing sizes or a zero width fall back to scale, which also avoids dividing
		// by zero.
		if (tile.content == null || tile.content.size == null || tile.content.size.width == 0 || tile.bounds == null) {
			return scale;
		}
		return scale * tile.bounds.width() / tile.content.size.width;
	}

	private final Runnable _scrollSettledRunnable = new Runnable() {
		@Override
		public void run() {
			// It can still fire after releaseViews, when there is nothing to update.
			if (!_viewsBuilt) {
				return;
			}
			updateViewports();
			saveScrollPosition();
			// Only the focus article reports scrolling.
			if (_distanceFromFocusArticle == 0) {
				_articleEvents.trackScroll(_contentContext.getCollectionElement());
			}
		}
	};

	/*
	 * Scroll position
	 */

	private void saveScrollPosition() {
		if (!_initialScrollApplied || _baseScale <= 0) {
			return;
		}
		final float scale = getScale();
		// Only the axis of the layout is kept. Example: scrollY 2880 at scale 2.8125 saves 1024.
		final int offset = (int) ((isHorizontal() ? _scrollView.getScrollX() : _scrollView.getScrollY()) / scale);
		// Saved in article units, so the position holds at any screen size.
		_contentContext.getCollectionElement().setScrollPosition(new ArticleScrollPosition(offset, 1f),
				new NavigationController.ScrollDescriptor(this, false), false);
	}

	private void applySavedScrollPosition() {
		if (!_viewsBuilt) {
			return;
		}
		// The offset is in article units, so it is multiplied by the current scale; the other axis
		// keeps its scroll.
		final int offset = _articleViewUtils.calculateArticleOffset(_contentContext.getCollectionElement(), _article, getPageGap());
		final int pixels = Math.round(offset * getScale());
		if (isHorizontal()) {
			_scrollView.scrollTo(pixels, _scrollView.getScrollY());
		} else {
			_scrollView.scrollTo(_scrollView.getScrollX(), pixels);
		}
		// The flag is set before applyPendingAnchor so that its scrollToTile can save, and a
		// pending page link then overrides the restored position.
		_initialScrollApplied = true;
		// A page link followed before the views existed.
		applyPendingAnchor();
		updateContentStates();
	}

	private void scrollToTile(int index) {
		// Indices out of range, including the fallback from tileIndexForPage, are ignored.
		if (index < 0 || index >= _tileHelpers.size()) {
			return;
		}
		final Rect rect = tileRect(_tileHelpers.get(index).tile, index);
		final float scale = getScale();
		if (isHorizontal()) {
			_scrollView.scrollTo(Math.round(rect.left * scale), _scrollView.getScrollY());
		} else {
			_scrollView.scrollTo(_scrollView.getScrollX(), Math.round(rect.top * scale));
		}
		// Saved at once rather than after the settle delay.
		saveScrollPosition();
	}

	/**
	 * The tile showing page of the article's PDF, or failing that the tile at that index.
	 */
	private int tileIndexForPage(int page) {
		// Example: anchor 3 with no PdfAsset of pageIndex 3 falls back to tile 3, ignored if there
		// are fewer tiles.
		for (int i = 0; i < _tileHelpers.size(); i++) {
			if (_tileHelpers.get(i).tile.content instanceof PdfAsset && ((PdfAsset) _tileHelpers.get(i).tile.content).pageIndex == page) {
				return i;
			}
		}
		return page;
	}

	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler =
			new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
				@Override
				public void onDispatch(List<PropertyChange<CollectionElement>> data) {
					for (PropertyChange<CollectionElement> change : data) {
						// Only scroll-position changes matter; those carrying a ScrollDescriptor
						// with this controller as caller came from saveScrollPosition and are
						// ignored, while any other origin, null included, is re-applied.
						if ("scrollPosition".equals(change.getPropertyName())) {
							final Object origin = change.getOrigin();
							if (!(origin instanceof NavigationController.ScrollDescriptor)
									|| ((NavigationController.ScrollDescriptor) origin).caller != FixedLayoutArticleContentViewController.this) {
								applySavedScrollPosition();
							}
						}
					}
				}
			};

	/**
	 * Links to pages (navto://relative/current#page) arrive as the article's named anchor.
	 */
	private final Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<String> data) {
			// Before the views exist the anchor stays on the article; applySavedScrollPosition
			// consumes it after the build.
			if (!_viewsBuilt) {
				return;
			}
			applyPendingAnchor();
		}
	};

	private void applyPendingAnchor() {
		// The anchor is reset when read, so one that does not parse is logged and not retried.
		final String anchor = _article.getAndResetNamedAnchor();
		if (anchor == null) {
			return;
		}
		try {
			scrollToTile(tileIndexForPage(Integer.parseInt(anchor.trim())));
		} catch (NumberFormatException e) {
			DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Anchor %s is not a page of %s", anchor, DpsLog.getName(_article));
		}
	}

	/*
	 * AbstractArticleContentViewController
	 */

	@Override
	View getView() {
		return _scrollView;
	}

	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
		// The superclass is told every time; a null or unchanged size stops here.
		super.setMaxDimensions(maxDimensions, viewableElementIndex);
		if (maxDimensions == null || maxDimensions.equals(_maxDimensions)) {
			return;
		}
		_maxDimensions = maxDimensions;
		final float previousScale = _baseScale;
		// Tiles are rescaled from the old to the new base scale, both multiplied by the current
		// zoom, and the saved position is posted again since pixel offsets changed.
		_baseScale = computeBaseScale(maxDimensions, getArticleDimensions(), _tileHelpers.isEmpty() ? null : _tileHelpers.get(0).tile.bounds);
		if (_viewsBuilt) {
			layoutContent();
			for (int i = 0; i < _tileHelpers.size(); i++) {
				final IContent content = _tileContents.get(_tileHelpers.get(i));
				if (content instanceof IScalableContent) {
					final Tile tile = _tileHelpers.get(i).tile;
					((IScalableContent) content).setScalingFactor(tileUnitScale(tile, getScale()),
							tileUnitScale(tile, previousScale * _scrollView.getZoom()), null, false);
				}
			}
			_scrollView.post(new Runnable() {
				@Override
				public void run() {
					applySavedScrollPosition();
				}
			});
		} else {
			layoutContent();
		}
	}

	/**
	 * No preparation is needed; setContentLifecycle does the work.
	 */
	@Override
	void onLifecycleUpdateStarting() {
	}

	/**
	 * Only the visible tiles count: the others are kept NEAR or unloaded by scrolling.
	 */
	@Override
	boolean addMemoryEstimate(WindowLocation location) {
		// Outside a memory pass no views are built.
		if (!_memoryManager.isMemoryPassActive()) {
			return true;
		}
		// Builds views even for an article that is otherwise unloaded, so its tiles can be
		// measured.
		ensureViews();
		final IContentLifecycle.LifecycleState state = location.getLifecycleState();
		final Rect visible = getVisibleArticleRect();
		boolean fits = true;
		// Only tiles on screen are added, never overlays. For a target IN_VIEW every visible tile
		// is added even after one does not fit; for others the loop stops at the first misfit.
		for (int i = 0; i < _tileHelpers.size(); i++) {
			final IContent content = _tileContents.get(_tileHelpers.get(i));
			if (content != null && Rect.intersects(tileRect(_tileHelpers.get(i).tile, i), visible)) {
				fits &= _memoryManager.addContent(content, location, state);
				if (!fits && state != IContentLifecycle.LifecycleState.IN_VIEW) {
					break;
				}
			}
		}
		return fits;
	}

	@Override
	void updateWindowSize(WindowSize maxSize) {
		maxSize.consumeVerticalSlice();
	}

	@Override
	void unloadController() {
		// The settle runnable is cancelled first so it cannot save after release; the element is
		// persisted before the views are dropped.
		_threadUtils.removeUiThreadRunnable(_scrollSettledRunnable);
		_contentContext.getCollectionElement().backgroundPersist();
		releaseViews();
		_state = IContentLifecycle.LifecycleState.EXIT_FAR;
		// Removes exactly the handlers the constructor added.
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
		_contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
		_contentContext.getDynamicContent().getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycle) {
		// Stored first, because applyState passes it to onNear and onFar.
		_location = location;
		if (lifecycle == IContentLifecycle.LifecycleState.EXIT_FAR) {
			// Views are released while _state still holds the previous state.
			releaseViews();
			_state = lifecycle;
			return;
		}
		_state = lifecycle;
		ensureViews();
		updateContentStates();
	}

	@Override
	void setDistanceFromFocusArticle(int distance, boolean isVisible) {
		// Leaving focus persists the element and unfocuses overlays; gaining focus calls onFocus
		// before the new distance is stored; an unchanged distance does nothing.
		if (_distanceFromFocusArticle == 0 && distance != 0) {
			_contentContext.getCollectionElement().backgroundPersist();
			onUnfocus();
		} else if (_distanceFromFocusArticle != distance && distance == 0) {
			onFocus();
		}
		_distanceFromFocusArticle = distance;
		_visibleToUser = isVisible;
	}

	/**
	 * Ignored; visibility arrives through setDistanceFromFocusArticle.
	 */
	@Override
	void setImmediateVisibility(boolean isVisible) {
	}

	@Override
	public void setContentScaleToDefault() {
		_scrollView.resetZoom();
	}

	private void onFocus() {
		// The parent collection's open is tracked only when that collection exists.
		final CollectionElement parentCE = _collectionContext.getCollectionElement();
		if (parentCE != null) {
			_collectionEvents.trackOpen(parentCE, _collectionContext);
		}
		_articleEvents.trackView(_contentContext.getCollectionElement());
		for (IOverlayView view : _overlayViews.keySet()) {
			view.getLifecycleDelegate().onFocus();
		}
	}

	/**
	 * Overlays stop auto-starting, and sound or video of this article playing in the foreground
	 * stops with the focus.
	 */
	private void onUnfocus() {
		// Compared by reference; the manager is told each time a matching overlay view is found.
		final IPlayableContent focused = _mediaManager.getFocusContent();
		for (IOverlayView view : _overlayViews.keySet()) {
			view.getLifecycleDelegate().onUnfocus();
			if (view == focused) {
				_mediaManager.onFocusEntityChanged();
			}
		}
	}
}
