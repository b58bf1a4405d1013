/*
 * Holds the two-button callback contract that the dialog click listeners call into.
 */
package com.galtenor.kxqp.ui;

public final class DialogCallbacks {

    public interface Callback {

        void onConfirm();

        void onCancel();
    }
}
