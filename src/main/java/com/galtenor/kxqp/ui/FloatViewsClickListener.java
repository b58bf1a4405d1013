/*
 * Forwards any click to the activity's removeFloatViews.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class FloatViewsClickListener implements View.OnClickListener {

    final HelloActivity activity;

    FloatViewsClickListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.removeFloatViews();
    }
}
