/*
 * Every event method has an empty body, so a subclass reacts only to the events it overrides.
 */
package com.adcolony.sdk;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for AdColony's PubServices listener base (see README): every event does nothing
 * unless a subclass overrides it.
 */
public class AdColonyPubServicesCallbacks {
    public void onServiceAvailabilityChanged(AdColonyPubServices.ServiceAvailability status) {
    }

    public void onPushNotificationReceived(AdColonyPubServicesPushNotification notification) {
    }

    public void onVIPInformationUpdated() {
    }

    public void onStatsRefreshed() {
    }

    public void onOverlayVisibilityChanged() {
    }

    public void onPushRegistrationSuccess(String registrationId) {
    }

    public void onPushRegistrationFailure(Exception e) {
    }

    public void onGrantDigitalProductItem(AdColonyPubServicesDigitalItem item) {
    }

    public void onOpenUrl(Uri uri, Map<String, String> urlParams, boolean wasHandled) {
    }

    public void onInAppPurchaseRewardDidFail(String productSKU, String message) {
    }

    public void onInAppPurchaseRewardSuccess(String productSKU, int inGameCurrencyBonusAmount) {
    }
}
