package com.galtenor.kxqp.net;

import android.view.View;

/**
 * Does the same as the cancel handler: onCancel first, then the dialog is dismissed.
 */
public final class PermissionUtil$3 implements View.OnClickListener {
     final PermissionUtil permissionUtil;
     final PermissionUtil.PermissionCallback callback;

     public PermissionUtil$3 (PermissionUtil permissionUtil, PermissionUtil.PermissionCallback permissionCallback) {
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
