/*
 * On a GCM token refresh, starts GcmRegistrationIntentService without a senderId extra, so that
 * service looks up gcm_defaultSenderId.
 */
package com.elbelor.sdk.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, GcmRegistrationIntentService.class);
		startService(intent);
	}
}
