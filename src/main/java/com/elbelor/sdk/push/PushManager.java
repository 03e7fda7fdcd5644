/*
 * Keeps the GCM registration token and one app-supplied listener as static state. The three call
 * methods forward push lifecycle notices to that listener when one is set. initGCM fills the token
 * that getRegistrationId later returns, and that value is null until a fetch succeeds.
 */
package com.elbelor.sdk.push;

import android.content.Context;

import com.elbelor.sdk.VPExceptionHandler;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * The GCM registration id, and the app's push listener.
 */
public final class PushManager {

    public interface PushListener {
        void onRegistered();

        void onDeletedMessages();

        void onSendError();
    }

    /**
     * Volatile so a listener set on one thread is seen by the thread that calls it back.
     */
    private static volatile PushListener pushListener;
    private static volatile String registrationId;

    public static void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    static String getRegistrationId() {
        return registrationId;
    }

    /**
     * Obtains the GCM token for the sender; blocks, so it runs off the main thread.
     */
    static void initGCM(Context context, String senderId) {
        try {
            // On IOException the previous registrationId is kept, which is null if no fetch has
            // succeeded.
            registrationId = InstanceID.getInstance(context).getToken(senderId, "GCM");
        } catch (IOException e) {
            VPExceptionHandler.report(e);
        }
    }

    static void callOnRegistered() {
        // Read once into a local so a concurrent setPushListener(null) between the check and the
        // call cannot cause a NullPointerException.
        PushListener listener = pushListener;
        if (listener != null) {
            listener.onRegistered();
        }
    }

    static void callOnDeletedMessages() {
        PushListener listener = pushListener;
        if (listener != null) {
            listener.onDeletedMessages();
        }
    }

    static void callOnSendError() {
        PushListener listener = pushListener;
        if (listener != null) {
            listener.onSendError();
        }
    }
}
