package com.adcolony.unityplugin;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON to and from the maps and lists that the bridge hands Unity and the SDK.
 */
class UnityADCUtils {

    /**
     * Nested objects come back as maps and arrays as lists; whole numbers that fit are Integer.
     * Text that is not a JSON object gives null.
     */
    static Map<String, Object> jsonToMap(String json) {
        // The JSONObject constructor throws for text that is not an object, such as a JSON array,
        // and that lands in the catch below.
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            Log.e("UnityADCUtils", "not a JSON object: " + json, e);
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is converted all the way down, so objects nested inside arrays become
            // maps too.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        } else if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * A map becomes a JSON object and a list a JSON array; null, or anything else, gives null.
     */
    static String toJson(Object value) {
        // wrap turns a Map into a JSONObject and a collection into a JSONArray. A string or number
        // wraps to neither and gives null.
        Object json = value == null ? null : JSONObject.wrap(value);
        return json instanceof JSONObject || json instanceof JSONArray ? json.toString() : null;
    }
}
