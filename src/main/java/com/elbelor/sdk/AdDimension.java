/*
 * Holds a placement's width and height, both set once by the constructor; the fields are final and
 * there are no setters, so an instance never changes.
 */
package com.elbelor.sdk;

/**
 * A placement's width and height.
 */
public class AdDimension {

    private final int placementWidth;
    private final int placementHeight;

    public AdDimension(int placementWidth, int placementHeight) {
        this.placementWidth = placementWidth;
        this.placementHeight = placementHeight;
    }

    public int getPlacementWidth() {
        return placementWidth;
    }

    public int getPlacementHeight() {
        return placementHeight;
    }
}
