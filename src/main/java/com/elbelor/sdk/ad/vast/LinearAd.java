/*
 * Parses a Linear creative: duration, media files, click URLs and time-based tracking. At
 * construction, progress and quartile trackings are moved into two lists sorted ascending, one
 * keyed by percent and one by millisecond offset. During playback, checkVideoPlayingRate walks
 * both lists from the front, sends each due event once, records it in sentTrackings and removes
 * it. Complete is sent separately near the end, guarded by a flag. getFirstMediaFile picks the
 * playable file.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LinearAd extends CreativeContent
{
    /**
     * One MediaFile entry; width and height stay 0 if absent or invalid.
     */
    public static class MediaFile
    {
        public String   id;
        public String   type;
        public String   delivery;
        public int      width;
        public int      height;
        public String   codec;
        public String   src;
        public boolean  scalable;
        public boolean  maintainAspectRatio;
        public String   poster;

        /**
         * Holds either the min/max pair or a single bitrate copied into both fields.
         */
        private float minBitrate = 0.0f;
        private float maxBitrate = 0.0f;

        public MediaFile(Node xml, XPath path)
                throws ParserConfigurationException,
                        IOException,
                        SAXException,
                        XPathExpressionException {
            id = path.evaluate("@id", xml);
            type = path.evaluate("@type", xml);
            delivery = path.evaluate("@delivery", xml);

            try {
                width = Integer.parseInt(path.evaluate("@width", xml), 10);
            } catch (NumberFormatException e) {
            }

            try {
                height = Integer.parseInt(path.evaluate("@height", xml), 10);
            } catch (NumberFormatException e) {
            }


            codec = path.evaluate("@codec", xml);

            // The file URL is the element's text, trimmed of surrounding whitespace.
            src = xml.getTextContent();
            if (StringUtils.isNotEmpty(src)) {
                src = src.trim();
            }
            String bitrate = path.evaluate("@bitrate", xml);
            String minBitrate = path.evaluate("@minBitrate", xml);
            String maxBitrate = path.evaluate("@maxBitrate", xml);

            // bitrate 가 없고 minBitrate, maxBitrate 가 모두 있으면 그 값을, bitrate 가 있으면 bitrate 를 사용, 없으면 0
            if (StringUtils.isEmpty(bitrate) && StringUtils.isNotEmpty(minBitrate) && StringUtils.isNotEmpty(maxBitrate)) {
                this.minBitrate = Float.parseFloat(minBitrate);
                this.maxBitrate = Float.parseFloat(maxBitrate);
            } else if (StringUtils.isNotEmpty(bitrate)) {
                this.minBitrate = Float.parseFloat(bitrate);
                this.maxBitrate = Float.parseFloat(bitrate);
            } else {
                this.minBitrate = 0.0f;
                this.maxBitrate = 0.0f;
            }

            scalable = "true".equals(path.evaluate("@scalable", xml));
            maintainAspectRatio = "true".equals(path.evaluate("@maintainAspectRatio", xml));
            poster = path.evaluate("@poster", xml);
        }

        /**
         * The midpoint of the range, e.g. min 500 and max 1500 give 1000. A single bitrate returns
         * itself.
         */
        public float getBitrate() {
            return (minBitrate + maxBitrate) / 2.0f;
        }

        public float getMaxBitrate() {
            return maxBitrate;
        }

        public float getMinBitrate() {
            return minBitrate;
        }
    }

    @NonNull
    public ArrayList<MediaFile>     mediaFiles;
    @NonNull
    public ArrayList<String>    customClicks;
    /**
     * Pairs of millisecond offset and tracking, sorted ascending; entries are removed once sent.
     */
    @NonNull
    protected ArrayList<Pair<Integer, Tracking>>    offsetTrackings;
    /**
     * Pairs of percent and tracking, sorted ascending; entries are removed once sent.
     */
    @NonNull
    protected ArrayList<Pair<Integer, Tracking>>    rateTrackings;
    /**
     * Every tracking sent from the two lists above, in send order.
     */
    @NonNull
    protected ArrayList<Tracking>         sentTrackings;
    /**
     * ClickThrough URLs whose type attribute is download; each URL is also in clickThroughs.
     */
    @NonNull
    public Set<String>               downloadableThroughs;

    public int                      duration;
    public int                      skipOffset;
    public String                   mezzanine;
    
    
    /**
     * Ensures Complete is sent at most once per instance.
     */
    private boolean completeCalled;

    public LinearAd(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException    {
        super(xml, path);

        mediaFiles = new ArrayList<LinearAd.MediaFile>();

        customClicks = new ArrayList<String>();

        offsetTrackings = new ArrayList<Pair<Integer, Tracking>>();
        rateTrackings = new ArrayList<Pair<Integer, Tracking>>();
        sentTrackings   = new ArrayList<Tracking>();
        downloadableThroughs = new HashSet<String>();
        
        // Duration in milliseconds, or 0 when the text does not match HH:MM:SS[.mmm].
        duration = parseDuration(path.evaluate("Duration", xml));
        
        try {
            // Reads a child element named skipOffset as a whole number; a missing or non-integer
            // value becomes 0.
            skipOffset = Integer.parseInt(path.evaluate("skipOffset", xml));
        } catch (NumberFormatException e) {
            skipOffset = 0;
        }

        NodeList mediaFileXml = (NodeList)path.evaluate("MediaFiles/MediaFile", xml, XPathConstants.NODESET);
        for(int mediaFileIndex = 0; mediaFileIndex < mediaFileXml.getLength(); ++mediaFileIndex) {
            Node mediaFileNode = mediaFileXml.item(mediaFileIndex);

            mediaFiles.add(new MediaFile(mediaFileNode, path));
        }
        
        NodeList clickThroughXml = (NodeList)path.evaluate("VideoClicks/ClickThrough", xml, XPathConstants.NODESET);
        for(int clickThroughIndex = 0; clickThroughIndex < clickThroughXml.getLength(); ++clickThroughIndex) {
            Node clickThroughNode = clickThroughXml.item(clickThroughIndex);

            // Add clicks through
            String clickThrough = clickThroughNode.getTextContent();
            if(StringUtils.isNotEmpty(clickThrough)) {
                clickThroughs.add(clickThrough.trim());
            } else {
                // Empty entries are skipped before the type check, so blanks never become
                // downloadable.
                continue;
            }
            
            // Check click through type and initialize downloadable clicks
            NamedNodeMap attributes = clickThroughNode.getAttributes();
            Node item = attributes.getNamedItem("type");
            // The trimmed URL is stored so it matches the entry added to clickThroughs.
            if (item != null && StringUtils.isSame(item.getNodeValue(), "download")) {
                downloadableThroughs.add(clickThrough.trim());
            }
        }

        NodeList clickTrackingXml = (NodeList)path.evaluate("VideoClicks/ClickTracking", xml, XPathConstants.NODESET);
        for(int clickTrackingIndex = 0; clickTrackingIndex < clickTrackingXml.getLength(); ++clickTrackingIndex) {
            Node clickTrackingNode = clickTrackingXml.item(clickTrackingIndex);

            String clickTracking = clickTrackingNode.getTextContent();
            if(StringUtils.isNotEmpty(clickTracking)) {
                clickTrackings.add(clickTracking.trim());
            }
        }
        
        NodeList customClickXml = (NodeList)path.evaluate("VideoClicks/CustomClick", xml, XPathConstants.NODESET);
        for(int customClickIndex = 0; customClickIndex < customClickXml.getLength(); ++customClickIndex) {
            Node customClickNode = customClickXml.item(customClickIndex);

            String customClick = customClickNode.getTextContent();
            if(StringUtils.isNotEmpty(customClick)) {
                customClicks.add(customClick.trim());
            }
        }

        mezzanine = path.evaluate("Mezzanine", xml);
        if(StringUtils.isNotEmpty(mezzanine)) {
            mezzanine = mezzanine.trim();
        }

        // Moves progress and quartile trackings out of the general list, so only
        // checkVideoPlayingRate sends them. Quartiles map to fixed percents 25, 50 and 75. A
        // progress offset ending in % is a percent, and any other offset is a time in
        // milliseconds.
        Iterator<Tracking> iterator = trackings.iterator();
        while(iterator.hasNext()) {
            Tracking tracking = iterator.next();

            if (tracking.event.equals(Tracking.Event.Progress)) {

                // Tracking fills offset for every progress event from string evaluation, so it is
                // non-null here.
                if (tracking.offset.endsWith("%")) {
                    int rate = parsePercent(tracking.offset);
                    rateTrackings.add(new Pair<Integer, Tracking>(rate, tracking));
                    iterator.remove();
                } else {
                    int offset = parseDuration(tracking.offset);
                    offsetTrackings.add(new Pair<Integer, Tracking>(offset, tracking));
                    iterator.remove();
                }

            } else if (tracking.event.equals(Tracking.Event.FirstQuartile)) {
                rateTrackings.add(new Pair<Integer, Tracking>(25, tracking));
                iterator.remove();
            } else if (tracking.event.equals(Tracking.Event.Midpoint)) {
                rateTrackings.add(new Pair<Integer, Tracking>(50, tracking));
                iterator.remove();
            } else if (tracking.event.equals(Tracking.Event.ThirdQuartile)) {
                rateTrackings.add(new Pair<Integer, Tracking>(75, tracking));
                iterator.remove();
            }
        }

        // Ascending order lets checkVideoPlayingRate stop at the first entry that is not yet due.
        Collections.sort(offsetTrackings, new Comparator<Pair<Integer, Tracking>>() {
            @Override
            public int compare(Pair<Integer, Tracking> lhs, Pair<Integer, Tracking> rhs) {
                return lhs.first < rhs.first ? -1 : lhs.first > rhs.first ? 1 : 0;
            }
        });

        Collections.sort(rateTrackings, new Comparator<Pair<Integer, Tracking>>() {
            @Override
            public int compare(Pair<Integer, Tracking> lhs, Pair<Integer, Tracking> rhs) {
                return lhs.first < rhs.first ? -1 : lhs.first > rhs.first ? 1 : 0;
            }
        });
    }

    /**
     * Position and duration must share the millisecond unit used by offsets. For example, position
     * 15000 of 60000 gives rate 25, which sends every percent entry up to 25 and every offset
     * entry at or below 15000. A seek past several points sends all of them in one call.
     */
    public void checkVideoPlayingRate(Context context, int position, int duration) {

        if (duration > 0) {
            // Integer division, so 14999 of 60000 is rate 24 and the 25 entry waits.
            int rate = position * 100 / duration;

            Iterator<Pair<Integer, Tracking>> rateTrackingsIt = this.rateTrackings.iterator();
            while (rateTrackingsIt.hasNext()) {
                Pair<Integer, Tracking> rateTrackingInfo = rateTrackingsIt.next();
                // The list is sorted, so no later entry can be due either.
                if (rateTrackingInfo.first > rate) {
                    break;
                }

                VastUtils.sendTrackingEvent(context, rateTrackingInfo.second, position);
                sentTrackings.add(rateTrackingInfo.second);
                rateTrackingsIt.remove();
            }

            Iterator<Pair<Integer, Tracking>> offsetTrackingsIt = this.offsetTrackings.iterator();

            while (offsetTrackingsIt.hasNext()) {
                Pair<Integer, Tracking> offsetTrackingInfo = offsetTrackingsIt.next();
                if (offsetTrackingInfo.first > position) {
                    break;
                }

                VastUtils.sendTrackingEvent(context, offsetTrackingInfo.second, position);
                sentTrackings.add(offsetTrackingInfo.second);
                offsetTrackingsIt.remove();
            }
        }

        // 16ms 미만 차이의 시간이 발생하면 Complete 콜 하도록 처리
        if (!completeCalled && duration > 0 && position >= duration - 16) {
            completeCalled = true;
            VastUtils.sendTrackingEvent(context, this, Tracking.Event.Complete, duration);
        }
    }

    @Nullable
    public MediaFile getFirstMediaFile() {
        MediaFile selectedMediaFile = null;
        Iterator<MediaFile> iterator = mediaFiles.iterator();
        while (iterator.hasNext()) {
            MediaFile vastVideoMediaFile = iterator.next();
            if (StringUtils.isSameIgnoreCase(vastVideoMediaFile.type, "video/mp4")) {
                selectedMediaFile = vastVideoMediaFile;
                break;
            }
        }

        return selectedMediaFile;
    }

}
