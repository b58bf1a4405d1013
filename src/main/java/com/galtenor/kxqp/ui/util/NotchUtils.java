/*
 * Computes the status bar height adjusted for a screen notch and resolves resources by name. The
 * base height is the system "status_bar_height" dimen. Notch presence and size are read by
 * reflection from a vendor class; where that class is absent, hasNotch is false, so the height is
 * the plain status bar height and the difference is 0. getNotchStatusHeight and getNotchDiff apply
 * the same three cases, so with a notch the first always equals the status height plus the second.
 * The id, colour and dimen lookups search the app package and log a missing name.
 */
package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;

public final class NotchUtils {

    /**
     * Enables the verbose size log in getDimenSize.
     */
    public static boolean debugEnabled = false;

    public static boolean notchOverride = false;

    /**
     * Read from system resources, so this is the framework's value and not an app override.
     */
    private static int getStatusBarHeight() {
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static int getNotchStatusHeight(Context context) {
        int statusHeight = getStatusBarHeight();
        boolean hasNotch = hasNotch(context);
        if (hasNotch) {
            int[] notchSize = getNotchSize(context);
            // Example: a 72px status bar with an 80px notch gives 80; equal heights give 80 plus
            // "notch_diff"; a taller status bar keeps its own height.
            if (statusHeight < notchSize[1]) {
                statusHeight = notchSize[1];
            } else if (statusHeight == notchSize[1]) {
                statusHeight += getDimenSize(context, "notch_diff");
            }
            Log.d("ConvertData", "getNotchStatusHeight: "
                    + notchSize[0] + "\t" + notchSize[1] + "\t" + statusHeight);
        }
        return statusHeight;
    }

    /**
     * Returns 0, after logging, when the app has no id with this name.
     */
    public static int getViewId(Context context, String name) {
        int viewId = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (viewId == 0) {
            Log.e("ConvertData", "view id  not exist:" + name);
        }
        return viewId;
    }

    public static int getNotchDiff(Context context) {
        int statusHeight = getStatusBarHeight();
        if (hasNotch(context)) {
            int diff = 0;
            int[] notchSize = getNotchSize(context);
            // Same cases as getNotchStatusHeight, returning only the extra: 80 − 72 = 8,
            // "notch_diff" when equal, 0 when the bar is taller.
            if (statusHeight < notchSize[1]) {
                diff = notchSize[1] - statusHeight;
            } else if (statusHeight == notchSize[1]) {
                diff = getDimenSize(context, "notch_diff");
            }
            Log.d("ConvertData", "getDiffOfNotch_StatusHeight: "
                    + notchSize[0] + "\t" + notchSize[1] + "\t" + statusHeight);
            return diff;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for a missing name, which ThemeColors uses to fall back to the unsuffixed name.
     */
    public static int getColorId(Context context, String name) {
        int colorId = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (colorId == 0) {
            Log.e("ConvertData", " color is not exists:" + name);
        }
        return colorId;
    }

    private static int getDimenSize(Context context, String name) {
        int dimenId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        if (dimenId == 0) {
            Log.e("ConvertData", " dim is not exist:" + name);
        }
        int size = context.getResources().getDimensionPixelSize(dimenId);
        if (debugEnabled) {
            Log.v("ConvertData", name + " size:" + size);
        }
        return size;
    }

    /**
     * A missing class or method, or any invoke error, leaves the result false; the return in
     * finally stops any exception from escaping.
     */
    private static boolean hasNotch(Context con) {
        boolean ret = false;
        try {
            ClassLoader cl = con.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Index 1 is compared with the status bar height and index 0 is only logged; {0, 0} is
     * returned on any failure.
     */
    private static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }
}
