/*
 * Holds one installed app as an immutable record: package name, label, version code and name, icon
 * path and an int of flags. The constructor sets every field once, and callers read them through
 * public final fields.
 */
package com.galtenor.kxqp.swipe;

/**
 * One installed app as written to the app cache list.
 */
public final class AppCacheEntry {
    public final String packageName;
    public final String label;
    public final int versionCode;
    public final String versionName;
    /**
     * The game list builds new entries whose icon path points at a cached icon file under the
     * app's data directory.
     */
    public final String iconPath;
    public final int flags;

    public AppCacheEntry(String packageName, String label, int versionCode, String versionName,
                         String iconPath, int flags) {
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.iconPath = iconPath;
        this.flags = flags;
    }
}
