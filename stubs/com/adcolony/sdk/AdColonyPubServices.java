package com.adcolony.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for AdColony's PubServices service (see README). It keeps what it is told and tells
 * its listeners of availability when configured. The service's own side (experiments, VIP
 * information, stats and the other events) is played by whoever runs it, through the public
 * fields and the listeners. Billing is not rebuilt: every Google purchase answers unpaid.
 */
public class AdColonyPubServices {
    /** NONE holds ordinal 0, so TOAST and MODAL each have a bit of their own. */
    public enum NotificationType { NONE, TOAST, MODAL }

    public enum ServiceAvailability {
        SERVICE_UNAVAILABLE, SERVICE_CONNECTING, SERVICE_AVAILABLE, SERVICE_INVISIBLE,
        SERVICE_MAINTENANCE, SERVICE_DISABLED, SERVICE_BANNED
    }

    public static final Set<AdColonyPubServicesCallbacks> listeners = new CopyOnWriteArraySet<>();
    public static Map<String, Object> config;
    public static EnumSet<NotificationType> notificationsAllowed = EnumSet.noneOf(NotificationType.class);
    public static Map<String, Object> experiments;
    public static AdColonyPubServicesVIPInformation vipInformation;
    public static List<Object> stats;

    public static void addListener(AdColonyPubServicesCallbacks listener) {
        listeners.add(listener);
    }

    public static void configure(Activity activity, Map<String, Object> config) {
        AdColonyPubServices.config = config;
        for (AdColonyPubServicesCallbacks listener : listeners) {
            listener.onServiceAvailabilityChanged(ServiceAvailability.SERVICE_AVAILABLE);
        }
    }

    public static Map<String, Object> getExperiments() {
        return experiments;
    }

    public static AdColonyPubServicesVIPInformation getVIPInformation() {
        return vipInformation;
    }

    public static List<Object> getStats() {
        return stats;
    }

    public static void setNotificationsAllowed(EnumSet<NotificationType> allowed) {
        notificationsAllowed = allowed;
    }

    public static void grantRewardFromInAppPurchaseGoogle(String receiptJson, String signature, String locale, int priceMicro, Integer quantity) {
        String productId;
        try {
            productId = new JSONObject(receiptJson).optString("productId");
        } catch (JSONException e) {
            productId = "";
        }
        for (AdColonyPubServicesCallbacks listener : listeners) {
            listener.onInAppPurchaseRewardDidFail(productId, "Purchase not verified: billing answers unpaid");
        }
    }
}
