package br.com.solvanex.android.content.delegates;

import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.webview.DpsAbstractWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the lifecycle delegates that drive web content: nothing else loads, shows or unloads an
 * HTML article or card.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

	@Inject
	public ContentLifecycleDelegateFactory() {
	}

	public IContentLifecycle createHtmlAssetLifecycleDelegate(DpsAbstractWebView content, LoadPriority.ContentType contentType,
			SignalFactory signalFactory, ThreadUtils threadUtils) {
		return new HtmlLifecycleDelegate(content, contentType, signalFactory, threadUtils);
	}

	/**
	 * NEAR and IN_VIEW load the page, IN_VIEW also tells the page it appeared (now, or once it has
	 * finished loading), leaving the view tells it it disappeared, OUTSIDE and EXIT_FAR unload it.
	 * Web views must be driven on the UI thread.
	 */
	private static class HtmlLifecycleDelegate extends ContentLifecycleDelegate implements IHtmlLifecycle {
		private final DpsAbstractWebView _webView;
		private final ThreadUtils _threadUtils;

		HtmlLifecycleDelegate(DpsAbstractWebView content, LoadPriority.ContentType contentType, SignalFactory signalFactory,
				ThreadUtils threadUtils) {
			super(content, contentType, signalFactory);
			_webView = content;
			_threadUtils = threadUtils;
		}

		@Override
		protected void onLifecycleStateChanged(final LifecycleState previous, final LifecycleState current) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (previous == LifecycleState.IN_VIEW) {
						_webView.dispatchOnDisappear();
					}
					switch (current) {
						case IN_VIEW:
							_webView.loadContent();
							if (_webView.hasLoadCompleted()) {
								_webView.dispatchOnAppear();
							}
							break;
						case NEAR:
							_webView.loadContent();
							break;
						case OUTSIDE:
						case EXIT_FAR:
							_webView.unloadContent();
							break;
						default:
							break;
					}
				}
			});
		}

		@Override
		public void onPageFinished() {
			if (_state == LifecycleState.IN_VIEW) {
				_webView.dispatchOnAppear();
			}
		}
	}
}
