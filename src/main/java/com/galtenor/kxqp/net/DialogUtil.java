package com.galtenor.kxqp.net;

import android.app.Dialog;

/**
 * Holds the confirm callback type used by the click listeners that take a Dialog.
 */
public final class DialogUtil {
	/**
	 * 确定按钮，点击后会出发回调接口
	 */
	public interface DialogConfirmListener {
		void onConfirm(Dialog dialog);
	}
}
