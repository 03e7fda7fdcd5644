/*
 * Forwards GCM listener callbacks: message data from any sender goes to ElbeLor.treatPushMessage,
 * deleted-message and send-error notices go to PushManager, and sent confirmations are ignored.
 */
package com.elbelor.sdk.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.elbelor.sdk.ElbeLor;

public class GcmMessagingService extends GcmListenerService {
	@Override
	public void onMessageReceived(String from, Bundle data) {
		ElbeLor.treatPushMessage(getApplicationContext(), data);
	}

	@Override
	public void onDeletedMessages() {
		PushManager.callOnDeletedMessages();
	}

	@Override
	public void onMessageSent(String msgId) {
		// Do nothing.
	}

	@Override
	public void onSendError(String msgId, String error) {
		PushManager.callOnSendError();
	}
}
