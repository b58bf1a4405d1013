/*
 * Robolectric tests for HelloActivity's recommendation screen. Each test starts from a fresh
 * device with WeChat, Taobao and Notes installed and the "nav" flag set in the "hello" prefs, then
 * opens the activity through open(). The tests click rows, buttons and dialogs, and check the
 * services and activities started, the prefs written and the view states. Rows are read two ways:
 * through the ListView's laid-out children, which is what is on screen, or through the adapter,
 * which builds a fresh view. nativeApp fakes native libraries so that OK chooses between the
 * 32-bit engine and the 64-bit companion.
 */
package com.galtenor.kxqp.ui;

import static com.galtenor.kxqp.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The recommendation screen after the guide: the list, its buttons, and the hand-off. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<HelloActivity> controller;
    private HelloActivity activity;

    @Before
    public void device() throws Exception {
        freshProcess();
        ready();
        // Committed before open(), so the activity created afterwards already sees it.
        prefs("hello").edit().putBoolean("nav", true).commit();
        // The install order matters: later assertions expect WeChat and Taobao as the two checked
        // "Popular" rows and Notes as a plain unchecked row.
        installApp("com.tencent.mm", "WeChat");
        installApp("com.taobao.taobao", "Taobao");
        installApp("org.example.notes", "Notes");
    }

    private void open() {
        // setup() takes the activity through create, start and resume. open() can be called again
        // in one test, and controller and activity then point at the newest instance.
        controller = Robolectric.buildActivity(HelloActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private ListView list() {
        return view(activity.getWindow().getDecorView(), "lv_apps");
    }

    /** Row i as the list shows it. */
    private View row(int i) {
        // getChildAt counts only views currently laid out, relative to the first visible row, so
        // this works only for rows that are on screen.
        return list().getChildAt(i);
    }

    /** Row i's texts, as the adapter builds it. */
    private String rowText(int i) {
        // Passing a null convertView makes the adapter build a new row, so this also reads rows
        // the ListView has not laid out yet, such as ones added by a broadcast.
        return texts(list().getAdapter().getView(i, null, list()));
    }

    private boolean rowChecked(int i) {
        return ((CheckBox) view(row(i), "check_box_01")).isChecked();
    }

    private View ok() {
        return view(activity.getWindow().getDecorView(), "first_start_ok");
    }

    @After
    public void cacheListDone() throws Exception {
        // Fails the test if HelloActivity.isBuildingAppCache is still true when waitFor gives up,
        // so background cache work cannot overlap the next test.
        assertTrue(waitFor(() -> !HelloActivity.isBuildingAppCache));
    }

    /** An app whose APK holds only arm64 libraries and whose native folder holds an ELF of elfClass (1: 32-bit, 2: 64-bit). */
    private void nativeApp(String pkg, String label, int elfClass) throws Exception {
        // The APK gets a single lib/arm64-v8a entry whose ELF header has class byte 2 (64-bit).
        // The installed library folder then decides the outcome: elfClass 1 keeps the app on the
        // 32-bit engine, and 2 sends it to the companion.
        File apk = tmp.newFile(pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libgame.so"));
            zip.write(new byte[] {0x7f, 'E', 'L', 'F', 2, 1, 1, 0});
            zip.closeEntry();
        }
        File libs = tmp.newFolder(pkg + "-lib");
        // Byte 4 of an ELF header is EI_CLASS (1 for 32-bit, 2 for 64-bit), and bytes 5 and 6 give
        // little-endian data and version 1.
        Files.write(new File(libs, "libgame.so").toPath(), new byte[] {0x7f, 'E', 'L', 'F', (byte) elfClass, 1, 1, 0, 0, 0});
        ApplicationInfo info = installApp(pkg, label);
        // The paths are overwritten on the ApplicationInfo that installApp returns, so they must
        // be set before open() reads the apps.
        info.sourceDir = apk.getPath();
        info.nativeLibraryDir = libs.getPath();
    }

    private void tapOk() {
        ok().performClick();
        idle();
    }

    @Test
    public void listsRecommendedAppsWithTheFirstTwoChecked() {
        open();
        // texts() renders each text as "[text] " in view order, so a row reads as label, then
        // subtitle.
        assertEquals("[WeChat] [Popular: run a second account] ", rowText(0));
        assertEquals("[Taobao] [Popular: run a second account] ", rowText(1));
        assertEquals("[Notes] [Run a second copy] ", rowText(2));
        assertEquals("[Add more] [Show all installed apps] ", rowText(3));
        assertTrue(rowChecked(0));
        assertTrue(rowChecked(1));
        assertFalse(rowChecked(2));
        assertEquals(View.VISIBLE, ok().getVisibility());
        // The upload service receives the checked packages in list order, joined by commas.
        // addApps, by contrast, always gets them in alphabetical order, joined by semicolons.
        Intent upload = startedService("com.galtenor.kxqp.action.upload");
        assertEquals("com.tencent.mm,com.taobao.taobao", upload.getStringExtra("comApkNames"));
    }

    @Test
    public void tappingRowsTogglesThemAndTheOkButton() {
        open();
        // OK stays visible while at least one row is checked. Unchecking WeChat leaves Taobao
        // checked, and unchecking Taobao too hides OK.
        row(0).performClick();
        assertFalse(rowChecked(0));
        assertEquals(View.VISIBLE, ok().getVisibility());
        row(1).performClick();
        idleFor(1000);
        assertFalse(rowChecked(1));
        assertEquals(View.GONE, ok().getVisibility());
        row(1).performClick();
        assertTrue(rowChecked(1));
        assertEquals(View.VISIBLE, ok().getVisibility());
    }

    @Test
    public void addMoreListsOtherUserAppsPriorityFirstThenByPinyin() {
        installApp("org.example.zeta", "Zeta");
        installApp("org.example.baidu", "\u767e\u5ea6");
        installApp("org.example.alpha", "alpha");
        installApp("org.telegram.messenger", "Telegram");
        // System, Store and Service are installed but must not appear after "Add more". Only
        // Telegram, alpha, the Chinese label and Zeta join the list.
        installApp("org.example.system", "System", true, ApplicationInfo.FLAG_SYSTEM);
        installApp("com.android.vending", "Store");
        installApp("org.example.service", "Service", false, 0);
        open();
        View footer = row(3);
        assertEquals("[Add more] [Show all installed apps] ", texts(footer));
        footer.performClick();
        idle();
        assertEquals(View.GONE, footer.getVisibility());
        // The adapter count still includes the footer row after it is hidden: 3 recommended plus 4
        // added gives 7, with 8 rows in the adapter.
        assertEquals(7, list().getAdapter().getCount() - 1);
        // Telegram comes before the alphabetical group. The rest sort case-insensitively, with the
        // Chinese label falling between alpha and Zeta by its pinyin.
        String[] expected = {"WeChat", "Taobao", "Notes", "Telegram", "alpha", "\u767e\u5ea6", "Zeta"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(rowText(i), rowText(i).startsWith("[" + expected[i] + "]"));
        }
        // A row that joined the list toggles, and OK hands it on with the recommended ones.
        row(3).performClick();
        assertTrue(rowChecked(3));
        // Two taps on alpha check it and uncheck it again, so it must be absent from the hand-off
        // while Telegram, checked once, is present.
        row(4).performClick();
        row(4).performClick();
        assertFalse(rowChecked(4));
        tapOk();
        assertEquals("com.taobao.taobao;com.tencent.mm;org.telegram.messenger",
                startedService("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));
    }

    @Test
    public void okHandsThe32BitAppsToTheEngineAndGoesToMainWhenDone() {
        open();
        tapOk();
        Intent add = startedService("com.galtenor.kxqp.action.addApps");
        assertEquals("com.galtenor.kxqp.SmtServService", add.getComponent().getClassName());
        // Both default-checked apps reach SmtServService, in alphabetical order.
        assertEquals("com.taobao.taobao;com.tencent.mm", add.getStringExtra("pkgs"));
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        assertTrue(texts(progress).contains("Adding"));
        // MainActivity waits for the engine's done broadcast. Until then only the "Adding"
        // progress dialog shows.
        assertNull(startedActivity("com.galtenor.kxqp.ui.MainActivity"));

        app().sendBroadcast(new Intent(PKG + ".action.addList.done"));
        idle();
        assertFalse(progress.isShowing());
        assertNotNull(startedActivity("com.galtenor.kxqp.ui.MainActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okWithA64BitOnlyAppStartsTheCompanion() throws Exception {
        // With a 64-bit-only WeChat and the companion package installed, WeChat goes to the
        // companion's PermissionRequestActivity, and only Taobao goes to the 32-bit engine.
        nativeApp("com.tencent.mm", "WeChat", 2);
        installApp(PKG + ".b64", "Companion", false, 0);
        open();
        tapOk();
        Intent companion = shadowOf(activity).getNextStartedActivity();
        assertEquals(PKG + ".b64", companion.getComponent().getPackageName());
        assertEquals("com.galtenor.kxqp.sdk.PermissionRequestActivity", companion.getComponent().getClassName());
        assertEquals("com.tencent.mm", companion.getStringExtra("pkgs"));
        assertEquals("com.taobao.taobao", startedService("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));
    }

    @Test
    public void okWithA64BitOnlyAppAndNoCompanionOffersItsDownload() throws Exception {
        nativeApp("com.tencent.mm", "WeChat", 2);
        open();
        tapOk();
        Dialog notice = dialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice).contains("64-bit companion"));
        // Without the companion nothing is added at all, not even the 32-bit Taobao, until the
        // notice is answered.
        assertNull(startedService("com.galtenor.kxqp.action.addApps"));

        ((TextView) view(notice, "tv_right")).performClick();
        assertFalse(notice.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The right button opens a store page for the companion package, identified by its
        // details?id= query.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + PKG + ".b64"));

        // OK is tapped again to get a second notice. The left button only dismisses it and starts
        // nothing.
        tapOk();
        ((TextView) view(dialog(), "tv_left")).performClick();
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void a32BitLibraryKeepsTheAppOnThe32BitEngine() throws Exception {
        // A 32-bit library in the native folder outweighs the arm64-only APK, so WeChat stays on
        // the 32-bit engine.
        nativeApp("com.tencent.mm", "WeChat", 1);
        open();
        tapOk();
        assertEquals("com.taobao.taobao;com.tencent.mm", startedService("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));
    }

    @Test
    public void skipGoesToMain() {
        open();
        ((TextView) view(activity.getWindow().getDecorView(), "jump_to")).performClick();
        // Skip shows a "Starting" dialog first. MainActivity starts only after queued work runs.
        assertTrue(texts(dialog()).contains("Starting"));
        idle();
        assertNotNull(startedActivity("com.galtenor.kxqp.ui.MainActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToMain() {
        open();
        view(activity.getWindow().getDecorView(), "first_tv_back").performClick();
        assertNotNull(startedActivity("com.galtenor.kxqp.ui.MainActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dataMoveGoesToMainAndFinishesLater() {
        open();
        view(activity.getWindow().getDecorView(), "ll_data_move").performClick();
        Intent main = startedActivity("com.galtenor.kxqp.ui.MainActivity");
        assertEquals("hello", main.getStringExtra("from"));
        // The activity starts MainActivity at once but finishes itself later. At 1900 ms it is
        // still alive, and by 2100 ms it is finishing.
        idleFor(1900);
        assertFalse(activity.isFinishing());
        idleFor(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addedGamesJoinTheListAndComeBackWithANewIntent() {
        installApp("org.example.one", "One");
        installApp("org.example.two", "Two");
        open();
        // The broadcast action is PKG followed directly by "addgame", and the pkg extra lists
        // packages separated by colons. Both join the list after the three recommended rows, and
        // both are checked.
        app().sendBroadcast(new Intent(PKG + "addgame").putExtra("pkg", "org.example.one:org.example.two"));
        idle();
        assertEquals(5, list().getAdapter().getCount() - 1);
        assertTrue(rowText(3).startsWith("[One]"));
        assertTrue(((CheckBox) view(list().getAdapter().getView(4, null, list()), "check_box_01")).isChecked());

        // Stopping the activity saves the added packages to the "addgame" pref, each with a
        // trailing 1; both rows were checked at that point.
        controller.pause().stop();
        assertEquals("org.example.one1:org.example.two1", prefs("hello").getString("addgame", null));
        // After a new intent and restart, the two added rows are rebuilt from that pref, with Two
        // still at index 4 and OK still visible.
        controller.newIntent(new Intent(app(), HelloActivity.class)).restart().resume();
        idle();
        assertEquals(5, list().getAdapter().getCount() - 1);
        assertTrue(rowText(4).startsWith("[Two]"));
        assertEquals(View.VISIBLE, ok().getVisibility());
        tapOk();
        assertEquals("com.taobao.taobao;com.tencent.mm;org.example.one;org.example.two",
                startedService("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));

        // A further broadcast, the finish-hello action, closes the screen.
        app().sendBroadcast(new Intent(PKG + "action.finish.hello"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageDialogsOpenTheUsageSettings() {
        open();
        activity.showStandardDialog(0, true, "usage", "Allow", "Later");
        Dialog usage = dialog();
        // The dialog lists its message, then the cancel label, then the confirm label.
        assertEquals("[usage] [Later] [Allow] ", texts(usage));
        ((TextView) view(usage, "std_bt_sure")).performClick();
        assertFalse(usage.isShowing());
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Confirming a type-0 dialog counts once in the use_ignored pref.
        assertEquals(1, prefs("hello").getInt("use_ignored", 0));
        // The usage note floats over the settings; a tap removes it.
        idleFor(600);
        View note = floatingViews().get(floatingViews().size() - 1);
        assertTrue(texts(note).contains("Find Kxqp Space in the list"));
        note.performClick();
        assertFalse(floatingViews().contains(note));

        activity.showStandardDialog(2, false, "system usage", "Allow", "Exit");
        ((TextView) view(dialog(), "std_bt_sure")).performClick();
        // A type-2 dialog opens settings with request code 314 and leaves the activity running.
        assertEquals(314, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void usageDialogsExitButtonsFinish() {
        open();
        activity.showStandardDialog(2, false, "system usage", "Allow", "Exit");
        ((TextView) view(dialog(), "std_bt_cancel")).performClick();
        assertTrue(activity.isFinishing());

        // The first activity is already finishing, so a new one is opened for the type-1 case.
        // There, a null cancel label hides the cancel button, and confirming finishes the
        // activity.
        open();
        activity.showStandardDialog(1, false, "overlay", "Exit", null);
        assertEquals(View.GONE, view(dialog(), "std_bt_cancel").getVisibility());
        ((TextView) view(dialog(), "std_bt_sure")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageSettingDialogBeforeAdding() throws Exception {
        open();
        // Forcing usage access to be missing, with the setting dialog enabled, makes
        // handleAddClick show the permission dialog instead of adding apps.
        setStatic(HelloActivity.class, "usageGranted", false);
        setStatic(HelloActivity.class, "useUsageSettingDialog", true);
        HelloActivity.handleAddClick(activity, false);
        Dialog setting = dialog();
        assertTrue(texts(setting).contains("Kxqp Space needs usage access"));
        ((TextView) view(setting, "tv_perm_setting_set")).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The set button opens usage settings and reports through the t490 service with
        // PermSetting true, and still adds nothing.
        assertTrue(startedService("com.galtenor.kxqp.action.t490").getBooleanExtra("PermSetting", false));
        assertNull(startedService("com.galtenor.kxqp.action.addApps"));
    }

    @Test
    public void titleColourFollowsTheThemeSuffix() {
        open();
        assertEquals(0xFF1565C0, statusBarColour());
        // The style pref is written before the second open(), so only the new activity picks up
        // the other title colour.
        prefs("global_config").edit().putInt("defDisplayStyle2", 8).commit();
        open();
        assertEquals(0xFF2E7D32, statusBarColour());
    }

    private static List<View> floatingViews() {
        Object windowManager = app().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window-manager shadow lists the views added directly to the window, which
        // is where floating notes appear.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private int statusBarColour() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The coloured status strip is taken to be the decor view's last child, with a plain
        // ColorDrawable background.
        View strip = decor.getChildAt(decor.getChildCount() - 1);
        return ((ColorDrawable) strip.getBackground()).getColor();
    }

    @Test
    public void appCacheListListsLaunchableAppsWithIcons() throws Exception {
        // The label holds &, double quotes and angle brackets so that the test can check they are
        // escaped in the XML attributes.
        installApp("org.example.tom", "Tom & \"Jerry\" <3>");
        File config = new File("/data/data/" + PKG + "/.dygameres.apps/game_res/3rd/config/cache_list.config");
        File icon = new File("/data/data/" + PKG + "/game_res/3rd/icon/com.tencent.mm.png");
        // Both outputs are deleted first, so the assertions below see files written by this run.
        config.delete();
        icon.delete();
        open();
        idleFor(200);
        assertTrue(waitFor(() -> config.exists() && !HelloActivity.isBuildingAppCache));
        String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        // The file begins with an XML declaration and a listpack root, and WeChat is the first
        // entry. Taobao comes before Notes, and Notes before the newly installed app.
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"><glist glib=\"com.tencent.mm\" "));
        assertTrue(xml, xml.indexOf("glib=\"com.taobao.taobao\"") < xml.indexOf("glib=\"org.example.notes\""));
        assertTrue(xml, xml.indexOf("gname=\"Notes\"") < xml.indexOf("gname=\"Tom &amp; &quot;Jerry&quot; &lt;3&gt;\""));
        // Each entry's ppath points at the icon PNG saved under game_res/3rd/icon, and that file
        // must be non-empty.
        assertTrue(xml, xml.contains("ppath=\"" + icon.getPath() + "\""));
        assertTrue(xml.endsWith("</listpack>"));
        assertTrue(icon.length() > 0);
    }
}
