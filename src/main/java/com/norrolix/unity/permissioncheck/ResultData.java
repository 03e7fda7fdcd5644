package com.norrolix.unity.permissioncheck;

/**
 * The answer to one request: its code, and the permissions denied and granted, in request order.
 */
public class ResultData {
	public final int requestCode;
	public final String[] deniedPermissions;
	public final String[] grantedPermissions;

	/**
	 * The arrays are stored as passed, not copied, so later changes to them show through.
	 */
	public ResultData(int requestCode, String[] deniedPermissions, String[] grantedPermissions) {
		this.requestCode = requestCode;
		this.deniedPermissions = deniedPermissions;
		this.grantedPermissions = grantedPermissions;
	}
}
