/*
 * Shows an HTML article from a Uri in a web view and keeps its reading position in the collection
 * element of the content context. The constructor configures the view, creates the lifecycle
 * delegate and restores the saved position unless a named anchor was given. onScrollChanged writes
 * an unscaled pixel offset back to that element whenever the view scrolls.
 * scrollToLastSavedPosition reads it again, first converting a percentage position to pixels
 * through JavaScript. rejectOnTouchEvent gives touches that start near the left edge to the
 * drawer.
 */
package br.com.solvanex.android.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ArticleScrollPosition;
import br.com.solvanex.android.model.ScrollPosition;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.webview.DpsAbstractWebView;
import br.com.solvanex.android.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * 
 * Web view that loads HTML article content from a Uri.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView {
	/**
	 * The constructor dereferences the first two fields right after super(...) returns, so they
	 * must already be populated by then.
	 */
	@Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject ChromeCustomization _chromeCustomization;

	/**
	 * Decided on ACTION_DOWN and reused for every later event of the same gesture.
	 */
	private boolean _forceRejectGesture = false;

	private final LoadPriority.ContentType _contentType;

	public HtmlAssetView (CollectionContext collectionContext, DynamicContentContext contentContext,
			Uri uri, LoadPriority.ContentType contentType, String namedAnchor, SignalFactory signalFactory, boolean viewMigrationEnabled) {
		
		// Java requires super(...) first, so the Uri is checked only after the superclass has been
		// set up.
		super(IDpsWebViewSetting.WebViewType.ARTICLE, collectionContext, contentContext, "HTMLArticle", viewMigrationEnabled);
		if (uri == null) {
			throw new IllegalArgumentException("Uri is null");
		}

		_contentType = contentType;
		// When an anchor is set here, the saved scroll restore in the final step is skipped, so
		// the anchor position wins.
		_namedAnchor.set(namedAnchor);
		_uri = uri;

		_scaleContentToFit = true;
		_useTransparentBackground = false;
		_userInteractionEnabled = true;
		// The lifecycle delegate is created only after the display flags above are assigned.
		_lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate (this,
				_contentType, signalFactory, _threadUtils);
		postConstructInitialize();
		// Uses the article title as the accessibility description.
		getView().setContentDescription(_contentContext.getDynamicContent().getTitle());
		if (_namedAnchor.get() == null) {
			scrollToLastSavedPosition();
		}
	}

	/**
	 * Navigates to a particular named anchor on the page. Before KitKat the location hash
	 * is set through JavaScript, otherwise the content is reloaded with the anchor.
	 * 
	 * @param namedAnchor		the name of the anchor
	 */
	@SuppressLint("NewApi")
	public void navToNamedAnchor(final String namedAnchor) {
		// Called off the UI thread, it throws rather than touching the web view.
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must be called on main/ui thread");
		}

		final String js = "window.location.hash=\"" + namedAnchor + "\";";
		// Below KitKat the hash is changed in the loaded page by running JavaScript. From KitKat
		// on, the anchor is stored and the content is reloaded so it is applied on load.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			loadUrl("javascript:" + js);
		} else {
			_namedAnchor.set(namedAnchor);
			reloadContent();
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Calls that do not change the position are ignored, so nothing is rewritten.
		if (l != oldl || t != oldt) {
			if (_hasLoadRequested && _contentContext != null && _dpsCordovaWebView != null) {
				// The offset is stored unscaled, for example t=300 at scale 1.5 saves 200.
				float pixelOffset = t/getWebViewClient().getScaleFactor();
				ScrollPosition scrollPosition = new ArticleScrollPosition ((int) pixelOffset, getWebViewClient().getInitialScaleFactor()); 
				_contentContext.getCollectionElement().setScrollPosition (scrollPosition,
						new NavigationController.ScrollDescriptor (this, false),
						false);
				DpsLog.d (DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
			}
		}
	}

	/**
	 * A true result rejects the touch. With the drawer enabled, a gesture whose ACTION_DOWN rawX
	 * is below SWIPE_OPEN_THRESHOLD is rejected through to its end. Otherwise the whole gesture is
	 * accepted.
	 */
	@Override
	public boolean rejectOnTouchEvent(MotionEvent event) {
		boolean isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

		final int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			if(!isDrawerDisabled && event.getRawX() < CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD) {
				_forceRejectGesture = true;
			}
			else {
				_forceRejectGesture = false;
			}
		}

		return _forceRejectGesture;
	}

	public void scrollToLastSavedPosition() {
		// The cast requires the stored position to be an ArticleScrollPosition. With no saved
		// position, the method does nothing.
		final ArticleScrollPosition scrollPosition = 
				(ArticleScrollPosition)_contentContext.getCollectionElement().getScrollPosition();
		if (scrollPosition == null)  {
			return;
		}

		// A percentage needs the page height, which arrives asynchronously. The callback replaces
		// the stored value with a pixel position and calls this method again so the new value is
		// applied.
		if (scrollPosition.isPercentage()) {
			final WebView webView = (WebView)getView();
			webView.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					DpsLog.d (DpsLogCategory.WEBVIEW, "scrollHeight=%s for %s",
							s, _contentContext.getDynamicContent().getName());
					// For example, a height of 2000 and a stored fraction of 25 gives 0.25, which
					// rounds to an offset of 500.
					Integer scrollHeight = Integer.parseInt(s);
					// A non-positive height leaves the stored percentage unchanged and does not
					// scroll.
					if (scrollHeight > 0) {
						double fractionOffset = scrollPosition.getFractionOffset()/100.0;
						int unscaledOffset = (int)Math.round(scrollHeight * fractionOffset);
						ArticleScrollPosition newScrollPosition = new ArticleScrollPosition (unscaledOffset, getWebViewClient().getScaleFactor()); 
						_contentContext.getCollectionElement().setScrollPosition (newScrollPosition,
								new NavigationController.ScrollDescriptor (HtmlAssetView.this, false),
								false);
						scrollToLastSavedPosition();
					}
				}
			});
		} else {		// pixel based
			int pixelOffset = scrollPosition.getPixelOffset();
			float scaleFactor = scrollPosition.getScaleFactor();
			// A NaN scale is treated as 1, so the offset is used unscaled.
			if (Float.isNaN(scaleFactor)) {
				scaleFactor = 1.0f;
			}

			// This reverses the division in onScrollChanged. For example, 200 at scale 1.5 scrolls
			// to 300, with any fraction truncated.
			int scaledPixelOffset = (int)(pixelOffset * scaleFactor);
			DpsLog.d (DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", scaledPixelOffset, scaleFactor, pixelOffset);
			scrollTo(0, scaledPixelOffset);
		}
	}
}
