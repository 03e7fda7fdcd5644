/*
 * Builds one ad from a VAST Ad element by XPath, reading most fields from its InLine or Wrapper
 * child. Besides metadata, it derives impression trackings and groups creatives into ordered sets
 * by sequence. It keeps the survey URI for inline ads or the ad tag URI for wrappers, and collects
 * trackings and key-value attributes from the extension of type elbelor. Equality uses the id
 * alone, which Vast relies on when comparing ad lists.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VideoAd {

    @NonNull
    public String id;
    public int    sequence;
    public Tracking impressionTracking;
    public Tracking viewableImpressionTracking;
    public String advertiserName;
    public String adSystemName;
    public String adSystemVersion;
    public String adTitle;
    public String adDescription;
    public List<Set<Creative>> creativeList;
    public boolean isWrapper;
    public String adTagUri;
    public String errorUri;
    public String surveyUri;
    public String pricingModel;
    public String pricingCurrency;
    public Map<Tracking.Event,Tracking> customTrackings;
    public Map<String,String> extensionAttributes; // 확장 필드

    @Nullable
    public List<VideoAd> wrapperEntries;

    public VideoAd(Node adNode, XPath xpath)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException, Impression.ImpressionParseException {
        super();
        Node node;
        NodeList nodeList;

        id = xpath.evaluate("@id", adNode);
        // The first InLine or Wrapper child drives all later lookups, and its element name decides
        // isWrapper.
        node = (Node) xpath.evaluate("InLine|Wrapper", adNode, XPathConstants.NODE);
        isWrapper = "Wrapper".equals(node.getNodeName());

        try {
            // A missing or non-numeric sequence attribute gives an empty or bad string, parseInt
            // throws, and the ad falls back to 0.
            sequence = Integer.parseInt(xpath.evaluate("@sequence", adNode));
        } catch (NumberFormatException e) {
            sequence = 0;
        }

        advertiserName = xpath.evaluate("Advertiser", node);
        adSystemVersion = xpath.evaluate("AdSystem/@version", node);
        adSystemName = xpath.evaluate("AdSystem", node);
        adTitle = xpath.evaluate("AdTitle", node);
        adDescription = xpath.evaluate("Description", node);

        // An XPath string value takes the text of the first matching element only and is empty
        // when none exists, so at most one impression URI is kept; trimming drops whitespace
        // around the URI.
        String impressionUri = xpath.evaluate("Impression", node);
        if (impressionUri != null) impressionUri = impressionUri.trim();
        String impressionId = xpath.evaluate("Impression/@id", node);
        String viewableImpressionUri = xpath.evaluate("ViewableImpression/Viewable", node);
        if (viewableImpressionUri != null) viewableImpressionUri = viewableImpressionUri.trim();
        String viewableImpressionId = xpath.evaluate("ViewableImpression/Viewable/@id", node);
        // Each of the two trackings stays null when its URI is empty, which the Tracking sender
        // treats as nothing to send.
        if (StringUtils.isNotEmpty(impressionUri)) {
            impressionTracking = new Tracking(Tracking.Event.Impression, impressionId, impressionUri);
        }
        if (StringUtils.isNotEmpty(viewableImpressionUri)) {
            viewableImpressionTracking = new Tracking(Tracking.Event.ViewableImpression, viewableImpressionId, viewableImpressionUri);
        }

        this.errorUri = xpath.evaluate("Error", node);

        ArrayList<Creative> creativeList = new ArrayList<Creative>();
        boolean noSequence = false;
        nodeList = (NodeList) xpath.evaluate("Creatives/Creative", node, XPathConstants.NODESET);
        Creative creative;
        for (int i = 0; i < nodeList.getLength(); i++) {
            creative = new Creative(nodeList.item(i), xpath);
            creativeList.add(creative);
            // A single creative with sequence 0 or less turns sorting off, so the creatives then
            // keep document order.
            if (creative.sequence <= 0) {
                noSequence = true;
            }
        }

        if (!noSequence) {
            Collections.sort(creativeList, new Comparator<Creative>() {
                @Override
                public int compare(Creative lhs, Creative rhs) {
                    return lhs.sequence < rhs.sequence ? -1 : (lhs.sequence > rhs.sequence) ? 1 : 0;
                }
            });
        }


        this.creativeList = new ArrayList<>();
        Set<Creative> linearCreativeSet;
        // Consecutive creatives with the same sequence share a set, and a change of sequence
        // starts a new one: sequences 1, 1, 2 give [{a, b}, {c}], while unsorted 1, 0, 1 give
        // three sets.
        for (Creative c : creativeList) {
            if (this.creativeList.isEmpty()) {
                linearCreativeSet = new HashSet<Creative>();
                this.creativeList.add(linearCreativeSet);
            } else {
                linearCreativeSet = this.creativeList.get(this.creativeList.size() - 1);
                if (!linearCreativeSet.isEmpty()) {
                    if (linearCreativeSet.iterator().next().sequence != c.sequence) {
                        linearCreativeSet = new HashSet<Creative>();
                        this.creativeList.add(linearCreativeSet);
                    }
                }
            }
            linearCreativeSet.add(c);
        }

        // Survey is read only for inline ads and VASTAdTagURI only for wrappers; the other field
        // stays null.
        if (!isWrapper) {
            this.surveyUri = xpath.evaluate("Survey", node);
        } else {
            this.adTagUri = xpath.evaluate("VASTAdTagURI", node);
        }

        this.pricingModel = xpath.evaluate("Pricing/@model", node);
        this.pricingCurrency = xpath.evaluate("Pricing/@currency", node);

        this.customTrackings = new HashMap<>();
        // Only trackings inside the elbelor extension are read. Unknown events are dropped and
        // a later duplicate event replaces an earlier one.
        nodeList = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/CustomTracking/Tracking", node, XPathConstants.NODESET);
        Tracking customTracking;
        for (int i = 0; i < nodeList.getLength(); i++) {
            try {
                customTracking = new Tracking(nodeList.item(i), xpath);
            } catch (Impression.ImpressionParseException e) {
                // Tracking throws for an unknown event, which is dropped like the check below.
                continue;
            }
            if (customTracking.event != Tracking.Event.Unknown) {
                customTrackings.put(customTracking.event, customTracking);
            }
        }

        this.extensionAttributes = new HashMap<>();
        // This pass reuses node, so it must stay after every read from the InLine or Wrapper
        // element.
        nodeList = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/*", node, XPathConstants.NODESET);
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);

                // CustomTracking was already read above and is kept out of the attributes.
                if (StringUtils.isSameIgnoreCase(node.getNodeName(), "CustomTracking")) {
                    continue;
                }

                // An element's text, including that of its descendants, is stored under its name,
                // and each attribute under name/attribute. For example, <Skip
                // offset="5">yes</Skip> yields Skip=yes and Skip/offset=5, and a later element
                // with the same name overwrites them.
                if (StringUtils.isNotEmpty(node.getTextContent())) {
                    extensionAttributes.put(node.getNodeName(), node.getTextContent());
                }

                if (node.getAttributes() != null && node.getAttributes().getLength() > 0) {
                    for (int j = 0, n = node.getAttributes().getLength(); j < n; ++j) {
                        Node nodeAttr = node.getAttributes().item(j);
                        String key = node.getNodeName() + "/" + nodeAttr.getNodeName();
                        extensionAttributes.put(key, nodeAttr.getNodeValue());
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (!(o instanceof VideoAd)) {
            equal = false;
        } else {
            VideoAd objAd = (VideoAd) o;
            // The id is empty, not null, when the attribute is missing, so ads without ids compare
            // equal.
            equal = this.id.equals(objAd.id);
        }
        return equal;
    }

}
