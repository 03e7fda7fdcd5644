package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents one passback item. See {@link PassbackController}.
 */
public final class PassbackItem {

    /**
     * Extras key for a content sequence value.
     */
    public static final String EXTRA_KEY_CONTENT_SEQ = "contentSeq";

    /**
     * A TTL of 0 or less means the cache never expires. The timestamp is in epoch milliseconds and
     * is set when an ad loads.
     */
    private long cacheTimeToLive = 0;
    private long cacheTimestamp = 0;
    private boolean childrenDirected;
    private boolean testing;

    private AdAdapter adAdapter;
    private AdDimension adDimension;
    private Map<String, String> extras;
    private String clickAsk;
    private String originalPlacement;
    private String placement;
    private String rewardName;
    private int rewardAmount;
    private int suggestedHeight;
    private int suggestedWidth;

    public PassbackItem() {}

    public PassbackItem(AdAdapter adAdapter, String placement, AdDimension adDimension) {
        this.adAdapter = adAdapter;
        this.placement = placement;
        // The original placement starts equal to the placement. setPlacement later changes only
        // the placement, so maps keyed by the original stay stable.
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }


    /**
     * Throws when AdAdapterSelector has no adapter for the provider name.
     */
    public PassbackItem(String provider, String placement, AdDimension adDimension) throws Exception {
        adAdapter = AdAdapterSelector.getInstance().getAdAdapter(provider);
        if (adAdapter == null) {
            throw new Exception("Provider '" + provider + "' is not supported.");
        }
        this.placement = placement;
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }

    public AdAdapter getAdAdapter() {
        return adAdapter;
    }

    public AdDimension getAdDimension() {
        return adDimension;
    }

    public String getClickAsk() {
        return clickAsk;
    }

    /**
     * A nonzero suggested size overrides the dimension. If neither is set, the result is 0.
     */
    int getEffectiveHeight() {
        return suggestedHeight != 0 ? suggestedHeight : (adDimension == null ? 0 : adDimension.getPlacementHeight());
    }

    int getEffectiveWidth() {
        return suggestedWidth != 0 ? suggestedWidth : (adDimension == null ? 0 : adDimension.getPlacementWidth());
    }

    String getExtra(String key) {
        return StringUtils.isEmpty(key) || extras == null ? null : extras.get(key);
    }

    /**
     * Retrieve a map of custom extras of this passback item.
     * @return map of custom extras of this passback item. Can be null when not set.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    String getOriginalPlacement() {
        return originalPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    int getRewardAmount() {
        return rewardAmount;
    }

    String getRewardName() {
        return rewardName;
    }

    boolean isChildrenDirected() {
        return childrenDirected;
    }

    public boolean isTesting() {
        return testing;
    }

    /**
     * True if the passback item is valid.
     * @return true if the passback item is valid
     */
    public boolean isValid() {
        return adAdapter != null && StringUtils.isNotEmpty(placement) && adDimension != null;
    }


    /**
     * True unless a cache time to live is set and has run out.
     * @return true if this cached passback is valid
     */
    public boolean isValidCache() {
        // For example, with a TTL of 60000 and a timestamp of 1000, the cache becomes invalid from
        // time 61000. A timestamp that was never set (0) makes any positive TTL already expired
        // for present times.
        if (this.cacheTimeToLive > 0) {
            long now = System.currentTimeMillis();
            if (this.cacheTimeToLive > 0 && this.cacheTimestamp + this.cacheTimeToLive <= now) {
                return false;
            }
        }

        return true;
    }

    /**
     * Add an extra.
     * @param key custom key. Ignored if empty.
     * @param value custom value. Ignored if null.
     */
    public void putExtra(String key, String value) {
        if (StringUtils.isEmpty(key) || value == null) {
            return;
        }

        if (extras == null) {
            extras = new HashMap<>();
        }

        extras.put(key, value);
    }

    public void setAdAdapter(AdAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setCacheTimeToLive(long cacheTimeToLive) {
        this.cacheTimeToLive = cacheTimeToLive;
    }

    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }

    public void setChildrenDirected(boolean childrenDirected) {
        this.childrenDirected = childrenDirected;
    }

    public void setClickAsk(String clickAsk) {
        this.clickAsk = clickAsk;
    }

    public void setOriginalPlacement(String originalPlacement) {
        this.originalPlacement = originalPlacement;
    }

    /**
     * Set another ad placement id of a certain ad provider.
     * @param placement new ad placement id.
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Set reward info.
     * @param rewardName reward name
     * @param rewardAmount reward amount
     */
    public void setReward(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setSuggestedHeight(int suggestedHeight) {
        this.suggestedHeight = suggestedHeight;
    }

    public void setSuggestedWidth(int suggestedWidth) {
        this.suggestedWidth = suggestedWidth;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }
}
