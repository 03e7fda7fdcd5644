package com.elbelor.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * The parameters of a URL query string, UTF-8 decoded, in their order. A null or empty query
 * gives an empty map, and a name without "=" gets an empty value.
 */
public class QueryParamMap extends LinkedHashMap<String, String> {

    public QueryParamMap(String query) {
        if (StringUtils.isEmpty(query)) {
            return;
        }
        // The query is split before decoding, so an encoded "&" or "=" stays inside its value.
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            // Empty names, as in "=x" or "a&&b", are skipped. A repeated name keeps its first
            // position with the last value, e.g. "t=Hi+there&x" gives t "Hi there" and x "".
            if (name.length() > 0) {
                put(decode(name), decode(value));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 0 when the key is missing or its value is not a number.
     */
    public float getFloat(String key) {
        try {
            // A missing key hands null to parseFloat, which throws NullPointerException, caught
            // below.
            return Float.parseFloat(get(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
