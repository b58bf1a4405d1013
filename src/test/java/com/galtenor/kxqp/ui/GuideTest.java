/*
 * Tests the guide activity. It checks the three-page pager, where the skip button leads depending
 * on the installed apps, the dialog that blocks use inside another package's uid, and the helper
 * that looks for a target value in an int array. Each guide is launched with display style 5, and
 * the tests check that this value is passed on to later intents and prefs.
 */
package com.galtenor.kxqp.ui;

import static com.galtenor.kxqp.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.NavActivity2;
import com.galtenor.kxqp.ui.util.ThemeSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The guide pager and where its button leads. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static NavActivity2 guide() {
        // The guide receives display style 5 and passes it on, as the few-apps test checks.
        Intent intent = new Intent(app(), NavActivity2.class).putExtra("defDisplayStyle", 5);
        return Robolectric.buildActivity(NavActivity2.class, intent).setup().get();
    }

    @Test
    public void skipWithKnownAppsReturnsToHelloWhichClosesTheGuide() {
        ready();
        installApp("com.tencent.mm", "WeChat");
        NavActivity2 nav = guide();
        ViewPager pager = view(nav.getWindow().getDecorView(), "fl_mjb_view_pager");
        // The pager has three pages, and the skip view is checked after moving to the last one,
        // index 2.
        assertEquals(3, pager.getAdapter().getCount());
        TextView skip = view(nav.getWindow().getDecorView(), "tv_skip");
        pager.setCurrentItem(2);
        assertTrue(skip.isShown());

        skip.performClick();
        // With a known app installed, skipping starts HelloActivity with the hello and from extras
        // and sets the nav pref. The guide itself stays open for now.
        Intent hello = shadowOf(nav).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.ui.HelloActivity", hello.getComponent().getClassName());
        assertEquals("hello", hello.getStringExtra("hello"));
        assertEquals("nav", hello.getStringExtra("from"));
        assertTrue(prefs("hello").getBoolean("nav", false));
        assertFalse(nav.isFinishing());

        // The guide finishes only after HelloActivity gains window focus and the main looper has
        // run.
        Robolectric.buildActivity(HelloActivity.class, hello).setup().windowFocusChanged(true);
        idle();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void skipWithFewAppsShowsProgressAndGoesToMain() {
        ready();
        // With no extra apps installed, skipping shows a loading dialog, starts MainActivity and
        // the upload service with style 5, and stores 5 in global_config.
        NavActivity2 nav = guide();
        ((TextView) view(nav.getWindow().getDecorView(), "tv_skip")).performClick();
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        assertTrue(texts(progress).contains("Loading"));
        Intent main = shadowOf(nav).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.ui.MainActivity", main.getComponent().getClassName());
        Intent upload = shadowOf(nav).getNextStartedService();
        assertEquals("com.galtenor.kxqp.action.upload", upload.getAction());
        assertEquals(5, upload.getIntExtra("defDisplayStyle", -1));
        assertEquals(5, prefs("global_config").getInt("defDisplayStyle", -1));

        // The guide closes about three seconds later. It is still open at 2900 ms and finished by
        // 3100 ms.
        idleFor(2900);
        assertFalse(nav.isFinishing());
        idleFor(200);
        assertTrue(nav.isFinishing());
    }

    @Test
    public void insideAnotherAppsSpaceTheGuideBlocks() {
        ready();
        // Giving this uid another package's name makes GameUtilBuild.isMultiAccount true, and the
        // confirm button kills the process.
        shadowOf(app().getPackageManager()).setNameForUid(Process.myUid(), "com.other.cloner");
        guide();
        Dialog blocking = dialog();
        assertTrue(blocking.isShowing());
        assertTrue(texts(blocking).contains("multi-account space"));
        ((Button) view(blocking, "dialog_sure")).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void targetValueIsLookedForInTheFirstThreeOnly() {
        // An empty array gives false. Only the first three slots are searched, so 1003 at index 3
        // is not found.
        assertFalse(ThemeSwitcher.containsTargetValue(new int[] {}));
        assertTrue(ThemeSwitcher.containsTargetValue(new int[] {1003}));
        assertFalse(ThemeSwitcher.containsTargetValue(new int[] {1, 2, 3, 1003}));
    }
}
