package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    /**
     * Created fresh for every test and stopped in tearDown; its requests queue collects one
     * request line per call it receives, which nextEvent reads.
     */
    private SdkServer server;
    private Activity activity;
    private WebView webView;
    private HybridBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        // Set before the HybridBridge is constructed, and overwritten by every test with its own
        // server's URL.
        System.setProperty("elbelor.server", server.url());
        activity = Robolectric.setupActivity(Activity.class);
        webView = new WebView(activity);
        bridge = new HybridBridge(activity, webView);
        // Android's part: a browser that opens http and https links, and nothing for other schemes.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checking on, startActivity fails for an intent that nothing resolves.
        // openUrlGoesToTheBrowserOrItsAlternative relies on that failure to reach the altUrl
        // fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps one test's late requests from reaching the
        // next test's queue.
        server.stop();
    }

    /**
     * Queues a task that only counts a latch down, and waits up to 10 seconds for it to run,
     * failing the calling test otherwise. If the worker runs tasks in the order they were queued,
     * returning also means that all earlier work has finished.
     */
    public static void awaitWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SdkUtils.runOnWorkerThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Blocks up to 10 seconds for the next request line and fails unless it is an event request.
     * The text after "GET /event?" is handed to QueryParamMap; for example, "GET
     * /event?eventType=event&eventName=clear" leaves "eventType=event&eventName=clear".
     */
    private Map<String, String> nextEvent() throws InterruptedException {
        String request = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("GET /event?"));
        return new QueryParamMap(request.substring("GET /event?".length()));
    }

    /**
     * Lets a whole query string travel as one parameter value: "=" becomes %3D, "&" becomes %26
     * and a space becomes "+".
     */
    private static String encoded(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void initAnswersThePageWithTheUserInfo() throws Exception {
        // The link must be reported as consumed (true). The user info is set before init so that
        // the init answer can carry it.
        assertTrue(bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=userId&val=player-1"));
        bridge.shouldOverrideUrlLoading("vpbridge://requestToInit");
        // The test waits for the worker and then idles the main looper, in that order, before it
        // reads the WebView's last loaded URL.
        awaitWorker();
        ShadowLooper.idleMainLooper();

        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.VP._initDoneFromBridge({"));
        assertTrue(script, script.contains("\"userId\":\"player-1\""));
    }

    @Test
    public void tracksReachTheServer() throws Exception {
        // The p value is a complete encoded query string. The test expects its fields to arrive
        // decoded as separate event parameters, with "stage 3" keeping its space.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p="
                + encoded("eventCategory=game&eventName=clear&eventLabel=stage 3&eventValue=2.5"));
        Map<String, String> event = nextEvent();
        // Without revenue fields the event is reported as eventType "event". The second call,
        // which adds revenueAmount, currency, orderId and productId, is expected to report
        // "purchase".
        assertEquals("event", event.get("eventType"));
        assertEquals("clear", event.get("eventName"));
        assertEquals("stage 3", event.get("eventLabel"));
        assertEquals("2.5", event.get("eventValue"));

        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p="
                + encoded("eventCategory=shop&eventName=buy&revenueAmount=1.99&currency=USD&orderId=o-1&productId=gems"));
        event = nextEvent();
        assertEquals("purchase", event.get("eventType"));
        assertEquals("1.99", event.get("revenueAmount"));
        assertEquals("USD", event.get("currency"));
        assertEquals("o-1", event.get("orderId"));
        assertEquals("gems", event.get("productId"));

        // The ask value is expected to reach the server unchanged as its own parameter.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrackAsk?ask=spring-sale");
        assertEquals("spring-sale", nextEvent().get("ask"));
    }

    @Test
    public void nonNumericLevelIsIgnored() {
        // Sets level to 7. The next call passes a non-numeric value, which must leave 7 in place.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=7");
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=seven");
        // Read back through the static ElbeLor accessor rather than through the bridge.
        assertEquals("7", ElbeLor.getUserInfo().get("level"));
    }

    @Test
    public void openUrlGoesToTheBrowserOrItsAlternative() throws Exception {
        // Each URL is encoded on its own so that its ":" and "/" stay inside a single parameter
        // value.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToOpenUrl?url=" + encoded("https://landing.example/a")
                + "&altUrl=" + encoded("https://landing.example/b"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://landing.example/a", opened.getDataString());

        bridge.shouldOverrideUrlLoading("vpbridge://requestToOpenUrl?url=" + encoded("appstore://item/9")
                + "&altUrl=" + encoded("https://landing.example/b"));
        assertEquals("https://landing.example/b", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(bridge.shouldOverrideUrlLoading("https://landing.example/a"));
    }

    /**
     * A minimal request with a fixed URL and main-frame flag; every other getter returns a
     * constant: not a redirect, with a gesture, method GET and no headers.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Advances the main looper's clock by 50 ms, so work posted with a short delay runs, then
     * returns the next started intent, or null when none was started.
     */
    private Intent openedAfterAWhile() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void landingPagesLeaveTheWebView() {
        // With a null condition, the test expects landing URLs to open in the browser.
        bridge.setOpenLandingInBrowser(null);
        WebViewClient client = bridge.getWebViewClient();

        // A sub-frame request to a landing URL is expected to open in the browser.
        client.shouldInterceptRequest(webView, request("https://landing.example/sub", false));
        assertEquals("https://landing.example/sub", openedAfterAWhile().getDataString());

        // The main-frame URL is not overridden here (false), yet the intercept call for the same
        // URL still opens it in the browser.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://landing.example/main"));
        client.shouldInterceptRequest(webView, request("https://landing.example/main", true));
        assertEquals("https://landing.example/main", openedAfterAWhile().getDataString());
    }

    @Test
    public void adRequestsAndRefusedLandingsStay() {
        bridge.setOpenLandingInBrowser(null);
        // A request on the ad-server host is expected to start no activity.
        bridge.getWebViewClient().shouldInterceptRequest(webView, request("https://imp.adserver.example/ad?id=1", false));
        assertNull(openedAfterAWhile());

        // A condition that returns false is expected to keep in the WebView the same landing URL
        // that a null condition sends to the browser.
        bridge.setOpenLandingInBrowser(new HybridBridge.OpenLandingInBrowserCondition() {
            public boolean shouldOpenLandingInBrowser(Uri landingUri) {
                return false;
            }
        });
        bridge.getWebViewClient().shouldInterceptRequest(webView, request("https://landing.example/sub", false));
        assertNull(openedAfterAWhile());
    }
}
