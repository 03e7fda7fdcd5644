package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (see README): makes the app's FCM token on first use and
 * keeps it.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase, which gives null until the token is ready.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }
}
