package com.galtenor.kxqp.net;

import android.view.View;

/**
 * Cancel handler: tells the callback, if any, and then closes the singleton's dialog.
 */
public final class PermissionUtil$1 implements View.OnClickListener {
    final PermissionUtil permissionUtil;
    final PermissionUtil.PermissionCallback callback;

    public PermissionUtil$1 (PermissionUtil permissionUtil, PermissionUtil.PermissionCallback permissionCallback) {
        callback = permissionCallback;
        this.permissionUtil = permissionUtil;
    }

    /**
     * The callback runs before the dismiss, so it still sees the dialog as open.
     */
    public void onClick(View view) {
        if (callback != null) {
            callback.onCancel();
        }
        permissionUtil.dismissDialog2();
    }
}
