package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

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
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The device: free storage on /data and a few launchable apps.
        ShadowStatFs.registerStats("/data", 100000, 50000, 50000);
        String[][] apps = {{"com.tencent.mm", "WeChat"}, {"com.whatsapp", "WhatsApp"},
                {"org.example.notes", "Notes"}};
        for (String[] a : apps) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = a[0];
            info.name = a[1];
            info.nonLocalizedLabel = a[1];
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = a[0];
            pkg.applicationInfo = info;
            shadowOf(pm).installPackage(pkg);
            ComponentName main = new ComponentName(a[0], a[0] + ".Main");
            shadowOf(pm).addActivityIfNotPresent(main);
            shadowOf(pm).addIntentFilterForActivity(main, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
                addCategory(Intent.CATEGORY_LAUNCHER);
            }});
        }

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        ResolveInfo resolved = pm.resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        System.out.println("Activity shown: " + activity.getClass().getName());
        System.out.println("Window texts: " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on screen", dialog);
        String dialogTexts = texts(dialog.getWindow().getDecorView());
        System.out.println("Dialog texts: " + dialogTexts);
        assertTrue(dialog.isShowing());
        String appName = app.getString(app.getApplicationInfo().labelRes);
        assertTrue("permission message names the app", dialogTexts.contains(appName + " needs storage"));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
