/*
 * Bridges a DpsSystemWebView to native viewer behavior by exposing a NavigationHandler to page
 * JavaScript and reacting to its events. The constructor first injects ThreadUtils and registers
 * the handler. It then installs a listener that does one of three things: cancels the web view's
 * current gesture, toggles the HUD of a CollectionActivity, or sends navigation changes back to
 * the page on the UI thread.
 */
package br.com.solvanex.android.webview;

import android.app.Activity;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class JupiterHtmlContract implements IHtmlContract {
	private final DpsSystemWebView _webView;
	protected final NavigationHandler _navigationHandler = new NavigationHandler();
	@Inject
	protected ThreadUtils _threadUtils;
	protected final CollectionContext _context;
	
	public JupiterHtmlContract(DpsSystemWebView dpsAbstractWebView, CollectionContext context) {
		_webView = dpsAbstractWebView;
		_context = context;
		// Injection must finish before any callback can fire, because two of the listener's
		// callbacks use _threadUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		// The handler is exposed before its listener is set. A call arriving in between only
		// updates handler state and reaches no listener.
		_webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");
		_navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener() {
			@Override
			public void onRelinquishCurrentGesture() {
				_webView.cancelCurrentGestureForWebView();
			}
			
			@Override
			public void onToggleNavigationUI() {
				// Bridge calls arrive on a background thread, so activity work is posted to the UI
				// thread.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a CollectionActivity has a HUD to toggle. Any other activity, or
						// null, makes this a no-op.
						Activity activity = _context.getActivity();
						if(activity instanceof CollectionActivity) {
							((CollectionActivity)activity).toggleHud();
						}
					}
				});
			}
			
			@Override
			public void onViewerNavigationChange(final boolean enabled) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Echoes the flag to the page's scripts. The null callback discards the
						// script's result.
						_webView.evaluateJavascript(NavigationHandler.createNavigationChangedJavaScript(enabled), null);
					}
				});
			}});
	}
	
	public boolean isViewerNavigationEnabled() {
		return _navigationHandler.isViewerNavigationEnabled();
	}
}
