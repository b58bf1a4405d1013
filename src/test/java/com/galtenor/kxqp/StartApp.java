package com.galtenor.kxqp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the app as a device would on a fresh install. It resolves the
 * launcher activity from the manifest, starts it and prints what is on screen. Clicks are the
 * user's part, not the start's.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ConfigServerStub server;

    @Before
    public void startServer() throws Exception {
        server = ConfigServerStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = Device.app();
        PackageManager pm = app.getPackageManager();
        // The device: free storage on /data and a few launchable apps.
        Device.freeStorage(500);
        Device.installApp("com.tencent.mm", "WeChat");
        Device.installApp("com.whatsapp", "WhatsApp");
        Device.installApp("org.example.notes", "Notes");

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        ResolveInfo resolved = pm.resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        System.out.println("Activity shown: " + activity.getClass().getName());
        System.out.println("Window texts: " + Device.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on screen", dialog);
        String dialogTexts = Device.texts(dialog);
        System.out.println("Dialog texts: " + dialogTexts);
        assertTrue(dialog.isShowing());
        String appName = app.getString(app.getApplicationInfo().labelRes);
        assertTrue("permission message names the app", dialogTexts.contains(appName + " needs storage"));
    }
}
