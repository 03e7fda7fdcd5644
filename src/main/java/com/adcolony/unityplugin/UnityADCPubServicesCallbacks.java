/*
 * Receives SDK events and turns each one into a Unity method name plus a string parameter, usually
 * a JSON object, then queues it. Messages accumulate in _messages until setInitialized has been
 * called. After that, each new event triggers flushMessages, which sends the whole queue in order
 * through UnityADCPubServices.sendUnityMessage and starts a fresh list.
 */
package com.adcolony.unityplugin;

import android.net.Uri;

import com.adcolony.sdk.AdColonyPubServices;
import com.adcolony.sdk.AdColonyPubServicesCallbacks;
import com.adcolony.sdk.AdColonyPubServicesDigitalItem;
import com.adcolony.sdk.AdColonyPubServicesPushNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityADCPubServicesCallbacks extends AdColonyPubServicesCallbacks {
    /**
     * Pending messages in arrival order, each a map with the keys method and parameter.
     */
    private List<Map<String, String>> _messages;
    private boolean _initialized = false;

    public UnityADCPubServicesCallbacks() {
        super();
        _messages = new ArrayList<Map<String, String>>();
    }

    /**
     * Queues first and flushes only once initialized. Events that arrive before setInitialized are
     * therefore kept and sent together with the first event that comes after it.
     */
    private void addMessage(String message, String param) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("method", message);
        m.put("parameter", param);
        _messages.add(m);
        if (_initialized) {
            flushMessages();
        }
    }

    private void flushMessages() {
        for (Map<String, String> m : _messages) {
            UnityADCPubServices.sendUnityMessage(m.get("method"), m.get("parameter"));
        }
        // Replaced with a new list rather than cleared, once every entry has been sent.
        _messages = new ArrayList<Map<String, String>>();
    }

    /**
     * Maps the SDK status to the integer sent to Unity: the listed cases give 1 to 7 in order, and
     * anything else gives 0. For example, SERVICE_AVAILABLE becomes 3 and SERVICE_BANNED becomes
     * 7.
     */
    private int serviceAvailabilityToUnityIndex(final AdColonyPubServices.ServiceAvailability status) {
        switch (status) {
        case SERVICE_UNAVAILABLE:
            return 1;
        case SERVICE_CONNECTING:
            return 2;
        case SERVICE_AVAILABLE:
            return 3;
        case SERVICE_INVISIBLE:
            return 4;
        case SERVICE_MAINTENANCE:
            return 5;
        case SERVICE_DISABLED:
            return 6;
        case SERVICE_BANNED:
            return 7;
        default:
            return 0;
        }
    }

    @Override
    public void onServiceAvailabilityChanged(final AdColonyPubServices.ServiceAvailability status) {
        Map<String, Object> data = new HashMap<String, Object>();
        // available is true only for SERVICE_AVAILABLE, and error is always sent as an empty
        // string here.
        data.put("available", status == AdColonyPubServices.ServiceAvailability.SERVICE_AVAILABLE);
        data.put("status", serviceAvailabilityToUnityIndex(status));
        data.put("error", "");
        addMessage("_OnServiceAvailabilityChanged", UnityADCUtils.toJson(data));
    }

    @Override
    public void onPushNotificationReceived(final AdColonyPubServicesPushNotification notification) {
        Map<String, Object> data = new HashMap<String, Object>();

        // A null notification still produces a message, serialized from an empty data map.
        if (notification != null) {
            data.put("payload", notification.getPayload());
            data.put("notification_id", notification.getId());
            data.put("date_received", notification.getTimeReceivedMsSince1970());
            data.put("is_pubservices_notification", notification.isAdColonyNotification());
        }

        addMessage("_OnPushNotificationReceived", UnityADCUtils.toJson(data));
    }

    @Override
    public void onVIPInformationUpdated() {
        // These three events carry no data; each sends only an empty parameter string.
        addMessage("_OnVIPInformationUpdated", "");
    }

    @Override
    public void onStatsRefreshed() {
        addMessage("_OnStatsUpdated", "");
    }

    @Override
    public void onOverlayVisibilityChanged() {
        addMessage("_OnOverlayVisibilityChanged", "");
    }

    @Override
    public void onPushRegistrationSuccess(final String registrationId) {
        addMessage("_OnRegisteredForPushNotifications", registrationId);
    }

    @Override
    public void onPushRegistrationFailure(final Exception e) {
        // Only the exception's toString text reaches Unity.
        addMessage("_OnRegisteredForPushNotificationsFailed", e.toString());
    }

    @Override
    public void onGrantDigitalProductItem(final AdColonyPubServicesDigitalItem item) {
        addMessage("_OnGrantDigitalProductItem", item.toJson());
    }

    @Override
    public void onOpenUrl(Uri uri, Map<String, String> urlParams, boolean wasHandled) {
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.putAll(urlParams);
        final String urlParamsJson = UnityADCUtils.toJson(tempMap);

        Map<String, Object> data = new HashMap<String, Object>();
        // A null uri becomes an empty string. url_params holds a JSON string nested inside the
        // outer JSON rather than an object.
        data.put("url", null == uri ? "" : uri.toString());
        data.put("url_params", null == urlParamsJson ? "" : urlParamsJson);
        data.put("handled", wasHandled);
        addMessage("_OnURLOpened", UnityADCUtils.toJson(data));
    }

    @Override
    public void onInAppPurchaseRewardDidFail(final String productSKU, final String message) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("product_id", productSKU);
        data.put("error", message);
        addMessage("_OnIAPProductPurchaseFailed", UnityADCUtils.toJson(data));
    }

    @Override
    public void onInAppPurchaseRewardSuccess(final String productSKU, final int inGameCurrencyBonusAmount) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("product_id", productSKU);
        data.put("in_game_currency_bonus", inGameCurrencyBonusAmount);
        addMessage("_OnIAPProductPurchased", UnityADCUtils.toJson(data));
    }

    /**
     * Only sets the flag; messages already queued stay queued until the next event calls
     * addMessage.
     */
    public void setInitialized() {
        _initialized = true;
    }
}
