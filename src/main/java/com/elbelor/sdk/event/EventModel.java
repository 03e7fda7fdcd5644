/*
 * Builds one event's request map in three layers: device parameters, then the user info, then the
 * event's own values, with each later layer overriding keys from the earlier ones. toJsonEvent
 * turns the same map into a JSONObject.
 */
package com.elbelor.sdk.event;

import android.os.Build;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK event: the common event parameters, the user info when one is given, and the event's
 * own values.
 */
public class EventModel extends DataModel {

    /**
     * Values set through putValue; a later put with the same name replaces the earlier one.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public EventModel putValue(String name, Object value) {
        values.put(name, value);
        return this;
    }

    @Override
    public HashMap<String, Object> toMap(UserInfo userInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("platform", "android");
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("deviceModel", Build.MODEL);
        if (userInfo != null) {
            map.putAll(userInfo);
        }
        // Put last so the event's values win. For example, putValue("platform", "ios") replaces
        // the "android" set above.
        map.putAll(values);
        return map;
    }

    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : toMap(userInfo).entrySet()) {
            // With org.json, putting a null value removes the key, so null event values do not
            // appear in the JSON.
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
