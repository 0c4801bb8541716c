/*
 * Hosts one InAppBrowserFragment in the activity's content area and feeds it a url, an optional
 * DynamicContent and a map of SharedResources, all read from intent extras. The first creation and
 * every later intent both go through loadIntent, which resolves ids to stored entities with
 * findEntity before calling the fragment. loadIntent needs _fragment, so onCreate sets it before
 * the first load. Back presses go to the fragment first, while the up button closes the activity.
 */
package br.com.solvanex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.webview.InAppBrowserFragment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows a link of an article or banner inside the app. Started by UriUtils.handleUri with the
 * extras "url", "articleId" or "dynamicBannerId", and "sharedResourceIds"; because it is brought
 * to the front when already open, a new link arrives through onNewIntent.
 */
public class InAppBrowserActivity extends DpsActivity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_ARTICLE_ID = "articleId";
    static final String EXTRA_DYNAMIC_BANNER_ID = "dynamicBannerId";
    static final String EXTRA_SHARED_RESOURCE_IDS = "sharedResourceIds";
    private static final String FRAGMENT_TAG = "inAppBrowserFragment";
    private static final String ID_SEPARATOR = "::::";

    @Inject
    DeviceUtils _deviceUtils;

    private InAppBrowserFragment _fragment = null;

    /**
     * The graph is injected in the constructor so _deviceUtils is ready in onCreate; this needs
     * MainApplication to have built its graph already.
     */
    public InAppBrowserActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        _deviceUtils.setOrientation(this);

        // After a configuration change the fragment manager already holds the fragment under
        // FRAGMENT_TAG, and reusing it avoids a second browser on top of the first.
        _fragment = (InAppBrowserFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (_fragment == null) {
            _fragment = new InAppBrowserFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, _fragment, FRAGMENT_TAG)
                    .commit();
            // A restored fragment keeps its own page; only a new one loads the link.
            loadIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest link instead of the one that
        // first started the activity.
        setIntent(intent);
        loadIntent(intent);
    }

    private void loadIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // Without a url there is nothing to show, so the activity closes, even when it already
        // shows a page from an earlier intent.
        if (url == null) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "In-app browser started without a url");
            finish();
            return;
        }

        // The article id is used before the banner id; an id that does not load or is not a
        // DynamicContent leaves content null.
        String contentId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        if (contentId == null) {
            contentId = intent.getStringExtra(EXTRA_DYNAMIC_BANNER_ID);
        }
        DynamicContent content = null;
        Entity<?> entity = findEntity(contentId);
        if (entity instanceof DynamicContent) {
            content = (DynamicContent) entity;
        }

        // The intent carries the resources' ids, but the browser's client looks them up by
        // entity id.
        Map<String, SharedResource> sharedResources = new HashMap<String, SharedResource>();
        String[] sharedResourceIds = intent.getStringArrayExtra(EXTRA_SHARED_RESOURCE_IDS);
        if (sharedResourceIds != null) {
            // Ids that fail to load or are not SharedResources are dropped without a log; ids
            // naming the same entity end up as one key.
            for (String id : sharedResourceIds) {
                Entity<?> resource = findEntity(id);
                if (resource instanceof SharedResource) {
                    sharedResources.put(resource.getEntityId(), (SharedResource) resource);
                }
            }
        }

        _fragment.loadUrl(url, content, sharedResources);
    }

    /**
     * Loads an entity by id; the type is the id's prefix ("Article::::...").
     */
    private static Entity<?> findEntity(String id) {
        // An id without the separator cannot name a type, so it gives null without a database
        // query.
        if (id == null || !id.contains(ID_SEPARATOR)) {
            return null;
        }
        try {
            // The type is the text before the first separator, so "Article::::a::::b" is looked up
            // as "Article" with the whole id.
            return Entity.queryForId(id, id.substring(0, id.indexOf(ID_SEPARATOR)));
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Could not load %s for the in-app browser", id);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // When goBack returns false, or before a fragment exists, the activity's default back
        // runs.
        if (_fragment == null || !_fragment.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the browser at once instead of stepping back
        // through its history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
