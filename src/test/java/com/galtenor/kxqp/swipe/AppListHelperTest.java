/*
 * Tests the app-list helper. It checks how the game list orders and filters entries, how the
 * app-list check needs enough other apps on one manufacturer, and how the system-app cache makes
 * packages ignored until it is released. The tests install packages through Device and read prefs
 * the helper writes, so each one depends on Robolectric's per-test package manager.
 */
package com.galtenor.kxqp.swipe;

import static com.galtenor.kxqp.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ShapeDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Installed-app lists, the game order, the system-app cache. */
@RunWith(RobolectricTestRunner.class)
public class AppListHelperTest {

    @Test
    public void gameListPutsKnownPackagesFirstThenOrdersByLabel() {
        installApp("com.tencent.mm", "WeChat");
        // The icon file is deleted first, so the size check at the end proves that getGameList
        // wrote the icon during this run.
        File icon = new File("/data/data/" + PKG + "/game_res/3rd/icon/com.tencent.mm.png");
        icon.delete();
        // The labels are Beta, WhatsApp and Alpha. The expected order puts the installed known
        // package, which is not in the input, and the known package from the input first. The rest
        // follow by label: Alpha, then Beta.
        ArrayList<AppCacheEntry> entries = new ArrayList<>(Arrays.asList(
                new AppCacheEntry("org.b", "Beta", 1, "1", "b.png", 0),
                new AppCacheEntry("com.whatsapp", "WhatsApp", 1, "1", "w.png", 0),
                new AppCacheEntry("org.a", "Alpha", 1, "1", "a.png", 0)));
        ArrayList<AppCacheEntry> games = AppListHelper.getGameList(app(), entries);
        String[] order = new String[games.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = games.get(i).packageName;
        }
        assertArrayEquals(new String[] {"com.tencent.mm", "com.whatsapp", "org.a", "org.b"}, order);
        // The known package's entry points at the icon file just written and carries its installed
        // label.
        assertEquals(icon.getPath(), games.get(0).iconPath);
        assertEquals("WeChat", games.get(0).label);
        assertTrue(icon.length() > 0);
    }

    @Test
    public void gameWhoseIconHasNoSizeIsLeftOut() {
        // A ShapeDrawable with no shape size has no intrinsic size. The known app with that icon
        // is dropped, and only the plain input entry is left.
        installApp("com.tencent.mm", "WeChat").icon = 1;
        shadowOf(app().getPackageManager()).addDrawableResolution("com.tencent.mm", 1, new ShapeDrawable());
        ArrayList<AppCacheEntry> games = AppListHelper.getGameList(app(),
                new ArrayList<>(Arrays.asList(new AppCacheEntry("org.a", "Alpha", 1, "1", "a.png", 0))));
        assertEquals(1, games.size());
        assertEquals("org.a", games.get(0).packageName);
    }

    @Test
    public void onHuaweiTheAppListMustShowFifteenOtherApps() {
        // Fourteen plain apps plus one package under the manufacturer's own name fail the check,
        // and the failure stores readapplist false. A fifteenth plain app makes the check pass.
        ShadowSystemProperties.override("ro.product.manufacturer", "HUAWEI");
        for (int i = 0; i < 14; i++) {
            installApp("org.example.app" + i, "App " + i);
        }
        installApp("com.huawei.health", "Health");
        assertFalse(AppListHelper.checkAppListPermission(app(), false, null));
        assertFalse(prefs("sp_permisson").getBoolean("readapplist", true));

        installApp("org.example.app14", "App 14");
        assertTrue(AppListHelper.checkAppListPermission(app(), false, null));

        ShadowSystemProperties.override("ro.product.manufacturer", "Other");
        // Clearing the prefs removes the stored flag, so the check for another manufacturer starts
        // from empty prefs.
        prefs("sp_permisson").edit().clear().commit();
        assertTrue(AppListHelper.checkAppListPermission(app(), false, null));
    }

    @Test
    public void systemDialersAreIgnoredWhileTheCacheIsHeld() {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        // The system dialer has FLAG_SYSTEM, no launcher entry and a DIAL filter. The second
        // dialer is an ordinary launchable app with the same filter.
        installApp("com.android.dialer", "Phone", false, ApplicationInfo.FLAG_SYSTEM);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(dialer, new IntentFilter(Intent.ACTION_DIAL));
        ComponentName userDialer = new ComponentName("org.example.dialer", "org.example.dialer.Dial");
        installApp("org.example.dialer", "Dialer");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(userDialer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(userDialer, new IntentFilter(Intent.ACTION_DIAL));

        // Nothing is ignored before the cache is built. Afterwards only the system dialer is
        // ignored, and the sim.stk name is ignored without being installed. release() empties the
        // cache again.
        assertFalse(AppListHelper.isIgnoredPackage("com.android.dialer"));
        AppListHelper.cacheSystemApps(app());
        assertTrue(AppListHelper.isIgnoredPackage("com.android.dialer"));
        assertFalse(AppListHelper.isIgnoredPackage("org.example.dialer"));
        assertTrue(AppListHelper.isIgnoredPackage("org.example.sim.stk"));
        AppListHelper.release();
        assertFalse(AppListHelper.isIgnoredPackage("com.android.dialer"));
    }
}
