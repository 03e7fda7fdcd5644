/*
 * Exercises push registration and message handling on both the FCM and GCM paths against a local
 * SdkServer. setUp publishes the server URL and installs a PushListener that records each
 * callback's name in heard, so tests can assert which callbacks fired and in what order.
 * Registration tests check the token that PreferenceHelper stores, the pushToken event and the
 * number of ACTION_REGISTER broadcasts sent on the application. Message tests read the last
 * notification posted to the shadow NotificationManager, and the tap test checks that opening a
 * notification reports pushOpen exactly once.
 */
package com.elbelor.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.elbelor.sdk.HybridBridgeTest;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.server.SdkServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The shared Robolectric application, on which broadcasts, started services and notifications
     * are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener installed in setUp, one entry per callback, in call order.
     */
    private final List<String> heard = new ArrayList<>();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        System.setProperty("elbelor.server", server.url());
        // The listener is set statically on PushManager and is replaced in every test's setUp.
        PushManager.setPushListener(new PushManager.PushListener() {
            public void onRegistered() { heard.add("registered"); }
            public void onDeletedMessages() { heard.add("deleted"); }
            public void onSendError() { heard.add("sendError"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, String> nextEvent() throws InterruptedException {
        String request = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("GET /event?"));
        return new QueryParamMap(request.substring("GET /event?".length()));
    }

    /**
     * Counts every register broadcast sent on the application so far, so the count only grows
     * within a test.
     */
    private int registerBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PushBroadcastReceiver.ACTION_REGISTER.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void fcmTokenRefreshRegistersTheToken() throws Exception {
        Robolectric.buildService(FcmInstanceIDService.class).create().get().onTokenRefresh();
        // The token that the refresh service saw must be the one stored in preferences.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceHelper.getPushToken(app));

        // The event is checked only after the main looper has run, and the registered callback
        // must have fired exactly once.
        ShadowLooper.idleMainLooper();
        Map<String, String> event = nextEvent();
        assertEquals("pushToken", event.get("eventType"));
        assertEquals(token, event.get("pushToken"));
        assertEquals(Collections.singletonList("registered"), heard);
    }

    /**
     * Passes the sender id as an extra only when it is non-null. handleIntent runs the service's
     * work on the calling thread.
     */
    private void register(String senderId) {
        Intent intent = new Intent(app, GcmRegistrationIntentService.class);
        if (senderId != null) {
            intent.putExtra("senderId", senderId);
        }
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void gcmRegistersOncePerNewToken() {
        // The first registration with this id must count as new, which the first broadcast count
        // of 1 checks.
        String senderId = "sender-" + System.nanoTime();
        register(senderId);
        String token = PushManager.getRegistrationId();
        assertEquals(token, PreferenceHelper.getPushToken(app));
        assertEquals(1, registerBroadcasts());
        // Registering again with the same sender id must not send a second broadcast.
        register(senderId);
        assertEquals(1, registerBroadcasts());

        // Without a sender id, a different token is expected, the stored token follows it, and the
        // broadcast count reaches 2.
        register(null);
        assertFalse(token.equals(PushManager.getRegistrationId()));
        assertEquals(PushManager.getRegistrationId(), PreferenceHelper.getPushToken(app));
        assertEquals(2, registerBroadcasts());

        // A GCM token refresh must start the registration service with no senderId extra, the same
        // case as register(null).
        Robolectric.buildService(GcmInstanceIDService.class).create().get().onTokenRefresh();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), refresh.getComponent().getClassName());
        assertNull(refresh.getStringExtra("senderId"));
    }

    @Test
    public void noSenderIdRegistersNothing() {
        String before = PushManager.getRegistrationId();
        // Only the package name differs from the real application.
        Context appWithoutSenderId = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "org.example.nosender";
            }
        };
        // With this context and an empty sender id, the registration id must stay unchanged and no
        // register broadcast may be sent.
        GcmRegistrationIntentService.onHandleGcmIntent(appWithoutSenderId, "");
        assertEquals(before, PushManager.getRegistrationId());
        assertEquals(0, registerBroadcasts());
    }

    /**
     * Returns the most recently posted notification, or null when none is posted.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Only the "vp" data key is set; the optional Notification part is passed through as given.
     */
    private static RemoteMessage message(String vp, RemoteMessage.Notification notification) {
        Map<String, String> data = new HashMap<>();
        data.put("vp", vp);
        return new RemoteMessage(data, notification);
    }

    @Test
    public void sdkPushesBecomeNotifications() {
        FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
        // vp carries t and message in form encoding, so "Half+price" becomes "Half price". The FCM
        // notification's own title and body are ignored when vp supplies them.
        fcm.onMessageReceived(message("t=Sale&message=Half+price", new RemoteMessage.Notification("Ignored", "Ignored")));
        Notification notification = posted();
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // When vp has only pid, the title and text come from the FCM notification.
        fcm.onMessageReceived(message("pid=3", new RemoteMessage.Notification("Gift", "A gift waits")));
        notification = posted();
        assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A gift waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means that posted() can only be non-null if one of the next two messages
        // posts something.
        manager.cancelAll();
        // A message without a vp key is not handled (false), and the GCM bundle without vp posts
        // nothing either.
        assertFalse(FcmMessagingService.onFcmMessageReceived(app, new RemoteMessage(Collections.singletonMap("game", "news"), null)));
        Bundle plain = new Bundle();
        plain.putString("game", "news");
        Robolectric.buildService(GcmMessagingService.class).create().get().onMessageReceived("sender", plain);
        assertNull(posted());

        fcm.onDeletedMessages();
        Robolectric.buildService(GcmMessagingService.class).create().get().onSendError("m1", "SERVICE_NOT_AVAILABLE");
        // heard holds only these two because nothing in this test registers a token.
        assertEquals(Arrays.asList("deleted", "sendError"), heard);
    }

    @Test
    public void tapReportsThePendingOpenOnce() throws Exception {
        Bundle data = new Bundle();
        data.putString("vp", "t=Event&message=Starts+now&pid=77");
        Robolectric.buildService(GcmMessagingService.class).create().get().onMessageReceived("sender", data);

        // Tapping is simulated by sending the content intent, and the pushOpen event must carry
        // the pid from vp.
        posted().contentIntent.send();
        ShadowLooper.idleMainLooper();
        Map<String, String> event = nextEvent();
        assertEquals("pushOpen", event.get("eventType"));
        assertEquals("77", event.get("pid"));

        // A second tap on the same notification, after the worker and the main looper have
        // settled, must reach the server with nothing. poll() without a timeout returns null at
        // once when the queue is empty.
        posted().contentIntent.send();
        ShadowLooper.idleMainLooper();
        HybridBridgeTest.awaitWorker();
        assertNull(server.requests.poll());
    }
}
