/*
 * Builds the request map for a custom tracking event whose URL may hold {name} placeholders made
 * of letters, digits and underscores. Callers chain putTemplateValue to collect substitutions,
 * then toMap returns a map with the single customUrl entry, with each placeholder replaced from
 * the template map.
 */
package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTrackingModel extends DataModel {
	public static final String TRACKING_URL_KEY = "customUrl";

	private String				trackingUrl;
	private Map<String, Object>	templateMap	= new HashMap<>();

	public CustomTrackingModel(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public CustomTrackingModel putTemplateValue(String name, Object value) {
		templateMap.put(name, value);
		return this;
	}

	@Override
	public HashMap<String, Object> toMap(UserInfo userInfo) {
		HashMap<String, Object> requestMap = new HashMap<>();

		// With no template values the URL is sent as is, placeholders included.
		if (templateMap.isEmpty()) {
			requestMap.put(TRACKING_URL_KEY, trackingUrl);
		} else {
			Pattern pattern = Pattern.compile("\\{([_a-zA-Z0-9]+)\\}");
			StringBuilder stringBuilder = new StringBuilder();
			int last = 0;

			Matcher m = pattern.matcher(trackingUrl);

			while (m.find()) {
				stringBuilder.append(trackingUrl.substring(last, m.start()));

				String key = m.group(1);
				Object obj = templateMap.get(key);
				// A placeholder with no value, or a null value, is dropped: "a/{id}/b" without id
				// becomes "a//b".
				if (obj != null) {
					if (obj instanceof String) {
						stringBuilder.append((String) obj);
					} else {
						stringBuilder.append(obj.toString());
					}
				}
				last = m.end();
			}

			// Appends the text after the last match; with no match, last stays 0 and the whole URL
			// is copied.
			String url = stringBuilder.append(trackingUrl.substring(last, trackingUrl.length())).toString();
			requestMap.put(TRACKING_URL_KEY, url);
		}

		return requestMap;
	}
}
