/*
 * Answers device and app questions for the rest of the app: device names, display density and
 * image scale, screen size and orientation, package details, memory limits, multi-user status, and
 * system bar sizes. One injected instance reads flags through SettingsService and
 * PreferencesService, while most other values come from MainApplication's application context. The
 * orientation methods form a chain: setOrientation checks the intent, then the preflight
 * preference, then the app settings, and every branch ends in setRequestedOrientation. The
 * navigation bar helpers build on one process-wide cached check that compares the real display
 * size with the area given to the app.
 */
package br.com.solvanex.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.SupportedOrientations;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {

    /**
     * Image scale factors that getImageSizePercent chooses between by screen density; 1.0 keeps
     * images at full size.
     */
    public static float IMAGE_FULL_SIZE = 1.0f;
    public static float IMAGE_70_SIZE = 0.7f;
    public static float IMAGE_50_SIZE = 0.5f;

    /**
     * Process-wide cache for hasSoftNavigationBar, shared by every instance. Null means not
     * measured yet. After the first measurement the value is kept for the life of the process.
     */
    private static Boolean _hasSoftNavigationBar = null;

    @Inject
    Resources _resources;

    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    public DeviceUtils() {
    }

    /**
     * Builds a lowercase identifier from Build.MANUFACTURER and Build.MODEL. Locale.US keeps the
     * case mapping independent of the device language. The manufacturer is prefixed only when the
     * model does not already start with it: manufacturer "acme" with model "x1" gives "acme x1",
     * while model "acme x1" is returned unchanged.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Readable variant: the first letters are capitalized and surrounding whitespace is trimmed.
     * An empty model falls back to the manufacturer alone, and an empty manufacturer leaves the
     * model without a prefix. The prefix check is case-sensitive, so it is skipped only when the
     * model starts with the capitalized manufacturer.
     */
    public String getDeviceReadableName() {
        String manufacturer = getCapitalizedString(Build.MANUFACTURER).trim();
        String model = getCapitalizedString(Build.MODEL).trim();
        if (model.isEmpty()) {
            model = manufacturer;
        } else if (!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Uppercases only the first character and leaves the rest as is. Null becomes "", so callers
     * can use trim and isEmpty without their own null check.
     */
    private String getCapitalizedString(String input) {
        if (input == null) {
            input = "";
        } else if (!input.isEmpty()) {
            input = Character.toUpperCase(input.charAt(0)) + input.substring(1);
        }
        return input;
    }

    /**
     * The scale factor from dp to pixels for the application context's display.
     */
    public float getDeviceDensity() {
        return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the fraction of full image size to use. Density matters only when the
     * "EnableImageSizeOptimization" setting is Boolean.TRUE; a false or null setting gives
     * IMAGE_FULL_SIZE.
     */
    public float getImageSizePercent() {
        float result;
        Boolean isOptimized = _settingsService.getBoolean("EnableImageSizeOptimization");

        // Boolean.TRUE.equals accepts a null lookup result without unboxing it, so a missing
        // setting counts as off.
        if (Boolean.TRUE.equals(isOptimized)) {
            float dpi = MainApplication.getAppContext()
                                       .getResources()
                                       .getDisplayMetrics()
                                       .densityDpi;

            // Worked example: densityDpi 320 is above 280 but not above 360, so it gives 0.7;
            // densityDpi 480 falls through to 0.5.
            if (dpi <= 280.0f) // 280dpi
            {
                result = IMAGE_FULL_SIZE;
            } else if (dpi <= 360.0f) // 360dpi
            {
                result = IMAGE_70_SIZE;
            } else // >360dpi
            {
                result = IMAGE_50_SIZE;
            }
        } else {
            result = IMAGE_FULL_SIZE;
        }

        return result;
    }

    /**
     * Derived from the current display size rather than from Configuration. Wider than tall counts
     * as landscape; a square display counts as portrait.
     */
    public Orientation getCurrentOrientation() {
        Dimension dimen = getUsableScreenDimensions();
        return dimen.width > dimen.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Maps the supported orientation to a user-constrained ActivityInfo constant and applies it on
     * the UI thread. Returns true when the request forces a switch away from the current shape,
     * for example LANDSCAPE_ONLY while the display is taller than wide. BOTH always returns false.
     */
    public boolean setRequestedOrientation(Activity activity,
                                           SupportedOrientations screenOrientation) {
        final int requestedOrientation;
        // Read before the change is posted, so shouldRecreate compares against the shape the
        // activity had when this method was called.
        Orientation currentOrientation = getCurrentOrientation();

        switch (screenOrientation) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW,
                         "Restricting the device orientation to landscape.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;

            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW,
                         "Restricting the device orientation to portrait.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                break;

            case BOTH:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;

            // Reached only for SupportedOrientations values other than the three handled above.
            default:
                throw new IllegalArgumentException(
                "Unable to set device orientation to " + screenOrientation);
        }

        // The runnable holds the activity only weakly, so a pending change does not keep a
        // destroyed activity in memory; if the activity has been collected, the change is skipped.
        // When the call is already on the UI thread, runOnUiThread runs the runnable at once.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setRequestedOrientation(requestedOrientation);
                }
            }
        });

        // Only a forced switch between landscape and portrait counts. SCREEN_ORIENTATION_USER, or
        // a request that matches the current shape, gives false.
        final boolean shouldRecreate =
        (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
         && currentOrientation == Orientation.PORTRAIT) ||
        (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
         && currentOrientation == Orientation.LANDSCAPE);

        DpsLog.d(DpsLogCategory.ACTIVITY,
                 "shouldRecreate:%s, currentOrientation:%s, requestedOrientation:%s",
                 shouldRecreate,
                 currentOrientation,
                 getStringFromActivityInfoScreenOrientation(requestedOrientation));
        return shouldRecreate;
    }

    /**
     * Turns an ActivityInfo orientation constant into a short label for logging. Every landscape
     * variant maps to "Landscape" and every portrait variant to "Portrait". Other values, such as
     * SCREEN_ORIENTATION_USER, give "Other".
     */
    private String getStringFromActivityInfoScreenOrientation(int activityInfoScreenOrientation) {
        switch (activityInfoScreenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return "Landscape";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return "Portrait";
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "Unspecified";
            default:
                return "Other";
        }
    }

    /**
     * Last step of the orientation chain. Reads "ScreenOrientation/Tablet" or
     * "ScreenOrientation/Phone", depending on MainApplication.isTablet. The value is matched
     * case-insensitively against the Orientation names; equalsIgnoreCase returns false for null,
     * so a missing or unrecognised setting allows both orientations.
     */
    public boolean setOrientationFromAppSettings(Activity activity) {
        String orientationFromAppSetting;

        if (MainApplication.isTablet()) {
            orientationFromAppSetting = _settingsService.getString(
            "ScreenOrientation/Tablet");
        } else {
            orientationFromAppSetting = _settingsService.getString(
            "ScreenOrientation/Phone");
        }

        return Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientationFromAppSetting) ?
               setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY) :
               Orientation.PORTRAIT.toString().equalsIgnoreCase(orientationFromAppSetting) ?
               setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY) :
               setRequestedOrientation(activity, SupportedOrientations.BOTH);
    }

    /**
     * In preflight mode, a "PreflightOrientation" preference naming landscape or portrait wins.
     * Any other value, and every call outside preflight, falls through to the app settings.
     */
    public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
        if (MainApplication.isPreflight()) {
            String orientationString = _preferencesService.getString("PreflightOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientationString)) {
                return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
            } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientationString)) {
                return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
            }
        }
        return setOrientationFromAppSettings(activity);
    }

    /**
     * Entry point of the orientation chain. An "initialOrientation" intent extra naming landscape
     * or portrait takes priority over both the preflight preference and the app settings. A
     * missing extra or any other value falls through.
     */
    public boolean setOrientation(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.containsKey("initialOrientation")) {
            String orientationString = (String) extras.get("initialOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientationString)) {
                return setRequestedOrientation(activity,
                                               SupportedOrientations.LANDSCAPE_ONLY);
            }
            if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientationString)) {
                return setRequestedOrientation(activity,
                                               SupportedOrientations.PORTRAIT_ONLY);
            }
        }

        return setOrientationFromPreflightOrientationThenAppSettings(activity);
    }

    /**
     * Looks up this app's own package and returns its versionName. If the lookup fails, the error
     * is logged through wtf and "" is returned.
     */
    public String getMarketingVersion() {
        String clientVersion = "";
        try {
            PackageInfo packageInfo = MainApplication.getAppContext().getPackageManager().getPackageInfo(
            MainApplication.getAppContext().getPackageName(), 0);
            clientVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
        }
        return clientVersion;
    }

    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Resolves this app's display label through PackageManager. On a lookup failure it logs
     * through wtf and returns "".
     */
    public String getApplicationLabel() {
        String applicationLabel = "";
        try {
            PackageManager pm = MainApplication.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(getApplicationId(),
                                                                    PackageManager.GET_META_DATA);
            applicationLabel = String.valueOf(pm.getApplicationLabel(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
        }
        return applicationLabel;
    }

    /**
     * Joins the viewer version and the git hash: "1.2" and "abc123" give "1.2 (abc123)".
     */
    public String getClientVersion() {
        return MainApplication.getViewerVersion() + " (" + MainApplication.getGitHash() + ")";
    }

    public Dimension getUsableScreenDimensions() {
        return getUsableScreenDimensions(null);
    }

    /**
     * Uses the given context's WindowManager, or the application context's when the context is
     * null. Display.getMetrics reports the area available to the app, which can be smaller than
     * the physical screen. hasSoftNavigationBar relies on that difference.
     */
    public Dimension getUsableScreenDimensions(Context context) {
        WindowManager w;
        if (context != null) {
            w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            w = (WindowManager) MainApplication.getAppContext()
                                               .getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Dimension usableDimension = new Dimension(width, height);
        return usableDimension;
    }

    /**
     * Returns the heap limit in MB: the smaller of the runtime maximum and ActivityManager's large
     * memory class, but never below 0. Example: a runtime maximum of 512 MB and a large memory
     * class of 256 give 256. The divisions truncate partial megabytes.
     */
    public int getMaxMemory() {
        Runtime rt = Runtime.getRuntime();
        int maxMemoryThroughRuntime = (int) (rt.maxMemory() / 1024L / 1024L);
        ActivityManager activityManager = (ActivityManager) MainApplication.getApplication()
                                                                           .getSystemService(
                                                                           Context.ACTIVITY_SERVICE);
        int maxMemoryMB = Math.max(0,
                                   Math.min(activityManager.getLargeMemoryClass(),
                                            maxMemoryThroughRuntime));
        return maxMemoryMB;
    }

    /**
     * Current heap use in bytes, not in MB like getMaxMemory: the memory allocated to the runtime
     * minus the part of it still free.
     */
    public int getCurrentMemoryUsage() {
        long totalMemoryUsage = Runtime.getRuntime().totalMemory();
        long freeMemoryAvailable = Runtime.getRuntime().freeMemory();
        long currentMemoryUsage = totalMemoryUsage - freeMemoryAvailable;
        return (int) currentMemoryUsage;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)// UserManager Class was introduced in API
                                                  // Level 17.
    public boolean isPrimaryUser() {
        // The primary user has serial number 0; without a UserManager the user counts as primary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            UserManager userManager = (UserManager) MainApplication.getAppContext()
                                                                   .getSystemService(
                                                                   Context.USER_SERVICE);
            return (userManager == null ||
                    userManager.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0);
        }
        return true;
    }

    /**
     * Thin wrapper over System.getenv; it returns null when the variable is not set.
     */
    public String getEnv(String key) {
        return System.getenv(key);
    }

    /**
     * Uniquely identify each navigation bar position to determine where its located in order to
     * measure the
     * navigation bar height.
     */
    public enum NavBarPosition {
        LEFT,
        RIGHT,
        BOTTOM
    }

    /**
     * Measures once and caches the result in the static field, so later rotations or other
     * contexts do not change it. The check compares getRealMetrics (the whole display) with
     * getMetrics (the app's area). If either dimension is larger in the real metrics, the bar is
     * taken to be present, whether it sits at the bottom or on a side. Example: real 1080x2340
     * against 1080x2214 gives true.
     */
    @SuppressLint("NewApi")
    private static boolean hasSoftNavigationBar(Context ctx) {
        if (DeviceUtils._hasSoftNavigationBar == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below Kit Kat the navigation bar is never reported.
                _hasSoftNavigationBar = false;
            } else {
                Display d = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
                                                .getDefaultDisplay();

                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);

                _hasSoftNavigationBar = realDisplayMetrics.widthPixels > displayMetrics.widthPixels
                                        || realDisplayMetrics.heightPixels
                                           > displayMetrics.heightPixels;
            }
        }
        return _hasSoftNavigationBar;
    }

    /**
     * Retrieves a value indicating whether the device has a soft navigation bar that applies to
     * the activity. From Android N on, an activity in multi-window mode is treated as having none.
     *
     * @return True, if a soft navigation bar applies; otherwise, False.
     */
    public boolean isImmersiveModeEnabled(Activity activity) {
        // Uses the application context, because the result is cached for the whole process.
        boolean returnValue = hasSoftNavigationBar(activity.getApplicationContext());

        // From Android N on, multi-window mode turns a detected bar into false. Below N the cached
        // result is returned as it is.
        if (returnValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!activity.isInMultiWindowMode()) {
                returnValue = true;
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    public boolean hasSoftNavigationBarInActivity(Activity activity) {
        // Below Android N, an enabled talkback counts as having no soft navigation bar.
        return isImmersiveModeEnabled(activity) &&
               (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !isTalkbackEnabled());
    }

    /**
     * Retrieves the height of the soft navigation bar.
     *
     * @return The height of the soft navigation bar if there is one; otherwise, 0.
     */
    public int getSoftNavigationBarHeightInActivity(Activity activity) {
        // The size comes from the platform dimen "navigation_bar_height", not from a measurement,
        // and is 0 whenever no bar applies to the activity.
        int returnValue = 0;

        if (this.hasSoftNavigationBarInActivity(activity)) {
            returnValue = this.getResourceDimension("navigation_bar_height");
        }

        DpsLog.v(DpsLogCategory.BROWSE_VIEW,
                 "getSoftNavigationBarHeightInActivity=%d",
                 returnValue);
        return returnValue;
    }

    public NavBarPosition getSoftNavigationBarPosition(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // The rotation of the default display from its natural orientation, used to tell the left
        // side from the right.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // Phones in landscape have the nav bar on a side; everything else has it at the bottom.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
            && config.smallestScreenWidthDp < 600) {
            // A docked nav bar moves to the left side when rotated by 270 degrees.
            if (softNavigationBarStaysDocked(activity)
                && rotation == Surface.ROTATION_270) {
                return NavBarPosition.LEFT;
            } else {
                return NavBarPosition.RIGHT;
            }
        } else {
            return NavBarPosition.BOTTOM;
        }
    }

    /**
     * True only above Android N (N itself is excluded), when a bar applies to the activity, the
     * display is not square, and smallestScreenWidthDp is below 600.
     */
    public boolean softNavigationBarStaysDocked(Activity activity) {
        boolean staysDocked = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (hasSoftNavigationBarInActivity(activity)) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                Configuration config = activity.getResources().getConfiguration();

                if (metrics.widthPixels != metrics.heightPixels
                    && config.smallestScreenWidthDp < 600) {
                    staysDocked = true;
                }
            }
        }
        return staysDocked;
    }

    public int getSoftNavigationBarWidthInActivity(Activity activity) {
        int returnValue = 0;
        if (hasSoftNavigationBarInActivity(activity)) {
            // Like the height, this is the platform dimen value rather than a measured width.
            returnValue = this.getResourceDimension("navigation_bar_width");
        }
        return returnValue;
    }

    /**
     * Retrieves the height of the status bar.
     *
     * @return The height of the status bar, if available; otherwise, 0.
     */
    public int getStatusBarHeight() {
        return this.getResourceDimension("status_bar_height");
    }

    /**
     * Looks up a dimen by name in the "android" package at run time. getIdentifier returns 0 for
     * an unknown name, which gives 0 here instead of an exception. getDimensionPixelSize returns
     * the value converted to whole pixels.
     */
    private int getResourceDimension(String key) {
        Resources resources = MainApplication.getAppContext().getResources();
        int resourceId = resources.getIdentifier(key, "dimen", "android");

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Resolves the theme's actionBarSize attribute and gives 0 when the theme does not define it.
     * The TypedArray is recycled before returning, so it must not be read afterwards.
     */
    public int getActionBarHeight(Activity activity) {
        // Calculate ActionBar height
        TypedArray styledAttributes = activity.getTheme()
                                              .obtainStyledAttributes(
                                              new int[] {R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    public AccessibilityManager getAccessibilityManager() {
        final AccessibilityManager am = (AccessibilityManager) MainApplication.getApplication()
                                                                              .getSystemService(
                                                                              Context.ACCESSIBILITY_SERVICE);
        return am;
    }

    /**
     * True only when accessibility is enabled and touch exploration is also on. The manager is
     * fetched separately for each check.
     */
    public boolean isTalkbackEnabled() {
        return getAccessibilityManager().isEnabled()
               && getAccessibilityManager().isTouchExplorationEnabled();
    }

    /**
     * Each level holds an upper bound in MB; HIGH uses Integer.MAX_VALUE, so in practice it has no
     * upper bound.
     */
    public enum MemoryProfile {
        LOW(180),
        MEDIUM(240),
        HIGH(Integer.MAX_VALUE);

        private final int _maxMemoryMB;

        MemoryProfile(int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

    private MemoryProfile _memoryProfile = null;

    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;
}
