/*
 * Connects AdColony interstitials to the SDK's passback chain. Only interstitials are served:
 * requestAd reports noAd at once and cacheBackupAds returns false. The passback placement holds an
 * app id and a zone list; configure parses it, configures AdColony from an Activity and installs
 * one global reward listener that forwards each reward to a handler registered per zone.
 * interstitialAdMap keeps an AdInfo per original placement, which cacheInterstitial and
 * openInterstitial read to decide whether to show the ad, refuse, start a request or hand off to
 * the next adapter. Both entry points re-post themselves to the main thread before doing any work.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdColonyAdapter extends AdAdapter {
	private static final String TAG = "AdColonyAdapter";

	// for interstitial
	private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
	/**
	 * Holds the zones recorded on a successful configure. While the set is not empty, configure
	 * returns early and requests are made for one of these zones.
	 */
	private Set<String> checkingZones = new HashSet<>();
	/**
	 * Holds the reward handler for each zone. The global listener dispatches rewards by zone id
	 * and removes the entry after one reward, so a handler has to be registered again before each
	 * showing that should pay out.
	 */
	private Map<String, AdColonyRewardListener> rewardListenerMap = new HashMap<>();

	/**
	 * It returns at once once zones are recorded, so only the first placement configured from an
	 * Activity sets the app id and zones.
	 */
	private void configure(Context context, PassbackItem passbackItem) {
		if (!checkingZones.isEmpty()) {
			return;
		}

		/*
		 * Placement format is "appId/zone1,zone2,zone3,...,zoneN"
		 */
		String placement = passbackItem.getPlacement();
		// For example, "app1/z1,z2" gives appId "app1" and zones z1 and z2. Input like "app1" or
		// "a/b/c" splits into a number of parts other than 2, so nothing is configured.
		String[] split = placement.split("/");

		if (split.length == 2) {
			String appId = split[0];
			String[] zones = split[1].split(",");

			AdColonyAppOptions appOptions = new AdColonyAppOptions();
			appOptions.setAppVersion(AppInfo.getApplicationVersion());

			// A user id is set only when an advertising id is present, and the value used is the
			// one from acquireDeviceId.
			if (StringUtils.isNotEmpty(IdentifierManager.getInstance().getIfa())) {
				appOptions.setUserID(IdentifierManager.getInstance().acquireDeviceId());
			}

			// AdColony is configured only from an Activity, and only then are the zones recorded;
			// with any other Context it stays unconfigured, so a later call from an Activity tries again.
			if (context instanceof Activity) {
				checkingZones.clear();
				checkingZones.addAll(Arrays.asList(zones));
				AdColony.configure((Activity) context, appOptions, appId, zones);
			}
			// This runs for every two-part placement, even when the Context is not an Activity,
			// and replaces the previous global reward listener each time.
			AdColony.setRewardListener(new AdColonyRewardListener() {
				@Override
				public void onReward(AdColonyReward adColonyReward) {
					String zoneID = adColonyReward.getZoneID();
					AdColonyRewardListener delegate = rewardListenerMap.get(zoneID);

					if (delegate != null) {
						delegate.onReward(adColonyReward);
					}

					// The entry is removed after dispatch, so a registered handler fires for at
					// most one reward.
					rewardListenerMap.remove(zoneID);
				}
			});
		}
	}

	/**
	 * The zones are in a HashSet, so when several are listed, the zone chosen does not depend on
	 * their order in the placement.
	 */
	private String getAnyAvailableZone() {
		return checkingZones.isEmpty() ? null : checkingZones.iterator().next();
	}

	private void putRewardListener(String zone, final PassbackItem currentItem) {
		rewardListenerMap.put(zone, new AdColonyRewardListener() {
			@Override
			public void onReward(AdColonyReward adColonyReward) {
				ElbeLor vp = ElbeLor.getInstance();
				ElbeLor.ElbeLorListener listener = vp.getListener();

				if (listener != null && adColonyReward.success()) {
					String rewardName;
					int rewardAmount;

					// The item's reward settings override AdColony's only when both are usable. A
					// name of "coins" with an amount of 0 falls back to AdColony's name and amount
					// together.
					if (StringUtils.isNotEmpty(currentItem.getRewardName()) && currentItem.getRewardAmount() > 0) {
						rewardName = currentItem.getRewardName();
						rewardAmount = currentItem.getRewardAmount();
					} else {
						rewardName = adColonyReward.getRewardName();
						rewardAmount = adColonyReward.getRewardAmount();
					}

					// A reward with no name, or with an amount of 0 or less, is dropped without
					// calling the listener.
					if (StringUtils.isNotEmpty(rewardName) && rewardAmount > 0) {
						VPReward reward = new VPReward(VPReward.RewardType.Video, rewardName, rewardAmount, null);
						ArrayList<VPReward> rewards = new ArrayList<>();
						rewards.add(reward);
						listener.onRequestedReward(vp, currentItem.getOriginalPlacement(), rewards);
					}
				}
			}
		});
	}

	/**
	 * Used on the open path. On close and on expiry it requests again for the same zone, so a
	 * fresh ad keeps loading for the placement, and fills are stored with status Open.
	 */
	private void requestNewInterstitial(final String zone, final PassbackItem currentItem) {
		final ElbeLor.ElbeLorListener vpListener = ElbeLor.getInstance().getListener();
		final String originalPlacement = currentItem.getOriginalPlacement();

		AdColony.requestInterstitial(zone, new AdColonyInterstitialListener() {
			@Override
			public void onOpened(final AdColonyInterstitial ad) {
				AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
			}

			@Override
			public void onRequestFilled(final AdColonyInterstitial ad) {
				VPLog.d("AdColonyAdapter", "AdColony request is filled");
				interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Open, currentItem));
			}

			@Override
			public void onClosed(AdColonyInterstitial ad) {
				if (vpListener != null) {
					try {
						AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
					} catch (Exception e) {
					}
				}

				// The shown ad is replaced with an empty Open entry before the new request. Until
				// that request fills, an open call gets requested-too-soon.
				interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
				// The global listener removed this zone's handler after its last reward, so it is
				// registered again for the next showing.
				putRewardListener(zone, currentItem);
				requestNewInterstitial(zone, currentItem);
			}

			@Override
			public void onExpiring(AdColonyInterstitial ad) {
				interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
				requestNewInterstitial(zone, currentItem);
			}

			@Override
			public void onRequestNotFilled(final AdColonyZone zone) {
				VPLog.d(TAG, "AdColony request is not filled");
				// A NoFill entry with no ad makes the next cache or open call pass straight to the
				// next adapter.
				interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
			}
		});
	}

	@Override
	public boolean cacheBackupAds(Context context, String placement, @NonNull PassbackController passbackController) {
		return false;
	}

	@Override
	public void cacheInterstitial(@NonNull final Context context, @NonNull final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
		if (!SdkUtils.isMainThread()) {
			SdkUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					cacheInterstitial(context, currentItem, passbackController);
				}
			});
		} else {
			ElbeLor vp = ElbeLor.getInstance();
			final ElbeLor.ElbeLorListener vpListener = vp.getListener();
			final String originalPlacement = currentItem.getOriginalPlacement();

			// No entry: record Cache and request below. A live, unexpired ad: fail with
			// cached-exists. Status not NoFill with no ad or an expired ad: fail as requested too
			// soon. Only the remaining case, NoFill with no live ad, goes to the next adapter.
			AdInfo adInfo = interstitialAdMap.get(originalPlacement);

			if (adInfo == null) {
				interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Cache, currentItem));
			} else if (adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
				AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
				return;
			} else if (adInfo.status != AdStatus.NoFill && (adInfo.interstitial == null || adInfo.interstitial.isExpired())) {
				AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
				return;
			} else {
				cacheInterstitialNext(context, originalPlacement, passbackController);
				return;
			}

			// If the Context is not an Activity and nothing was configured earlier, the zone set
			// stays empty. Then no request is made and the Cache entry stays as it is.
			configure(context, currentItem);

			if (!checkingZones.isEmpty()) {
				final String zone = getAnyAvailableZone();

				// A zone can be empty, for example with a placement of "app/,z1", whose zone list
				// contains "" as well as z1.
				if (StringUtils.isEmpty(zone)) {
					cacheInterstitialNext(context, originalPlacement, passbackController);
					return;
				} else {
					VPLog.d(TAG, "AdColony will request interstitial. (" + zone + ")");
				}

				// The reward handler is registered before the request, so a reward from this ad's
				// showing reaches the listener.
				putRewardListener(zone, currentItem);

				AdColony.requestInterstitial(zone, new AdColonyInterstitialListener() {
					@Override
					public void onRequestFilled(final AdColonyInterstitial ad) {
						VPLog.d(TAG, "AdColony request is filled");
						currentItem.setCacheTimestamp(System.currentTimeMillis());
						interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Cache, currentItem));
						// The adapter is registered as holding this placement's cached ad before
						// listeners are told it is cached.
						AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AdColonyAdapter.this);
						AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
					}

					@Override
					public void onExpiring(AdColonyInterstitial ad) {
						// The entry is removed on expiry, so the next cacheInterstitial starts a
						// new request instead of being refused as too soon.
						interstitialAdMap.remove(originalPlacement);
					}

					@Override
					public void onOpened(final AdColonyInterstitial ad) {
						AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
					}

					@Override
					public void onRequestNotFilled(final AdColonyZone zone) {
						VPLog.d(TAG, "AdColony request is not filled");
						interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
						// After the NoFill entry is recorded, the cache attempt passes to the next
						// adapter.
						cacheInterstitialNext(context, originalPlacement, passbackController);
					}

					@Override
					public void onClosed(AdColonyInterstitial ad) {
						if (vpListener != null) {
							try {
								AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
							} catch (Exception e) {
							}
						}

						// The entry is also removed after close, so the placement can be cached
						// again.
						interstitialAdMap.remove(originalPlacement);
					}
				});
			}
		}
	}

	@Override
	public PassbackItem getCachedPassbackItem(String placement, String bridge) {
		AdInfo adInfo = interstitialAdMap.get(placement);
		return adInfo != null ? adInfo.passbackItem : null;
	}

	@Override
	@NonNull
	public String getName() {
		return "adcolony";
	}

	@Override
	public boolean hasCachedInterstitial(String placement, String bridge) {
		if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
			AdInfo adInfo = interstitialAdMap.get(placement);

			// A cached ad counts only if it is loaded, not expired and its passback item reports a
			// valid cache. An empty placement gives false.
			if (adInfo.interstitial != null
					&& !adInfo.interstitial.isExpired()
					&& adInfo.passbackItem.isValidCache()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void openInterstitial(@NonNull final Activity activity, @NonNull final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
		if (!SdkUtils.isMainThread()) {
			SdkUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					openInterstitial(activity, currentItem, passbackController);
				}
			});
		} else {
			ElbeLor vp = ElbeLor.getInstance();
			ElbeLor.ElbeLorListener vpListener = vp.getListener();
			final String originalPlacement = currentItem.getOriginalPlacement();

			// A live, unexpired ad is shown unless the handler cancels it. Status not NoFill with
			// no ad: refuse as requested too soon. An expired ad, or a NoFill entry with no ad,
			// goes to the next adapter.
			AdInfo adInfo = interstitialAdMap.get(originalPlacement);

			if (adInfo != null) {
				if (adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
					// Cancellation is checked once the ad is known to be ready, before the ready
					// callback and show.
					if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
						AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
						return;
					}
					AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
					adInfo.interstitial.show();
					return;
				} else if (adInfo.status != AdStatus.NoFill && (adInfo.interstitial == null || !adInfo.interstitial.isExpired())) {
					if (vpListener != null) {
						try {
							vpListener.onFailedToOpenInterstitial(vp, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
						} catch (Exception e) {
						}
					}
					return;
				} else {
					openInterstitialNext(activity, originalPlacement, passbackController);
					return;
				}
			} else {
				// On the first open for a placement it records Open, starts a background request
				// and still falls through to the next adapter. This call is served elsewhere while
				// AdColony loads an ad for a later open.
				interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
			}

			configure(activity, currentItem);

			if (!checkingZones.isEmpty()) {
				final String zone = getAnyAvailableZone();

				if (StringUtils.isEmpty(zone)) {
					openInterstitialNext(activity, originalPlacement, passbackController);
					return;
				} else {
					VPLog.d(TAG, "AdColony will request interstitial. (" + zone + ")");
				}

				putRewardListener(zone, currentItem);
				requestNewInterstitial(zone, currentItem);
			}

			// This runs whether or not a request was started.
			openInterstitialNext(activity, originalPlacement, passbackController);
		}
	}

	@Override
	public void removeCachedInterstitial(String placement, String bridge) {
		interstitialAdMap.remove(placement);
	}

	@WorkerThread
	@Override
	public void requestAd(@NonNull AdRequestOptions options, PassbackItem currentItem, @NonNull AdFlowListener adFlowListener) {
		// This adapter serves no regular ads; reporting noAd moves the flow to the next passback.
		adFlowListener.noAd();
	}


	/**
	 * Open marks entries made by the open path, Cache marks those made by the cache path, and
	 * NoFill marks an unfilled request. When no ad is loaded, only NoFill lets the cache and open
	 * checks move on to the next adapter.
	 */
	private enum AdStatus {
		Open,
		NoFill,
		Cache
	}

	/**
	 * The interstitial is null until a request fills, and again after close or expiry on the open
	 * path.
	 */
	private static class AdInfo {
		@Nullable
		AdColonyInterstitial interstitial;

		AdStatus status;
		PassbackItem passbackItem;

		AdInfo(@Nullable AdColonyInterstitial interstitial, AdStatus status, PassbackItem passbackItem) {
			this.interstitial = interstitial;
			this.status = status;
			this.passbackItem = passbackItem;
		}
	}
}
