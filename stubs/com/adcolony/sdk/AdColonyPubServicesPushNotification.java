/*
 * Keeps the four values given to its constructor and returns each one unchanged from its getter.
 */
package com.adcolony.sdk;

/**
 * Stand-in for AdColony's push notification (see README): what the service received.
 */
public class AdColonyPubServicesPushNotification {
    private final String payload;
    private final String id;
    private final long timeReceivedMsSince1970;
    private final boolean adColonyNotification;

    public AdColonyPubServicesPushNotification(String payload, String id, long timeReceivedMsSince1970, boolean adColonyNotification) {
        this.payload = payload;
        this.id = id;
        this.timeReceivedMsSince1970 = timeReceivedMsSince1970;
        this.adColonyNotification = adColonyNotification;
    }

    public String getPayload() {
        return payload;
    }

    public String getId() {
        return id;
    }

    public long getTimeReceivedMsSince1970() {
        return timeReceivedMsSince1970;
    }

    public boolean isAdColonyNotification() {
        return adColonyNotification;
    }
}
