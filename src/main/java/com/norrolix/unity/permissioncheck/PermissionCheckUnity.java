/*
 * Wraps Android runtime permission checks in plain methods for a caller that holds this object.
 * Init must run first: it stores the activity, a check listener and a result listener. Until then
 * the public methods that need the activity do nothing, return false or null, or report onFailed.
 * CheckPermission classifies one permission and answers through the check listener.
 * RequestPermission and RequestPermissions pass the request to PermissionRequestActivity as intent
 * extras, and the outcome comes back later through the static result listener, not as a return
 * value.
 */
package com.norrolix.unity.permissioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckUnity {

	/**
	 * Null until Init; the public methods test it before using it.
	 */
	private Activity currentActivity;
	private PermissionCheckListener checkListener;

	/**
	 * Static so that PermissionRequestActivity, which holds no reference to this object, can
	 * deliver results; each Init replaces it for every instance.
	 */
	public static PermissionResultListener resultListener;

	public void ShowDialog(final int requestCode, final String permission, final String title, final String message){
		if(currentActivity == null){
			return;
		}
		// Dialogs must be built on the UI thread, so the work is posted there; the dialog has only
		// a positive button, so dismissing it requests nothing.
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
				alertDialogBuilder.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{
										RequestPermission(permission, requestCode);
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				//show it
				alertDialog.show();
			}
		});
	}

	/**
	 * Reports through exactly one callback: onFailed before Init, onAlready if the permission is
	 * granted, and otherwise onExplain or onNonExplain depending on whether the system advises
	 * showing a rationale; with no listener, only the log records the outcome.
	 */
	public void CheckPermission(String permission, int requestCode){
		Log.d("PermissionCheck", "Try to Permission Check");
		if(currentActivity != null){
			if (ContextCompat.checkSelfPermission(currentActivity, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				//権限無いから申請しろ。
				if (this.shouldShowRequestPermissionRationale(permission)){
					if(checkListener != null){
						checkListener.onExplain(requestCode, permission);
					}
					Log.d("PermissionCheck", "Need Permission Explain");
				}else{
					if(checkListener != null){
						checkListener.onNonExplain(requestCode, permission);
					}
					Log.d("PermissionCheck", "Not need Permission Explain");
				}
			}else {
				//もう持ってるからイイヨ
				if(checkListener != null){
					checkListener.onAlready(requestCode, permission);
				}
				Log.d("PermissionCheck", "Already Permission");
			}
		}else{
			if(checkListener != null){
				checkListener.onFailed(requestCode, permission, "Try to Initialize.");
			}
			Log.d("PermissionCheck", "Permission Check Failed");
		}
	}

	/**
	 * Returns true when the permission is not granted, and false both when it is granted and
	 * before Init.
	 */
	public boolean CheckPermission(String permission){
		if(currentActivity != null){
			return ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED;
		}else{
			return false;
		}
	}

	/**
	 * Keeps only the names that are not granted, in their given order; returns null before Init
	 * and an empty array when all are granted.
	 */
	public String[] DeninedPermissions(String[] permission ){
		if(currentActivity != null){
			List<String> list = new ArrayList<String>();
			for(int index = 0; index < permission.length;index++){
				if (ContextCompat.checkSelfPermission(currentActivity, permission[index])
						!= PackageManager.PERMISSION_GRANTED) {
					list.add(permission[index]);
				}
			}
			String[] array = list.toArray(new String[list.size()]);
			list.clear();
			return array;
		}else{
			return null;
		}
	}

	public void Init(Activity activity, PermissionCheckListener listener, PermissionResultListener resultListener){
		currentActivity = activity;
		checkListener = listener;
		this.resultListener = resultListener;
		Log.d("PermissionCheck", "Initialize Permission Check");
	}

	public void RequestPermission(String permission, int requestCode){
		if(currentActivity != null){
			// RequestType 0 tells the activity to read the single Permission extra.
			Intent intent = new Intent( currentActivity, PermissionRequestActivity.class );
			intent.putExtra( "RequestType", 0 );
			intent.putExtra( "Permission", permission );
			intent.putExtra( "requestCode", requestCode );
			currentActivity.startActivity( intent );
		}
	}

	public void RequestPermissions(String permissions[], int requestCode){
		if(currentActivity != null){
			Intent intent = new Intent( currentActivity, PermissionRequestActivity.class );
			// Type 1 makes the activity read the Permissions array and ask only for those not yet
			// granted.
			intent.putExtra( "RequestType", 1 );
			intent.putExtra( "Permissions", permissions );
			intent.putExtra( "requestCode", requestCode );
			currentActivity.startActivity( intent );
		}
	}

	 boolean shouldShowRequestPermissionRationale (String permission){
		return ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission);
	 }

	public PermissionCheckUnity(){
		 Log.d("PermissionCheck", "Create class");
	 }

	/**
	 * Puts the separator only between items, e.g. separator ", " with ["a","b"] gives "a, b"; an
	 * empty array gives "".
	 */
	String JoinString(String separator, String[] strings){
		String result = "";
		for (int index = 0; index < strings.length; index++) {
			if (index == 0) {
				result += strings[index];
			} else {
				result += separator + strings[index];
			}
		}
		return result;
	}
}
