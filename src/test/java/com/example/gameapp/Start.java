/*
 * Runs one Robolectric test that walks through several integrations in turn: clipboard, permission
 * checks, the PubServices Unity bridge, a hybrid WebView page, push and VAST playback. Each step
 * plays the host's side and prints what comes back instead of asserting. A single SdkServer is
 * started first and its URL is published through the "elbelor.server" system property, so SDK
 * requests from every step go to it. A finally block stops it even when a step throws. All steps
 * share one activity, and settle() runs after SDK calls so that worker-thread and main-looper work
 * has finished before results are printed.
 */
package com.example.gameapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adcolony.sdk.AdColonyPubServices;
import com.adcolony.sdk.AdColonyPubServicesCallbacks;
import com.adcolony.sdk.AdColonyPubServicesVIPInformation;
import com.adcolony.unityplugin.UnityADCPubServices;
import com.android.clipboard.MainActivity;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.HybridBridge;
import com.elbelor.sdk.HybridBridgeTest;
import com.elbelor.sdk.ad.vast.LinearAd;
import com.elbelor.sdk.ad.vast.Tracking;
import com.elbelor.sdk.ad.vast.Vast;
import com.elbelor.sdk.ad.vast.VastTest;
import com.elbelor.sdk.ad.vast.VastUtils;
import com.elbelor.sdk.ad.vast.VideoAd;
import com.elbelor.sdk.push.FcmInstanceIDService;
import com.elbelor.sdk.push.FcmMessagingService;
import com.elbelor.sdk.push.GcmInstanceIDService;
import com.elbelor.sdk.push.GcmMessagingService;
import com.elbelor.sdk.push.GcmRegistrationIntentService;
import com.elbelor.sdk.push.PushManager;
import com.elbelor.server.SdkServer;
import com.google.firebase.messaging.RemoteMessage;
import com.norrolix.unity.permissioncheck.PermissionCheckListener;
import com.norrolix.unity.permissioncheck.PermissionCheckUnity;
import com.norrolix.unity.permissioncheck.PermissionRequestActivity;
import com.norrolix.unity.permissioncheck.PermissionResultListener;
import com.norrolix.unity.permissioncheck.ResultData;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The README's start: plays the hosts' part (Unity, Android, a page, a caller) against the app's
 * own classes and prints what comes back. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Shared by every step, and the activity from which intents and the clipboard are read.
     */
    private Activity activity;
    private SdkServer server;

    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        activity = Robolectric.setupActivity(Activity.class);
        server = new SdkServer();
        System.setProperty("elbelor.server", server.url());
        System.out.println("SDK server stand-in at " + server.url());
        // The steps run in this order and share state. A step that throws skips the rest, but the
        // server is still stopped.
        try {
            clipboard();
            permissions();
            pubServices();
            hybridPage();
            push();
            vast();
        } finally {
            server.stop();
        }
    }

    /** Waits until the SDK's worker thread has done what was queued before, then runs the main looper. */
    private static void settle() throws InterruptedException {
        HybridBridgeTest.awaitWorker();
        ShadowLooper.idleMainLooper();
    }

    /** Unity copies a text to the clipboard. */
    private void clipboard() throws Exception {
        // Both the clip's label and its first item's text are printed.
        MainActivity.CopyTextToClipboard(activity, "Score: 1200");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: label=" + clipboard.getPrimaryClip().getDescription().getLabel()
                + " text=" + clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** Unity checks and requests permissions; Android answers the request the request activity makes. */
    private void permissions() {
        // Both listeners only print, so the output shows which callback each check or request
        // reaches.
        PermissionCheckUnity plugin = new PermissionCheckUnity();
        plugin.Init(activity, new PermissionCheckListener() {
            public void onExplain(int code, String permission) { System.out.println("permission onExplain " + code + " " + permission); }
            public void onNonExplain(int code, String permission) { System.out.println("permission onNonExplain " + code + " " + permission); }
            public void onAlready(int code, String permission) { System.out.println("permission onAlready " + code + " " + permission); }
            public void onFailed(int code, String permission, String message) { System.out.println("permission onFailed " + code + " " + message); }
        }, new PermissionResultListener() {
            public void onResult(ResultData result) {
                System.out.println("permission onResult " + result.requestCode + " denied=" + Arrays.toString(result.deniedPermissions)
                        + " granted=" + Arrays.toString(result.grantedPermissions));
            }
        });
        // Only fine location is granted before the checks, so code 1 (camera) and code 2
        // (location) take different callback paths.
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        plugin.CheckPermission(Manifest.permission.CAMERA, 1);
        plugin.CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        // DeninedPermissions is called with all three wanted permissions while only location is
        // granted.
        System.out.println("permission denied: " + Arrays.toString(plugin.DeninedPermissions(wanted)));

        // The request is expected to start PermissionRequestActivity, which startRequestActivity
        // picks up and runs.
        plugin.RequestPermissions(wanted, 3);
        PermissionRequestActivity request = startRequestActivity();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        System.out.println("permission asked: " + Arrays.toString(asked));
        // Camera is granted in the shadow before the result arrives, so anything the activity
        // checks afterwards sees it as granted.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Delivers code 3 with results granted, then denied, for the asked permissions in their
        // order.
        request.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        System.out.println("permission request finished: " + request.isFinishing());

        plugin.ShowDialog(4, Manifest.permission.RECORD_AUDIO, "Microphone", "For voice chat");
        // Idling the main looper lets the dialog be shown before it is fetched as the latest one.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("dialog: OK pressed");
        // Pressing OK and then idling the main looper lets the request activity for code 4 be
        // started before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        request = startRequestActivity();
        System.out.println("permission asked: " + Arrays.toString(shadowOf(request).getLastRequestedPermission().requestedPermissions)
                + " code " + shadowOf(request).getLastRequestedPermission().requestCode);
        request.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Android starts the activity that the app asked for. */
    private PermissionRequestActivity startRequestActivity() {
        // Takes the next intent recorded as started and builds the activity it names through its
        // full setup lifecycle.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
    }

    /** Unity drives the AdColony PubServices bridge; the run also plays the service's side. */
    private void pubServices() {
        // Set before any bridge call, for code that reads the current activity through this static
        // field.
        UnityPlayer.currentActivity = activity;
        UnityADCPubServices.setManagerName("AdColonyPubServicesManager");
        // The configuration is passed as a JSON string: an app id plus a store name and its key
        // list.
        UnityADCPubServices.configure("{\"app_id\":\"app-7\",\"store\":{\"name\":\"google\",\"keys\":[\"k1\",\"k2\"]}}");
        System.out.println("pubservices configured with " + AdColonyPubServices.config);
        // Plays the service by calling every registered listener directly, here before
        // setInitialized and again afterwards.
        for (AdColonyPubServicesCallbacks listener : AdColonyPubServices.listeners) {
            listener.onStatsRefreshed();
        }
        System.out.println("pubservices: two events held; setInitialized");
        UnityADCPubServices.setInitialized();
        for (AdColonyPubServicesCallbacks listener : AdColonyPubServices.listeners) {
            listener.onPushRegistrationSuccess("reg-" + System.nanoTime());
        }

        // The service's experiments, VIP information and stats are set as static fields just
        // before the getters print them.
        AdColonyPubServices.experiments = Collections.<String, Object>singletonMap("shop_layout", "grid");
        Map<String, Object> vip = new HashMap<String, Object>();
        vip.put("tier", "gold");
        vip.put("points", 1250);
        AdColonyPubServices.vipInformation = new AdColonyPubServicesVIPInformation(vip);
        AdColonyPubServices.stats = Arrays.<Object>asList(Collections.singletonMap("sessions", 12));
        System.out.println("pubservices experiments: " + UnityADCPubServices.getExperiments());
        System.out.println("pubservices VIP: " + UnityADCPubServices.getVIPInformation());
        System.out.println("pubservices stats: " + UnityADCPubServices.getStats());

        UnityADCPubServices.setNotificationsAllowed(3);
        System.out.println("pubservices notifications allowed: " + AdColonyPubServices.notificationsAllowed);
        // The Google receipt is itself JSON carried as a string value, so its quotes are escaped
        // once for JSON and again for Java. The price is in micro units, so 4990000 is 4.99.
        UnityADCPubServices.purchaseProductGoogle("{\"googleReceiptJson\":\"{\\\"orderId\\\":\\\"GPA.1\\\",\\\"productId\\\":\\\"gems_500\\\"}\","
                + "\"googleSignature\":\"c2ln\",\"purchaseLocale\":\"en_US\",\"purchasePriceMicro\":4990000,\"inGameCurrencyQuantityForProduct\":500}");
    }

    /** A WebView page talks to the SDK through vpbridge:// links, which the WebView hands its client. */
    private void hybridPage() throws Exception {
        WebView webView = new WebView(activity);
        HybridBridge bridge = new HybridBridge(activity, webView);
        // As in HybridBridgeTest, a null condition is passed, and the bridge's client is installed
        // on the WebView.
        bridge.setOpenLandingInBrowser(null);
        WebViewClient client = bridge.getWebViewClient();
        webView.setWebViewClient(client);
        // The page shows a vpbridge link, but the links below are fed straight to the client
        // rather than clicked.
        webView.loadData("<html><body><a href='vpbridge://requestToInit'>start</a></body></html>", "text/html", "UTF-8");

        // The track links are percent-encoded by hand: %3D is "=", %26 is "&" and %2B is "+". The
        // first p therefore decodes to
        // eventCategory=game&eventName=stage_clear&eventLabel=stage+3&eventValue=3.
        String[] links = {
            "vpbridge://requestToSetUserInfo?key=userId&val=player-42",
            "vpbridge://requestToSetUserInfo?key=level&val=12",
            "vpbridge://requestToInit",
            "vpbridge://requestToTrack?p=eventCategory%3Dgame%26eventName%3Dstage_clear%26eventLabel%3Dstage%2B3%26eventValue%3D3",
            "vpbridge://requestToTrack?p=eventCategory%3Dshop%26eventName%3Dbuy%26revenueAmount%3D4.99%26currency%3DUSD%26orderId%3DGPA.9%26productId%3Dgems_500",
            "vpbridge://requestToTrackAsk?ask=spring_sale",
            "vpbridge://requestToOpenUrl?url=https%3A%2F%2Fshop.example%2Fsale&altUrl=https%3A%2F%2Fshop.example%2F",
        };
        for (String link : links) {
            System.out.println("page: " + link);
            client.shouldOverrideUrlLoading(webView, link);
            // Settling after each link lets its requests and any javascript answer finish before
            // the next link is handled.
            settle();
        }
        System.out.println("page javascript: " + shadowOf(webView).getLastLoadedUrl());
        // Reads the intent started by the open-url link, the last link in the list.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("browser: " + browser.getAction() + " " + browser.getDataString());
    }

    /** Google Play services delivers tokens and messages to the app's push services; the user taps the notification. */
    private void push() throws Exception {
        PushManager.setPushListener(new PushManager.PushListener() {
            public void onRegistered() { System.out.println("push listener: onRegistered"); }
            public void onDeletedMessages() { System.out.println("push listener: onDeletedMessages"); }
            public void onSendError() { System.out.println("push listener: onSendError"); }
        });
        System.out.println("push: FCM token refresh");
        Robolectric.buildService(FcmInstanceIDService.class).create().get().onTokenRefresh();
        // Idle, then settle, so the registration event posted for the new token has been sent
        // before the next step.
        ShadowLooper.idleMainLooper();
        settle();

        FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
        Map<String, String> data = new HashMap<String, String>();
        // This vp has pid and t but no message; the message text is expected from the FCM
        // notification body.
        data.put("vp", "pid=501&t=Weekend+event");
        System.out.println("push: FCM message " + data + " handled=" + FcmMessagingService.onFcmMessageReceived(activity,
                new RemoteMessage(data, new RemoteMessage.Notification("ignored title", "Double coins until Sunday"))));
        printNotification();
        // No vp key, so the printed handled flag shows how a message without one is treated.
        Map<String, String> plain = Collections.singletonMap("news", "patch 1.2");
        System.out.println("push: FCM message " + plain + " handled=" + FcmMessagingService.onFcmMessageReceived(activity,
                new RemoteMessage(plain, null)));
        fcm.onDeletedMessages();

        Bundle gcm = new Bundle();
        gcm.putString("vp", "pid=502&t=Gift&message=A+gift+is+waiting");
        System.out.println("push: GCM message " + gcm);
        Robolectric.buildService(GcmMessagingService.class).create().get().onMessageReceived("862034112709", gcm);
        // The GCM message gives title and message in vp itself, and its notification is kept for
        // the tap below.
        Notification notification = printNotification();

        System.out.println("push: tap the notification");
        // Sending the content intent stands for the user's tap, which is expected to report
        // pushOpen.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        settle();

        System.out.println("push: GCM token refresh starts registration with no sender id");
        Robolectric.buildService(GcmInstanceIDService.class).create().get().onTokenRefresh();
        // The refresh only starts the registration service, so the recorded intent is run by hand
        // through handleIntent.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, register).create().handleIntent();
        ShadowLooper.idleMainLooper();
        settle();
    }

    private Notification printNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Takes the most recent notification; an empty list makes get throw, which ends the run.
        Notification last = all.get(all.size() - 1);
        System.out.println("notification: " + last.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + last.extras.getCharSequence(Notification.EXTRA_TEXT));
        return last;
    }

    /** A video player parses a VAST document, plays its linear ad and follows its click-through. */
    private void vast() throws Exception {
        // Loads sample.xml from Vast's package with the same placeholder swap that VastTest.sample
        // uses.
        String xml = new Scanner(Vast.class.getResourceAsStream("sample.xml"), "UTF-8").useDelimiter("\\A").next()
                .replace("http://SERVER", server.url());
        Vast vast = new Vast(new StringReader(xml), "interstitial", new AdDimension(320, 480));
        VideoAd ad = vast.adList.get(0);
        System.out.println("vast " + vast.version + ": ads " + vast.adList.size() + ", first " + ad.id + " (" + ad.adTitle
                + "), second is a wrapper: " + vast.adList.get(1).isWrapper + ", creative groups " + ad.creativeList.size());
        LinearAd linear = VastTest.linearOf(ad);
        System.out.println("vast linear: " + linear.duration + " ms, media " + linear.getFirstMediaFile().src);

        // Impression and Start are sent explicitly, because VastTest's trace shows that
        // checkVideoPlayingRate sends neither.
        VastUtils.sendTrackingEvent(activity, ad, Tracking.Event.Impression, 0);
        VastUtils.sendTrackingEvent(activity, linear, Tracking.Event.Start, 0);
        // Steps from 0 to the duration inclusive in 500 ms steps, which is 41 calls for 20000 ms.
        // Each tracking fires once, at the first position that reaches it.
        for (int position = 0; position <= linear.duration; position += 500) {
            linear.checkVideoPlayingRate(activity, position, linear.duration);
        }
        settle();
        System.out.println("vast: click");
        // Clicks at 12000 ms, then settles so the click trackings and the browser intent are in
        // place before it is read.
        VastUtils.openClickThrough(activity, linear, 12000);
        settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("browser: " + browser.getAction() + " " + browser.getDataString());
    }
}
