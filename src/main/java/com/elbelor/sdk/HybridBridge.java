/*
 * Connects an in-app WebView page to the SDK in both directions and can divert ad landing pages to
 * an external browser. Page navigations to vpbridge URLs reach shouldOverrideUrlLoading, which
 * takes the host as a command name and the query as parameters and dispatches through
 * handleCommands. Results go back to the page as javascript: URLs through runJavaScript. The
 * WebViewClient from getWebViewClient passes requests and navigations to the detector installed by
 * setOpenLandingInBrowser, whose subclass is chosen by API level. The detector compares the timing
 * of intercept and override callbacks to decide when to stop the WebView and open the URL outside,
 * sharing the bridge's weakly held activity and WebView.
 */
package com.elbelor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.UrlUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public final class HybridBridge {

    private static final String TAG = HybridBridge.class.getSimpleName();
    /**
     * Compared case-sensitively with the parsed URI scheme; any URL with this scheme is consumed
     * by the bridge, even when its host names no known command.
     */
    private static final String BRIDGE_SCHEME = "vpbridge";

    /**
     * Hosts of ad requests; canOpenUrlInBrowser returns false for any URL whose host matches one
     * of these.
     */
    private static final List<String> AD_REQUEST_HOSTS = Arrays.asList(
        Uri.parse("https://imp.adserver.example").getHost());

    /**
     * Weak so the bridge does not keep the activity or WebView alive; runJavaScript and
     * runOnUiThread check for a cleared reference before use.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<WebView> webViewRef;
    /**
     * Null until setOpenLandingInBrowser is called; while null, the client handles only bridge
     * URLs and defers everything else to the default WebViewClient behaviour.
     */
    private UrlChangeDetector urlChangeDetector;

    public HybridBridge(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    /**
     * Dispatches on the command name taken from the bridge URL host; unknown names fall through
     * silently. requestToOpenUrl runs on the calling thread, while requestToInit moves to a worker
     * thread and the other commands move to the UI thread themselves.
     */
    private void handleCommands(String action, final QueryParamMap params) {
        if ("requestToInit".equals(action)) {
            requestToInit();
        } else if ("requestToTrack".equals(action)) {
            // The p parameter carries a whole query string of its own, which requestToTrack parses
            // again into event fields.
            requestToTrack(params.get("p"));
        } else if ("requestToTrackAsk".equals(action)) {
            requestToTrackAsk(params.get("ask"));
        } else if ("requestToSetUserInfo".equals(action)) {
            requestToSetUserInfo(params.get("key"), params.get("val"));
        } else if ("requestToOpenUrl".equals(action)) {
            String landingUrl = params.get("url");
            String videoLandingUrl = params.get("altUrl");
            // The activity may already be cleared here, and then openUrls receives null.
            UrlUtils.openUrls(activityRef.get(), landingUrl, videoLandingUrl);
        }
    }

    /**
     * Builds the init payload off the main thread, then hands it to the page on the main thread,
     * because WebView calls must run there.
     */
    private void requestToInit() {
        SdkUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                EventModel model = new EventModel();
                UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());
                try {
                    json = model.toJsonEvent(userInfo).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If serialisation failed, params stays null and String.format writes the text
                // null, so the page callback still runs, with a null argument.
                final String params = json;

                SdkUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VPLog.v(TAG, "requestToInit");
                        runJavaScript(String.format("window.VP._initDoneFromBridge(%s)", params));
                    }
                });
            }
        });
    }

    /**
     * Applies one user attribute on the UI thread; key selects the setter and unknown keys are
     * ignored. A null key makes the String switch throw NullPointerException.
     */
    private void requestToSetUserInfo(final String key, final String val) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToSetUserInfo : " + key + ", " + val);

                switch (key) {
                    case "userId":
                        ElbeLor.setUserId(val);
                        break;
                    case "accountType":
                        ElbeLor.setUserAccountType(val);
                        break;
                    case "gender":
                        ElbeLor.setUserGender(val);
                        break;
                    case "birth":
                        ElbeLor.setUserBirth(val);
                        break;
                    case "level":
                        // For example "7" sets level 7, while "seven" or a null value raises
                        // NumberFormatException and leaves the level unchanged.
                        try {
                            Integer level = Integer.valueOf(val);
                            ElbeLor.setUserLevel(level);
                        } catch (NumberFormatException e) {
                            // non-numeric values are ignored
                        }
                        break;
                    case "friends":
                        try {
                            Integer friends = Integer.valueOf(val);
                            ElbeLor.setUserFriends(friends);
                        } catch (NumberFormatException e) {
                            // non-numeric values are ignored
                        }
                        break;
                    case "serverId":
                        ElbeLor.setUserServerId(val);
                        break;
                }
            }
        });
    }

    /**
     * Turns a page tracking request into an SDK event on the UI thread. The presence of
     * revenueAmount, not its value, selects the purchase path, which maps orderId and productId to
     * the transaction fields; without it, eventValue becomes the plain event's value.
     */
    private void requestToTrack(final String queryString) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrack : " + queryString);

                QueryParamMap params = new QueryParamMap(queryString);
                String category = params.get("eventCategory");
                String action = params.get("eventName");
                String label = params.get("eventLabel");

                if (params.containsKey("revenueAmount")) {
                    float revenue = params.getFloat("revenueAmount");
                    String currency = params.get("currency");
                    String transactionId = params.get("orderId");
                    String transactionIdType = params.get("productId");

                    ElbeLor.getInstance().trackPurchaseEvent(category, action, label, revenue, currency, transactionId, transactionIdType, null, null);
                } else {
                    float val = params.getFloat("eventValue");
                    ElbeLor.getInstance().trackEvent(category, action, label, val);
                }
            }
        });
    }

    private void requestToTrackAsk(final String ask) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrackAsk : " + ask);
                ElbeLor.getInstance().getCore().trackCampaign(ask);
            }
        });
    }

    /**
     * Delivers script to the page by loading it as a javascript: URL; if the WebView has been
     * collected, the script is logged and dropped.
     */
    private void runJavaScript(final String script) {
        WebView webView = webViewRef.get();
        if (webView == null) {
            VPLog.v(TAG, "runJavaScript : webView is missing");
            return;
        }

        VPLog.v(TAG, "runJavaScript : " + script);
        webView.loadUrl(String.format("javascript:%s", script));
    }

    /**
     * Runs action on the UI thread while the activity is alive; once it is gone, action runs at
     * once on the calling thread, which need not be the main thread.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = activityRef.get();
        if (activity == null) {
            VPLog.v(TAG, "activity is null. so executing action right away...");
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Builds a new client on each call, and every client reads the bridge's current detector at
     * callback time, so a later setOpenLandingInBrowser also affects clients handed out earlier.
     */
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Used on API 21 and later, where the request carries method, gesture and frame
                // data. When the detector claims the request, null is returned directly instead of
                // the default response.
                if (urlChangeDetector == null ||
                    !urlChangeDetector.shouldInterceptRequest(request.getUrl(), request.getMethod(), request.hasGesture(), request.isForMainFrame())) {
                    return super.shouldInterceptRequest(view, request);
                }
                return null;
            }

            @Override
            @TargetApi(11)
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // On API 21 and later this overload skips the detector so that only the
                // request-based overload records each request; below that, the URL string is all
                // the detector receives.
                if (Build.VERSION.SDK_INT >= 21 ||
                    urlChangeDetector == null ||
                    !urlChangeDetector.shouldInterceptRequest(url)) {
                    return super.shouldInterceptRequest(view, url);
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge commands are checked first, then the detector may divert the navigation,
                // and only then the default decides; the first true short-circuits the rest.
                return HybridBridge.this.shouldOverrideUrlLoading(url) ||
                       (urlChangeDetector != null && urlChangeDetector.shouldOverrideUrlLoading(url)) ||
                       super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Installs a detector for the running API level, replacing any earlier one: levels 11 to 20
     * match intercept and override timing by URL string, 21 and up also check method, gesture and
     * frame, and older levels divert every allowed http or https navigation. A null condition lets
     * every non-ad URL go to the browser.
     */
    public void setOpenLandingInBrowser(@Nullable OpenLandingInBrowserCondition condition) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            urlChangeDetector = new UrlChangeDetectorHoneycomb(activityRef, webViewRef, condition);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            urlChangeDetector = new UrlChangeDetectorLollipop(activityRef, webViewRef, condition);
        } else {
            urlChangeDetector = new UrlChangeDetectorOld(activityRef, webViewRef, condition);
        }
    }

    /**
     * Returns true only for vpbridge URLs, after dispatching their command; any other scheme, or
     * text that java.net.URI rejects, returns false so normal loading continues. The raw,
     * undecoded query is what QueryParamMap receives.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            VPLog.v(TAG, "URISyntaxException");
            VPExceptionHandler.report(e);
            return false;
        }
        final String scheme = uri.getScheme();
        if (BRIDGE_SCHEME.equals(scheme)) {
            String action = uri.getHost();
            String query = uri.getRawQuery();

            QueryParamMap params = new QueryParamMap(query);
            handleCommands(action, params);
            return true;
        }

        return false;
    }

    /**
     * Base detector whose three hooks return false, so on its own it diverts nothing; subclasses
     * override the hooks and use the shared timing helpers and stopWebViewAndOpenUrl.
     */
    private static class UrlChangeDetector {
        /**
         * Window in milliseconds within which a request and an override count as the same
         * navigation; also the delay before a pending browser open is confirmed.
         */
        protected final int EVENT_TIME_GAP = 10;

        private final WeakReference<WebView> webViewRef;
        private WeakReference<Activity> activityRef;
        private OpenLandingInBrowserCondition openLandingInBrowserCondition;

        UrlChangeDetector(@NonNull WeakReference<Activity> activityRef, @NonNull WeakReference<WebView> webViewRef, @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            this.activityRef = activityRef;
            this.webViewRef = webViewRef;
            this.openLandingInBrowserCondition = openLandingInBrowserCondition;
        }

        /**
         * True when both timestamps are set and otherTime falls within EVENT_TIME_GAP at or after
         * oneTime. With the gap of 10, (1000, 1004) and (1000, 1010) pass, while (1000, 1011) and
         * (1000, 999) fail.
         */
        boolean bothInOrder(long oneTime, long otherTime) {
            return oneTime != 0 && otherTime != 0 && oneTime <= otherTime && otherTime <= (oneTime + EVENT_TIME_GAP);
        }

        /**
         * Rejects URLs whose host is an ad request host, then defers to the optional condition;
         * with no condition, every other URL may open in the browser.
         */
        boolean canOpenUrlInBrowser(String url) {
            final Uri uri = Uri.parse(url);
            for (String adRequestHost : AD_REQUEST_HOSTS) { //여기서 파라미터로 넘어오는 URL이 광고 URL일 수 있으므로 제외해 줌.
                if (StringUtils.isSame(uri.getHost(), adRequestHost)) {
                    return false;
                }
            }
            return openLandingInBrowserCondition == null || openLandingInBrowserCondition.shouldOpenLandingInBrowser(uri);
        }

        void debug(String msg) {
            VPLog.d(TAG, msg);
        }

        /**
         * True when oneTime is set and otherTime lies more than EVENT_TIME_GAP away on either
         * side, which includes an unset otherTime of 0. For (1000, 0) it is true; for (1000, 995)
         * and (1000, 1010) it is false.
         */
        boolean firstOnlySecondNoExist(long oneTime, long otherTime) {
            return oneTime != 0 && ((oneTime - EVENT_TIME_GAP > otherTime) || (otherTime > oneTime + EVENT_TIME_GAP));
        }

        /**
         * True unless timestamp lies within EVENT_TIME_GAP of the current time in either
         * direction, so an unset timestamp of 0 counts as not recent.
         */
        boolean notExistsRecently(long timestamp) {
            final long now = System.currentTimeMillis();
            return !(now - EVENT_TIME_GAP <= timestamp && timestamp <= now + EVENT_TIME_GAP);
        }

        boolean shouldInterceptRequest(String url) {
            return false;
        }

        boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean isForMainFrame) {
            return false;
        }

        boolean shouldOverrideUrlLoading(String url) {
            return false;
        }

        /**
         * Does nothing once the activity is gone. Stopping and going back is posted to the UI
         * thread, while openUrls runs at once on the calling thread, so the external open can
         * start before the WebView has backed out; a collected WebView still gets its URL opened.
         */
        void stopWebViewAndOpenUrl(final String url) {
            final WebView webView = webViewRef.get();
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (webView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                        webView.goBack();
                    }
                });
            }
            UrlUtils.openUrls(activity, url, null);
        }
    }

    /**
     * Detector for API 11 to 20. It stores the latest intercepted request and the latest override
     * with their times and reruns check after each one; both entry points are synchronized on the
     * detector.
     */
    private static class UrlChangeDetectorHoneycomb extends UrlChangeDetector {
        /**
         * 0 means no request seen yet; the timing helpers treat 0 as unset.
         */
        private long latestSIRTimestamp = 0;
        private String latestSIRUrl;
        private long latestSOULTimestamp = 0;
        private String latestSOULUrl;

        UrlChangeDetectorHoneycomb(@NonNull WeakReference<Activity> activityRef, @NonNull WeakReference<WebView> webViewRef, @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        /**
         * Case A: a request arrived with no override within EVENT_TIME_GAP, so it schedules a
         * browser open and returns false, letting loading continue until then. Case B: an override
         * was followed within the gap by a request for the same URL, so it diverts at once and
         * returns true. For one URL, an override at 1000 and a request at 1006 give case B; a
         * request at 1000 with no override gives case A.
         */
        private boolean check() {
            if (firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) && canOpenUrlInBrowser(latestSIRUrl)) {
                final String url = latestSIRUrl;
                // open in browser later unless a matching page load shows up in the meantime
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Repeats the timing test after the delay: an override recorded within the
                        // gap of now cancels the open.
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorHoneycomb : case A");
                            stopWebViewAndOpenUrl(url);
                        }
                    }
                }, EVENT_TIME_GAP);
            } else if (bothInOrder(latestSOULTimestamp, latestSIRTimestamp) && StringUtils.isSame(latestSOULUrl, latestSIRUrl) && canOpenUrlInBrowser(latestSOULUrl)) {
                debug("UrlChangeDetectorHoneycomb : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);
                return true;
            }
            return false;
        }

        @Override
        synchronized boolean shouldInterceptRequest(String url) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUrl = url;
            return check();
        }

        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;
            return check();
        }
    }

    /**
     * Detector for API 21 and later with the same two cases, narrowed by request details: case A
     * needs a user-gesture GET for a sub-frame, case B a user-gesture GET for the main frame whose
     * URL equals the override seen just before.
     */
    private static class UrlChangeDetectorLollipop extends UrlChangeDetector {
        private long latestSIRTimestamp;
        private Uri latestSIRUri;
        private String latestSIRMethod;
        private boolean latestSIRHasGesture;
        private boolean latestSIRForMainFrame;
        private long latestSOULTimestamp = 0;
        private String latestSOULUrl;

        UrlChangeDetectorLollipop(@NonNull WeakReference<Activity> activityRef, @NonNull WeakReference<WebView> webViewRef, @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        /**
         * latestSIRUri is dereferenced only after a timing test that needs a recorded request, so
         * it is never read while still null; the method comparison ignores case.
         */
        boolean check() {
            if (firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) &&
                    latestSIRHasGesture &&
                    !latestSIRForMainFrame &&
                    StringUtils.isSameIgnoreCase("GET", latestSIRMethod) &&
                    canOpenUrlInBrowser(latestSIRUri.toString())) {
                final Uri uri = latestSIRUri;
                // open in browser later unless a matching page load shows up in the meantime
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorLollipop : case A");
                            stopWebViewAndOpenUrl(uri.toString());
                        }
                    }
                }, EVENT_TIME_GAP);
            } else if (bothInOrder(latestSOULTimestamp, latestSIRTimestamp) && latestSIRHasGesture && latestSIRForMainFrame && StringUtils.isSameIgnoreCase("GET", latestSIRMethod) && StringUtils.isSame(latestSOULUrl, latestSIRUri.toString()) && canOpenUrlInBrowser(latestSOULUrl)) {
                debug("UrlChangeDetectorLollipop : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);
                return true;
            }
            return false;
        }

        @Override
        synchronized boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean isForMainFrame) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUri = url;
            latestSIRMethod = method;
            latestSIRHasGesture = hasGesture;
            latestSIRForMainFrame = isForMainFrame;
            return check();
        }

        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;
            return check();
        }
    }

    /**
     * Detector for levels below 11, with no request interception: any http or https navigation to
     * an allowed URL is diverted at once, and returning true cancels its load in the WebView.
     */
    private static class UrlChangeDetectorOld extends UrlChangeDetector {
        UrlChangeDetectorOld(@NonNull WeakReference<Activity> activityRef, @NonNull WeakReference<WebView> webViewRef, @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        boolean shouldOverrideUrlLoading(String url) {
            if ((url.startsWith("http://") || url.startsWith("https://")) && canOpenUrlInBrowser(url)) {
                stopWebViewAndOpenUrl(url);
                debug("UrlChangeDetectorOld : shouldOverrideUrlLoading (" + url + ")");
                return true;
            }
            return false;
        }
    }

    /**
     * Lets the host app decide per landing URI whether to open the browser; consulted only after
     * the ad host check passes.
     */
    public interface OpenLandingInBrowserCondition {
        boolean shouldOpenLandingInBrowser(Uri landingUri);
    }
}
