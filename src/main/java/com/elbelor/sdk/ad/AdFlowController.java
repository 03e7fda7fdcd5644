/*
 * Runs one ad request through a chain of adapters on a worker thread. requestAd gives the first
 * adapter a single shared listener, through which adapters report a fill or no ad, or queue more
 * passbacks and backup ads. Each noAd takes the next queued passback and asks its adapter. When
 * the queue is empty, the collected backup ads are returned, or else adNotFound is posted to the
 * main thread.
 */
package com.elbelor.sdk.ad;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.SafeRunnable;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class AdFlowController {
	private AdRequestOptions options;

	/**
	 * Passbacks are tried in the order they were queued. Backup ads are only used once every
	 * passback has reported noAd.
	 */
	private ArrayList<PassbackItem> passbacks = new ArrayList<PassbackItem>();
	private ArrayList<Ad> backupAds = new ArrayList<Ad>();
	private AdFlowListener adFlowListener;

	public AdFlowController(AdRequestOptions options) {
		this.options = options;
		initListener();
	}

	@WorkerThread
	private void cacheAndReturnAdList(@NonNull ArrayList<Ad> adList) {
		// The flag sets whether cacheAssets is called before or after the adPrepared callback is
		// posted. In both cases every ad is first marked as valid-checked.
		final boolean callbackBeforeCachingAssets = options.isCallbackBeforeCachingAssets();
		final AdListener listener = options.getListener();
		final String placement = options.getPlacement();

		for (Ad ad : adList) {
			ad.setValidChecked(true);
		}

		if (!callbackBeforeCachingAssets) {
			Impression.cacheAssets(options.getContext(), adList);
		}

		// The callback receives this same list object, so a backup list keeps any ads that
		// adapters add to it later.
		final ArrayList<Ad> finalAdList = adList;
		SdkUtils.runOnMainThread(new SafeRunnable() {
			@Override
			public void runInternal() {
				listener.adPrepared(new AdContainer(placement, finalAdList));
			}
		});

		if (callbackBeforeCachingAssets) {
			Impression.cacheAssets(options.getContext(), adList);
		}
	}

	@WorkerThread
	private void handleBackupAdOrNoAd() {
		final AdListener listener = options.getListener();
		// This is the end of the chain. Backup ads go through the same cache-and-return path as a
		// normal fill.
		boolean hasBackupAds = backupAds.size() > 0;

		if (hasBackupAds) {
			cacheAndReturnAdList(backupAds);
		} else {
			SdkUtils.runOnMainThread(new SafeRunnable() {
				@Override
				public void runInternal() {
					listener.adNotFound();
				}
			});
		}
	}

	private void initListener() {
		adFlowListener = new AdFlowListener() {
			@WorkerThread
			@Override
			public void addBackupAds(ArrayList<Ad> backupAdList) {
				backupAds.addAll(backupAdList);
			}

			@WorkerThread
			@Override
			public void addPassbacks(ArrayList<PassbackItem> passbackItems) {
				passbacks.addAll(passbackItems);
			}

			@WorkerThread
			@Override
			public void filled(ArrayList<Ad> adList) {
				AdFlowController.this.cacheAndReturnAdList(adList);
			}

			@WorkerThread
			@Override
			public void noAd() {
				AdFlowController.this.tryNextPassback();
			}
		};
	}

	@WorkerThread
	private void tryNextPassback() {
		boolean hasPassbacks = passbacks.size() > 0;

		if (hasPassbacks) {
			// remove(0) takes the item and drops it from the queue, so each passback is asked at
			// most once. Its adapter reports back through adFlowListener, which may lead here
			// again.
			PassbackItem passback = passbacks.remove(0);
			passback.getAdAdapter().requestAd(options, passback, adFlowListener);
		} else {
			handleBackupAdOrNoAd();
		}
	}

	@WorkerThread
	public void requestAd(AdAdapter adapter, PassbackItem passbackItem) {
		adapter.requestAd(options, passbackItem, adFlowListener);
	}
}
