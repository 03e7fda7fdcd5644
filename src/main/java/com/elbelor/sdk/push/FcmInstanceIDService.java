/*
 * Handles Firebase token refreshes through onFcmTokenRefresh, which is static so it can be called
 * with any Context. It reads the current token, saves it with PreferenceHelper and sends a
 * register broadcast, which PushBroadcastReceiver turns into a token registration.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = "FcmInstanceIDService";

	@Override
	public void onTokenRefresh() {
		onFcmTokenRefresh(this);
	}

	public static void onFcmTokenRefresh(Context context) {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		VPLog.d(TAG, "Refreshed token: " + refreshedToken);

		// Stores the token and broadcasts a register request.
		if (StringUtils.isNotEmpty(refreshedToken)) {
			PreferenceHelper.setPushToken(context, refreshedToken);
			Intent intent = new Intent(PushBroadcastReceiver.ACTION_REGISTER);
			// Limiting the broadcast to this package delivers it only to the app's own receivers.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
}
