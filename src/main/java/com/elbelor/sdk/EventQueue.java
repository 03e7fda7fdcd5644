package com.elbelor.sdk;

import com.elbelor.sdk.event.CustomTrackingModel;
import com.elbelor.sdk.event.DataModel;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends events, one at a time and in order, on the SDK's worker thread.
 */
public final class EventQueue {

    private static final String TAG = "EventQueue";
    private static EventQueue instance;

    public static EventQueue getInstance() {
        synchronized (EventQueue.class) {
            if (instance == null) {
                instance = new EventQueue();
            }
            return instance;
        }
    }

    /**
     * The SDK server's address. It is a setting: the "elbelor.server" system property points it
     * elsewhere, and it defaults to the SDK's own host.
     */
    static String serverUrl() {
        return System.getProperty("elbelor.server", "https://imp.adserver.example");
    }

    /**
     * A model with a custom tracking URL is sent to that URL as it stands; any other goes to the
     * server's event address with its map as the query string.
     */
    public void addEvent(final DataModel model, final String title) {
        // Every event goes through the single worker thread, so sends keep the order in which
        // addEvent was called.
        SdkUtils.runOnWorkerThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                // The user info is copied when the task runs, not when it is queued, so a setter
                // called in between shows in this event.
                Map<String, Object> map = model.toMap(UserInfo.copy(ElbeLor.getUserInfo()));
                // A map holding the tracking URL key is sent only to that address; its other
                // values are not added.
                Object customUrl = map.get(CustomTrackingModel.TRACKING_URL_KEY);
                String url = customUrl != null ? customUrl.toString()
                        : serverUrl() + "/event?" + Request.generateParamString(map);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // getResponseCode is what sends the request. The code is only logged, and
                        // a failed send is reported and not retried.
                        VPLog.d(TAG, title + " : " + connection.getResponseCode() + " " + url);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    VPExceptionHandler.report(e);
                }
            }
        });
    }
}
