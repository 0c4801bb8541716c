/*
 * Turns the application's activity lifecycle callbacks into signals. The constructor registers a
 * private listener with MainApplication and creates one signal per callback through SignalFactory.
 * Each callback dispatches the activity on its signal; the create and save-state callbacks instead
 * dispatch an ActivityBundle holding the activity and its Bundle. Subscribers hear about every
 * activity in the application. Only the started, resumed, paused, stopped and destroyed signals
 * have getters, so the other three are reachable only inside this class.
 */
package br.com.solvanex.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService 
{
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) 
	{	
		// The listener is an inner class, so it reads this instance's signal fields at the moment
		// each callback fires.
		app.registerActivityLifecycleCallbacks(
			new ActivityLifecycleCallbackListener());
		
		// Each call makes a separate signal, so subscribers of one lifecycle stage never see
		// events of another.
		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}
	
	/**
	 * The getters return the fields typed as Signal, while the listener dispatches through their
	 * SignalFactory.SignalImpl type.
	 */
	public Signal<Activity> getActivityStartedSignal()
	{
		return _activityStartedSignal;
	}
	
	public Signal<Activity> getActivityResumedSignal()
	{
		return _activityResumedSignal;
	}
	
	public Signal<Activity> getActivityPausedSignal()
	{
		return _activityPausedSignal;
	}
	
	public Signal<Activity> getActivityStoppedSignal()
	{
		return _activityStoppedSignal;
	}
	
	public Signal<Activity> getActivityDestroyedSignal()
	{
		return _activityDestroyedSignal;
	}
	
	private class ActivityLifecycleCallbackListener 
		implements Application.ActivityLifecycleCallbacks 
	{

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
		{
			// Android passes a null savedInstanceState when the activity starts fresh, so bundle
			// may be null in the dispatched ActivityBundle.
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}

		@Override
		public void onActivityStarted(Activity activity) 
		{
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) 
		{
			_activityResumedSignal.dispatch(activity);

			// Post-resumed is dispatched second within the same callback, so for a given activity
			// it always comes after the resumed dispatch.
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) 
		{
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) 
		{
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
		{
			// outState is the Bundle Android is about to save, so subscribers can write into it
			// before it is kept.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}

		@Override
		public void onActivityDestroyed(Activity activity) 
		{
			_activityDestroyedSignal.dispatch(activity);
		}
	}

	/**
	 * Couples an activity with a Bundle so that the two-argument callbacks fit a signal carrying a
	 * single value.
	 */
	public static class ActivityBundle
	{
		public ActivityBundle(Activity activity, Bundle bundle)
		{
			this.activity = activity;
			this.bundle = bundle;
		}

		public final Activity activity;
		public final Bundle bundle;
	}

	/**
	 * Created and save-state signals carry ActivityBundle; the other six carry the bare Activity.
	 */
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
}
