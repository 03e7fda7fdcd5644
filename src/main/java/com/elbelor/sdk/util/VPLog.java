package com.elbelor.sdk.util;

import android.util.Log;

/**
 * The SDK's log, written to Android's log.
 */
public final class VPLog {

    /**
     * Both methods pass straight through to Log, with no level filtering here.
     */
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
