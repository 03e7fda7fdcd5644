/*
 * Models a non-linear creative: the parent reads size and resources, and this class adds scaling
 * flags, a minimum duration and the non-linear click URLs.
 */
package com.elbelor.sdk.ad.vast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class NonLinearAd extends ComplexAd {

	public boolean	scalable;
	public boolean	maintainAspectRatio;
	public int		minSuggestedDuration;

	public NonLinearAd(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
		super(xml, path);

		scalable = "true".equals(path.evaluate("@scalable", xml));
		maintainAspectRatio = "true".equals(path.evaluate("@maintainAspectRatio", xml));
		// Milliseconds, or 0 when the attribute is missing or not HH:MM:SS[.mmm].
		minSuggestedDuration = parseDuration(path.evaluate("@minSuggestedDuration", xml));

		// Replaces the click lists only when the element has text.
		setClickThrough(path.evaluate("NonLinearClickThrough", xml));
		setClickTracking(path.evaluate("NonLinearClickTracking", xml));
	}
}
