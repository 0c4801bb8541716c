package br.com.solvanex.android.utils;

/**
 * Unboxes values read from parsed descriptors, where an absent value is null.
 */
public final class PrimitiveUtils {
    private PrimitiveUtils() {
    }

    public static boolean safeAssign(Boolean value) {
        return value != null && value.booleanValue();
    }

    public static int safeAssign(Integer value) {
        return value != null ? value.intValue() : 0;
    }

    public static float safeAssign(Float value) {
        return value != null ? value.floatValue() : 0f;
    }
}
