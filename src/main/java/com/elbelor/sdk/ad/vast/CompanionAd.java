/*
 * Models a companion creative: the parent constructor reads its size and resources, and this class
 * adds alt text and the companion click URLs.
 */
package com.elbelor.sdk.ad.vast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CompanionAd extends ComplexAd {

	public String	altText;

	public CompanionAd(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
		super(xml, path);

		altText = path.evaluate("AltText", xml);
		// Runs after super, so it replaces the click lists; a missing element gives an empty
		// string, which leaves the list untouched.
		setClickThrough(path.evaluate("CompanionClickThrough", xml));
		setClickTracking(path.evaluate("CompanionClickTracking", xml));
	}
}
