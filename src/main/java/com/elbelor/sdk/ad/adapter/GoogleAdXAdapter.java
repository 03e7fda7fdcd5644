/*
 * Serves banner and interstitial ads from Google Mobile Ads for the SDK's passback flow. Banner
 * requests are moved to the main thread. There an AdView sized from the passback item is loaded,
 * its result is reported to the AdFlowListener, and an AdViewRepresenter wraps the view for later
 * display. Interstitials are kept in interstitialAdMap under the item's original placement from
 * load until close or failure. cacheInterstitial only loads and reports, while openInterstitial
 * shows the ad as soon as it is loaded. Load failures hand off to cacheInterstitialNext or
 * openInterstitialNext with the PassbackController, and every request is built by
 * getDefaultAdRequestBuilder.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elbelor.sdk.Error.ErrorCode.VPErrorTypeCachedInterstitialExists;
import static com.elbelor.sdk.Error.ErrorCode.VPErrorTypeCanceledByHandler;
import static com.elbelor.sdk.Error.ErrorCode.VPErrorTypeRequestedTooSoon;

class GoogleAdXAdapter extends AdAdapter {

    /**
     * One entry per original placement. An entry is put before its ad starts loading, so a repeat
     * request for the same placement sees it while the load is still running. The entry is removed
     * on close or load failure.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    /**
     * Contexts that have a banner request in flight or a banner on screen. The references are weak
     * so this list never keeps an Activity alive. Lookups compare by identity, so a cleared
     * reference never matches.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    /**
     * Returns true if any entry still refers to this exact context object.
     */
    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> adxBannerContextRef : bannerContextList) {
            if (adxBannerContextRef.get() == context) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the request targeting from ElbeLor's user info plus the item's child-directed flag. A
     * "gender" of M gives male, F gives female, and any other or missing value gives unknown. A
     * "birth" of at least six characters must be all digits; values with other characters fail
     * matches() and set no birthday. With no user info, only the child-directed flag is set.
     */
    @NonNull
    private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem passbackItem) {
        AdRequest.Builder builder = new AdRequest.Builder();

        Map<String, String> userInfo = ElbeLor.getUserInfo();
        if (userInfo != null) {
            String gender = userInfo.get("gender");
            if (StringUtils.isSameIgnoreCase(gender, "M")) {
                builder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(gender, "F")) {
                builder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                builder.setGender(AdRequest.GENDER_UNKNOWN);
            }

            String birthStr = userInfo.get("birth");
            if (StringUtils.isNotEmpty(birthStr) && birthStr.length() >= 6) {
                // Because matches() needs the whole string, the greedy year group still leaves
                // exactly two digits each for month and day: "19900512" gives year 1990, month
                // index 4, day 12, and "900512" gives the year 90 as written.
                Pattern birthPattern = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
                Matcher matcher = birthPattern.matcher(birthStr);
                if (matcher.matches()) {
                    int y = Integer.parseInt(matcher.group(1));
                    // Calendar months are zero-based
                    int m = Integer.parseInt(matcher.group(2)) - 1;
                    int d = Integer.parseInt(matcher.group(3));
                    Calendar calendar = new GregorianCalendar(y, m, d);
                    builder.setBirthday(calendar.getTime());
                }
            }
        }

        // This is set whether or not user info exists.
        builder.tagForChildDirectedTreatment(passbackItem.isChildrenDirected());

        return builder;
    }

    /**
     * Removes only the first entry for this context. The break matters because removing from the
     * list inside the for-each would make the next iteration throw
     * ConcurrentModificationException.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> adxBannerContextRef : bannerContextList) {
            if (adxBannerContextRef.get() == context) {
                bannerContextList.remove(adxBannerContextRef);
                break;
            }
        }
    }

    /**
     * Runs on the main thread via requestAd. It reports noAd at once if this context is already
     * held. Otherwise it holds the context until the ad closes, fails to load, or its representer
     * is destroyed, so a loaded banner keeps blocking new requests on that context until then.
     */
    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Only support one request per each banner context at the same time.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        }
        addHoldedBannerContext(options.getContext());

        final AdSize adSize;
        // The four listed width/height pairs map to standard Google sizes, e.g. 300x250 becomes
        // MEDIUM_RECTANGLE. Any other pair becomes a custom AdSize of those numbers, including 0x0
        // when neither a suggestion nor a dimension is set.
        if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
            adSize = AdSize.BANNER;
        } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
            adSize = AdSize.LARGE_BANNER;
        } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
            adSize = AdSize.LEADERBOARD;
        } else {
            adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
        }

        // The Ad reported to the listener carries the SDK's placement and dimension, not the
        // Google ad unit id set on the AdView.
        final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());
        final AdView adView = new AdView(options.getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(currentItem.getPlacement());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing only releases the context; no callback goes to the flow listener.
                removeHoldedBannerContext(options.getContext());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdLoaded() {
                // The context stays held after a successful load.
                ArrayList<Ad> filledAds = new ArrayList<>();
                filledAds.add(googleAd);
                adFlowListener.fromUiThread().filled(filledAds);
            }

            @Override
            public void onAdOpened() {}
        });
        googleAd.setAdViewRepresenter(new AdViewRepresenter() {

            // Weak reference so the representer does not keep the AdView alive. Once it is
            // cleared, each method skips the view, and the size getters return 0.
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parentView, VPAdView.Listener adListener) {
                // The view is centered in the parent at its own wrap-content size. The listener is
                // stored and told onLoaded even when the view has already been cleared.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                if (viewRef.get() != null) {
                    parentView.addView(viewRef.get(), layoutParams);
                }
                listener = adListener;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void destroy() {
                // Releases the hold on the view's own context, which is the one the banner was
                // requested with, so new banner requests on it are allowed again. It then destroys
                // the view and tells the stored listener it closed.
                if (viewRef.get() != null) {
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }

            @Override
            public int getHeight() {
                return viewRef.get() == null ? 0 : viewRef.get().getAdSize().getHeight();
            }

            @Override
            public int getWidth() {
                return viewRef.get() == null ? 0 : viewRef.get().getAdSize().getWidth();
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().pause();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().resume();
                }
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        // If building or loading throws, the posted runnable releases the context as well as
        // reporting noAd, so the context is not left blocked.
        try {
            adView.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            // Report 'no ad' on next ui loop.
            SdkUtils.runDelayedOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        removeHoldedBannerContext(options.getContext());
                        adFlowListener.fromUiThread().noAd();
                    }
                },
                0
            );
        }
    }

    /**
     * This adapter keeps no backup ads and always returns false.
     */
    @WorkerThread
    @Override
    public boolean cacheBackupAds(Context context, String placement, @NonNull PassbackController currentController) {
        return false;
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Re-invokes itself on the main thread so the map and the Google ad are only touched
        // there.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        cacheInterstitial(context, currentItem, passbackController);
                    }
                }
            );
            return;
        }

        String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // An entry for a non-empty original placement means an ad is already loading or loaded,
        // and the failure is reported under the current placement. A null or empty original
        // placement skips this check, and the new entry replaces any old one under that key.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, VPErrorTypeCachedInterstitialExists);
            return;
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        // The Google ad unit id is the item's placement. The map key and the callbacks below use
        // the original placement.
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hands the flow on through cacheInterstitialNext with the same controller, then
                // drops this placement's entry.
                cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                // Stamped so isValidCache can expire the cache. With a time to live of 60000 ms
                // and a load at time 1000, the item is invalid from time 61000 on; a time to live
                // of 0 never expires.
                currentItem.setCacheTimestamp(System.currentTimeMillis());
                // Registers this adapter for the placement with the selector before the cached
                // callback fires.
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        try {
            interstitialAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            SdkUtils.runDelayedOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        cacheInterstitialNext(context, originalPlacement, passbackController);
                        cleanUp(originalPlacement);
                    }
                },
                0
            );
        }
    }

    /**
     * Returns the passback item stored with the interstitial for this original placement, or null
     * when there is none; extra is not used.
     */
    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String extra) {
        PassbackItem passbackItem = null;
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        if (adInfo != null) {
            passbackItem = adInfo.passbackItem;
        }
        return passbackItem;
    }

    @NonNull
    @Override
    public String getName() {
        return "adx";
    }

    /**
     * True only when an entry exists for a non-empty original placement, its ad has finished
     * loading, and its item's cache has not expired. A still-loading ad gives false, and extra is
     * not used.
     */
    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String extra) {
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo.interstitialAd.isLoaded() && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        openInterstitial(activity, currentItem, passbackController);
                    }
                }
            );
            return;
        }

        String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // An existing entry always ends the call here: a loaded ad gets the ready callback and is
        // shown, and a loading one fails with RequestedTooSoon.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo != null) {
                if (adInfo.interstitialAd.isLoaded()) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    adInfo.interstitialAd.show();
                } else if (adInfo.interstitialAd.isLoading()) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        // With no entry, the ad is loaded now and shown as soon as it arrives. The same activity
        // is passed to the cancellation check and the failure callbacks.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                // If the open was cancelled during the load, nothing is shown, but the entry stays
                // in the map. A later openInterstitial for this placement then shows the loaded ad
                // through the branch above.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, VPErrorTypeCanceledByHandler);
                } else {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        try {
            interstitialAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            // Move on to the next passback item on next ui loop.
            SdkUtils.runDelayedOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        openInterstitialNext(activity, originalPlacement, passbackController);
                        cleanUp(originalPlacement);
                    }
                },
                0
            );
        }
    }

    /**
     * Drops the entry for this original placement; extra is not used.
     */
    @Override
    public void removeCachedInterstitial(String originalPlacement, String extra) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    @WorkerThread
    public void requestAd(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        SdkUtils.runOnMainThread(
            new Runnable() {
                @Override
                public void run() {
                    requestAdUiThread(options, currentItem, adFlowListener);
                }
            }
        );
    }

    /**
     * Pairs the Google interstitial with its passback item so availability checks can test both
     * the load state and the item's cache expiry.
     */
    private static class AdInfo {
        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }
    }
}
