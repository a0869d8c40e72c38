/*
 * Immutable holder for one stored app entry: row id, label, package name, icon as raw bytes and
 * the profile it belongs to.
 */
package com.jaldenor.safephn.major_files;

public class AppProfile {
    private int id;
    private String appName, packageName;
    private byte[] icon;
    private int profileId;

    public int getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the array itself, not a copy, so changes made by the caller show through this
     * object.
     */
    public byte[] getIcon() {
        return icon;
    }

    public int getProfileId() {
        return profileId;
    }

    public AppProfile(int id, String appName, String packageName, byte[] icon, int profileId) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.profileId = profileId;
    }


}
