/*
 * Static bridge called from Unity script code into the pub-services SDK, returning results as JSON
 * strings. configure registers the singleton's callbacks object as an SDK listener and passes the
 * parsed JSON config along with Unity's current activity. Events then reach Unity through
 * sendUnityMessage, addressed to the game object named by setManagerName, and are held back until
 * setInitialized has been called.
 */
package com.adcolony.unityplugin;

import android.app.Activity;

import com.adcolony.sdk.AdColonyPubServices;
import com.adcolony.sdk.AdColonyPubServicesVIPInformation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class UnityADCPubServices {
    /**
     * Created lazily under the class lock by getSharedInstance; it holds the manager name and
     * callbacks that every static entry point shares.
     */
    private static UnityADCPubServices sharedInstance;
    /**
     * Target object name for UnitySendMessage; it stays empty until setManagerName is called.
     */
    private String managerName = "";
    private UnityADCPubServicesCallbacks callbacks = new UnityADCPubServicesCallbacks();

    static UnityADCPubServices getSharedInstance() {
        synchronized (UnityADCPubServices.class) {
            if (null == sharedInstance) {
                sharedInstance = new UnityADCPubServices();
            }
            return sharedInstance;
        }
    }

    public static void configure(String jsonConfig) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        AdColonyPubServices.addListener(getSharedInstance().callbacks);
        AdColonyPubServices.configure(currentActivity, UnityADCUtils.jsonToMap(jsonConfig));
    }

    public static void setManagerName(String _managerName) {
        getSharedInstance().managerName = _managerName;
    }

    public static void sendUnityMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(getSharedInstance().managerName, method, message);
    }

    /**
     * Reads the static field directly instead of going through getSharedInstance, so configure or
     * another accessor must already have created the instance.
     */
    public static void setInitialized() {
        sharedInstance.callbacks.setInitialized();
    }

    public static String getExperiments() {
        return UnityADCUtils.toJson(AdColonyPubServices.getExperiments());
    }

    public static String getVIPInformation() {
        AdColonyPubServicesVIPInformation vipInfo = AdColonyPubServices.getVIPInformation();
        return null != vipInfo ? vipInfo.toJson() : null;
    }

    /**
     * Copies the raw list into a typed List<Object> before serializing. A null list yields null,
     * and so does any exception thrown while fetching or serializing.
     */
    public static String getStats() {
        try {
            final List stats = AdColonyPubServices.getStats();
            if (null != stats) {
                List<Object> statsList = new ArrayList<Object>();

                for (int idx = 0; idx < stats.size(); idx++) {
                    statsList.add(stats.get(idx));
                }

                return UnityADCUtils.toJson(statsList);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Each notification type is added when its ordinal, used as a mask, shares a bit with
     * allowedBitmask; if neither matches, an empty set is passed on.
     */
    public static void setNotificationsAllowed(int allowedBitmask) {
        EnumSet<AdColonyPubServices.NotificationType> allowedTypes = EnumSet.noneOf(AdColonyPubServices.NotificationType.class);
        if ((allowedBitmask & AdColonyPubServices.NotificationType.TOAST.ordinal()) != 0) {
            allowedTypes.add(AdColonyPubServices.NotificationType.TOAST);
        }
        if ((allowedBitmask & AdColonyPubServices.NotificationType.MODAL.ordinal()) != 0) {
            allowedTypes.add(AdColonyPubServices.NotificationType.MODAL);
        }
        AdColonyPubServices.setNotificationsAllowed(allowedTypes);
    }

    /**
     * Expects a JSON object with the keys googleReceiptJson, googleSignature, purchaseLocale,
     * purchasePriceMicro and inGameCurrencyQuantityForProduct. The price must be an Integer
     * present in the map, since it is cast and unboxed, while the currency quantity is passed on
     * as the boxed value and may be null.
     */
    public static void purchaseProductGoogle(String purchaseDataMapJsonString) {
        Map<String, Object> purchaseDataMap = UnityADCUtils.jsonToMap(purchaseDataMapJsonString);
        String googleReceiptJson = (String) purchaseDataMap.get("googleReceiptJson");
        String googleSignature = (String) purchaseDataMap.get("googleSignature");
        String purchaseLocale = (String) purchaseDataMap.get("purchaseLocale");
        Integer purchasePriceMicro = (Integer) purchaseDataMap.get("purchasePriceMicro");
        Integer inGameCurrencyQuantityForProduct = (Integer) purchaseDataMap.get("inGameCurrencyQuantityForProduct");

        AdColonyPubServices.grantRewardFromInAppPurchaseGoogle(
            googleReceiptJson,
            googleSignature,
            purchaseLocale,
            purchasePriceMicro.intValue(),
            inGameCurrencyQuantityForProduct
        );
    }
}
