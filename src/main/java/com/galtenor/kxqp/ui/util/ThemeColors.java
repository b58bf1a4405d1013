/*
 * Resolves theme colours by base name, preferring a variant that carries the current suffix. The
 * suffix is static state shared by every caller and is changed through setThemeSuffix.
 */
package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.util.Log;

public final class ThemeColors {

    private static String themeSuffix = "_blue";

    public static int getThemeColor(Context context, String baseName) {
        // For example, "add_title_bg" first tries "add_title_bg_blue", then plain "add_title_bg".
        int colorId = NotchUtils.getColorId(context, baseName + themeSuffix);
        if (colorId == 0) {
            colorId = NotchUtils.getColorId(context, baseName);
        }
        if (colorId != 0) {
            return context.getResources().getColor(colorId);
        } else {
            Log.e("Style", "getColor: no exist " + colorId);
            // 0 as a colour value is fully transparent, so a missing colour leaves views
            // see-through.
            return 0;
        }
    }

    public static void setThemeSuffix(String suffix) {
        themeSuffix = suffix;
    }

    public static int getThemeColorId(Context context, String baseName) {
        int colorId = NotchUtils.getColorId(context, baseName + themeSuffix);
        if (colorId == 0) {
            colorId = NotchUtils.getColorId(context, baseName);
        }
        return colorId;
    }
}
