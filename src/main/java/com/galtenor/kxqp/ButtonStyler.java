/*
 * Sets a view's background from a resource id through three static methods. The two Context
 * overloads pass the context's Resources on, so every call ends in Resources.getDrawable and
 * View.setBackground.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Sets a view's background from a drawable or colour resource.
 */
public final class ButtonStyler {

    public static void setBackground(int resId, View view, Resources resources) {
        view.setBackground(resources.getDrawable(resId));
    }

    public static void setBackground(int resId, View view, Context context) {
        setBackground(resId, view, context.getResources());
    }

    /**
     * A second name for the Context overload of setBackground, with the same arguments in the same
     * order.
     */
    public static void applyBackground(int resId, View view, Context context) {
        setBackground(resId, view, context);
    }
}
