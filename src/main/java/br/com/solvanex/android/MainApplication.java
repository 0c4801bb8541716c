package br.com.solvanex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import br.com.solvanex.android.analytics.AnalyticsAppEvents;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import dagger.ObjectGraph;

/**
 * The process singleton: it owns the Dagger graph, tracks the foreground activity, carries the
 * build flavour flags and holds the publication the app is showing.
 */
public class MainApplication extends Application {

    /**
     * Build flavour flags, from the build's flavour switch (the "app.flavour" property of the
     * Maven build, README). The default "reader" is the plain reader: no performance menu, no
     * preview (preflight) account screens; "preflight" is the preview app, "performance" the
     * reader with the performance menu.
     */
    private static final String FLAVOUR = System.getProperty("app.flavour", "reader");
    private static final boolean IS_PERFORMANCE = "performance".equals(FLAVOUR);
    private static final boolean IS_PREFLIGHT = "preflight".equals(FLAVOUR);
    private static final String VIEWER_VERSION = "1.0.0";
    private static final String GIT_HASH = "0000000";

    private static MainApplication _instance = null;
    private static WeakReference<Activity> _currentActivity = new WeakReference<Activity>(null);
    private static volatile UnversionedReference<Publication> _publication = null;
    private static boolean _isFirstActivityLaunch = true;

    private ObjectGraph _applicationGraph = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Static initialisers (FileUtils) and @Inject constructors reach the app through the
        // static getters, so the instance is set before anything else is built.
        _instance = this;

        // Tracking starts before any activity can be created. Created/started count as well as
        // resumed, because CollectionActivity.onStart already needs a current activity.
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());

        // The graph is stored before injectStatics: building the static members constructs
        // classes whose constructors call getApplicationGraph().
        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
        _applicationGraph.injectStatics();

        // Singletons that register listeners when built, and that nothing else builds.
        _applicationGraph.get(ActivityLifecycleService.class);
        _applicationGraph.get(NetworkUtils.class).monitorNetworkState(this);
        // Reports the launch; an install is reported by the database upgrade of a fresh install.
        _applicationGraph.get(AnalyticsAppEvents.class).activityCreated(this);
        _applicationGraph.get(PushService.class);

        // Preview builds pick the publication from the account screens; the reader shows the
        // publication named in the settings.
        if (!isPreflight()) {
            _publication = loadSettingsPublication();
        }
    }

    /**
     * Looks up the stored reference of the configured publication, or creates a shell publication
     * (persisted in the background) that the first refresh fills in.
     */
    private UnversionedReference<Publication> loadSettingsPublication() {
        SettingsService settingsService = _applicationGraph.get(SettingsService.class);
        String projectId = settingsService.getProjectId();
        UnversionedReference<Publication> reference = null;
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                @SuppressWarnings("unchecked")
                UnversionedReference<Publication> stored =
                        (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId("urn:" + projectId);
                reference = stored;
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the publication reference of %s", projectId);
            }
        }

        if (reference == null) {
            Publication publication = _applicationGraph.get(EntityFactory.class)
                    .createPublication(projectId, settingsService.getPublicationHref());
            publication.backgroundPersist();
            reference = publication.getPublication();
        }
        return reference;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    public static MainApplication getApplication() {
        return _instance;
    }

    public static Context getAppContext() {
        return _instance != null ? _instance.getApplicationContext() : null;
    }

    /**
     * The activity most recently created, started or resumed that is not yet destroyed; null
     * when no activity is alive.
     */
    public static Activity getCurrentActivity() {
        return _currentActivity.get();
    }

    public static String getResourceString(int resId) {
        return _instance.getResources().getString(resId);
    }

    public static boolean isPerformance() {
        return IS_PERFORMANCE;
    }

    public static boolean isPreflight() {
        return IS_PREFLIGHT;
    }

    /**
     * Tablets are devices whose smallest screen side is at least 600 dp, the platform's own
     * tablet boundary.
     */
    public static boolean isTablet() {
        Configuration config = _instance.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public static String getViewerVersion() {
        return VIEWER_VERSION;
    }

    public static String getGitHash() {
        return GIT_HASH;
    }

    public static UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public static void setPublication(UnversionedReference<Publication> publication) {
        _publication = publication;
    }

    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean isFirstActivityLaunch) {
        _isFirstActivityLaunch = isFirstActivityLaunch;
    }

    private static void setCurrentActivity(Activity activity) {
        _currentActivity = new WeakReference<Activity>(activity);
    }

    private static class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Forgets a finished activity so callers do not show dialogs on it.
            if (_currentActivity.get() == activity) {
                _currentActivity = new WeakReference<Activity>(null);
            }
        }
    }
}
