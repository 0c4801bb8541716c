package br.com.solvanex.android.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.web.WebViewUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * The in-app browser's page: a plain WebView (no plug-ins) whose client maps the shared resources
 * of the content that opened the link. InAppBrowserActivity hands it each URL to show.
 */
public class InAppBrowserFragment extends Fragment {

	@Inject
	WebViewClientFactory _webViewClientFactory;

	@Inject
	WebViewUtils _webViewUtils;

	private WebView _webView = null;

	/**
	 * A load asked for before the view exists; onCreateView runs it.
	 */
	private String _pendingUrl = null;
	private DynamicContent _pendingContent = null;
	private Map<String, SharedResource> _pendingSharedResources = null;

	public InAppBrowserFragment() {
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_webView = new WebView(getActivity());
		_webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_webViewUtils.applyViewerConfig(_webView);
		_webView.getSettings().setUseWideViewPort(true);
		_webView.getSettings().setLoadWithOverviewMode(true);
		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.getSettings().setDisplayZoomControls(false);

		if (savedInstanceState != null) {
			_webView.restoreState(savedInstanceState);
		}
		if (_pendingUrl != null) {
			loadUrl(_pendingUrl, _pendingContent, _pendingSharedResources);
		}
		return _webView;
	}

	/**
	 * Shows url, resolving shared resources of dynamicContent through the given map (keyed by
	 * entity id). Either may be null for a page that belongs to no content.
	 */
	public void loadUrl(String url, DynamicContent dynamicContent, Map<String, SharedResource> sharedResources) {
		if (_webView == null) {
			_pendingUrl = url;
			_pendingContent = dynamicContent;
			_pendingSharedResources = sharedResources;
			return;
		}
		_pendingUrl = null;
		_pendingContent = null;
		_pendingSharedResources = null;

		DpsLog.d(DpsLogCategory.WEBVIEW, "In-app browser loading %s", url);
		_webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(dynamicContent, sharedResources));
		_webView.loadUrl(url);
	}

	/**
	 * Goes back in the page history.
	 *
	 * @return false when there is no earlier page, so the caller closes the browser
	 */
	public boolean goBack() {
		if ((_webView != null) && _webView.canGoBack()) {
			_webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_webView != null) {
			_webView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (_webView != null) {
			_webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_webView != null) {
			_webView.saveState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		if (_webView != null) {
			_webView.stopLoading();
			_webView.destroy();
			_webView = null;
		}
		super.onDestroyView();
	}
}
