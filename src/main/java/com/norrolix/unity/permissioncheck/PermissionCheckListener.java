package com.norrolix.unity.permissioncheck;

/**
 * Implemented on the Unity side and handed to PermissionCheckUnity.Init; CheckPermission reports
 * through exactly one of these.
 */
public interface PermissionCheckListener {
	void onExplain(int requestCode, String permission);

	void onNonExplain(int requestCode, String permission);

	void onAlready(int requestCode, String permission);

	/**
	 * Only this callback carries a message besides the code and permission.
	 */
	void onFailed(int requestCode, String permission, String message);
}
