package br.com.solvanex.android.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.solvanex.android.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for moving between preflight screens. Every launch suppresses the transition
 * animation.
 */
@SuppressWarnings("DefaultFileTemplate")
public class PreflightNavigator {

    /*
        Options for launchActivity:

        FINISH finishes the current activity after the new one is started.

        FINISH_AND_REMOVE_TASK finishes the current activity and removes its task
        (on API levels below 21 the activity is only finished).

        CLEAR_TOP adds FLAG_ACTIVITY_CLEAR_TOP to the intent.

        NEW_TASK adds FLAG_ACTIVITY_NEW_TASK to the intent.

        ADJACENT adds FLAG_ACTIVITY_LAUNCH_ADJACENT to the intent on API 24 and up,
        for multi-window mode.
     */
    public enum NavigationDetails {
        FINISH,
        FINISH_AND_REMOVE_TASK,
        CLEAR_TOP,
        NEW_TASK,
        ADJACENT
    }

    /**
     * Launches activityClass from the current activity
     * @param currentActivity The current activity
     * @param activityClass The activity to be shown
     * @param navigationDetails Necessary flags for activity launch
     */
    private static void launchActivity(Activity currentActivity, Class<?> activityClass,
                                       NavigationDetails ...navigationDetails) {
        Context context = currentActivity.getApplicationContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // No transition animation

        List<NavigationDetails> detailsList = Arrays.asList(navigationDetails);

        if (detailsList.contains(NavigationDetails.CLEAR_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear activities above an existing instance in the task
        }

        if (detailsList.contains(NavigationDetails.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (detailsList.contains(NavigationDetails.ADJACENT)) {
            // FLAG_ACTIVITY_LAUNCH_ADJACENT exists only from API 24; on older devices ADJACENT has
            // no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT); // For multi-window mode
            }
        }

        // The caller is finished only after startActivity, so the launch comes from a live
        // activity.
        currentActivity.startActivity(intent);

        if (detailsList.contains(NavigationDetails.FINISH) ||
                detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            // FINISH_AND_REMOVE_TASK takes precedence over FINISH when both are given. Below API
            // 21 it falls back to finish().
            if (detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentActivity.finishAndRemoveTask();
            } else {
                currentActivity.finish();
            }
        }
    }

    /**
     * Clears the top of the stack and finishes the caller, so back does not return to the screen
     * that sent the user to login.
     */
    public static void goToLoginActivity(Activity activity) {
        launchActivity(activity, PreflightLoginActivity.class, 
                NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }

    public static void goToDrawerActivity(Activity activity) {
        // From CollectionActivity the caller's whole task is removed. In multi-window mode on API
        // 24 and up, the drawer also opens in the adjacent pane.
        if (activity instanceof CollectionActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                launchActivity(activity, PreflightDrawerActivity.class,
                        NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK,
                        NavigationDetails.NEW_TASK, NavigationDetails.ADJACENT);
            } else {
                launchActivity(activity, PreflightDrawerActivity.class,
                        NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK);
            }
        } else {
            launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
        }
    }

    /**
     * No flags are set, so the profile stacks on the caller and back returns to it.
     */
    public static void goToProfileActivity(Activity activity) {
        launchActivity(activity, PreflightProfileActivity.class);
    }

    /**
     * Always starts a new task, adjacent on API 24 and up. Project and orientation travel as
     * extras under the same keys PreflightModel clears in preferences.
     */
    public static void goToCollectionActivity(Activity activity,
                                              String projectId, String orientation) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // No transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT); // For multi-window mode
        }
        intent.putExtra("PreflightPublication", projectId);
        intent.putExtra("PreflightOrientation", orientation);

        activity.startActivity(intent);
    }
}
