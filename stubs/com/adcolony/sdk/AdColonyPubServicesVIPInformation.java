package com.adcolony.sdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for AdColony's VIP information (see README): the values the service gives, as JSON.
 */
public class AdColonyPubServicesVIPInformation {
    private final Map<String, Object> values;

    public AdColonyPubServicesVIPInformation(Map<String, Object> values) {
        this.values = values;
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }
}
