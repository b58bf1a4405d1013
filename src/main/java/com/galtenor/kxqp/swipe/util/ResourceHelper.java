package com.galtenor.kxqp.swipe.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Finds the app's own resources by name; an id of 0 means the resource does not exist.
 */
public final class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Returns null when the string does not exist.
     */
    public static String getString(Context context, String name) {
        int stringId = getIdentifier(context, name, "string");
        return stringId != 0 ? context.getString(stringId) : null;
    }

    /**
     * The colour value, not its id.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    /**
     * Returns null when the layout does not exist.
     */
    public static View inflate(Context context, String name) {
        int layoutId = getLayoutId(context, name);
        return layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, null) : null;
    }

    public static Animation loadAnimation(Context context, String name) {
        return AnimationUtils.loadAnimation(context, getIdentifier(context, name, "anim"));
    }
}
