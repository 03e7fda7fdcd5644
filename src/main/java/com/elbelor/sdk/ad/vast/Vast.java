/*
 * Parses a VAST XML response into a list of VideoAd objects, either from a character stream or
 * from an already parsed node. The result is tagged with the placement and ad dimension it was
 * requested for. Both constructors set those fields and then run the same parse step, which reads
 * the version, builds one VideoAd per Ad element, orders the ads by sequence and rejects a
 * response with no ads. The reader path first builds a DOM with a parser set to ignore namespaces
 * and validation.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Vast {

    public String     version;
    @NonNull
    public ArrayList<VideoAd>       adList;
    public String       placement;
    public AdDimension  adDimension;

    /**
     * Parser, XPath and VideoAd errors propagate out of the constructor unchanged.
     */
    public Vast(Reader xmlReader,
                String placement,
                AdDimension adDimension) throws Exception
    {
        super();
        this.placement = placement;
        this.adDimension = adDimension;
        adList = new ArrayList<>();

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        Document document = createDocumentWithReader(xmlReader);
        parse(document, xpath);
    }

    /**
     * The node must be the parent of the VAST element, such as a Document, because the parse
     * step's paths start at VAST.
     */
    public Vast(Node vastNode,
                XPath xpath,
                String placement,
                AdDimension adDimension) throws Exception {
        super();
        this.placement = placement;
        this.adDimension = adDimension;
        adList = new ArrayList<>();

        parse(vastNode, xpath);
    }

    public static Document createDocumentWithReader(Reader xmlReader) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        dbf.setValidating(false);

        dbf.setIgnoringComments(true);
        dbf.setFeature("http://xml.org/sax/features/namespaces", false);
        dbf.setFeature("http://xml.org/sax/features/validation", false);
        // Each optional feature is set in its own try block, so a parser that rejects one still
        // gets the remaining settings and still yields a builder.
        try{ dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false); }catch(Exception e){}
        try{ dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); }catch(Exception e){}
        // Do not resolve external entities
        try{ dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); }catch(Exception e){}
        try{ dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); }catch(Exception e){}

        DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
        InputSource source = new InputSource(xmlReader);

        return documentBuilder.parse(source);
    }

    private void parse(Node vastNode, XPath xpath) throws Exception {
        // XPath string evaluation gives an empty string, not null, when the attribute is absent.
        version = xpath.evaluate("VAST/@version", vastNode);

        NodeList adNodeList = (NodeList) xpath.evaluate("VAST/Ad", vastNode, XPathConstants.NODESET);
        for (int i = 0; i < adNodeList.getLength(); i++) {
            VideoAd videoAd = new VideoAd(adNodeList.item(i), xpath);
            adList.add(videoAd);
        }

        // Collections.sort is stable, so ads with equal sequence keep document order, including
        // those without one, which VideoAd reads as 0; sequences 2, 0, 1 become 0, 1, 2.
        Collections.sort(adList, new Comparator<VideoAd>() {
            @Override
            public int compare(VideoAd lhs, VideoAd rhs) {
                return lhs.sequence < rhs.sequence ? -1 : (lhs.sequence > rhs.sequence) ? 1 : 0;
            }
        });

        // Because this throws out of both constructors, every constructed Vast holds at least one
        // ad.
        if (adList.isEmpty()) {
            throw new Exception("Empty Ads");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the ads, position by position, through VideoAd.equals, which
        // matches ids; version and placement are ignored.
        if (o instanceof Vast) {
            Vast objVast = (Vast) o;

            if (adList.size() == objVast.adList.size()) {
                for (int i = 0, n = adList.size(); i < n; ++i) {
                    if (!adList.get(i).equals(objVast.adList.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at the first ad after sorting, which must be a Wrapper with a non-empty
     * VASTAdTagURI.
     */
    public boolean hasWrapper() {
        return !adList.isEmpty() && adList.get(0).isWrapper && StringUtils.isNotEmpty(adList.get(0).adTagUri);
    }

}
