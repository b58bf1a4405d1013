/*
 * Sets a view's background colour, logging the given name instead when the view is null.
 */
package com.galtenor.kxqp.ui.util;

import android.util.Log;
import android.view.View;

public final class ViewUtils {

    public static void setViewBackground(View view, int color, String name) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            Log.e("ViewUtils", "setBgColor: view==null:" + name);
        }
    }
}
