/*
 * Dialog callback in which confirm only closes the dialog, while cancel closes it and opens the
 * store page for packageName.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class MarketDialogCallback implements DialogCallbacks.Callback {

    final HelloActivity activity;
    final Context context;
    final String packageName;

    MarketDialogCallback(HelloActivity activity, Context context, String packageName) {
        this.activity = activity;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void onConfirm() {
        activity.dismissB64Dialog();
    }

    @Override
    public final void onCancel() {
        activity.dismissB64Dialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (HelloActivity.isPackageInstalled(context, "com.android.vending")) {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
        } else {
            intent.setData(Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName));
        }
        // Failing to start an activity, for example when no app handles the intent, is only
        // printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
