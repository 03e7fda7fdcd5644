package com.elbelor.sdk.util.vphttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class Request {

    /**
     * Writes a map as a URL-encoded query string, e.g. {a=1, b=x y} gives "a=1&b=x+y". Null
     * values are left out.
     */
    public static String generateParamString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // A null value skips the whole pair, key included.
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes only between written pairs, so a skipped first entry leaves no
            // leading "&".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Pair order follows the map's iteration, which a HashMap leaves unspecified.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
