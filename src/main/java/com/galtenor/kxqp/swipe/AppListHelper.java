/*
 * Gathers installed-app information from PackageManager and shapes it into lists for the rest of
 * the program. getGameList hands a caller's entry list to buildGameList, which puts a fixed set of
 * packages first, loads the label and icon of each one not already listed, saves that icon as a
 * PNG through drawableToBitmap, and sorts the remaining entries behind them. getInstalledApps
 * reads the installed list and, when it looks too short, adds packages found by folder name in
 * external storage. cacheSystemApps and release share a reference-counted static cache of system
 * packages that isIgnoredPackage consults, so cacheSystemApps should run before isIgnoredPackage
 * and be matched by one release per call.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListHelper {
    /**
     * Package names whose array order sets the order of the fixed entries at the head of
     * getGameList's result; a name that does not resolve through PackageManager is left out of
     * that head.
     */
    public static final String[] GAME_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq",
            "com.ifreetalk.ftalk", "com.immomo.momo", "com.taobao.taobao",
            "com.eg.android.AlipayGphone",
            "com.tencent.qqlite", "com.tencen2.mm", "com.sina.weibo", "com.tencent.karaoke",
            "com.keramidas.TitaniumBackup", "com.tencen3.mm", "com.whatsapp",
            "com.taobao.fleamarket",
            "com.jiabin.xiaozhu", "com.soft.blued", "com.netease.dhxy", "com.gbits.atm.leiting",
            "com.tencent.Mtown", "com.tencent.minihd.qq", "com.facebook.katana",
            "com.supercell.clashofclans", "com.facebook.orca", "com.bbm", "jp.naver.line.android",
            "com.instagram.android", "kik.android", "com.facebook.lite",
            "com.supercell.clashroyale", "com.snapchat.android", "com.viber.voip", "com.zing.zalo",
            "com.cmcm.whatscall", "com.bsb.hike", "com.gbwhatsapp", "org.telegram.messenger",
            "com.nianticlabs.pokemongo"};

    public static String TAG = "AddGameData";

    /**
     * Returns the drawable's own bitmap when it has one, otherwise renders it at its intrinsic
     * size; returns null for a null drawable or a size below 1, such as -1 for a drawable with no
     * intrinsic size or 0 for an empty one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // A drawable paints only inside its bounds, so the bounds are set to the full
                    // bitmap before drawing.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns true on every device except the one manufacturer it compares against; there, unless
     * a stored preference says to assume readability, it counts readable installed packages and
     * returns true only when at least 15 qualify. The result parameter is only a starting value
     * that every path overwrites, unless the lookup throws first.
     */
    public static Boolean checkAppListPermission(Context context, Boolean result,
                                                 PackageManager pm) {
        if (pm == null) {
            pm = context.getPackageManager();
        }
        if ("huawei".equals(getManufacturer(context))) {
            // Before API level 11 the private mode is used; from 11 on, the multi-process mode
            // lets values written by another process be seen here.
            SharedPreferences sp = context.getSharedPreferences("sp_permisson",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                            Context.MODE_MULTI_PROCESS);
            boolean assumeReadable = sp.getBoolean("applist_default", false);
            if (!assumeReadable) {
                try {
                    List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager
                            .GET_UNINSTALLED_PACKAGES);
                    result = appInfoList != null && !appInfoList.isEmpty();
                    if (result) {
                        int packCount = 0;
                        Log.v(TAG, "appInfoList.size():" + appInfoList.size());
                        for (int i = 0; i < appInfoList.size(); i++) {
                            ApplicationInfo info = appInfoList.get(i);
                            String pkg = info.packageName;
                            // Vendor packages and this app's own package are not counted, so a
                            // device showing only those is still treated as unreadable.
                            if (pkg != null && pkg.contains(".huawei")) {
                                continue;
                            }
                            if (pkg != null && pkg.equals(context.getPackageName())) {
                                continue;
                            }
                            packCount++;
                            Log.v(TAG, "can read pkg:" + pkg);
                            // Counting stops at 15: with 20 listed apps of which 3 are vendor apps
                            // and one is this app, the loop breaks at the 15th counted package and
                            // the result is true; with 10 listed apps it ends at 10 or fewer and
                            // the result is false.
                            if (packCount >= 15) {
                                break;
                            }
                        }
                        result = packCount >= 15;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "isCanReadAppList: " + e.getLocalizedMessage());
                }
                if (!result) {
                    // Records the failed probe in the same preferences file so other code can read
                    // it later.
                    sp.edit().putBoolean("readapplist", false).commit();
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns a list that is never null, though it may be empty when the lookup throws and no
     * folders are found.
     */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installed = null;
        try {
            installed = pm.getInstalledApplications(PackageManager
                    .GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }
        if (installed == null) {
            installed = new ArrayList<ApplicationInfo>();
        }

        // Too few apps readable: add packages found by name in the external data folder
        if (installed.size() < 15) {
            // Without mounted external storage the fallback scan is skipped and the short list is
            // returned as is.
            try {
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    return installed;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return installed;
            }
            // The external cache folder sits at Android/data/<this package>/cache, so two parents
            // up is the folder that holds one subfolder per app's package name.
            File target = context.getExternalCacheDir().getParentFile()
                    .getParentFile();
            if (target.isDirectory()) {
                final List<ApplicationInfo> finalInstalled = installed;
                String[] paths = target.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (!TextUtils.isEmpty(filename)
                                && filename.matches("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*")) {
                            // Names already in the list are filtered out so no package is added
                            // twice.
                            for (int i = 0; i < finalInstalled.size(); i++) {
                                if (filename.equals(finalInstalled.get(i).packageName)) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                if (paths != null) {
                    if (paths.length > 0) {
                        // Set when at least one candidate folder was found, even if none of them
                        // later resolves to an installed app.
                        switchUninstallFound = true;
                    }
                    for (String path : paths) {
                        try {
                            // A folder whose name is not an installed package throws here and is
                            // skipped.
                            installed.add(pm.getApplicationInfo(path, 0));
                        } catch (Exception e) {
                        }
                    }
                }
                Log.d(TAG, "switch_uninstall: " + installed.size());
            }
        }
        return installed;
    }


    /**
     * Null or empty names count as ignored; otherwise a name is ignored when cacheSystemApps
     * stored it as a system package or it ends with one of three suffixes, for example "x.y.stk1".
     */
    public static boolean isIgnoredPackage(String pkg) {
        if (pkg == null || (pkg.length() == 0)) {
            return true;
        }
        return (systemPackageCache.get(pkg) != null || pkg.endsWith(".stk") || pkg.endsWith(".stk1")
                || pkg.endsWith(".stk2"));
    }

    /**
     * Builds the list with the fixed packages first, in GAME_PACKAGES order, followed by the
     * remaining entries sorted by GameInfoComparator. The list passed in is changed in
     * place and returned.
     */
    private static ArrayList<AppCacheEntry> buildGameList(Context context,
                                                          ArrayList<AppCacheEntry> entries) {
        PackageManager pm = context.getPackageManager();

        Boolean permission = false;

        // The return value is not used here; the call matters only for the preference it may write
        // on the matching manufacturer.
        checkAppListPermission(context, permission, pm);
        ArrayList<AppCacheEntry> resultList = new ArrayList<AppCacheEntry>();
        // Walks the fixed names in array order so resultList ends up in that same order.
        for (int i = 0; i < GAME_PACKAGES.length; i++) {
            String game = GAME_PACKAGES[i];
            boolean inst = false;
            for (int j = 0; j < entries.size(); j++) {
                String packagename = entries.get(j).packageName;
                // An entry already in the list is reused as is, so its icon is not loaded or written
                // again.
                if (game.equals(packagename)) {
                    inst = true;
                    resultList.add(entries.get(j));
                    break;
                }
            }

            if (!inst) {
                String label = null;
                Drawable icon = null;
                int flag = 0;
                int versionCode = 0;
                // Any lookup failure, such as a package that is not installed, leaves label or
                // icon null and the entry is dropped further down.
                try {
                    ApplicationInfo info = pm.getApplicationInfo(game, 0);

                    label = info.loadLabel(pm).toString();
                    flag = info.flags;
                    PackageInfo pInfo = pm.getPackageInfo(game, 0);
                    icon = pInfo.applicationInfo.loadIcon(pm);
                    versionCode = pInfo.versionCode;
                } catch (Exception e) {
                }
                String iconName = null;

                String path = null;
                String pkgName = context.getPackageName();
                // Icons go to a hidden folder on external storage when it is mounted, otherwise
                // under this app's private data folder.
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStorageDirectory()
                            .toString() + "/.dygameres.apps/";
                }

                if (path == null) {
                    path = "/data/data/" + pkgName + "/";
                }

                // For package "a.b" on mounted storage this gives <external
                // storage>/.dygameres.apps/game_res/3rd/icon/a.b.png.
                iconName = path + "game_res/3rd/icon/" + game + ".png";

                // A layered icon is reduced to its first layer before conversion; a layered icon
                // with no layers drops the package.
                if (icon instanceof LayerDrawable) {
                    LayerDrawable ld = (LayerDrawable) icon;
                    if (ld.getNumberOfLayers() > 0) {
                        icon = ld.getDrawable(0);
                    } else {
                        continue;
                    }
                }


                Bitmap bmp = drawableToBitmap(icon);

                // An icon with no usable size or a missing label drops the package, so only
                // resolvable apps reach the result.
                if (bmp == null || label == null) {
                    continue;
                }

                if (bmp != null && iconName != null && iconName.length() != 0) {
                    File icons = new File(iconName);
                    if (!icons.exists() || !icons.isDirectory()) {
                        // Creates the icon folder chain so the stream below can open the file.
                        icons.getParentFile().mkdirs();
                    }
                    try {
                        OutputStream os = new FileOutputStream(iconName);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.close();
                    } catch (Exception e) {
                        // If writing the PNG fails the package is dropped, so no entry points at
                        // an icon that was not saved.
                        continue;
                    }
                }
                // Flags and versionCode come from the lookups above and stay 0 if those lookups
                // never ran.
                AppCacheEntry app = new AppCacheEntry(game, label, versionCode,
                        "", iconName, flag);
                resultList.add(app);
            }
        }
        // Removes the reused entries from the list before sorting so that prepending resultList does
        // not list them twice.
        entries.removeAll(resultList);
        GameInfoComparator gameInfoComparator = new GameInfoComparator();
        // Only the entries not reused as fixed ones are sorted, and the fixed list is then
        // inserted at index 0 so it keeps its array order.
        Collections.sort(entries, gameInfoComparator);
        entries.addAll(0, resultList);
        return entries;
    }

    /**
     * Reads the system manufacturer property by reflection and returns it lowercased with spaces
     * turned into underscores, so "Some Maker" becomes "some_maker"; a reflection failure yields
     * an empty string.
     */
    private static String getManufacturer(Context context) {
        String manufacturer = "";
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = "ro.product.manufacturer";
            params[1] = "";
            // The method is static, so the receiver passed to invoke does not affect the call.
            manufacturer = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            // An illegal-argument failure propagates to the caller; every other exception falls
            // back to an empty string.
            throw iAE;
        } catch (Exception e) {
            manufacturer = "";
        }
        Log.v(TAG, "Manufacturer:" + manufacturer);
        return manufacturer.toLowerCase().replace(" ", "_");
    }

    /**
     * Returns the same list object the caller passed in, reordered and extended by buildGameList.
     */
    public static ArrayList<AppCacheEntry> getGameList(Context context,
                                                       ArrayList<AppCacheEntry> entries) {
        ArrayList<AppCacheEntry> games = buildGameList(context, entries);
        return games;
    }

    /**
     * 释放
     */
    public static void release() {
        // Each release undoes one cacheSystemApps call; after two cache calls the count is 2, the
        // first release leaves the cache filled and the second empties it. Extra releases keep the
        // count at 0.
        refCount--;
        if (refCount < 0) {
            refCount = 0;
        }
        if (refCount == 0) {
            systemPackageCache.clear();
        }
    }

    private static Map<String, Boolean> systemPackageCache = new HashMap<String, Boolean>();

    private static int refCount = 0;

    private static boolean switchUninstallFound = false;

    /**
     * 缓存系统应用列表
     */
    public static void cacheSystemApps(Context context) {
        // The cache is rebuilt from empty only by the first caller; later callers add to it while
        // the count rises.
        if (refCount == 0) {
            systemPackageCache.clear();
        }
        refCount++;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            pm.queryIntentActivities(intent, 0);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            // Messaging apps are found by a view intent for the SMS type, and the send-to intent
            // is used when that finds none.
            List<ResolveInfo> smsAppInfos = pm.queryIntentActivities(intent, 0);
            if (smsAppInfos == null || smsAppInfos.size() == 0) {
                smsAppInfos = pm.queryIntentActivities(new Intent(
                        Intent.ACTION_SENDTO), 0);
            }
            for (int i = 0; i < smsAppInfos.size(); i++) {
                ResolveInfo smsResolveInfo = smsAppInfos.get(i);
                // Packages already cached are not looked up again.
                if (!systemPackageCache.containsKey(smsResolveInfo.activityInfo.packageName)) {
                    //check if it is system
                    ApplicationInfo appInfo = pm.getApplicationInfo(
                            smsResolveInfo.activityInfo.packageName, 0);
                    // Only packages flagged as system apps are cached; a third-party handler of
                    // the same intent is not ignored.
                    if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        systemPackageCache
                                .put(smsResolveInfo.activityInfo.packageName, true);
                    }
                }
            }
            //WIFI
            Intent devSettings = new Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            // Apps handling the wireless settings action go through the same system-flag check.
            List<ResolveInfo> devSettingsInfos = pm.queryIntentActivities(devSettings, 0);
            for (int i = 0; i < devSettingsInfos.size(); i++) {
                ResolveInfo devSettingsResolveInfo = devSettingsInfos.get(i);
                if (!systemPackageCache
                        .containsKey(devSettingsResolveInfo.activityInfo.packageName)) {
                    //check if it is system
                    ApplicationInfo appInfo = pm.getApplicationInfo(
                            devSettingsResolveInfo.activityInfo.packageName, 0);
                    if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        systemPackageCache
                                .put(devSettingsResolveInfo.activityInfo.packageName, true);
                    }
                }
            }
            // Dialer apps are checked the same way; an exception from any lookup ends the whole
            // scan and keeps whatever was cached so far.
            List<ResolveInfo> telInfos = pm.queryIntentActivities(new Intent(
                    Intent.ACTION_DIAL), 0);
            for (int i = 0; i < telInfos.size(); i++) {
                ResolveInfo telInfo = telInfos.get(i);
                if (!systemPackageCache
                        .containsKey(telInfo.activityInfo.packageName)) {
                    //check if it is system
                    ApplicationInfo appInfo = pm.getApplicationInfo(
                            telInfo.activityInfo.packageName, 0);
                    if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        systemPackageCache.put(telInfo.activityInfo.packageName, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 发送广播
     */
    public static void sendDownloadBroadcast(Context context) {
        // The action is this app's package name plus a fixed suffix, and setPackage limits
        // delivery to receivers inside this app.
        Intent intent = new Intent(context.getPackageName()
                + ".action.phone_res_download");
        intent.putExtra("pkg", context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


}
