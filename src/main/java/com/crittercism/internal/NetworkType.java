package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import java.text.ParseException;

/**
 * Enumeration for various supported network types, and for code paths
 * that detect the types.
 */
public enum NetworkType {

    /**
     * Codes 0 and 1 equal ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. byCode looks network
     * types up by these codes.
     */
    MOBILE(0),
    WIFI(1),
    UNKNOWN(2),
    NOT_CONNECTED(3);

    int code;

    /* Maps ConnectivityManager network types to NetworkType values. */
    private static SparseArray<NetworkType> byCode;

    static {
        // Only MOBILE and WIFI are mapped, so any other connection type resolves to UNKNOWN.
        byCode = new SparseArray<NetworkType>();

        byCode.put(MOBILE.code, MOBILE);
        byCode.put(WIFI.code, WIFI);
    }

    NetworkType(int code) {
        this.code = code;
    }

    /**
     * try to resolve the network info object to a NetworkType element. NetworkType.UNKNOWN
     * if it was unable to resolve the object we got to a specific type.
     *
     * @return at least NetworkType.UNKNOWN.
     */
    public static NetworkType fromConnectivity(ConnectivityManager mgr) {
        if (mgr == null) {
            return NetworkType.UNKNOWN;
        }

        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as NOT_CONNECTED rather than
        // UNKNOWN.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkType.NOT_CONNECTED;
        }

        int type = networkInfo.getType();
        NetworkType res = byCode.get(type);
        if (res == null) {
            return NetworkType.UNKNOWN;
        } else {
            return res;
        }
    }

    /**
     * Generates a NetworkType element.
     *
     * @return NetworkType based on the code. It never returns null.
     * @throws ParseException
     *             if unable to resolve the code to a NetworkType.
     */
    public static NetworkType fromCode(int code) throws ParseException {
        // A linear scan over four values: codes 0 to 3 resolve, and any other code throws with
        // error offset 0.
        NetworkType[] values = NetworkType.values();
        for (NetworkType candidate : values) {
            if (candidate.code == code) {
                return candidate;
            }
        }

        throw new ParseException("Unknown status code: " + Integer.toString(code), 0);
    }

}
