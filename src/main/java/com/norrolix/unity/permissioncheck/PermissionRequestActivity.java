/*
 * A short-lived activity that makes the system permission request and passes on its outcome.
 * onCreate reads the RequestType, requestCode and Permission or Permissions extras set by
 * PermissionCheckUnity and issues the request. onRequestPermissionsResult splits the answers into
 * granted and denied names. It passes them in a ResultData to the static
 * PermissionCheckUnity.resultListener when one is set, then finishes the activity.
 */
package com.norrolix.unity.permissioncheck;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {


	/**
	 * Requests the permission without first checking whether it is held, unlike
	 * RequestPermissions.
	 */
	void RequestPermission(String permission, int requestCode){
		ActivityCompat.requestPermissions(this, new String[]{permission} , requestCode);
	}


	 /**
	  * Only ungranted permissions are requested, so the result lists omit ones already held; when
	  * all are held, nothing is asked and the result, with both lists empty, comes at once.
	  */
	 void RequestPermissions(String[] permissions, int requestCode){
		 List<String> denys = new ArrayList<String>();
		 for(int index = 0; index < permissions.length;index++){
			 if (ContextCompat.checkSelfPermission(this, permissions[index])
					 != PackageManager.PERMISSION_GRANTED) {
				 denys.add(permissions[index]);
			 }
		 }
		 if (denys.isEmpty()) {
			 // Calling the callback directly means the listener still receives a result and the
			 // activity still finishes.
			 onRequestPermissionsResult(requestCode, new String[0], new int[0]);
			 return;
		 }
		 ActivityCompat.requestPermissions(this, denys.toArray(new String[denys.size()]), requestCode);
		 denys.clear();
	 }

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Bundle.getInt yields 0 for a missing key, so a missing RequestType is treated as a
		// single request.
		final int requestType = intent.getExtras().getInt("RequestType");
		final int requestCode = intent.getExtras().getInt("requestCode");
		// A type other than 0 or 1 issues no request, so no result arrives and the activity stays
		// open.
		if(requestType == 0){
			RequestPermission(intent.getExtras().getString("Permission"), requestCode );
		}else if(requestType == 1){
			RequestPermissions(intent.getExtras().getStringArray("Permissions"), requestCode);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

		Log.d("PermissionCheck", "Request Result");
		List<String> denys = new ArrayList<String>();
		List<String> grants = new ArrayList<String>();
		// Pairs names and results by position, e.g. [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED]
		// gives grants [CAMERA] and denys [RECORD_AUDIO]; empty arrays give two empty lists.
		for(int index = 0; index < grantResults.length; index++){
			if(grantResults[index] == PackageManager.PERMISSION_GRANTED){
				grants.add(permissions[index]);
			}else{
				denys.add(permissions[index]);
			}
		}
		// With no listener set by Init, the outcome is dropped, but the activity still finishes.
		if(PermissionCheckUnity.resultListener != null) {
			Log.d("PermissionCheck", "Send Result Value");
			String[] denieds_array = denys.toArray(new String[denys.size()]);
			String[] grants_array = grants.toArray(new String[grants.size()]);
			PermissionCheckUnity.resultListener.onResult(new ResultData(requestCode, denieds_array, grants_array));
		}
		denys.clear();
		grants.clear();
		finish();
		Log.d("PermissionCheck", "Send Succcess.");
	}
}
