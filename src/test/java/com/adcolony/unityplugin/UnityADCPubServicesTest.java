/*
 * Robolectric tests for the bridge between AdColony pub services and Unity. They cover callbacks
 * becoming Unity messages, delivery held until initialization, the reply to a Google purchase, and
 * JSON conversion. Each test starts with no SDK listeners, a new activity as Unity's current
 * activity and the manager name "ADCManager". Standard output is captured, and each Unity message
 * is read from it as a line of the form "Unity: ADCManager._Name(argument)".
 */
package com.adcolony.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adcolony.sdk.AdColonyPubServices;
import com.adcolony.sdk.AdColonyPubServicesCallbacks;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityADCPubServicesTest {

    /**
     * The real standard output, kept so tearDown can restore it.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        AdColonyPubServices.listeners.clear();
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        UnityADCPubServices.setManagerName("ADCManager");
        // Autoflush is on so each message is already in the buffer when delivered() reads it.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /**
     * Returns everything captured so far and empties the buffer, so each check sees only the
     * messages sent since the last call.
     */
    private String delivered() {
        String text = unity.toString();
        unity.reset();
        return text;
    }

    /**
     * Callbacks already marked initialized, so their messages go out at once instead of waiting.
     */
    private UnityADCPubServicesCallbacks initializedCallbacks() {
        UnityADCPubServicesCallbacks callbacks = new UnityADCPubServicesCallbacks();
        callbacks.setInitialized();
        return callbacks;
    }

    @Test
    public void messagesWaitForSetInitializedAndGoOutInOrder() throws Exception {
        UnityADCPubServices.configure("{\"app_id\":\"app1\"}");
        for (AdColonyPubServicesCallbacks listener : AdColonyPubServices.listeners) {
            listener.onStatsRefreshed();
        }
        // Before setInitialized, the stats callback produces nothing.
        assertEquals("", delivered());

        UnityADCPubServices.setInitialized();
        for (AdColonyPubServicesCallbacks listener : AdColonyPubServices.listeners) {
            listener.onVIPInformationUpdated();
        }
        // After setInitialized, the test expects three lines: an availability message with
        // "available" true first, then the held stats update, then the VIP update sent after
        // initialization.
        String[] lines = delivered().split("\n");
        assertEquals(3, lines.length);
        assertEquals("Unity: ADCManager._OnServiceAvailabilityChanged(", lines[0].substring(0, lines[0].indexOf('(') + 1));
        assertEquals(true, new JSONObject(argument(lines[0])).getBoolean("available"));
        assertEquals("Unity: ADCManager._OnStatsUpdated()", lines[1].trim());
        assertEquals("Unity: ADCManager._OnVIPInformationUpdated()", lines[2].trim());
    }

    @Test
    public void callbacksBecomeUnityMessages() throws Exception {
        UnityADCPubServicesCallbacks callbacks = initializedCallbacks();
        callbacks.onServiceAvailabilityChanged(AdColonyPubServices.ServiceAvailability.SERVICE_BANNED);
        JSONObject availability = new JSONObject(argument(delivered()));
        assertEquals(false, availability.getBoolean("available"));
        // A banned service is expected to report "available" false with status 7, and an available
        // one true with status 3.
        assertEquals(7, availability.getInt("status"));
        callbacks.onServiceAvailabilityChanged(AdColonyPubServices.ServiceAvailability.SERVICE_AVAILABLE);
        availability = new JSONObject(argument(delivered()));
        assertEquals(true, availability.getBoolean("available"));
        assertEquals(3, availability.getInt("status"));

        callbacks.onPushNotificationReceived(null);
        // A null push payload is expected to go out as the empty object "{}".
        assertEquals("{}", argument(delivered()));

        callbacks.onOpenUrl(null, Collections.singletonMap("a", "1"), true);
        JSONObject opened = new JSONObject(argument(delivered()));
        // A null url is expected to become "" and the parameter map to arrive as a JSON string,
        // here "{\"a\":\"1\"}".
        assertEquals("", opened.getString("url"));
        assertEquals("{\"a\":\"1\"}", opened.getString("url_params"));
    }

    /**
     * Text between the first "(" and the last ")", e.g. "Unity: ADCManager._OnStatsUpdated()"
     * gives "". Using the last ")" ignores a trailing newline and keeps any parentheses inside the
     * argument.
     */
    private static String argument(String line) {
        return line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
    }

    @Test
    public void googlePurchaseAnswersUnpaidWithItsProduct() throws Exception {
        AdColonyPubServices.addListener(initializedCallbacks());
        // googleReceiptJson is itself a JSON string inside the request, and the product id read
        // from it is expected back in the failure message.
        UnityADCPubServices.purchaseProductGoogle("{\"googleReceiptJson\":\"{\\\"productId\\\":\\\"gems_100\\\"}\","
                + "\"googleSignature\":\"sig\",\"purchaseLocale\":\"en_US\",\"purchasePriceMicro\":990000}");
        String line = delivered();
        assertEquals("Unity: ADCManager._OnIAPProductPurchaseFailed(", line.substring(0, line.indexOf('(') + 1));
        assertEquals("gems_100", new JSONObject(argument(line)).getString("product_id"));
    }

    @Test
    public void nestedConfigSurvivesAndMissingStatsGiveNull() {
        Map<String, Object> config = UnityADCUtils.jsonToMap("{\"app\":{\"id\":\"a1\",\"zones\":[1,2]},\"price\":5000000000}");
        Map<String, Object> app = (Map<String, Object>) config.get("app");
        assertEquals("a1", app.get("id"));
        // Small whole numbers come back as Integer, so the list equals Arrays.asList(1, 2).
        // 5000000000 does not fit an int and stays a Long.
        assertEquals(Arrays.asList(1, 2), (List<Object>) app.get("zones"));
        assertEquals(5000000000L, config.get("price"));

        AdColonyPubServices.stats = null;
        assertNull(UnityADCPubServices.getStats());
    }
}
