/*
 * Turns activity lifecycle signals into app-level analytics actions sent through the injected
 * tracker. Start and resume signals record the activity's class name in a shared list. On the
 * first of a session, they send AppInstall when it was requested and then AppStartup. Pause and
 * stop signals remove a name, and once the list is empty they send AppSentToBackground and re-arm
 * the startup event. Both handlers synchronize on the list.
 */
package br.com.solvanex.android.analytics;

import android.app.Activity;
import android.content.Context;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.metrics.AppMetrics;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.ActivityLifecycleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsAppEvents {
    @Inject
    ActivityLifecycleService _activityLifecycleService;
    @Inject
    AnalyticsTracker _tracker;
    @Inject
    SettingsService _settingsService;

    private final AppMetrics _appMetrics;
    /**
     * Counts occurrences, not distinct activities: each handler is registered on two signals, so
     * an activity that is started and resumed is listed twice.
     */
    private final List<String> _startedActivities;
    // only set this to true when starting a new session
    private final AtomicBoolean _shouldDispatchStartupEvent = new AtomicBoolean(true);
    // application launch is reported only once
    private final AtomicBoolean _needsContext = new AtomicBoolean(true);

    /**
     * Only the first start or resume of a session reads and clears this, so calling trackInstall
     * after that startup defers AppInstall to the next session.
     */
    private boolean _needsInstall = false;

    private final Signal.Handler<Activity> _activityStartResumeHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            _tracker.onActivityResume(activity);

            synchronized (_startedActivities) {
                _startedActivities.add(activity.getLocalClassName());
                if (_shouldDispatchStartupEvent.getAndSet(false)) {
                    Map<String, Object> stateObject = _appMetrics.getMapForObject();

                    if (_needsInstall) {
                        // AppInstall is sent before AppStartup, and both are given the same
                        // metrics map.
                        _tracker.trackAction("AppInstall", stateObject);
                        _needsInstall = false;
                    }
                    _tracker.trackAction("AppStartup", stateObject);
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityPauseStopHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {

            _tracker.onActivityPause();

            synchronized (_startedActivities) {
                _startedActivities.remove(activity.getLocalClassName());
                // For one activity A, started and resumed give a size of 2 and paused leaves 1;
                // only stopped reaches 0 and reports the background.
                if (_startedActivities.size() == 0) {
                    _shouldDispatchStartupEvent.set(true);

                    Map<String, Object> stateObject = _appMetrics.getMapForObject();
                    _tracker.trackAction("AppSentToBackground", stateObject);
                }
            }
        }
    };

    @Inject
    public AnalyticsAppEvents() {
        // Fills the @Inject fields first, because the lines below read _settingsService and
        // _activityLifecycleService, which are null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _appMetrics = new AppMetrics(_settingsService.getProjectId());
        _startedActivities = new LinkedList<>();

        _activityLifecycleService.getActivityStartedSignal().add(_activityStartResumeHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityStartResumeHandler);
        _activityLifecycleService.getActivityPausedSignal().add(_activityPauseStopHandler);
        _activityLifecycleService.getActivityStoppedSignal().add(_activityPauseStopHandler);
    }

    public void activityCreated(Context applicationContext) {
        if (_needsContext.getAndSet(false)) {
            _tracker.trackApplicationLaunched(applicationContext);
        }
    }

    public void trackInstall(){
        _needsInstall = true;
    }
}
