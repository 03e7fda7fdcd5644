/*
 * Callback contract that adapters use to report how an ad request turned out; all four abstract
 * methods are meant to run on a worker thread. UiProxy, returned by fromUiThread, lets UI-thread
 * code make the same four calls. Each proxy method posts the matching call through
 * SdkUtils.runOnWorkerThread and returns without waiting for it.
 */
package com.elbelor.sdk.ad;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public abstract class AdFlowListener {
	/**
	 * Each listener has one proxy, created with it and returned by every fromUiThread call.
	 */
	private final UiProxy uiProxy = new UiProxy();

	@WorkerThread
	public abstract void addBackupAds(ArrayList<Ad> adList);

	@WorkerThread
	public abstract void addPassbacks(ArrayList<PassbackItem> passbackItems);

	@WorkerThread
	public abstract void filled(ArrayList<Ad> adList);

	public UiProxy fromUiThread() {
		return uiProxy;
	}

	@WorkerThread
	public abstract void noAd();

	/**
	 * An inner class, so each proxy forwards to the listener that owns it.
	 */
	public class UiProxy {
		@UiThread
		public void addBackupAds(final ArrayList<Ad> adList) {
			SdkUtils.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					AdFlowListener.this.addBackupAds(adList);
				}
			});
		}

		@UiThread
		public void addPassbacks(final ArrayList<PassbackItem> passbackItems) {
			SdkUtils.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					AdFlowListener.this.addPassbacks(passbackItems);
				}
			});
		}

		@UiThread
		public void filled(final ArrayList<Ad> adList) {
			SdkUtils.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					AdFlowListener.this.filled(adList);
				}
			});
		}

		@UiThread
		public void noAd() {
			SdkUtils.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					AdFlowListener.this.noAd();
				}
			});
		}
	}
}
