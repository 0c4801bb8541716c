package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about how this build was made.
 */
public final class ConfigurationUtils {
    private ConfigurationUtils() {
    }

    /**
     * Development builds are the debuggable ones; store builds never are.
     */
    public static boolean isDevelopmentBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
