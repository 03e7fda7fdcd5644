package com.norrolix.unity.permissioncheck;

/**
 * Implemented on the Unity side; PermissionRequestActivity hands it the answer to a request.
 */
public interface PermissionResultListener {
	/**
	 * A single ResultData carries the request code and both permission lists.
	 */
	void onResult(ResultData result);
}
