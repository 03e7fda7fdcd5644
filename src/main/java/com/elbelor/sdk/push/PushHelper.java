package com.elbelor.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elbelor.sdk.util.QueryParamMap;

import java.util.Map;

/**
 * Turns an SDK push into a notification whose tap broadcasts ACTION_OPEN to this app.
 */
public final class PushHelper {

    private static final String CHANNEL_ID = "elbelor_push";
    /**
     * The id is fixed, so each new push replaces the previous notification, just as pendingOpen
     * keeps only the latest push.
     */
    private static final int NOTIFICATION_ID = 1;

    private static Map<String, String> pendingOpen;

    /**
     * A bundle with "vp" is the SDK's: "vp" is a query string whose "t" is the title and "message"
     * the text. It is posted and kept as the pending open. Any other bundle is left alone.
     */
    public static boolean treatPushMessage(Context context, Bundle data) {
        // If "vp" holds a value that is not a string, getString reads null and the push gives an
        // empty parameter map.
        if (!data.containsKey("vp")) {
            return false;
        }
        QueryParamMap params = new QueryParamMap(data.getString("vp"));
        synchronized (PushHelper.class) {
            // Stored before the notification is posted, so its tap finds these parameters waiting.
            pendingOpen = params;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on; creating one again with the same id is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(PushBroadcastReceiver.ACTION_OPEN).setPackage(context.getPackageName());
        // The tap intent carries no extras; the parameters travel through pendingOpen. Request
        // code 0 with UPDATE_CURRENT reuses one PendingIntent for every push.
        PendingIntent tap = PendingIntent.getBroadcast(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The small icon is looked up by name, so the app must ship a drawable named ic_stat_push.
        // A missing "t" or "message" gives a null title or text.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getResources().getIdentifier("ic_stat_push", "drawable", context.getPackageName()))
                .setContentTitle(params.get("t"))
                .setContentText(params.get("message"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        return true;
    }

    /**
     * The push whose notification was posted last, once; null when there is none.
     */
    public static synchronized Map<String, String> takePendingOpen() {
        // Uses the same class lock as the block above, so taking and storing never interleave.
        Map<String, String> open = pendingOpen;
        pendingOpen = null;
        return open;
    }
}
