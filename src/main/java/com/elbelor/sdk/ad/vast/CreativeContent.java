/*
 * Base parser for any creative content. It reads ad parameters and tracking events, and prepares
 * empty click lists for subclasses to fill. Static helpers turn VAST time and percent strings into
 * numbers. Trackings with an unrecognized event are dropped during parsing, so the list holds only
 * known events.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreativeContent {

    /**
     * Set by Creative after construction; null until then, and the referent may be cleared.
     */
    public WeakReference<Creative>  creativeWeakReference;

    public String                   adParameters;

    @NonNull
    protected ArrayList<String>     clickThroughs;
    @NonNull
    protected ArrayList<String>     clickTrackings;
    @NonNull
    protected ArrayList<Tracking>   trackings;

    /**
     * Compiled lazily on first use and then reused for every later call.
     */
    private static Pattern durationPattern = null;
    private static Pattern percentPattern = null;

    public CreativeContent(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException    {

        adParameters = path.evaluate("AdParameters", xml);
        clickThroughs = new ArrayList<String>();
        clickTrackings = new ArrayList<String>();
        trackings = new ArrayList<Tracking>();

        NodeList trackingXml = (NodeList)path.evaluate("TrackingEvents/Tracking", xml, XPathConstants.NODESET);
        for(int trackingIndex = 0; trackingIndex < trackingXml.getLength(); ++trackingIndex) {
            Node trackingNode = trackingXml.item(trackingIndex);
            try {
                trackings.add(new Tracking(trackingNode, path));
            } catch (Impression.ImpressionParseException e) {
                // 유효하지 않은 트래킹 타입인 경우
            }
        }
    }

    /**
     * Converts HH:MM:SS or HH:MM:SS.mmm to milliseconds, e.g. 00:01:30.500 gives
     * (0+60+30)*1000+500 = 90500. Any other shape, such as one-digit hours or two-digit millis,
     * returns 0.
     */
    public static int parseDuration(String duration) {

        if (durationPattern == null) {
            durationPattern = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{3}))?$");
        }

        Matcher m = durationPattern.matcher(duration);
        if (m.find()) {
            int hours = Integer.parseInt(m.group(1), 10);
            int minutes = Integer.parseInt(m.group(2), 10);
            int seconds = Integer.parseInt(m.group(3), 10);
            int millis = StringUtils.isNotEmpty(m.group(4)) ? Integer.parseInt(m.group(4), 10) : 0;
            return (hours * 3600 + minutes * 60 + seconds) * 1000 + millis;
        }

        return 0;
    }

    /**
     * Accepts only whole numbers followed by %, e.g. 25% gives 25; 12.5% or 25 without the sign
     * gives 0.
     */
    public static int parsePercent(String percent) {

        if (percentPattern == null) {
            percentPattern = Pattern.compile("^(\\d+)%$");
        }

        Matcher m = percentPattern.matcher(percent);
        if (m.find()) {
            return Integer.parseInt(m.group(1), 10);
        }

        return 0;
    }

    /**
     * Null when no creative was attached or it has been collected.
     */
    public String getCreativeAdId() {
        Creative creative = creativeWeakReference == null ? null : creativeWeakReference.get();
        return creative == null ? null : creative.adId;
    }

    /**
     * Returns a fresh list of matches; LinearAd removes progress and quartile entries from the
     * inherited list, so those are not found here.
     */
    @NonNull
    public List<Tracking> getTrackingEvents(Tracking.Event event) {
        ArrayList<Tracking> foundTrackings = new ArrayList<Tracking>();

        for (Tracking tracking : trackings) {
            if (event.equals(tracking.event)) {
                foundTrackings.add(tracking);
            }
        }

        return foundTrackings;
    }
}
