/*
 * Formats the current time in the device's zone, with milliseconds and a numeric offset, using a
 * new formatter on every call.
 */
package com.elbelor.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtils {

    /**
     * The current time as text, e.g. "2026-12-12T21:10:17.123+0000".
     */
    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }
}
