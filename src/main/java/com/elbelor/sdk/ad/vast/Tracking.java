/*
 * Maps one VAST Tracking element to an event type, a trimmed URI and, for progress events, an
 * offset string. Parsing rejects any event name not in the enum, which lets CreativeContent drop
 * it. A second constructor builds trackings directly without XML.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class Tracking {

    public enum Event {
        CreativeView("creativeView"),
        Start("start"),
        FirstQuartile("firstQuartile"),
        Midpoint("midpoint"),
        ThirdQuartile("thirdQuartile"),
        Complete("complete"),
        Mute("mute"),
        Unmute("unmute"),
        Pause("pause"),
        Rewind("rewind"),
        Resume("resume"),
        Fullscreen("fullscreen"),
        Expand("expand"),
        Collapse("collapse"),
        AcceptInvitation("acceptInvitation"),
        Close("close"),
        Progress("progress"),
        Impression("impression"),
        ViewableImpression("viewable_impression"),
        Unknown("unknown");

        private String value;

        Event(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive exact match on the XML value; null or an unmatched name gives Unknown.
         */
        public static Event fromValue(String value) {
            for(Event event : Event.values()) {
                if(event.value.equals(value)) {
                    return event;
                }
            }
            return Unknown;
        }
    }

    public Event    event;
    public String   trackingId;
    public String   trackingUri;
    public String   offset;
    public boolean  isRequested;

    /**
     * Builds a tracking without XML; offset stays null.
     */
    public Tracking(Event event, String trackingId, String trackingUri) {
        this.event = event;
        this.trackingId = trackingId;
        this.trackingUri = trackingUri;
    }

    public Tracking(Node xml, XPath path) throws XPathExpressionException, Impression.ImpressionParseException {
        String value = path.evaluate("@event", xml);
        event = Event.fromValue(value);
        trackingUri = xml.getTextContent();
        if(StringUtils.isNotEmpty(trackingUri)) {
            trackingUri = trackingUri.trim();
        }
        // Offset is read only for progress; other events keep a null offset.
        if (event == Event.Progress) {
            offset = path.evaluate("@offset", xml);
        }
        // A literal unknown value is rejected too, since it also maps to Unknown.
        if (event == Event.Unknown) {
            throw new Impression.ImpressionParseException("ImpressionParseException", new Throwable("Unexpected Tracking Type (" + value + ")"));
        }
    }

    /**
     * True for impression, viewable impression, start, the three quartiles and complete; false for
     * every other event.
     */
    public boolean isMultipleRequestUnavailable() {
        return event.equals(Event.Impression) ||
                event.equals(Event.ViewableImpression) ||
                event.equals(Event.Start) ||
                event.equals(Event.FirstQuartile) ||
                event.equals(Event.Midpoint) ||
                event.equals(Event.ThirdQuartile) ||
                event.equals(Event.Complete);
    }
}
