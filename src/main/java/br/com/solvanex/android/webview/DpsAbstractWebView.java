/*
 * Base for content items rendered in a Cordova web view. The constructor injects dependencies.
 * _lifecycleDelegate must be set before postConstructInitialize(), which creates the view from the
 * factory, ties fragment destruction to releaseWebView() and adds a visibility blocker.
 * loadContent() starts a load or restores saved state once, subscribes to fragment start/stop to
 * resume and pause the view, and lifts the blocker. onPageFinished() marks the content fully ready
 * and applies pending saved state. unloadContent() and forceNextReload() reset the load flags so
 * the next loadContent() loads again.
 */
package br.com.solvanex.android.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnDoubleTapListener;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.collectionview.gesture.VisibilityOverrider;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.delegates.IHtmlLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent, IDpsWebViewCallback,
		IDpsWebViewSetting
{
	protected final WebViewType _webViewType;

	protected final CollectionContext _collectionContext;

	protected final DynamicContentContext _contentContext;

	protected final String _id;

	protected final boolean _isMigrated;

	@Inject
	protected SignalFactory _signalFactory;

	@Inject
	protected BackgroundExecutor _backgroundExecutor;

	@Inject
	protected NetworkUtils _networkUtils;

	@Inject
	protected ThreadUtils _threadUtils;

	@Inject
	protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;

	protected DpsWebViewGestureListener _localGestureListener = null;

	protected IContentLifecycle _lifecycleDelegate = null;

	protected boolean _scaleContentToFit = true;

	protected boolean _useTransparentBackground = false;

	protected boolean _userInteractionEnabled = true;

	protected Uri _uri = null;

	/**
	 * Holds a fragment to append to the next loaded URI. loadContent takes and clears it
	 * atomically, so it is used for one load only.
	 */
	protected AtomicReference<String> _namedAnchor = new AtomicReference<>(null);

	/**
	 * State handed to restoreState(). It is held until a view exists to receive it, then cleared.
	 */
	private Bundle _savedState = null;

	/**
	 * Only while this is false does loadContent start a load or restore state.
	 */
	protected boolean _hasLoadRequested = false;

	/**
	 * Volatile, so the write in onPageFinished is visible to hasLoadCompleted() callers on other
	 * threads.
	 */
	protected volatile boolean _hasLoadCompleted = false;

	/**
	 * True when the next transition to dispatch is an appear. The dispatch methods flip it, so
	 * appear and disappear alternate and repeats are dropped.
	 */
	protected AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

	protected DpsCordovaWebView _dpsCordovaWebView = null;

	/**
	 * Resumes the view when the fragment starts. Starts caused by a configuration change, such as
	 * rotation, are skipped.
	 */
	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>()
	{
		@Override public void onDispatch(final Void data)
		{
			if (!_collectionContext.getActivity().isChangingConfigurations() && (_dpsCordovaWebView != null))
			{
				_dpsCordovaWebView.onResume();
			}
		}
	};

	/**
	 * Pauses the view when the fragment stops, with the same configuration-change exception.
	 */
	private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>()
	{
		@Override public void onDispatch(final Void data)
		{
			if (!_collectionContext.getActivity().isChangingConfigurations() && (_dpsCordovaWebView != null))
			{
				_dpsCordovaWebView.onPause();
			}
		}
	};

	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>()
	{
		@Override public void onDispatch(final Void data)
		{
			releaseWebView();
		}
	};

	public DpsAbstractWebView(final WebViewType type, final CollectionContext collectionContext, final DynamicContentContext contentContext,
			final String id, final boolean isMigrated)
	{
		// Injection runs before the final fields are assigned. During the constructor the injected
		// fields are set, but the context fields are still null.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", contentContext != null ? DpsLog.getName(
				contentContext.getDynamicContent()) : null);

		_webViewType = type;
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_id = id;
		_isMigrated = isMigrated;
	}

	/**
	 * Destroys the Cordova view, hands it back to the factory and clears the reference. A second
	 * call does nothing, and every method that checks for a null view becomes a no-op afterwards.
	 */
	public void releaseWebView()
	{
		if (_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.handleDestroy();
			_dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);
			_dpsCordovaWebView = null;
		}
	}

	protected void postConstructInitialize()
	{
		DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(_collectionContext.getActivity(), this);
		dpsWebViewContext.config(this, this, this, this, this);
		_dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_dpsCordovaWebView.setLayoutParams(layoutParams);

		_localGestureListener = new DpsWebViewGestureListener(this);
		// The destroy handler is attached here rather than in loadContent, so the view is released
		// even if content was never loaded.
		_collectionContext.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);
		// The blocker keeps the content hidden until loadContent() calls makeVisible(). This
		// throws if _lifecycleDelegate was not set first.
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _localGestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _localGestureListener;
	}

	@Override
	public View getView()
	{
		return (_dpsCordovaWebView != null) ? _dpsCordovaWebView.getView() : null;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	/**
	 * Only hardware and software layers are applied. LAYER_TYPE_NONE, any other value, or a
	 * missing view returns false and changes nothing.
	 */
	@Override
	public boolean setLayerType(final int layerType)
	{
		boolean result = true;

		if ((_dpsCordovaWebView != null) && ((layerType == View.LAYER_TYPE_HARDWARE) || (layerType == View.LAYER_TYPE_SOFTWARE)))
		{
			_dpsCordovaWebView.getView().setLayerType(layerType, null);
		}
		else
		{
			result = false;
		}

		return result;
	}

	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState viewState)
	{
		return 0;
	}

	@Override
	public boolean actingVisible()
	{
		return true;
	}

	public int getVisibility()
	{
		// Without a view this reports INVISIBLE, not GONE.
		return (_dpsCordovaWebView != null) ? _dpsCordovaWebView.getView().getVisibility() : View.INVISIBLE;
	}

	public boolean isUserInteractionEnabled()
	{
		return _userInteractionEnabled;
	}

	public DpsSystemWebViewClient getWebViewClient()
	{
		return (_dpsCordovaWebView != null) ? _dpsCordovaWebView.getWebViewClient() : null;
	}

	/**
	 * Only the first of consecutive appear calls dispatches: appear, appear, disappear sends one
	 * appear and then one disappear. The flag flips even when the view is null, so that appear is
	 * dropped, not retried. The view must be a DpsSystemWebView or the cast throws.
	 */
	public void dispatchOnAppear()
	{
		if (_canDispatchOnAppear.compareAndSet(true, false))
		{
			DpsSystemWebView view = (DpsSystemWebView) getView();

			if (view != null)
			{
				getWebViewClient().dispatchOnAppear(view);
			}
			else
			{
				DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnAppear()");
			}
		}
	}

	/**
	 * Mirror of dispatchOnAppear. It dispatches only after an appear has been consumed, then
	 * re-arms the next appear.
	 */
	public void dispatchOnDisappear()
	{
		if (_canDispatchOnAppear.compareAndSet(false, true))
		{
			DpsSystemWebView view = (DpsSystemWebView) getView();

			if (view != null)
			{
				getWebViewClient().dispatchOnDisappear(view);
			}
			else
			{
				DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnDisappear()");
			}
		}
	}

	/**
	 * Loads directly and leaves the load flags, saved state and fragment handlers untouched,
	 * unlike loadContent.
	 */
	public void loadUrl(String url)
	{
		if ( _dpsCordovaWebView != null )
		{
			_dpsCordovaWebView.loadUrl(url);
		}
	}

	/**
	 * Returns true once a load has been requested, whether now or earlier. It returns false when
	 * there is no view or when the URI can't be resolved, and the next call then tries again.
	 */
	public boolean loadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		boolean result = false;

		if (_dpsCordovaWebView == null)
		{
			result = false;
		}
		else
		{
			if (!_hasLoadRequested)
			{
				_dpsCordovaWebView.preLoadContent();
				// If saved state is present, it is restored in place of loading the URI, and that
				// counts as a requested load.
				if (_savedState!=null){
					_hasLoadRequested = true;
					internalRestoreState();
				}
				else {
					if (UriUtils.isResolvableUri(_uri, _networkUtils))
					{
						Uri.Builder builder = _uri.buildUpon();
						// A URI with path /page and anchor intro is loaded as /page#intro. The
						// anchor is then cleared.
						builder.encodedFragment(_namedAnchor.getAndSet(null));
						final String uri = builder.build().toString();
						DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);
						// The flag takes the Cordova view's result, so a rejected load leaves it
						// false.
						_hasLoadRequested = _dpsCordovaWebView.loadContent(uri);
					}
				}

				_collectionContext.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
				_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
			}

			// Runs on every call that has a view, even when no load was requested, so the blocker
			// is lifted either way.
			makeVisible();
			result = _hasLoadRequested;
		}

		return result;
	}

	public void reloadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		// First we have to update the state
		forceNextReload();

		// Now we can load again.
		loadContent();
	}

	/**
	 * Resets the load state and drops pending saved state. Unlike unloadContent, it neither
	 * unloads the page nor removes the fragment handlers.
	 */
	public void forceNextReload()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_savedState = null;

		_canDispatchOnAppear.set(true);

		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	/**
	 * Puts the visibility blocker back before unloading, so the emptied view stays hidden until
	 * the next loadContent. The state reset and handler removal run even when there is no view.
	 */
	public void unloadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
		if (_dpsCordovaWebView != null)
		{
			_lifecycleDelegate.addVisibilityBlocker(this);
			_dpsCordovaWebView.unloadContent();
		}

		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_savedState = null;

		_canDispatchOnAppear.set(true);

		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

		_collectionContext.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
	}

	public void addScrollListener(final ScrollListener scrollListener)
	{
		// Listeners added while there is no view are ignored, not queued.
		if (_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.addScrollListener(scrollListener);
		}
	}

	public void removeScrollListener(final ScrollListener scrollListener)
	{
		if (_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.removeScrollListener(scrollListener);
		}
	}

	/**
	 * Marks the content fully ready and forwards to HTML lifecycle delegates. It then applies
	 * saved state that arrived before the page finished, because restoreState defers it until this
	 * point.
	 */
	@Override
	public void onPageFinished()
	{
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		if (_lifecycleDelegate instanceof IHtmlLifecycle)
		{
			((IHtmlLifecycle) _lifecycleDelegate).onPageFinished();
		}

		_hasLoadCompleted = true;
		internalRestoreState();
	}

	/**
	 * Return true after onPageFinished is called.
	 *
	 * @return flag
	 */
	public boolean hasLoadCompleted()
	{
		return _hasLoadCompleted;
	}

	public void scrollTo(int x, int y)
	{
		if (_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.getView().scrollTo(x, y);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Not necessary here.
	}

	@Override
	public boolean rejectOnTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public ContentElement getContentElement()
	{
		// Returns null when there is no content context.
		return (_contentContext == null) ? null : _contentContext.getDynamicContent();
	}

	@Override
	public String getWebViewId()
	{
		return _id;
	}

	@Override
	public WebViewType getWebViewType()
	{
		return _webViewType;
	}

	@Override
	public boolean isMigrated()
	{
		return _isMigrated;
	}

	@Override
	public boolean scaleContentToFit()
	{
		return _scaleContentToFit;
	}

	@Override
	public boolean useTransparentBackground()
	{
		return _useTransparentBackground;
	}

	@Override
	public boolean userInteractionEnabled()
	{
		return _userInteractionEnabled;
	}

	void makeVisible()
	{
		_lifecycleDelegate.removeVisibilityBlocker(this);
	}

	/**
	 * Does nothing without a view. The view must be a WebView.
	 */
	public void saveState(final Bundle outState)
	{
		final WebView wv = (WebView) getView();
		if (wv != null)
			wv.saveState(outState);
	}

	/**
	 * State is applied at once only if the page has already finished. Otherwise it waits for
	 * onPageFinished or the next loadContent.
	 */
	public void restoreState(final Bundle state)
	{
		_savedState = state;
		if (_hasLoadCompleted)
			internalRestoreState();
	}

	/**
	 * State is cleared only after it has been applied. Without a view it stays pending for a later
	 * call.
	 */
	private void internalRestoreState()
	{
		if (_savedState != null)
		{
			final WebView wv = (WebView) getView();
			if (wv != null){
				wv.restoreState(_savedState);
				_savedState = null;
			}
		}
	}

	public enum Direction
	{
		NONE,
		LEFT,
		RIGHT,
		UP,
		DOWN
	}

	public interface ScrollListener
	{
		void onScrollEnd(final Direction direction);
	}
}
