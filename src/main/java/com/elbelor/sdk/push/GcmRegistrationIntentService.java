/*
 * Registers with GCM on the IntentService worker thread and announces the resulting token. The
 * sender Id comes from the senderId extra, or else from the app's gcm_defaultSenderId string
 * resource. After PushManager.initGCM, a non-empty token that differs from the previous one is
 * saved and announced with a register broadcast to PushBroadcastReceiver.
 */
package com.elbelor.sdk.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;

public class GcmRegistrationIntentService extends IntentService {
	private static final String TAG = "GcmRegistrationIntentService";

	public GcmRegistrationIntentService() {
		super("GcmRegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String senderId = intent.getStringExtra("senderId");
		onHandleGcmIntent(this, senderId);
	}

	public static void onHandleGcmIntent(Context context, String senderId) {
		if (StringUtils.isEmpty(senderId)) {
			int resId = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
			// getIdentifier returns 0 when no such resource exists, which leaves senderId empty.
			if (resId != 0) {
				senderId = context.getString(resId);
			}
		}

		if (StringUtils.isNotEmpty(senderId)) {
			// The token is read before initGCM so that an unchanged token sends no second register
			// broadcast.
			String previousToken = PushManager.getRegistrationId();
			PushManager.initGCM(context, senderId);
			String token = PushManager.getRegistrationId();
			if (StringUtils.isNotEmpty(token) && StringUtils.isDifferent(token, previousToken)) {
				PreferenceHelper.setPushToken(context, token);
				Intent newIntent = new Intent(PushBroadcastReceiver.ACTION_REGISTER);
				newIntent.setPackage(context.getPackageName());
				context.sendBroadcast(newIntent);
			}
		} else {
			Log.v("ElbeLor", "[ElbeLor] The sender Id is empty. GCM registration is failed.");
		}
	}
}
