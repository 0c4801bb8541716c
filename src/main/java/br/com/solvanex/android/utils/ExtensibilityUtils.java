package br.com.solvanex.android.utils;

import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides whether the app's Cordova plug-ins are exposed to a piece of content.
 */
@Singleton
public class ExtensibilityUtils {
    /**
     * Test setting (see placeholder.TestSetting) that opens the plug-ins to all content.
     */
    private static final String ENABLE_EXTENSIBILITY = "EnableExtensibility";

    private final PreferencesService _preferencesService;

    @Inject
    public ExtensibilityUtils(PreferencesService preferencesService) {
        _preferencesService = preferencesService;
    }

    /**
     * Trusted content (marked so by the publisher, or sideloaded) and articles served from a
     * developer's PhoneGap server are built against the plug-ins, so they get them; other content
     * only while the test setting is on.
     */
    public boolean isExtensibilityEnabled(ContentElement contentElement) {
        if (_preferencesService.getBoolean(ENABLE_EXTENSIBILITY, false)) {
            return true;
        }
        if (contentElement instanceof DynamicContent && ((DynamicContent) contentElement).isTrusted()) {
            return true;
        }
        return contentElement instanceof Article && ((Article) contentElement).isServedFromPhoneGap();
    }
}
