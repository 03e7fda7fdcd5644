/*
 * Parses one Creative element into its linear, non-linear and companion parts. Each child ad gets
 * a weak back-reference to this creative, so content can look up the creative's adId without
 * keeping it alive. Missing parts leave linearAd null and the two lists empty, never null.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Creative
{
	public String		id;
	public String		adId;
	public int			sequence;

    @Nullable
	public LinearAd				linearAd;
    @NonNull
	public ArrayList<NonLinearAd>	nonLinearAds;
    @NonNull
	public ArrayList<CompanionAd>	companionAds;

	public Creative(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException
	{
		id = path.evaluate("@id", xml);

		// The adId lookup tries the lowercase attribute, then the AdID spelling, and finally the
		// UniversalAdId child text, which is an empty string if it is also absent.
		Node adIdNode = (Node)path.evaluate("@adId", xml, XPathConstants.NODE);
		Node adIdNode2 = (Node)path.evaluate("@AdID", xml, XPathConstants.NODE);
		if (adIdNode != null) {
			adId = adIdNode.getTextContent();
		} else if (adIdNode2 != null) {
			adId = adIdNode2.getTextContent();
		} else {
			adId = path.evaluate("UniversalAdId", xml);
		}

		// A missing or non-numeric sequence becomes 0.
		try {
			sequence = Integer.parseInt(path.evaluate("@sequence", xml));
		} catch (NumberFormatException e) {
			sequence = 0;
		}

		Node linear = (Node)path.evaluate("Linear", xml, XPathConstants.NODE);
		if (linear != null) {
			linearAd = new LinearAd(linear, path);
			// Set after construction, so the LinearAd constructor itself cannot reach the
			// creative.
			linearAd.creativeWeakReference = new WeakReference<Creative>(this);
		}

		nonLinearAds = new ArrayList<NonLinearAd>();
		NodeList nonLinearXml = (NodeList)path.evaluate("NonLinearAds/NonLinear", xml, XPathConstants.NODESET);
		for (int nonLinearIndex = 0; nonLinearIndex < nonLinearXml.getLength(); ++nonLinearIndex) {
			NonLinearAd nonLinearAd = new NonLinearAd(nonLinearXml.item(nonLinearIndex), path);
			nonLinearAd.creativeWeakReference = new WeakReference<Creative>(this);
			nonLinearAds.add(nonLinearAd);
		}

		companionAds = new ArrayList<CompanionAd>();
		NodeList companionXml = (NodeList)path.evaluate("CompanionAds/Companion", xml, XPathConstants.NODESET);
		for (int compIndex = 0; compIndex < companionXml.getLength(); ++compIndex) {
			CompanionAd companionAd = new CompanionAd(companionXml.item(compIndex), path);
			companionAd.creativeWeakReference = new WeakReference<Creative>(this);
			companionAds.add(companionAd);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Two creatives are equal when their id strings match; id comes from string evaluation, so
		// it is not null.
		return obj instanceof Creative ? id.equals(((Creative)obj).id) : false;
	}
}
