/*
 * Gathers build and device facts for the rest of the app: channel ids from manifest meta-data, a
 * storage root, the process bitness, two fixed version numbers, device ids, network state, and
 * whether the process runs under another package's uid. Most members are static and hold no state.
 * The version and id getters are instance methods reached through a lazily created singleton,
 * though they read no instance fields. The meta-data and device-id lookups catch any exception and
 * return "", and the network and uid checks treat a null answer as false.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The app's build and device facts.
 */
public final class GameUtilBuild {
    private static final int MAIN_VERSION = 475;
    private static final int COMP_VERSION = 1;

    private static GameUtilBuild instance;

    private GameUtilBuild() {
    }

    /**
     * The method is synchronized, so two threads asking at the same moment get one shared instance
     * instead of two.
     */
    public static synchronized GameUtilBuild getInstance() {
        if (instance == null) {
            instance = new GameUtilBuild();
        }
        return instance;
    }

    /**
     * Both channel ids come from the same meta-data reader, so a missing key or a failed package
     * lookup gives "" and never null.
     */
    public static String getMainChId(Context context) {
        return getMetaData(context, "mainCh");
    }

    public static String getSubChId(Context context) {
        return getMetaData(context, "subCh");
    }

    /**
     * The application meta-data value under name, "" when absent.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. String.valueOf turns a non-string
            // value such as an integer 12 into "12".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAppRootDir(Context context) {
        String root = "/data/data/" + context.getPackageName();
        // The external storage root wins only when it is mounted. Otherwise the root is
        // "/data/data/<package>", and either way "/.dygameres.apps/" is added, ending in a slash.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().toString();
        }
        return root + "/.dygameres.apps/";
    }

    public static int getPlatformType() {
        // Process.is64Bit exists only from API 23. The && short-circuits, so older releases never
        // call it and always report 32.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Process.is64Bit() ? 64 : 32;
    }

    public int getMainVersion() {
        return MAIN_VERSION;
    }

    public int getCompVersion() {
        return COMP_VERSION;
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "" where the platform refuses the device id.
     */
    public String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which yields false.
        // Otherwise the network must be connected, not just connecting.
        return info != null && info.isConnected();
    }

    /**
     * True when this process's uid belongs to another package, i.e. the app runs inside another
     * app's multi-account space.
     */
    public static boolean isMultiAccount(Context context) {
        String owner = context.getPackageManager().getNameForUid(Process.myUid());
        // A null owner name yields false. Any owner other than this package name counts as a
        // foreign space.
        return owner != null && !owner.equals(context.getPackageName());
    }
}
