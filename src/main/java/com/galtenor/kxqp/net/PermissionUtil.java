package com.galtenor.kxqp.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Lazily created singleton. It is not synchronized, so two threads calling getInstance at once
 * could each build one.
 */
public final class PermissionUtil {
	/**
	 * 需要申请的权限
	 */
	public static final String[] PERMISSIONS;
	private static PermissionUtil instance;
	public Dialog dialog = null;

	static {
		String[] strArr = new String[3];
		strArr[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
		strArr[1] = "android.permission.ACCESS_FINE_LOCATION";
		strArr[2] = "android.permission.READ_PHONE_STATE";
		PERMISSIONS = strArr;
	}

	private PermissionUtil() {
	}

	public static PermissionUtil getInstance() {
		if (instance == null) {
			instance = new PermissionUtil();
		}
		return instance;
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, 0);
		// Marks that a request has happened, even on API 22 and below where nothing may have been
		// asked.
		activity.getSharedPreferences("permission", 0).edit().putBoolean("firstRequest", false).commit();
	}

	public static boolean checkPermissions(Activity activity) {
		// Until requestPermissions has run once, this always reports false.
		if (activity.getSharedPreferences("permission", 0).getBoolean("firstRequest", true)) {
			return false;
		}
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (!isPermissionGranted(activity, PERMISSIONS[i])) {
				String permission = PERMISSIONS[i];
				// Returns false only when a rationale should be shown. A denied permission with no
				// rationale pending, such as "don't ask again" or API below 23, still counts as
				// passing.
				if (Build.VERSION.SDK_INT >= 23 ? activity.shouldShowRequestPermissionRationale(permission) : false) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean hasMissingPermission(Context context) {
		boolean flag = false;
		// Below API 23 permissions come with the install, so nothing is reported missing.
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : PERMISSIONS) {
				if (!isPermissionGranted(context, permission)) {
					return true;
				}
			}
		}
		return flag;
	}

	private static boolean isPermissionGranted(Context context, String permission) {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		// 0 is PackageManager.PERMISSION_GRANTED.
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == 0;
	}

	/**
	 * Dialog is cleared when dismiss throws too, so it cannot stay stuck as non-null.
	 */
	public final void dismissDialog2() {
		try {
			// A dialog that exists but is not showing is kept, not cleared.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
				this.dialog = null;
			}
		} catch (Exception e) {
			Log.e("PermissionUtil", "dismissDialog()", e);
			this.dialog = null;
		}
	}

	public static class PermissionCallback {
		public void onConfirm() {
		}

		public void onCancel() {
		}
	}
}
