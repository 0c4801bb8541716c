/*
 * Contract variant that keeps the web view but exposes no JavaScript bridge, so viewer navigation
 * always reports as enabled.
 */
package br.com.solvanex.android.webview;

public class MigratedHtmlContract implements IHtmlContract {
	private final DpsSystemWebView _webView;

	public MigratedHtmlContract(DpsSystemWebView dpsAbstractWebView) {
		_webView = dpsAbstractWebView;
	}
	
	@Override
	public boolean isViewerNavigationEnabled() {
		return true;
	}
}
