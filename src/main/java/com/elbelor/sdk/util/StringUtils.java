package com.elbelor.sdk.util;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    public static boolean isEmpty(String s) {
        // Null and "" count as empty; " " does not.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Two nulls are the same; a null and a string are not.
     */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True when exactly one is null, or when both are non-null and unequal.
     */
    public static boolean isDifferent(String a, String b) {
        return !isSame(a, b);
    }
}
