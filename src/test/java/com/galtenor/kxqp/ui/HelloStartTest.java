/*
 * Tests HelloActivity's launch. It checks the permission dialogs and their outcomes, the notice
 * and finish when storage is low, and the routing of first, returning and pay-module launches.
 * Each test seeds storage, permissions or prefs through Device before launching, then reads the
 * started intents, dialogs and toasts. A test that needs the permission flow leaves the
 * permissions ungranted, and the others call ready() first.
 */
package com.galtenor.kxqp.ui;

import static com.galtenor.kxqp.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.net.PermissionUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launch: permission gate, low-storage notice and routing. */
@RunWith(RobolectricTestRunner.class)
public class HelloStartTest {

    private static ActivityController<HelloActivity> launch() {
        // setup() runs the create, start and resume steps so the activity is visible.
        return Robolectric.buildActivity(HelloActivity.class).setup();
    }

    @Test
    public void freshLaunchAsksForPermissionsThenGoesOn() {
        // The test gives storage but no permissions, so the launch shows the permission dialog
        // naming the app.
        freeStorage(500);
        HelloActivity activity = launch().get();
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog).contains("Kxqp Space needs storage"));

        ((TextView) view(dialog, "bt_sure")).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PermissionUtil.PERMISSIONS, request.requestedPermissions);
        assertEquals(0, request.requestCode);
        assertFalse(prefs("permission").getBoolean("firstRequest", true));

        // The device grants the permissions before the result arrives. The three zeros are
        // PERMISSION_GRANTED for each, and the guide starts next.
        grantPermissions();
        activity.onRequestPermissionsResult(0, PermissionUtil.PERMISSIONS, new int[] {0, 0, 0});
        assertEquals("com.galtenor.kxqp.swipe.NavActivity2",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneRefusedPermissionTellsAndFinishes() {
        freeStorage(500);
        HelloActivity activity = launch().get();
        ((TextView) view(dialog(), "bt_sure")).performClick();
        // -1 is PERMISSION_DENIED. A single denial among three is enough for the toast and the
        // finish.
        activity.onRequestPermissionsResult(0, PermissionUtil.PERMISSIONS, new int[] {0, -1, 0});
        assertEquals("Permissions were refused; the app closes.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsRefusedForGoodLeadToTheSettings() {
        freeStorage(500);
        // With the first request already made and the permissions still missing, the launch shows
        // the settings dialog instead.
        prefs("permission").edit().putBoolean("firstRequest", false).commit();
        HelloActivity activity = launch().get();
        Dialog dialog = dialog();
        assertTrue(texts(dialog).contains("Open the app settings"));
        ((TextView) view(dialog, "bt_sure")).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen opens for this package through a "package:" URI, with request code
        // 0.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:com.galtenor.kxqp", settings.intent.getDataString());
        assertEquals(0, settings.requestCode);

        // Back from the settings with the permissions still missing.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsRefusedForGoodCancelFinishes() {
        freeStorage(500);
        prefs("permission").edit().putBoolean("firstRequest", false).commit();
        HelloActivity activity = launch().get();
        ((TextView) view(dialog(), "bt_cancel")).performClick();
        // Cancel finishes the activity without opening the settings.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void lowStorageShowsNoticeAndFinishes() {
        ready();
        // A full first launch runs and its intents are cleared, so the low-storage launch is not a
        // first launch. The null check then sees only what this second launch started.
        launch().pause().stop().destroy();
        shadowOf(app()).clearNextStartedActivities();
        // 20 MB is below the 50 MB threshold named in the notice.
        freeStorage(20);
        ActivityController<HelloActivity> controller = launch();
        HelloActivity activity = controller.get();
        Dialog dialog = dialog();
        assertTrue(texts(dialog).contains("Less than 50 MB is free"));
        ((TextView) view(dialog, "tv_right")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // It never registered the finish receiver, so it has none to unregister.
        controller.pause().stop().destroy();
    }

    @Test
    public void firstLaunchStartsTheGuide() {
        ready();
        HelloActivity activity = launch().get();
        // A first launch marks the user as new and stores display style 5. It starts the guide
        // with that style and the init service, then finishes.
        assertTrue(prefs("hello").getBoolean("new_usr", false));
        assertEquals(5, prefs("global_config").getInt("defDisplayStyle", -1));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.swipe.NavActivity2", guide.getComponent().getClassName());
        assertEquals(5, guide.getIntExtra("defDisplayStyle", -1));
        Intent init = shadowOf(activity).getNextStartedService();
        assertEquals("com.galtenor.kxqp.action.init", init.getAction());
        assertEquals("com.galtenor.kxqp.SmtServService", init.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserGoesToMain() {
        ready();
        // The guide is marked as seen, and the stored platform type equals the current one, 64 or
        // 32, so the launch goes to MainActivity with a startMode extra.
        prefs("hello").edit().putBoolean("nav", true).putBoolean("guide_viewed", true).commit();
        prefs("platform").edit().putInt("ptype", GameUtilBuild.getPlatformType()).commit();
        HelloActivity activity = launch().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.ui.MainActivity", main.getComponent().getClassName());
        assertTrue(main.hasExtra("startMode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payModuleLeadsToThePayScreen() throws Exception {
        ready();
        prefs("hello").edit().putBoolean("nav", true).putBoolean("guide_viewed", true).commit();
        // An empty pay.dex file at this path is enough to route to the pay screen, which names
        // MainActivity as the next activity. The file is deleted in finally so other tests do not
        // see it.
        File payDex = new File("/data/data/" + PKG + "/.platformcache/pay/pay.dex");
        payDex.getParentFile().mkdirs();
        payDex.createNewFile();
        try {
            HelloActivity activity = launch().get();
            Intent pay = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.galtenor.kxqp.pay.ali.PayMoreCountsActivity", pay.getComponent().getClassName());
            assertEquals("com.galtenor.kxqp.ui.MainActivity", pay.getStringExtra("activity"));
            assertTrue(activity.isFinishing());
        } finally {
            payDex.delete();
        }
    }

    @Test
    public void checkPermissionsPassesOnlyAfterTheFirstRequestWithoutRationale() {
        // The activity is built but not set up, giving an Activity instance to check with.
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).get();
        // The check fails before the first request. It passes once the first request is recorded,
        // with no rationale wanted and no permission granted in this test. It fails again once
        // rationale is wanted for the second permission.
        assertFalse(PermissionUtil.checkPermissions(activity));
        prefs("permission").edit().putBoolean("firstRequest", false).commit();
        assertTrue(PermissionUtil.checkPermissions(activity));
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PermissionUtil.PERMISSIONS[1], true);
        assertFalse(PermissionUtil.checkPermissions(activity));
    }
}
