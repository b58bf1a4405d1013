/*
 * On confirm, dismisses the dialog and finishes the HelloActivity.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;

import com.galtenor.kxqp.net.DialogUtil;

final class FinishOnConfirmListener implements DialogUtil.DialogConfirmListener {

    final HelloActivity activity;

    FinishOnConfirmListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(Dialog dialog) {
        // The activity finishes only if the dialog is non-null and still showing; otherwise the
        // confirm does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
