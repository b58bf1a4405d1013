/*
 * Checks and requests a fixed set of runtime permissions for an Activity, and manages one
 * permission dialog through a lazily created shared instance. requestPermissions records in the
 * "permission" preferences that a request has been made. checkPermissions reads that record before
 * it looks at grant state, so it reports false until requestPermissions has run once. The nested
 * click listeners forward button presses to a PermissionCallback and then dismiss the instance's
 * dialog.
 */
package com.galtenor.kxqp.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

public final class PermissionUtil {
	/**
	 * 需要申请的权限
	 */
	public static final String[] PERMISSIONS = {
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.READ_PHONE_STATE"
	};
	/**
	 * Created on the first getInstance call; every listener given this object shares its dialog
	 * field.
	 */
	private static PermissionUtil instance;
	public Dialog dialog = null;

	private PermissionUtil() {
	}

	public static PermissionUtil getInstance() {
		if (instance == null) {
			instance = new PermissionUtil();
		}
		return instance;
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		// The request code is always 0, and the flag is committed as soon as the system prompt is
		// requested, not after the user answers.
		ActivityCompat.requestPermissions(activity, permissions, 0);
		activity.getSharedPreferences("permission", Context.MODE_PRIVATE).edit().putBoolean("firstRequest", false).commit();
	}

	public static boolean checkPermissions(Activity activity) {
		if (activity.getSharedPreferences("permission", Context.MODE_PRIVATE).getBoolean("firstRequest", true)) {
			return false;
		}
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (!isPermissionGranted(activity, PERMISSIONS[i])) {
				String permission = PERMISSIONS[i];
				// A missing permission makes the result false only when the system asks for a
				// rationale. On API 22 and below, or with no rationale, the loop moves on, so a
				// denied permission without a rationale still yields true.
				if (Build.VERSION.SDK_INT >= 23 ? activity.shouldShowRequestPermissionRationale(permission) : false) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean hasMissingPermission(Context context) {
		boolean flag = false;
		// Below API 23 permissions are granted at install time, so the method returns false
		// without checking.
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
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public final void dismissDialog() {
		try {
			// The reference is cleared only when a showing dialog is dismissed or dismissal
			// throws; a dialog that is not showing stays referenced.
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

	public static final class CancelClickListener implements View.OnClickListener {
		final PermissionUtil permissionUtil;
		final PermissionUtil.PermissionCallback callback;

		public CancelClickListener(PermissionUtil permissionUtil, PermissionUtil.PermissionCallback permissionCallback) {
			callback = permissionCallback;
			this.permissionUtil = permissionUtil;
		}

		public void onClick(View view) {
			if (callback != null) {
				callback.onCancel();
			}
			permissionUtil.dismissDialog();
		}
	}

	public static final class ConfirmClickListener implements View.OnClickListener {
		final PermissionUtil permissionUtil;
		final PermissionUtil.PermissionCallback callback;

		public ConfirmClickListener(PermissionUtil permissionUtil, PermissionUtil.PermissionCallback permissionCallback) {
			callback = permissionCallback;
			this.permissionUtil = permissionUtil;
		}

		public void onClick(View view) {
			if (callback != null) {
				callback.onConfirm();
			}
			permissionUtil.dismissDialog();
		}
	}

	public static final class CloseClickListener implements View.OnClickListener {
		final PermissionUtil permissionUtil;
		final PermissionUtil.PermissionCallback callback;

		public CloseClickListener(PermissionUtil permissionUtil, PermissionUtil.PermissionCallback permissionCallback) {
			callback = permissionCallback;
			this.permissionUtil = permissionUtil;
		}

		public void onClick(View view) {
			if (callback != null) {
				callback.onCancel();
			}
			permissionUtil.dismissDialog();
		}
	}
}
