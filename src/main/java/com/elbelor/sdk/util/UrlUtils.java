package com.elbelor.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UrlUtils {

    /**
     * Opens url in the browser; when url is empty or nothing can open it, opens altUrl instead.
     */
    public static void openUrls(Context context, String url, String altUrl) {
        // Falls back when url is empty or openUrl fails, e.g. when no activity handles the scheme.
        if (StringUtils.isNotEmpty(url) && openUrl(context, url)) {
            return;
        }
        if (StringUtils.isNotEmpty(altUrl)) {
            // The fallback's result is ignored; when it fails too, nothing opens.
            openUrl(context, altUrl);
        }
    }

    private static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an Activity there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            VPLog.d("UrlUtils", "nothing opens " + url);
            return false;
        }
    }
}
