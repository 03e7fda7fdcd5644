/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to the SDK's push handling. Data
 * entries are copied into a Bundle and passed to PushHelper.treatPushMessage, with the "vp" entry
 * first filled in from the notification's title and body. Deleted-message and send-error callbacks
 * go to PushManager.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
	@WorkerThread
	@Override
	public void onMessageReceived(RemoteMessage message) {
		onFcmMessageReceived(getApplicationContext(), message);
	}

	/**
	 * Called when message is received.
	 *
	 * @return Result of PushHelper.treatPushMessage.
	 */
	public static boolean onFcmMessageReceived(Context context, RemoteMessage remoteMessage) {
		Map<String, String> map = remoteMessage.getData();

		Bundle data = new Bundle();
		for (String key : map.keySet()) {
			String value = map.get(key);

			// Only the "vp" value is parsed as query parameters; all other keys are copied
			// unchanged.
			if ("vp".equals(key)) {
				Map<String, String> paramMap = new QueryParamMap(value);
				// Values already in the "vp" string take priority; only a missing "t" is filled
				// from the title and a missing "message" from the body.
				if (!paramMap.containsKey("t") && remoteMessage.getNotification() != null) {
					String title = remoteMessage.getNotification().getTitle();
					if (StringUtils.isNotEmpty(title)) {
						paramMap.put("t", title);
					}
				}
				if (!paramMap.containsKey("message") && remoteMessage.getNotification() != null) {
					String body = remoteMessage.getNotification().getBody();
					if (StringUtils.isNotEmpty(body)) {
						paramMap.put("message", body);
					}
				}
				// Encodes the extended parameter map back into the string stored under "vp".
				value = Request.generateParamString(paramMap);
			}

			data.putString(key, value);
		}

		return PushHelper.treatPushMessage(context, data);
	}

	@WorkerThread
	@Override
	public void onDeletedMessages() {
		PushManager.callOnDeletedMessages();
	}

	@WorkerThread
	@Override
	public void onMessageSent(String msgId) {
		// Do nothing.
	}

	@WorkerThread
	@Override
	public void onSendError(String msgId, Exception exception) {
		PushManager.callOnSendError();
	}
}
