/*
 * Turns a dialog and a DialogConfirmListener into click listeners for dialog buttons, so that a
 * button press can hand the owning dialog back to the caller's callback.
 */
package com.galtenor.kxqp.net;

import android.app.Dialog;
import android.view.View;

public final class DialogUtil {
	/**
	 * 确定按钮，点击后会出发回调接口
	 */
	public interface DialogConfirmListener {
		void onConfirm(Dialog dialog);
	}

	public static final class NoActionClickListener implements View.OnClickListener {
		final Dialog dialog;

		final DialogUtil.DialogConfirmListener listener;

		public NoActionClickListener(DialogUtil.DialogConfirmListener listener, Dialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}

		public void onClick(View view) {

		}
	}

	public static final class ConfirmClickListener implements View.OnClickListener {
		final Dialog dialog;

		final DialogUtil.DialogConfirmListener listener;

		public ConfirmClickListener(DialogUtil.DialogConfirmListener onConfirmListener, Dialog context) {
			listener = onConfirmListener;
			dialog = context;
		}

		/**
		 * Passes the dialog stored at construction, not the clicked view, to onConfirm; the
		 * listener must be non-null because it is called without a check.
		 */
		public void onClick(View view) {
			listener.onConfirm(dialog);
		}
	}
}
