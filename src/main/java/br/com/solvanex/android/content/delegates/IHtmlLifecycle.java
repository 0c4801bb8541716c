package br.com.solvanex.android.content.delegates;

/**
 * Lifecycle delegates of web content that also want to hear when the page has finished loading.
 */
public interface IHtmlLifecycle {
	void onPageFinished();
}
