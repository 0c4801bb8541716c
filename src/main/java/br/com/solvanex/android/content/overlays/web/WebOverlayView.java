package br.com.solvanex.android.content.overlays.web;

import br.com.solvanex.android.analytics.OverlayTracker;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.WebviewOverlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.delegates.IHtmlLifecycle;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.content.overlays.OverlayLifecycleDelegate;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.webview.DpsAbstractWebView;
import br.com.solvanex.android.webview.IDpsWebViewSetting;

/**
 * A web overlay: a local or remote page in a frame of a fixed-layout article. An auto-start
 * overlay loads once it is in view and focused (after its delay); any other stays hidden until
 * it is tapped (see DpsWebViewGestureListener). Plug-ins see it as an "overlay".
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView {

	private final WebviewOverlay _overlay;
	private OverlayTracker _tracker = null;

	public WebOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, WebviewOverlay overlay,
			SignalFactory signalFactory, ThreadUtils threadUtils) {
		super(IDpsWebViewSetting.WebViewType.OVERLAY, collectionContext, contentContext, overlay.id, isMigrated(contentContext));
		if (overlay.uri == null) {
			throw new IllegalArgumentException("Uri is null");
		}

		_overlay = overlay;
		_uri = overlay.uri;
		_scaleContentToFit = overlay.scaleContentToFit;
		_useTransparentBackground = overlay.isTransparent;
		_userInteractionEnabled = overlay.userInteractionEnabled;

		_lifecycleDelegate = new WebOverlayLifecycleDelegate(collectionContext, signalFactory);
		postConstructInitialize();
		if (overlay.contentDescriptionForAutomation != null) {
			getView().setContentDescription(overlay.contentDescriptionForAutomation);
		}
	}

	private static boolean isMigrated(DynamicContentContext contentContext) {
		return (contentContext != null) && (contentContext.getDynamicContent() instanceof Article)
				&& ((Article) contentContext.getDynamicContent()).isMigrated();
	}

	public WebviewOverlay getArticleOverlay() {
		return _overlay;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	/**
	 * Created on first use: analytics only needs it once the overlay is used.
	 */
	public synchronized OverlayTracker getTracker() {
		if (_tracker == null) {
			Article article = (_contentContext.getDynamicContent() instanceof Article) ? (Article) _contentContext.getDynamicContent() : null;
			_tracker = new OverlayTracker(_overlay, article, _contentContext.getCollectionElement());
		}
		return _tracker;
	}

	/**
	 * Auto-start loads the page; appear and disappear follow the view; leaving the load window
	 * unloads it. The web view's own visibility blocker only says "not loaded yet", which is what
	 * auto-start ends, so it does not hold auto-start back.
	 */
	private class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate implements IHtmlLifecycle {

		WebOverlayLifecycleDelegate(CollectionContext collectionContext, SignalFactory signalFactory) {
			super(WebOverlayView.this, collectionContext.getOverlayBindingActionService(), _overlay.autoStart,
					_overlay.autoStartDelayMs, collectionContext, _backgroundExecutor, signalFactory);
		}

		@Override
		protected boolean canAutoStart() {
			if (super.canAutoStart()) {
				return true;
			}
			synchronized (_visibilityBlockers) {
				return (_state == LifecycleState.IN_VIEW) && _isFocused && (_visibilityBlockers.size() == 1)
						&& _visibilityBlockers.contains(WebOverlayView.this);
			}
		}

		@Override
		public void onAutoStart() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadContent();
				}
			});
		}

		@Override
		protected void onLifecycleStateChanged(final LifecycleState previous, final LifecycleState current) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (previous == LifecycleState.IN_VIEW) {
						dispatchOnDisappear();
					}
					if ((current == LifecycleState.IN_VIEW) && hasLoadCompleted()) {
						dispatchOnAppear();
					} else if ((current == LifecycleState.OUTSIDE) || (current == LifecycleState.EXIT_FAR)) {
						unloadContent();
					}
				}
			});
		}

		@Override
		public void onPageFinished() {
			if (_state == LifecycleState.IN_VIEW) {
				dispatchOnAppear();
			}
		}
	}
}
