/*
 * Tints the status bar area and shifts the top bar for notched screens each time the activity
 * resumes, and slides the screen out on finish. onResume finds the view with id "top", adds the
 * notch height difference to its top margin once, and paints it with the theme's "add_title_bg"
 * colour. When tintEnabled is set and that colour resource exists, it then calls setStatusBarTint.
 * setStatusBarTint makes the system status bar transparent and lays a view of that colour, sized
 * to the notch-aware status height, over it in the decor view. The public and package flags let
 * subclasses turn each step off.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galtenor.kxqp.ui.util.NotchUtils;
import com.galtenor.kxqp.ui.util.ThemeColors;
import com.galtenor.kxqp.ui.util.ViewUtils;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * When false, onResume skips setStatusBarTint, so the status bar keeps its window default.
     */
    public boolean tintEnabled = true;
    /**
     * When true, finish plays the "slide_right_in" and "slide_right_out" anim resources, which are
     * looked up by name.
     */
    public boolean slideOnFinish = true;

    /**
     * Created once and then reused, so each later call recolours and re-adds the same view instead
     * of stacking new ones.
     */
    private View statusBarView;

    /**
     * Gates the whole margin-and-background step for the "top" view in onResume.
     */
    boolean applyTopMargin = true;
    /**
     * Cleared on the first resume so later resumes do not add the notch difference to the margin
     * again.
     */
    boolean topMarginPending = true;

    //透明状态栏,增加一个与状态栏相同大小、颜色为tintColor的view
    @SuppressLint("NewApi")
    public final void setStatusBarTint(Context activity, int tintColor) {
        // Below KitKat the method does nothing, since translucent status bars are not available
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = ((Activity) activity).getWindow();
            // On Lollipop and later the bar is drawn transparent so the added view shows through;
            // KitKat only has the translucent flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // The height comes from the notch-aware status height; for example, a 72px bar with an
            // 80px notch gives 80px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, NotchUtils.getNotchStatusHeight(this));

            {
                if (statusBarView == null) {
                    statusBarView = new View(this);
                }
            }
            // tintColor is a colour resource id, not a colour value, and is resolved here.
            int color = getResources().getColor(tintColor);
            statusBarView.setBackgroundColor(color);
            statusBarView.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (statusBarView != null) {
                    // The view is removed before the addView below so that a repeat call, such as
                    // on a later resume, leaves only one copy in the decor view; on the first call
                    // it has no parent.
                    try {
                        Window win = ((Activity) activity).getWindow();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            win.setStatusBarColor(Color.TRANSPARENT);
                        } else {
                            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        ((ViewGroup) win.getDecorView()).removeView(statusBarView);   //移除statusBarView
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            decorView.addView(statusBarView);
            //设置内容布局
            ViewGroup contentView = (ViewGroup) ((ViewGroup) (this.findViewById(android.R.id.content))).getChildAt(0);
            // fitsSystemWindows pads the first content child below the status bar, so the tint
            // view does not cover it.
            if (contentView != null) {
                contentView.setFitsSystemWindows(true);
                contentView.setClipToPadding(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Both ids are resolved at runtime; an id of 0 means no animation for that side.
        if (slideOnFinish) {
            overridePendingTransition(getResources().getIdentifier(
                    "slide_right_in", "anim", getPackageName()),
                    getResources().getIdentifier(
                            "slide_right_out", "anim", getPackageName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (applyTopMargin) {
            // add the notch height difference to the top bar's top margin, once
            final View contentView = findViewById(android.R.id.content);
            View top = null;
            if (contentView != null) {
                top = contentView.findViewById(NotchUtils.getViewId(contentView.getContext(), "top"));
            }

            if (topMarginPending) {
                topMarginPending = false;
                // This is the extra height a notch needs beyond the status bar, for example 80 −
                // 72 = 8px, or 0 on screens without a notch.
                int diff = NotchUtils.getNotchDiff(BaseFragmentActivity.this);
                // The margin is changed only when the layout params carry margins; other params
                // are left alone.
                if (top != null && top.getLayoutParams() != null &&
                        top.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) top.getLayoutParams();
                    params.setMargins(
                            params.leftMargin,
                            params.topMargin + diff,
                            params.rightMargin,
                            params.bottomMargin
                    );
                    top.requestLayout();
                }
            }

            // Runs on every resume so a theme change is picked up; a missing "top" view is only
            // logged.
            ViewUtils.setViewBackground(top, ThemeColors.getThemeColor(this, "add_title_bg"), "top");
        }

        {
            // This is a resource id, or 0 when neither the themed name nor the base name exists,
            // in which case no tint is applied.
            int colorId = ThemeColors.getThemeColorId(this, "add_title_bg");
            if (colorId != 0 && tintEnabled) {
                setStatusBarTint(BaseFragmentActivity.this, colorId);
            }
        }
    }
}
