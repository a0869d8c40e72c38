/*
 * Models an installed, launchable app (label, package, icon, owning profile id and row id) and
 * builds the list of such apps for a profile. getApplicationsList also rebuilds the stored app
 * set: it clears it first, then saves each app it finds while filling the returned list, so the
 * list and the stored rows come from the same scan.
 */
package com.jaldenor.safephn.major_files;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
    String appName, packageName;
    Drawable icon;
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public static final int SHOWED_LOCK = 0;
    public static final int DID_NOT_SHOW_LOCK = 1;
    int profileId;

    /**
     * Sets every field but icon, which stays null.
     */
    public AppInfo(int ID, String appName, String package_Name, int profileId) {
        this.id = ID;
        this.appName = appName;
        this.packageName = package_Name;
        this.profileId = profileId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    int id;

    /**
     * Leaves id and profileId at 0 and icon null.
     */
    public AppInfo(String app_Name, String package_Name) {
        appName = app_Name;
        packageName = package_Name;
    }

    /**
     * Public and not final, so any code can reassign these names.
     */
    public static String _id = "Id";
    public static String _appName = "ApplicationName";
    public static String _packageName = "PackageName";
    public static String _showedLock = "showedLock";
    public static String _profileId = "ProfileId";

    public AppInfo(String app_Name, String package_Name, Drawable app_icon, int profileId) {
        appName = app_Name;
        packageName = package_Name;
        icon = app_icon;
        this.profileId = profileId;
    }

    public AppInfo(String appName, String packageName, int profileId) {
        this.appName = appName;
        this.packageName = packageName;
        this.profileId = profileId;
    }

    /**
     * Every exception is swallowed: a failed deleteAllApps is ignored and the scan still runs, and
     * an error on one package only skips that package, so the result may be partial or empty but
     * is never null.
     */
    public static ArrayList<AppInfo> getApplicationsList(Context context, int profileId) {
        try {
            DatabaseFunctions.deleteAllApps();
        } catch (Exception e) {

        }
        // Flag 0 asks for basic package info only; packages with no launch intent are dropped
        // below.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        ArrayList<AppInfo> applicationsList = new ArrayList<AppInfo>();
        try {

            for (PackageInfo p : packs) {

                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(p.packageName, 0);
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(ai.packageName);
                    if (i != null) {
                        String appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        String Package_Name = p.applicationInfo.packageName.toString();
                        // Skips this app's own package so it never lists itself.
                        if (GlobleMethods.getPackageName(context).equals(Package_Name)) {
                            continue;
                        }
                        Drawable icon = null;
                        try {
                            icon = p.applicationInfo.loadIcon(context
                                    .getPackageManager());
                            applicationsList.add(new AppInfo(appName, Package_Name,
                                    icon, profileId));
                        } catch (Exception e) {

                        }
                        // Runs after the icon try block, so a package whose icon fails to load is
                        // still saved, with a null icon, yet left out of the returned list.
                        DatabaseFunctions.saveApps(appName, Package_Name, icon);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return applicationsList;
    }
}
