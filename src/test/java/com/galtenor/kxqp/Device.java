/*
 * Gives the tests static helpers that shape the emulated device and read back what the app did. It
 * seeds storage, permissions and installed packages, resets the launch activity's static fields,
 * and drains the queues of started activities and services. It also drives the main looper and
 * pulls texts and views out of windows and dialogs. The emulated state lives in Robolectric, so a
 * test normally calls the setup helpers before it launches anything.
 */
package com.galtenor.kxqp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.net.PermissionUtil;
import com.galtenor.kxqp.ui.HelloActivity;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's state for the tests: installed apps, permissions, storage, prefs, and what is on
 * screen.
 */
public final class Device {
    /**
     * view() uses this package name to turn an id name into a resource id.
     */
    public static final String PKG = "com.galtenor.kxqp";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Free space on /data, in MB. */
    public static void freeStorage(int megabytes) {
        // Megabytes are converted to blocks of the emulator's block size. If BLOCK_SIZE were 4096,
        // 1 MB would be 256 blocks and 500 MB would be 128000.
        int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // The arguments are the total, free and available block counts. The total is twice the
        // free count, so half of the volume reads as free.
        ShadowStatFs.registerStats("/data", blocks * 2, blocks, blocks);
    }

    public static void grantPermissions() {
        // It grants exactly the set the app asks for, so permission checks on that set pass.
        shadowOf(app()).grantPermissions(PermissionUtil.PERMISSIONS);
    }

    /** A fresh install with the permissions granted and room on /data. */
    public static void ready() {
        freeStorage(500);
        grantPermissions();
    }

    public static ApplicationInfo installApp(String pkg, String label) {
        // The app is made launchable, with no flags.
        return installApp(pkg, label, true, 0);
    }

    public static ApplicationInfo installApp(String pkg, String label, boolean launchable, int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // Using nonLocalizedLabel means the label loads without any string resource.
        info.nonLocalizedLabel = label;
        info.flags = flags;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        // Only a MAIN/LAUNCHER filter lets the package show up in launcher-intent queries. An app
        // installed with launchable false still appears in package lists.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /**
     * A new process starts with HelloActivity's static state at its defaults; the test JVM keeps it
     * from one test to the next, so each test starts from them.
     */
    public static void freshProcess() throws Exception {
        // Each name must match a static field on HelloActivity, or getDeclaredField throws. The
        // boxed Booleans are unboxed by Field.set when the fields are primitive.
        Object[][] defaults = {{"isBuildingAppCache", false}, {"mainStarted", false},
                {"finishAfterScan", false}, {"usageGranted", false}, {"useUsageSettingDialog", true},
                {"serviceStarted", false}};
        for (Object[] d : defaults) {
            setStatic(HelloActivity.class, (String) d[0], d[1]);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // setAccessible is needed so that private fields can be written.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The next intent started as an activity whose class is className, or null. */
    public static Intent startedActivity(String className) {
        // This consumes the queue. Each intent it passes over, including those for other classes,
        // is removed, so a later call does not see it.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The next service intent with this action, or null. */
    public static Intent startedService(String action) {
        // Like startedActivity, every service intent passed over is removed from the queue.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    public static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void idle() {
        // It runs only the tasks already due on the main looper. idleFor moves the looper's clock
        // forward and runs what falls due in between.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop makes 200 rounds of 50 ms, about ten seconds. Each round sleeps in real time so
        // background threads can progress, then drains the main looper so their posted callbacks
        // run. The result is the condition checked one last time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts shown under view, each in brackets. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only visible TextViews with text are kept. Buttons are TextViews, so their labels count
        // too, as in "[Title] [OK] ".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        // A hidden group hides its whole subtree. Children are walked depth-first in child order.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    public static <T extends View> T view(View root, String idName) {
        // The result is cast to whatever type the caller assigns it to. A wrong type throws
        // ClassCastException at that assignment.
        return root.findViewById(app().getResources().getIdentifier(idName, "id", PKG));
    }

    public static <T extends View> T view(Dialog dialog, String idName) {
        return view(dialog.getWindow().getDecorView(), idName);
    }
}
