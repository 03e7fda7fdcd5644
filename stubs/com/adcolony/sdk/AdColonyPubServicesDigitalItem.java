package com.adcolony.sdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for AdColony's digital item (see README): the item the service grants, as JSON.
 */
public class AdColonyPubServicesDigitalItem {
    private final Map<String, Object> values;

    public AdColonyPubServicesDigitalItem(Map<String, Object> values) {
        this.values = values;
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }
}
