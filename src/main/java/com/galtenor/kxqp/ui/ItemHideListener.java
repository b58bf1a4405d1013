/*
 * Hides one list item when its hide control is clicked, then asks the activity to refresh its hide
 * tip.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class ItemHideListener implements View.OnClickListener {

    final HelloActivity activity;

    final HelloActivity.ItemHolder holder;

    ItemHideListener(HelloActivity activity, HelloActivity.ItemHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // GONE rather than INVISIBLE, so neither the item nor its spacer takes up room in the
        // layout.
        holder.mainLayout.setVisibility(View.GONE);
        holder.marginView.setVisibility(View.GONE);
        activity.updateHideTip();
    }
}
