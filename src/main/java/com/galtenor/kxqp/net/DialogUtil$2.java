package com.galtenor.kxqp.net;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that passes its dialog to the confirm listener.
 */
public final class DialogUtil$2 implements View.OnClickListener {
      final Dialog dialog;

      final DialogUtil.DialogConfirmListener listener;

      public DialogUtil$2 (DialogUtil.DialogConfirmListener onConfirmListener, Dialog context) {
          listener = onConfirmListener;
          dialog = context;
     }

     public void onClick(View view) {
          // Throws if the listener given to the constructor was null; there is no null check.
          listener.onConfirm(dialog);
     }
 }
