/*
 * Wraps a parsed Vast as a base Ad for the given placement and dimension, marking it usable in
 * both orientations and already validity-checked.
 */
package com.elbelor.sdk.ad.vast;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ad.Ad;

public class VastAd extends Ad {

    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {

        @Override
        public VastAd createFromParcel(Parcel source) {
            return new VastAd(source);
        }


        @Override
        public VastAd[] newArray(int size) {
            return new VastAd[size];
        }
    };

    private Vast vastObject;

    /**
     * Only the base Ad state is read from the parcel; vastObject is not restored here and stays
     * null.
     */
    protected VastAd(Parcel source) {
        super(source);
    }

    public VastAd(String placement, AdDimension adDimension, Vast vastObject) {
        super(placement, adDimension);

        this.vastObject = vastObject;

        this.supportLandscape = true;
        this.supportPortrait = true;

        this.validChecked = true;
    }

    public Vast getVastObject() {
        return vastObject;
    }

}
