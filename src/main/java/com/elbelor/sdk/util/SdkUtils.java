package com.elbelor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkUtils {

    /** One background thread, so queued work runs in the order it was queued. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler is made each call. The runnable runs later on the main thread, even when
        // called from it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
