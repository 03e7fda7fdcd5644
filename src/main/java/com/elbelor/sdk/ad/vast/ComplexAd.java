/*
 * Shared parser for companion and non-linear creatives. It reads size attributes, which fall back
 * to 0, and three resource kinds. It also answers which resource to render and where an iframe
 * resource is hosted. Click URLs live in the inherited lists, each holding at most one entry,
 * which subclasses fill through setClickThrough and setClickTracking.
 */
package com.elbelor.sdk.ad.vast;

import android.net.Uri;

import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ComplexAd extends CreativeContent {

	public int		width;
	public int		height;
	public int		expandedWidth;
	public int		expandedHeight;

	public String	staticResource;
	public String	staticResourceType;

	public String	iframeResource;
	public String	htmlResource;

	public enum		ResourceType {
							Static,
							Iframe,
							Html,
							Unknown
					}

	public ComplexAd(Node xml, XPath path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
		super(xml, path);

		// A missing attribute evaluates to an empty string, so parseInt throws and the size falls
		// back to 0, as it does for non-numeric text.
		try {
			width = Integer.parseInt(path.evaluate("@width", xml));
		} catch (NumberFormatException e) {
			width = 0;
		}

		try {
			height = Integer.parseInt(path.evaluate("@height", xml));
		} catch (NumberFormatException e) {
			height = 0;
		}

		try {
			expandedWidth = Integer.parseInt(path.evaluate("@expandedWidth", xml));
		} catch (NumberFormatException e) {
			expandedWidth = 0;
		}

		try {
			expandedHeight = Integer.parseInt(path.evaluate("@expandedHeight", xml));
		} catch (NumberFormatException e) {
			expandedHeight = 0;
		}

		staticResource = path.evaluate("StaticResource", xml);
		staticResourceType = path.evaluate("StaticResource/@creativeType", xml);
		iframeResource = path.evaluate("IFrameResource", xml);
		htmlResource = path.evaluate("HTMLResource", xml);

		// Static and iframe values are trimmed so surrounding whitespace from the XML does not
		// reach rendering or Uri.parse; the HTML resource is kept as written.
		if (StringUtils.isNotEmpty(staticResource)) {
			staticResource = staticResource.trim();
		}

		if (StringUtils.isNotEmpty(iframeResource)) {
			iframeResource = iframeResource.trim();
		}
	}

	/**
	 * The first stored URL, or null when none was set.
	 */
	public String getClickThrough() {
		return clickThroughs.isEmpty() ? null : clickThroughs.get(0);
	}

	public String getClickTracking() {
		return clickTrackings.isEmpty() ? null : clickTrackings.get(0);
	}

	public String getIframeHost() {
		if (getResourceType() != ResourceType.Iframe) {
			return null;
		}

		Uri uri = Uri.parse(iframeResource);
		if (uri == null || StringUtils.isEmpty(uri.getHost())) {
			return null;
		}

		// Ports 80 and 443 are dropped even if they do not match the scheme.
		return uri.getPort() > 0 && uri.getPort() != 80 && uri.getPort() != 443 ? uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() : uri.getScheme() + "://" + uri.getHost();
	}

	/**
	 * Fixed priority: static beats HTML, and HTML beats iframe. An iframe host is therefore only
	 * reported when no static or HTML resource is present.
	 */
	public ResourceType getResourceType() {
		return StringUtils.isNotEmpty(staticResource) ? ResourceType.Static
			: StringUtils.isNotEmpty(htmlResource) ? ResourceType.Html
			: StringUtils.isNotEmpty(iframeResource) ? ResourceType.Iframe
			: ResourceType.Unknown;
	}

	/**
	 * Replaces rather than appends, so the lists hold at most one entry.
	 */
	protected void setClickThrough(String clickThrough) {
		if (StringUtils.isNotEmpty(clickThrough)) {
			clickThroughs.clear();
			clickThroughs.add(clickThrough.trim());
		}
	}

	protected void setClickTracking(String clickTracking) {
		if (StringUtils.isNotEmpty(clickTracking)) {
			clickTrackings.clear();
			clickTrackings.add(clickTracking.trim());
		}
	}
}
