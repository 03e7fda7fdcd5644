/*
 * Turns VAST tracking and click data into queued tracking events and opens click-through URLs.
 * Every send path builds a CustomTrackingModel from a URL and fills its placeholders through
 * setTemplates with the shared event parameters, a timestamp and the play time. It then hands the
 * model to the EventQueue singleton with a descriptive title. The sendTrackingEvent overloads
 * narrow from an ad or creative down to single Tracking objects, which alone carry a sent flag.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;

import com.elbelor.sdk.EventQueue;
import com.elbelor.sdk.event.CustomTrackingModel;
import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.DateTimeUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.UrlUtils;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class VastUtils {


    /**
     * When false, click trackings and Tracking events are not queued, though Tracking objects are
     * still marked requested.
     */
    private static final boolean SEND_TRACKING = true;


    public static boolean openClickThrough(Context context, CreativeContent creativeContent, int currentPlayPosition) {
        boolean opened = false;
        CustomTrackingModel trackingModel;
        String trackingTitle;

        if (creativeContent == null) {
            return false;
        }

        if (SEND_TRACKING) {
            // Click trackings have no sent flag, so each call queues all of them again.
            for (String clickTracking : creativeContent.clickTrackings) {
                trackingModel = new CustomTrackingModel(clickTracking);
                setTemplates(trackingModel, currentPlayPosition);

                trackingTitle = "clickTracking(";
                trackingTitle += clickTracking;
                trackingTitle += ")";
                EventQueue.getInstance().addEvent(trackingModel, trackingTitle);
            }
        }

        // Only the first click-through URL is opened, and the result is true only when one
        // existed.
        if (!creativeContent.clickThroughs.isEmpty()) {
            UrlUtils.openUrls(context, creativeContent.clickThroughs.get(0), null);
            opened = true;
        }

        return opened;
    }

    public static void sendCustomClick(Context context, LinearAd linearAd, String placement) {

    }

    public static void sendTracking(Context context, String trackingUrl, int currentPlayPosition) {
        if (StringUtils.isNotEmpty(trackingUrl)) {
            CustomTrackingModel trackingModel = new CustomTrackingModel(trackingUrl);
            setTemplates(trackingModel, currentPlayPosition);

            StringBuilder sb = new StringBuilder();
            sb.append("eventTracking(");
            sb.append(trackingUrl);
            sb.append(")");
            EventQueue.getInstance().addEvent(trackingModel, sb.toString());
        }
    }

    public static void sendTrackingError(Context context, String trackingUrl, int currentPlayPosition, int errorCode) {
        if (StringUtils.isNotEmpty(trackingUrl)) {
            // The code is appended as a query parameter, so a URL ending in ?id=7 with code 402
            // becomes one ending in ?id=7&reason=402.
            sendTracking(context, trackingUrl + "&reason=" + errorCode, currentPlayPosition);
        }
    }

    public static void sendTrackingEvent(Context context,
                                         CreativeContent creativeContent,
                                         Tracking.Event event,
                                         int currentPlayPosition) {
        if (creativeContent != null) {
            for (Tracking tracking : creativeContent.getTrackingEvents(event)) {
                sendTrackingEvent(context, tracking, currentPlayPosition);
            }
        }
    }

    public static void sendTrackingEvent(Context context, Tracking tracking, int currentPlayPosition) {
        if (tracking != null) {
            if (!StringUtils.isEmpty(tracking.trackingUri)) {
                // Sends unless this tracking was already requested and disallows repeats. The flag
                // is set before queueing, so a later call for a one-shot tracking is skipped.
                if (!(tracking.isRequested && tracking.isMultipleRequestUnavailable())) {
                    tracking.isRequested = true;

                    if (SEND_TRACKING) {
                        CustomTrackingModel trackingModel = new CustomTrackingModel(tracking.trackingUri);
                        setTemplates(trackingModel, currentPlayPosition);

                        StringBuilder sb = new StringBuilder();
                        sb.append("eventTracking(");
                        sb.append(tracking.event.toString());
                        sb.append(", ");
                        sb.append(tracking.trackingUri);
                        sb.append(")");
                        EventQueue.getInstance().addEvent(trackingModel, sb.toString());
                    }

                }
            }
        }
    }

    public static void sendTrackingEvent(Context context, VideoAd ad, Tracking.Event event, int currentPlayPosition) {
        if (ad != null) {
            // Impression and ViewableImpression map to the ad's dedicated trackings, and any other
            // event to a customTrackings lookup. A missing entry gives null, which the Tracking
            // overload ignores.
            sendTrackingEvent(
                    context,
                    event.equals(Tracking.Event.Impression) ? ad.impressionTracking :
                            event.equals(Tracking.Event.ViewableImpression) ? ad.viewableImpressionTracking :
                                    ad.customTrackings.get(event),
                    currentPlayPosition);
        }
    }

    private static void setTemplates(CustomTrackingModel trackingModel, int currentPlayPosition) {
        EventModel eventModel = new EventModel();

        // 전체 event parameter 교체
        trackingModel.putTemplateValue("vpAllParameters", Request.generateParamString(eventModel.toMap(null)));

        // timestamp 교체
        try {
            // UTF-8 is a charset every Java platform must support, so the ignored exception does
            // not arise in practice.
            trackingModel.putTemplateValue("vpEventTimestamp", URLEncoder.encode(DateTimeUtils.getCurrentTimestamp(), "UTF-8"));
        } catch (UnsupportedEncodingException ignore) { }

        // 현재 재생중인 영상의 시간 추가
        trackingModel.putTemplateValue("vpCurrentPlayTime", currentPlayPosition / 1000);
    }

}
