/*
 * Mutable holder of the settings and references for one video interstitial: public fields with
 * defaults and no behaviour. Views, context and listeners are held through weak references so this
 * holder does not keep them alive, while the player view and linear ad are held directly.
 */
package com.elbelor.sdk;

import android.content.Context;

import com.elbelor.sdk.ad.vast.LinearAd;
import com.elbelor.sdk.ui.view.MraidView;
import com.elbelor.sdk.ui.view.PlayerView;

import java.lang.ref.WeakReference;

public class VideoInterstitialInfo {
    public WeakReference<MraidView> mraidViewRef;
    public WeakReference<Context> contextFromRef;
    public WeakReference<VideoAdListener> videoAdListenerRef;
    public WeakReference<VPAdView.VideoListener> videoDisplayListenerRef;
    public String vastAdId;
    public String vastErrorUri;
    public int rotatedAngle = 0;
    public int skipAfter = 0;
    public String videoUrl;
    public boolean rotationLocked;
    public boolean startMuted;
    public LinearAd linearAd;
    public PlayerView playerView;
    public String videoWatchAsk;

    public String contentSeq;
    public String landingUrl;
    public String rewardName;
    public int rewardAmount = 0;

    /* PlayerView 닫기 방식 */
    public boolean closeOnComplete = true; // 재생이 끝까지 완료되면 닫기
    /**
     * By default the player closes only on completed playback; abort and cancel leave it open
     * unless these are set.
     */
    public boolean closeOnAbort = false;
    public boolean closeOnCancel = false;

    public boolean blockBackKey;
    public boolean isDownload = false;

    public String placement;
}
