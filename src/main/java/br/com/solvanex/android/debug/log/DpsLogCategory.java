package br.com.solvanex.android.debug.log;

/**
 * The areas the viewer logs under. Each category can be switched off on its own; performance logging is off
 * unless asked for, because it measures every runnable and view pass.
 */
public enum DpsLogCategory {
	ACQUISITION_TRACKING,
	ACTIVITY,
	ANALYTICS,
	ARTICLE_CONTROLLER,
	ARTICLE_UPDATE,
	ARTICLE_VIEW,
	AUDIO,
	AUTHENTICATION,
	AUTH_VIEW,
	BITMAP_POOLING,
	BROWSE_PAGE_DOWNLOAD,
	BROWSE_VIEW,
	CARD_VIEW,
	CHROME_CUSTOMIZATION,
	CHUNKS,
	CONFIG,
	CONTENT_DOWNLOAD,
	CONTENT_LIFECYCLE,
	CONTENT_PROCESSING,
	CONTENT_UPDATE,
	DATABASE,
	DELIVERY,
	DOWNLOAD,
	DRAWER,
	ENTITLEMENT,
	ENTITY_DOWNLOAD,
	EXTERNAL_INTENT_HANDLER,
	FILE_PURGE,
	IMAGE_SIZE_OPTIMIZATION,
	JS_BRIDGE,
	MEMORY,
	METERING,
	MODEL,
	NAVIGATION_CONTROLLER,
	OFFERS,
	OPERATIONS,
	OVERLAYS,
	PARSING,
	PDF_HYPER_LINK,
	PERFORMANCE(false),
	PINNING,
	PLUGIN,
	PLUGIN_APPLICATION,
	PLUGIN_CONTEXT,
	PLUGIN_ENTITLEMENT,
	PLUGIN_USER,
	PREFETCH,
	PREFLIGHT,
	PROOFING,
	PURCHASING,
	PUSH,
	SETTINGS,
	SHARED_RESOURCE,
	TEST,
	UTILS,
	VIDEO,
	VIEW_CONTROLLER,
	WEBVIEW;

	private volatile boolean _enabled;

	DpsLogCategory() {
		this(true);
	}

	DpsLogCategory(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
}
