/*
 * Adapts Facebook Audience Network interstitials and banners to the SDK's adapter contract.
 * Interstitials sit in a map keyed by original placement, and each entry lasts from the request
 * until dismissal, an error or removal. Readiness is read from the InterstitialAd itself rather
 * than from a stored status. Cache and open calls check the current Looper and re-post to the main
 * looper when they are not on it. Banner requests go to the main thread and are limited to one
 * live banner per Context, tracked by weak references in a list, and only the banner and
 * medium-rectangle dimensions are served.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookAudienceNetworkAdapter extends AdAdapter {

    /**
     * Pairs a Facebook interstitial with its passback item. Load state comes from isAdLoaded, not
     * from a field.
     */
    private static class AdInfo {
        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }
    }
    
    /**
     * Holds one interstitial per original placement. Any key that is present, loaded or not,
     * blocks another cache or open load for that placement.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    /**
     * Records the Contexts that currently hold a banner. The references are weak, so a finished
     * Activity can still be collected. A cleared reference stays in the list but only matches a
     * null context.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    /**
     * Compares by identity, not equals, so a banner is blocked only for the very same Context
     * object.
     */
    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> contextWeakReference : bannerContextList) {
            if (contextWeakReference.get() == context) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first match. The break is needed because continuing a for-each over the
     * ArrayList after a removal risks a ConcurrentModificationException.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> contextWeakReference : bannerContextList) {
            if (contextWeakReference.get() == context) {
                bannerContextList.remove(contextWeakReference);
                break;
            }
        }
    }

    @WorkerThread
    @Override
    public boolean cacheBackupAds(Context context, String originalPlacement, @NonNull PassbackController passbackController) {
        return false;
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Runs inline only when the calling thread has a Looper and it is the main one. Otherwise
        // the call is posted to the main looper and runs again there.
        if (Looper.myLooper() != null && Looper.myLooper().equals(Looper.getMainLooper())) {
            final String placement = currentItem.getPlacement();
            final String originalPlacement = currentItem.getOriginalPlacement();

            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
                AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, ErrorCode.VPErrorTypeCachedInterstitialExists);
                return;
            }

            // The Facebook ad is created with the network placement ID, while the map key stays
            // the original placement.
            final InterstitialAd interstitialAd = new InterstitialAd(context, placement);
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
                    AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                    cleanUp(originalPlacement);
                }

                @Override
                public void onError(com.facebook.ads.Ad arg0, AdError error) {
                    // Hands the cache request to the next network in the passback chain, then
                    // frees the slot for this placement.
                    AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad arg0) {
                    // Records the load time, registers this adapter as the cache holder and tells
                    // the app the ad is cached. The entry itself is not changed, because
                    // isAdLoaded now gives the load state.
                    currentItem.setCacheTimestamp(System.currentTimeMillis());
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, FacebookAudienceNetworkAdapter.this);

                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad arg0) {
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
                    // Opening is reported when Facebook displays the ad, not when show is called.
                    AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
                }
            });
            interstitialAd.loadAd();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
        }
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);

        return adInfo != null ? adInfo.passbackItem : null;
    }

    @NonNull
    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);

            // True only when Facebook reports the ad as loaded and the passback item still passes
            // isValidCache.
            if (adInfo.interstitialAd.isAdLoaded() && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        if (Looper.myLooper() != null && Looper.myLooper().equals(Looper.getMainLooper())) {
            final String originalPlacement = currentItem.getOriginalPlacement();

            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
                AdInfo adInfo = interstitialAdMap.get(originalPlacement);

                if (adInfo != null) {
                    // A held ad that has not loaded yet fails as requested too soon; a loaded one
                    // is shown. Either way the entry stays until dismissal or an error.
                    if (adInfo.interstitialAd.isAdLoaded()) {
                        AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                        adInfo.interstitialAd.show();
                    }
                    else {
                        AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                    }

                    return;
                }
            }

            // With no entry, a new ad is loaded for the network placement and shown as soon as it
            // loads.
            final InterstitialAd interstitialAd = new InterstitialAd(activity, currentItem.getPlacement());
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
                    AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                    cleanUp(originalPlacement);
                }

                @Override
                public void onError(com.facebook.ads.Ad arg0, AdError error) {
                    AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad arg0) {
                    // The app may cancel while the ad is loading. In that case it gets a
                    // canceled-by-handler failure, and show is never called.
                    if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                        AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                    }
                    else {
                        AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);

                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad arg0) {
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
                    AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
                }
            });
            interstitialAd.loadAd();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
        }
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        // Drops the entry whatever its state. The InterstitialAd itself is not destroyed here.
        interstitialAdMap.remove(originalPlacement);
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions requestOptions, PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Allows only one banner per Context at a time. A second request from the same Context
        // gets noAd until destroy or an error releases it.
        if (existsHoldedBannerContext(requestOptions.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        }

        // The context is recorded before the size check; an unsupported size releases it again and
        // returns noAd.
        addHoldedBannerContext(requestOptions.getContext());

        final AdSize size;

        // BANNER maps to the 50-high banner and MEDIUM_RECTANGLE to the 250-high rectangle. Any
        // other dimension is refused below.
        if (requestOptions.getDimension().equals(AdDimension.BANNER)) {
            size = AdSize.BANNER_HEIGHT_50;
        }
        else if (requestOptions.getDimension().equals(AdDimension.MEDIUM_RECTANGLE)) {
            size = AdSize.RECTANGLE_HEIGHT_250;
        }
        else {
            removeHoldedBannerContext(requestOptions.getContext());
            adFlowListener.fromUiThread().noAd();
            return;
        }

        final Ad facebookAd = new Ad(requestOptions.getPlacement(), requestOptions.getDimension());
        String facebookPlacementId = currentItem.getPlacement();
        final AdView adView = new AdView(requestOptions.getContext(), facebookPlacementId, size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // An error releases the Context, so the next request from it can try again.
                removeHoldedBannerContext(requestOptions.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // A fill keeps the Context held, and only destroy on the representer releases it.
                List<Ad> ads = new ArrayList<>();
                ads.add(facebookAd);
                adFlowListener.fromUiThread().filled(ads);
            }
        });

        facebookAd.setAdViewRepresenter(new AdViewRepresenter() {
            // Holds the view weakly, so members that touch it first check that it has not been
            // collected.
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                if (viewRef.get() != null) {
                    // The view is centered inside the host view at its wrap-content size.
                    parent.addView(viewRef.get(), params);
                }

                this.listener = listener;

                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // Releases the Context the view was built with, so the next banner request
                    // from it can go ahead, and then destroys the view.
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
                // The size comes from the chosen AdSize rather than the laid-out view, so it stays
                // known even after the view is collected.
                return size.getHeight();
            }

            @Override
            public int getWidth() {
                return size.getWidth();
            }

            // Pause and resume do nothing for this network's banner.
            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }
        });

        adView.loadAd();
    }

    @WorkerThread
    @Override
    public void requestAd(@NonNull final AdRequestOptions requestOptions, final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Hands the banner build to the main thread, where the context list and the views are
        // used.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(requestOptions, currentItem, adFlowListener);
            }
        });
    }

}
