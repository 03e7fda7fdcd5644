/*
 * Holds the C2D_MESSAGE permission name as a string constant for other code.
 */
package com.elbelor.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gameapp.permission.C2D_MESSAGE";
    }
}
