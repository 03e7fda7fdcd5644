/*
 * Handles the SDK's two internal push actions. ACTION_OPEN asks ElbeLor to handle a pending push
 * open. ACTION_REGISTER reads the saved token, registers it with ElbeLor and notifies PushManager.
 */
package com.elbelor.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;

public class PushBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTER = "com.elbelor.sdk.push.PushBroadcastReceiver.Register";
	public static final String ACTION_OPEN = "com.elbelor.sdk.push.PushBroadcastReceiver.Open";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_OPEN.equals(action)) {
			ElbeLor.getInstance().handlePushOpenIfExists(context);
		} else if (ACTION_REGISTER.equals(action)) {
			// The token comes from preferences, not from the intent, because both senders in this
			// package save it before they broadcast.
			String token = PreferenceHelper.getPushToken(context);
			if (StringUtils.isNotEmpty(token)) {
				ElbeLor.getInstance().registerPushToken(token);
				PushManager.callOnRegistered();
			}
		}
	}
}
