/*
 * Entry point for the host app: static setters fill one shared user-info map, and the track
 * methods build an EventModel and hand it to EventQueue, which sends it on the worker thread with
 * a copy of that map. Push handling is split in two. treatPushMessage posts the notification and
 * stores the push as pending. handlePushOpenIfExists later takes that pending push once, reports
 * it as a "pushOpen" event and brings the app to the front.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.push.PushHelper;

import java.util.Map;

/**
 * The SDK's entry point: the user's info, and the events it tracks.
 */
public final class ElbeLor {

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still get one
     * instance.
     */
    private static ElbeLor instance;
    /**
     * Static and shared by all callers; EventQueue copies it only when the worker runs the send,
     * so a setter called after trackEvent but before the send still shows in that event.
     */
    private static final UserInfo userInfo = new UserInfo();
    private final Core core = new Core();

    public static ElbeLor getInstance() {
        synchronized (ElbeLor.class) {
            if (instance == null) {
                instance = new ElbeLor();
            }
            return instance;
        }
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserId(String userId) {
        setUserInfo("userId", userId);
    }

    public static void setUserAccountType(String accountType) {
        setUserInfo("accountType", accountType);
    }

    public static void setUserGender(String gender) {
        setUserInfo("gender", gender);
    }

    public static void setUserBirth(String birth) {
        setUserInfo("birth", birth);
    }

    public static void setUserLevel(Integer level) {
        setUserInfo("level", level);
    }

    public static void setUserFriends(Integer friends) {
        setUserInfo("friends", friends);
    }

    public static void setUserServerId(String serverId) {
        setUserInfo("serverId", serverId);
    }

    /** A null value clears the key. */
    private static void setUserInfo(String key, Object value) {
        // UserInfo is a ConcurrentHashMap, which rejects null values, so null must become a
        // removal rather than a put.
        if (value == null) {
            userInfo.remove(key);
        } else {
            // Every value is stored as text, e.g. setUserLevel(5) stores "5" under "level".
            userInfo.put(key, value.toString());
        }
    }

    /**
     * A null category, action or label stays in the model as null, and Request.generateParamString
     * leaves null values out of the query string.
     */
    public void trackEvent(String category, String action, String label, float value) {
        EventModel model = new EventModel()
                .putValue("eventType", "event")
                .putValue("eventCategory", category)
                .putValue("eventName", action)
                .putValue("eventLabel", label)
                .putValue("eventValue", value);
        EventQueue.getInstance().addEvent(model, "trackEvent(" + category + ", " + action + ")");
    }

    public void trackPurchaseEvent(String category, String action, String label, float revenue, String currency,
                                   String orderId, String productId, String purchaseData, String signature) {
        EventModel model = new EventModel()
                .putValue("eventType", "purchase")
                .putValue("eventCategory", category)
                .putValue("eventName", action)
                .putValue("eventLabel", label)
                .putValue("revenueAmount", revenue)
                .putValue("currency", currency)
                .putValue("orderId", orderId)
                .putValue("productId", productId)
                .putValue("purchaseData", purchaseData)
                .putValue("signature", signature);
        EventQueue.getInstance().addEvent(model, "trackPurchaseEvent(" + category + ", " + action + ")");
    }

    public static boolean treatPushMessage(Context context, Bundle data) {
        return PushHelper.treatPushMessage(context, data);
    }

    public void registerPushToken(String token) {
        EventModel model = new EventModel().putValue("eventType", "pushToken").putValue("pushToken", token);
        EventQueue.getInstance().addEvent(model, "registerPushToken");
    }

    /**
     * Reports the pending push open, if there is one, with its parameters, and brings up the app.
     */
    public void handlePushOpenIfExists(Context context) {
        // takePendingOpen clears what it returns, so a second call sees null and the same open is
        // reported only once.
        Map<String, String> push = PushHelper.takePendingOpen();
        if (push == null) {
            return;
        }
        EventModel model = new EventModel();
        for (Map.Entry<String, String> entry : push.entrySet()) {
            model.putValue(entry.getKey(), entry.getValue());
        }
        // "eventType" is put after the push parameters so it overrides any "eventType" key the
        // push carried.
        EventQueue.getInstance().addEvent(model.putValue("eventType", "pushOpen"), "pushOpen");

        // getLaunchIntentForPackage gives null for a package with no launcher activity; then
        // nothing is started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // The context need not be an Activity, and starting an activity from outside one
            // requires a new task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    Core getCore() {
        return core;
    }

    static final class Core {

        void trackCampaign(String ask) {
            EventQueue.getInstance().addEvent(new EventModel().putValue("eventType", "campaign").putValue("ask", ask),
                    "trackCampaign(" + ask + ")");
        }
    }
}
