/*
 * Logs any throwable at error level under the "ElbeLor" tag, stack trace included.
 */
package com.elbelor.sdk;

import android.util.Log;

public final class VPExceptionHandler {

    public static void report(Throwable e) {
        Log.e("ElbeLor", "[ElbeLor] " + e, e);
    }
}
