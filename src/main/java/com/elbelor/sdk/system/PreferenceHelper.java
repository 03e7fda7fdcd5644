/*
 * Stores and reads the push token in a private shared-preferences file named after the SDK
 * package.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept in the app's shared preferences.
 */
public final class PreferenceHelper {

    private static final String PREFERENCES = "com.elbelor.sdk";
    private static final String PUSH_TOKEN = "pushToken";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setPushToken(Context context, String token) {
        // apply() writes asynchronously, but a read through the same preferences object right away
        // still sees the new value.
        preferences(context).edit().putString(PUSH_TOKEN, token).apply();
    }

    public static String getPushToken(Context context) {
        // Returns null when no token was ever stored.
        return preferences(context).getString(PUSH_TOKEN, null);
    }
}
