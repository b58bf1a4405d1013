/*
 * Maps a display style code to a theme colour suffix, and checks an int array for 1003.
 */
package com.galtenor.kxqp.ui.util;

public final class ThemeSwitcher {

    public static void applyTheme(int displayStyle) {
        switch (displayStyle) {
            // −1 and 7 select "_blue" and 8 selects "_purple"; any other value leaves the current
            // suffix unchanged.
            case -1:
            case 7: {
                ThemeColors.setThemeSuffix("_blue");
                break;
            }
            case 8: {
                ThemeColors.setThemeSuffix("_purple");
                break;
            }
        }
    }

    //判断数组前三个值中是否含有1003
    public static boolean containsTargetValue(int[] arr) {
        boolean iscontain = false;
        // Only the first three elements are checked, and shorter arrays stop early: {5, 1003}
        // gives true, {1, 2, 3, 1003} gives false.
        for (int i = 0; i < 3 && i < arr.length; i++) {
            if (1003 == arr[i]) {
                iscontain = true;
                break;
            }

        }
        return iscontain;
    }
}
