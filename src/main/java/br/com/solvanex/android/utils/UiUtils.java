package br.com.solvanex.android.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the dimension strings of layouts ("20dip", "12dp", "8px", "2%") to pixels.
 */
public final class UiUtils {
    private static final Pattern DIMENSION = Pattern.compile("^\\s*(-?[0-9]*\\.?[0-9]+)\\s*(dip|dp|px|sp|%)?\\s*$");

    private UiUtils() {
    }

    /**
     * A percentage is taken of referenceSizePx, dp/dip/sp are scaled by the display density and a
     * bare number counts as pixels. A null or unreadable string gives defaultPx.
     */
    public static int dimensionalStringToPx(String dimension, int defaultPx, int referenceSizePx, DisplayMetrics displayMetrics) {
        if (dimension == null) {
            return defaultPx;
        }
        Matcher matcher = DIMENSION.matcher(dimension.toLowerCase(Locale.ENGLISH));
        if (!matcher.matches()) {
            DpsLog.w(DpsLogCategory.UTILS, "Unreadable dimension [%s]", dimension);
            return defaultPx;
        }
        float value = Float.parseFloat(matcher.group(1));
        String unit = matcher.group(2);
        if ("%".equals(unit)) {
            return Math.round(value * referenceSizePx / 100f);
        }
        if ("dp".equals(unit) || "dip".equals(unit)) {
            return dpToPx(displayMetrics, value);
        }
        if ("sp".equals(unit)) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics));
        }
        return Math.round(value);
    }

    public static int dpToPx(DisplayMetrics displayMetrics, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }
}
