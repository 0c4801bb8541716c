package br.com.solvanex.android.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.web.WebViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebView;

/**
 * The WebView under every DPS web content (HTML article, HTML card, web overlay). It builds and
 * attaches what nothing else constructs: the DPS view and chrome clients, the HTML contract, the
 * JavaScript interface of the bridge scripts and its gesture handler. It also buffers touch events
 * so that a gesture the page does not use can be handed to the viewer's gesture detector.
 * The view stays invisible until content is loaded; hidden views get taps through the viewer's
 * gesture detector, which loads them.
 */
@SuppressLint("ViewConstructor")
public class DpsSystemWebView extends SystemWebView {

	/**
	 * Name under which the bridge scripts in assets/webview_* reach DpsWebViewJavascriptInterface.
	 */
	static final String JAVASCRIPT_INTERFACE_NAME = "dpsEventBridge";

	/**
	 * Quiet time after the last scroll change that counts as the end of a scroll.
	 */
	private static final long SCROLL_END_DELAY_MS = 250;

	@Inject
	WebViewUtils _webViewUtils;

	private DpsWebViewContext _dpsWebViewContext = null;
	private DpsSystemWebViewClient _webViewClient = null;
	private IHtmlContract _htmlContract = null;

	private final List<DpsAbstractWebView.ScrollListener> _scrollListeners = new CopyOnWriteArrayList<>();
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private int _scrollStartX = 0;
	private int _scrollStartY = 0;
	private boolean _isScrolling = false;

	/**
	 * Touch state is written on the UI thread and read by JavascriptEventToViewerGesture from
	 * runnables it posts there; the JS bridge thread only reads the target.
	 */
	private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	private MotionEvent _latestDownEvent = null;
	private MotionEvent _latestUpEvent = null;
	private volatile float _latestX = 0;
	private volatile float _latestY = 0;

	private final Runnable _scrollEndRunnable = new Runnable() {
		@Override
		public void run() {
			_isScrolling = false;
			DpsAbstractWebView.Direction direction = getScrollDirection(_scrollStartX, _scrollStartY, getScrollX(), getScrollY());
			for (DpsAbstractWebView.ScrollListener listener : _scrollListeners) {
				listener.onScrollEnd(direction);
			}
		}
	};

	public DpsSystemWebView(Context context) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setVisibility(INVISIBLE);
	}

	/**
	 * Set by the factory before the engine exists; initEngine reads it.
	 */
	public void setContext(DpsWebViewContext dpsWebViewContext) {
		_dpsWebViewContext = dpsWebViewContext;
	}

	public DpsWebViewContext getDpsWebViewContext() {
		return _dpsWebViewContext;
	}

	/**
	 * Called from the engine's constructor, before the engine knows this view: only the engine's
	 * Cordova part may be used here. The clients set here are kept when Cordova initializes the view.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void initEngine(DpsSystemWebViewEngine engine) {
		final CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
		final boolean isMigrated = _dpsWebViewContext.isMigrated();

		_webViewUtils.applyViewerConfig(this);
		final WebSettings settings = getSettings();
		settings.setUseWideViewPort(_dpsWebViewContext.scaleContentToFit());
		settings.setLoadWithOverviewMode(_dpsWebViewContext.scaleContentToFit());
		if (_dpsWebViewContext.useTransparentBackground()) {
			setBackgroundColor(Color.TRANSPARENT);
		}

		_webViewClient = new DpsSystemWebViewClient(engine, collectionContext, _dpsWebViewContext.getContentContext(), isMigrated);
		setWebViewClient(_webViewClient);
		setWebChromeClient(new DpsSystemWebChromeClient(engine));

		_htmlContract = isMigrated ? new MigratedHtmlContract(this) : new JupiterHtmlContract(this, collectionContext);
		addJavascriptInterface(new DpsWebViewJavascriptInterface(collectionContext, _dpsWebViewContext.getContentContext(),
				new JavascriptEventToViewerGesture(this), _dpsWebViewContext.getWebViewId()), JAVASCRIPT_INTERFACE_NAME);
	}

	@Override
	public DpsSystemWebViewClient getWebViewClient() {
		return _webViewClient;
	}

	/**
	 * Makes the view visible for the content about to load.
	 */
	public void preLoadContent() {
		setVisibility(VISIBLE);
	}

	public boolean loadContent(String url) {
		DpsLog.d(DpsLogCategory.WEBVIEW, "DpsSystemWebView loadContent: %s", url);
		loadUrl(url);
		return true;
	}

	/**
	 * Stops the page and replaces it by a blank one, so its scripts and media stop; the view is
	 * hidden again until the next load.
	 */
	public void unloadContent() {
		stopLoading();
		loadUrl("about:blank");
		setVisibility(INVISIBLE);
		_gestureTarget = GestureTarget.UNKNOWN;
	}

	/**
	 * The DPS client calls this when a page (not about:blank) has finished and the bridge scripts
	 * are injected.
	 */
	public void onPageFinished() {
		_dpsWebViewContext.onPageFinished();
	}

	public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
		if (!_scrollListeners.contains(scrollListener)) {
			_scrollListeners.add(scrollListener);
		}
	}

	public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
		_scrollListeners.remove(scrollListener);
	}

	/**
	 * Reports every change to the content, and the end of a scroll (no change for a short while)
	 * with its main direction to the scroll listeners.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (_dpsWebViewContext != null) {
			_dpsWebViewContext.onScrollChanged(l, t, oldl, oldt);
		}
		if (!_isScrolling) {
			_isScrolling = true;
			_scrollStartX = oldl;
			_scrollStartY = oldt;
		}
		_mainHandler.removeCallbacks(_scrollEndRunnable);
		_mainHandler.postDelayed(_scrollEndRunnable, SCROLL_END_DELAY_MS);
	}

	static DpsAbstractWebView.Direction getScrollDirection(int startX, int startY, int endX, int endY) {
		final int dx = endX - startX;
		final int dy = endY - startY;
		if ((dx == 0) && (dy == 0)) {
			return DpsAbstractWebView.Direction.NONE;
		}
		if (Math.abs(dy) >= Math.abs(dx)) {
			return (dy > 0) ? DpsAbstractWebView.Direction.DOWN : DpsAbstractWebView.Direction.UP;
		}
		return (dx > 0) ? DpsAbstractWebView.Direction.RIGHT : DpsAbstractWebView.Direction.LEFT;
	}

	/**
	 * Keeps the latest down and up events (raw coordinates are what the viewer's detector uses) and
	 * routes the event: to the page unless the gesture now belongs to the viewer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((_dpsWebViewContext == null) || _dpsWebViewContext.rejectOnTouchEvent(event)
				|| !_dpsWebViewContext.userInteractionEnabled()) {
			return false;
		}

		_latestX = event.getRawX();
		_latestY = event.getRawY();
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture: the page decides through the bridge whether it uses it, unless viewer
			// navigation is off, in which case everything belongs to the page.
			_gestureTarget = isViewerNavigationEnabled() ? GestureTarget.UNKNOWN : GestureTarget.WEBVIEW;
			synchronized (this) {
				recycle(_latestDownEvent);
				recycle(_latestUpEvent);
				_latestUpEvent = null;
				_latestDownEvent = MotionEvent.obtainNoHistory(event);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			synchronized (this) {
				recycle(_latestUpEvent);
				_latestUpEvent = MotionEvent.obtainNoHistory(event);
			}
		}

		if (_gestureTarget == GestureTarget.CENTRAL) {
			// The viewer has the gesture; keep receiving it so the up event is buffered.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Feeds an event to the page directly, bypassing the routing of onTouchEvent.
	 */
	public void consumeTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
	}

	/**
	 * The latest down event, once: the caller owns and recycles it.
	 */
	public synchronized MotionEvent retrieveLatestDownEventForConsumption() {
		MotionEvent event = _latestDownEvent;
		_latestDownEvent = null;
		return event;
	}

	/**
	 * The latest up event, once: the caller owns and recycles it.
	 */
	public synchronized MotionEvent retrieveLatestUpEventForConsumption() {
		MotionEvent event = _latestUpEvent;
		_latestUpEvent = null;
		return event;
	}

	public float getLatestX() {
		return _latestX;
	}

	public float getLatestY() {
		return _latestY;
	}

	public void setGestureTarget(GestureTarget gestureTarget) {
		_gestureTarget = gestureTarget;
	}

	public GestureTarget getGestureTarget() {
		return _gestureTarget;
	}

	/**
	 * The page gave up the current gesture: it goes to the viewer and the page gets a cancel.
	 * Called from the JS bridge thread.
	 */
	public void cancelCurrentGestureForWebView() {
		_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				_gestureTarget = GestureTarget.CENTRAL;
				final long now = SystemClock.uptimeMillis();
				MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, _latestX, _latestY, 0);
				consumeTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
		});
	}

	/**
	 * False when the page has taken over navigation gestures (Jupiter contract); migrated content
	 * always leaves them to the viewer.
	 */
	public boolean isViewerNavigationEnabled() {
		return (_htmlContract == null) || _htmlContract.isViewerNavigationEnabled();
	}

	/**
	 * Whether the content is scrolled horizontally, so a rightward move can scroll it back.
	 */
	public boolean isOffsetX() {
		return getScrollX() > 0;
	}

	/**
	 * Whether the content is scrolled vertically, so a downward move can scroll it back.
	 */
	public boolean isOffsetY() {
		return getScrollY() > 0;
	}

	public IDpsWebViewSetting.WebViewType getWebViewType() {
		return _dpsWebViewContext.getWebViewType();
	}

	private static void recycle(MotionEvent event) {
		if (event != null) {
			event.recycle();
		}
	}
}
