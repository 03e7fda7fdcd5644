/*
 * Holds the ordered passback items still to try and the backup ads collected for them, and hands
 * items out from the front one at a time. The no-argument form starts empty and is marked initial.
 */
package com.elbelor.sdk.ad.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.List;

public class PassbackController {

    private List<PassbackItem> passbackItems;
    private ArrayList<Ad> backupAds;
    private boolean initialController;

    public PassbackController() {
        passbackItems = new ArrayList<>();
        backupAds = new ArrayList<>();
        initialController = true;
    }

    /**
     * Keeps the given lists themselves, so popping items here also removes them from the caller's
     * list.
     */
    public PassbackController(@NonNull List<PassbackItem> passbackItems, @NonNull ArrayList<Ad> backupAds) {
        this.passbackItems = passbackItems;
        this.backupAds = backupAds;
        initialController = false;
    }

    @NonNull
    ArrayList<Ad> getBackupAds() {
        return backupAds;
    }

    public boolean isEmpty() {
        return passbackItems.isEmpty();
    }

    public boolean isInitial() {
        return initialController;
    }

    @Nullable
    PassbackItem popPassbackItem() {
        // Returns null instead of throwing when no items are left.
        return passbackItems.isEmpty() ? null : passbackItems.remove(0);
    }
}
