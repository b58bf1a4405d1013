/*
 * Forwards a click to the callback's onConfirm, for wiring a dialog's confirm button to a
 * DialogCallbacks.Callback.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final DialogCallbacks.Callback callback;

    final Dialog dialog;

    ConfirmClickListener(DialogCallbacks.Callback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        callback.onConfirm();
    }
}
