/*
 * Enumerates the test settings, each pairing a constant name with the preference key that stores
 * its boolean value.
 */
package br.com.solvanex.android.placeholder;

/**
 * Test settings that may be enabled or disabled, each stored
 * as a boolean preference under its name.
 */
enum TestSetting {
    FILL_SCREEN("EnableArticleFillScreen"),
    SKIP_COLLECTION_BROWSE_PAGE("SkipCollectionBrowsePage"),
    ENABLE_PEEKABOO_VIEW("EnablePeekabooView"),
    ENABLE_EXPLICIT_DOWNLOAD("EnableExplicitDownload"),
    DISABLE_CARD_PREFETCH("DisableCardPrefetch"),
    ENABLE_EXTENSIBILITY("EnableExtensibility"),
    ENABLE_PDF_RENDER_TIMER("EnablePdfRenderTimer"),
    ENABLE_PDF_HYPERLINK_OUTLINER("EnablePdfHyperlinkOutliner"),
    AUTO_APPLY_UPDATE("AutoApplyUpdate"),
    ENABLE_ANALYTICS_LOGGING("EnableAnalyticsLogging"),
    SIMULATE_LOW_MEMORY_CONDITION("SimulateLowMemoryCondition"),
    SHOW_BROWSE_ENTITY_VERSION("ShowBrowseEntityVersion"),
    DISABLE_EDGE_AUTH_TOKENS("DisableEdgeAuthTokens");

    /**
     * This field is separate from Enum.name(): TestService uses the constant name for actions and
     * display, and this string as the preference key, so changing it leaves any previously stored
     * value unread.
     */
    public final String name;

    private TestSetting(String name) {
        this.name = name;
    }
}
