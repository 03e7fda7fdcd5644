package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player (see README): the activity Unity runs in, and the
 * message channel to a game object's method, shown here as Unity would deliver it.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only prints; Unity delivers the message to the game object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity: " + gameObject + "." + method + "(" + message + ")");
    }
}
