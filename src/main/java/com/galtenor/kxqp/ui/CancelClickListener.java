/*
 * Forwards a click to the callback's onCancel, for wiring a dialog's cancel button to a
 * DialogCallbacks.Callback.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final DialogCallbacks.Callback callback;

    final Dialog dialog;

    CancelClickListener(DialogCallbacks.Callback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        callback.onCancel();
    }
}
