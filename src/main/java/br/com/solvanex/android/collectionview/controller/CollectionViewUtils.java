package br.com.solvanex.android.collectionview.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

/**
 * Reads where to go from the intents that start or reach CollectionActivity.
 */
@Singleton
public class CollectionViewUtils {

    /** Static because this class is also on the module's static-injection list. */
    @Inject static SettingsService _settingsService;

    /** Extra keys that may carry a navto URI (push payloads and external launches). */
    private static final String[] NAVTO_EXTRAS = {"navTo", "navto"};

    @Inject
    public CollectionViewUtils() {
    }

    /**
     * The navto URI an intent carries as an extra (a push payload or an external launch), else the
     * data of a "dps.action.NAVTO" intent (which reaches a running activity through onNewIntent),
     * or null when it has none.
     */
    public String getNavToFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : NAVTO_EXTRAS) {
                Object value = extras.get(key);
                if (value instanceof String && !((String) value).isEmpty()) {
                    return (String) value;
                }
            }
        }
        if ("dps.action.NAVTO".equals(intent.getAction()) && intent.getData() != null) {
            return intent.getData().toString();
        }
        return null;
    }

    /**
     * Where an intent asks to load: the "load_at" extra written by navigateTo(flush), the update
     * reset and sign-out; a search; a preview from a phonegap server; or a sideloaded folder
     * (a VIEW intent with a file URI). Null when the intent names none, which means the top-level
     * content.
     */
    @SuppressWarnings("unchecked")
    public LoadAt getLoadAtFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        Serializable loadAt = intent.getSerializableExtra("load_at");
        if (loadAt instanceof LoadAt) {
            return (LoadAt) loadAt;
        }

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                return new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, query, (LoadAt.Target) null);
            }
        }

        if (intent.hasExtra("phonegapServer")) {
            String server = intent.getStringExtra("phonegapServer");
            DpsLog.d(DpsLogCategory.ACTIVITY, "Preview from phonegap server %s", server);
            return new LoadAt(LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER, server, (ArrayList) null);
        }

        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && "file".equals(data.getScheme()) && data.getPath() != null) {
            ArrayList<String> dirs = new ArrayList<String>();
            dirs.add(data.getPath());
            return new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, dirs);
        }

        return null;
    }
}
