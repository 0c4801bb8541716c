/*
 * Singleton, injectable factory that creates an InAppBrowserClient for one dynamic content item
 * and its map of shared resources. Callers get clients through the dependency graph rather than
 * constructing them.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewClientFactory {

	@Inject
	public WebViewClientFactory() {
	}
	
	public InAppBrowserClient createInAppBrowserClient(DynamicContent dynamicContent, Map< String, SharedResource > sharedResources) {
		return new InAppBrowserClient(dynamicContent, sharedResources);
	}

}
