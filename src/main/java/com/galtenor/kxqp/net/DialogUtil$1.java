package com.galtenor.kxqp.net;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps a listener and a dialog, but clicking does nothing with either.
 */
public final class DialogUtil$1 implements View.OnClickListener {
	final Dialog dialog;

	final DialogUtil.DialogConfirmListener listener;

	public DialogUtil$1(DialogUtil.DialogConfirmListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	public void onClick(View view) {

	}
}
