/*
 * Adapts AppNexus interstitial and banner ads to the SDK's adapter contract. Interstitials are
 * tracked per original placement in a map whose entries move from Loading to Loaded to Shown.
 * While an entry is present, no second cache or load can start for that placement; a click, a
 * close, a failure or removeCachedInterstitial deletes it. Cache and open calls move themselves
 * onto the main thread before they touch the map or create views, and load failures hand off to
 * the next network through the static passback helpers. Banner requests are sent to the main
 * thread, build a BannerAdView, report one fill or one no-ad to the flow listener, and expose the
 * view through an AdViewRepresenter.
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

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppNexusAdapter extends AdAdapter {

    private static final String TAG = "AppNexusAdapter";

    /**
     * Keyed by original placement, not the network placement ID, and holds at most one
     * interstitial per key. An empty or null original placement skips the duplicate check but is
     * still stored as a key.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();

    /**
     * Holds one interstitial's view, lifecycle stage and passback item. Status changes put a new
     * AdInfo into the map rather than editing the old one.
     */
    private static class AdInfo {
        InterstitialAdView adView;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(InterstitialAdView adView, AdStatus status, PassbackItem passbackItem) {
            this.adView = adView;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Loading means a request is in flight, Loaded means the ad is ready to show from cache, and
     * Shown means it is displayed and still occupies the slot.
     */
    private enum AdStatus {
        Loading, Loaded, Shown
    }

    AppNexusAdapter() {
        // This is a static call on the AppNexus SDK settings, so HTTPS applies to its requests
        // generally and not only to this adapter's.
        SDKSettings.useHttps(true);
    }

    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @WorkerThread
    @Override
    public boolean cacheBackupAds(Context context, String originalPlacement, @NonNull PassbackController passbackController) {
        // This network caches no backup ads, so the method reports false without doing anything.
        return false;
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Views and the map are handled on the main thread. Off it, the same call is posted there
        // with unchanged arguments, and this invocation returns at once.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
        }
        else {
            final ElbeLor vp = ElbeLor.getInstance();
            final ElbeLor.ElbeLorListener vpListener = vp.getListener();
            final String placement = currentItem.getPlacement();
            final String originalPlacement = currentItem.getOriginalPlacement();

            // A cache for an original placement that already has an entry, whatever its status, is
            // refused. The failure callback is given the network placement, not the original one.
            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
                AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, ErrorCode.VPErrorTypeCachedInterstitialExists);
                return;
            }

            final InterstitialAdView interstitialAdView = new InterstitialAdView(context);
            // The Loading entry is stored before the request starts, so a cache or open arriving
            // during the load finds the slot taken.
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAdView, AdStatus.Loading, currentItem));
            interstitialAdView.setPlacementID(placement);

            interstitialAdView.setAdListener(new com.appnexus.opensdk.AdListener() {

                @Override
                public void onAdClicked(AdView arg0) {
                    if (vpListener != null) {
                        try {
                            // A click on the cached ad is passed to the app's listener as a closed
                            // interstitial, and then the slot is freed.
                            vpListener.onClosedInterstitial(vp, originalPlacement);
                        }
                        catch (Exception e) {
                            // errors thrown by the app's listener are ignored
                        }
                    }

                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdCollapsed(AdView arg0) {
                    // Closing the interstitial frees the slot too.
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdExpanded(AdView arg0) {
                }

                @Override
                public void onAdLoaded(AdView adView) {
                    // Registers this adapter as the holder of the cached interstitial for the
                    // original placement before the entry turns Loaded and the app is told the ad
                    // is cached.
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AppNexusAdapter.this);

                    InterstitialAdView appnexusAdView = (InterstitialAdView) adView;

                    // Stores the load time on the passback item that the new Loaded entry carries.
                    currentItem.setCacheTimestamp(System.currentTimeMillis());
                    // Replaces the Loading entry with a Loaded one that holds the view the SDK
                    // handed back.
                    interstitialAdMap.put(originalPlacement, new AdInfo(appnexusAdView, AdStatus.Loaded, currentItem));

                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onAdRequestFailed(AdView arg0, ResultCode arg1) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + arg1);

                    // On failure the slot is freed first, so the next attempt is not blocked as a
                    // duplicate, then the next network in the passback chain is tried.
                    cleanUp(originalPlacement);
                    AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                }
            });

            // Loads without attaching the view to a layout; the listener above decides what
            // happens next.
            interstitialAdView.loadAdOffscreen();
        }
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        // Returns the stored passback item in any status, including Loading, or null when nothing
        // is held. The network placement argument is not used.
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);

        return adInfo != null ? adInfo.passbackItem : null;
    }

    @NonNull
    @Override
    public String getName() {
        return "appnexus";
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        // Only a Loaded entry whose passback item still passes isValidCache counts. Loading or
        // Shown entries, a missing entry and an empty original placement all give false.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);

            if (adInfo.status == AdStatus.Loaded && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Like caching, opening is done on the main thread. Off it, the call is re-posted with the
        // same arguments.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
        }
        else {
            final String placement = currentItem.getPlacement();
            final String originalPlacement = currentItem.getOriginalPlacement();

            // An existing entry decides the outcome: Loaded is shown from cache, Loading fails as
            // requested too soon, and Shown returns without any callback.
            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
                AdInfo adInfo = interstitialAdMap.get(originalPlacement);

                if (adInfo != null) {
                    if (adInfo.status == AdStatus.Loaded) {
                        // The ready callback is sent before show, so listeners hear of it ahead of
                        // the display.
                        AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);

                        adInfo.adView.show();
                        // Marking the entry Shown keeps it in the map, so later cache calls for
                        // this placement are refused until a click or the close frees it.
                        interstitialAdMap.put(originalPlacement, new AdInfo(adInfo.adView, AdStatus.Shown, currentItem));
                    }
                    else if (adInfo.status == AdStatus.Loading) {
                        AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                    }

                    return;
                }
            }

            // With no entry, the ad is fetched and shown directly. A Loading entry holds the slot
            // until the load, a failure, a click or a close.
            final InterstitialAdView interstitialAdView = new InterstitialAdView(activity);
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAdView, AdStatus.Loading, currentItem));
            interstitialAdView.setPlacementID(placement);

            interstitialAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(AdView arg0) {
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdCollapsed(AdView arg0) {
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdExpanded(AdView arg0) {
                }

                @Override
                public void onAdLoaded(AdView adView) {
                    // A directly requested ad goes straight to Shown and skips Loaded, because it
                    // is displayed as soon as it arrives.
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);

                    InterstitialAdView appnexusAdView = (InterstitialAdView) adView;

                    interstitialAdMap.put(originalPlacement, new AdInfo(appnexusAdView, AdStatus.Shown, currentItem));
                    appnexusAdView.show();
                }

                @Override
                public void onAdRequestFailed(AdView arg0, ResultCode arg1) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + arg1);

                    // On failure the slot is released, and then the next network is asked to open.
                    cleanUp(originalPlacement);
                    AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                }
            });

            interstitialAdView.loadAdOffscreen();
        }
    }

    /**
     * Drops the entry whatever its status. The view itself is not dismissed or destroyed here.
     */
    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @UiThread
    private void requestAdUiThread(@NonNull AdRequestOptions requestOptions, @NonNull PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        final BannerAdView bannerAdView = new BannerAdView(requestOptions.getContext());
        final Ad appnexusAd = new Ad(requestOptions.getPlacement(), requestOptions.getDimension());

        bannerAdView.setPlacementID(currentItem.getPlacement());
        bannerAdView.setAdSize(currentItem.getAdDimension().getPlacementWidth(), currentItem.getAdDimension().getPlacementHeight());

        // An interval of 0 turns auto refresh off, so each request loads the banner once.
        bannerAdView.setAutoRefreshInterval(0);
        bannerAdView.setShouldServePSAs(true);
        bannerAdView.setResizeAdToFitContainer(true);
        bannerAdView.setOpensNativeBrowser(true);
        bannerAdView.setAdListener(new AdListener() {
            // This flag limits the flow listener to a single outcome. After the first filled or
            // noAd, any later load or failure from the SDK is ignored.
            private boolean filled = false;

            @Override
            public void onAdClicked(AdView arg0) {
            }

            @Override
            public void onAdCollapsed(AdView arg0) {
            }

            @Override
            public void onAdExpanded(AdView arg0) {
            }

            @Override
            public void onAdLoaded(AdView arg0) {
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is filled");
                    List<Ad> ads = new ArrayList<>();
                    ads.add(appnexusAd);
                    adFlowListener.fromUiThread().filled(ads);

                    filled = true;
                }
            }

            @Override
            public void onAdRequestFailed(AdView arg0, ResultCode arg1) {
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + arg1);
                    adFlowListener.fromUiThread().noAd();
                }

                // Set outside the check, so after a failure any later load is ignored as well.
                filled = true;
            }
        });

        // Holds the banner only weakly, so the representer does not by itself keep the view alive.
        // Each member checks whether the reference has been cleared.
        appnexusAd.setAdViewRepresenter(new AdViewRepresenter() {
            private WeakReference<BannerAdView> viewRef = new WeakReference<>(bannerAdView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                if (viewRef.get() != null) {
                    // If the view already sits in another parent it is moved to the new one.
                    if (viewRef.get().getParent() != null) {
                        // No set parent to AppNexus AdView because AppNexus AdView has correct parent already
                        if (viewRef.get().getParent() != parent) {
                            ((ViewGroup) viewRef.get().getParent()).removeView(viewRef.get());
                            parent.addView(viewRef.get(), params);
                        }
                    }
                    else {
                        parent.addView(viewRef.get(), params);
                    }
                }

                // The listener is kept for destroy and getAdViewListener and is then told the ad
                // has loaded.
                this.listener = listener;

                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // Passes the end of the lifecycle to the AppNexus view first, then tells the
                    // host listener the ad closed.
                    viewRef.get().activityOnDestroy();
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
                // Gives 0 once the view has been collected; getWidth does the same.
                return viewRef.get() != null ? viewRef.get().getAdHeight() : 0;
            }

            @Override
            public int getWidth() {
                return viewRef.get() != null ? viewRef.get().getAdWidth() : 0;
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().activityOnPause();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().activityOnResume();
                }
            }
        });

        bannerAdView.loadAdOffscreen();
    }

    @WorkerThread
    @Override
    public void requestAd(@NonNull final AdRequestOptions requestOptions, final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Banner views are created on the main thread, so this method only hands the work over to
        // it.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(requestOptions, currentItem, adFlowListener);
            }
        });
    }

}
