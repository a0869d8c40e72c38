/*
 * Carries either a profile's header (id, name, active flag) or its device settings, depending on
 * which constructor filled it. Fields the chosen constructor does not set stay at 0 or null. The
 * static strings give the database layer the column keys of both tables. getProfileList opens the
 * database before reading every saved profile.
 */
package com.jaldenor.safephn.major_files;

import android.content.Context;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;

import java.util.ArrayList;

/**
 * A ProfileMaster row (id, name, active flag) or a ProfileDetails row (profile id, Wi-Fi,
 * Bluetooth and mobile data flags, phone mode), depending on the constructor used.
 */
public class ProfileInformation {

    /**
     * _id, _profileName and _isActive match the header constructor; the remaining keys match the
     * settings constructor.
     */
    public static String _id = "Id";
    public static String _profileName = "ProfileName";
    public static String _isActive = "IsActive";
    public static String _pId = "PId";
    public static String _isWifiEnable = "IsWifiEnable";
    public static String _isBluetoothEnable = "IsBluetoothEnable";
    public static String _isMobileDataEnable = "IsMobileDataEnable";
    public static String _phoneMode = "PhoneMode";

    private int id;
    private String profileName;
    private int isActive;
    private int pId;
    private int isWifiEnable, isBluetoothEnable, isMobileDataEnable;
    private String phoneMode;

    public ProfileInformation(int id, String profileName, int isActive) {
        this.id = id;
        this.profileName = profileName;
        this.isActive = isActive;
    }

    /**
     * The settings form leaves id, profileName and isActive unset. For such an object, getId
     * returns 0, getProfileName null and getIsActive 0.
     */
    public ProfileInformation(int pId, int isWifiEnable, int isBluetoothEnable, int isMobileDataEnable, String phoneMode) {
        this.pId = pId;
        this.isWifiEnable = isWifiEnable;
        this.isBluetoothEnable = isBluetoothEnable;
        this.isMobileDataEnable = isMobileDataEnable;
        this.phoneMode = phoneMode;
    }

    public int getId() {
        return id;
    }

    public String getProfileName() {
        return profileName;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsWifiEnable() {
        return isWifiEnable;
    }

    public int getIsBluetoothEnable() {
        return isBluetoothEnable;
    }

    public int getIsMobileDataEnable() {
        return isMobileDataEnable;
    }

    public String getPhoneMode() {
        return phoneMode;
    }

    /**
     * All saved profiles, read from ProfileMaster.
     */
    public static ArrayList<ProfileInformation> getProfileList(Context context) {
        // Opens the database with the given context before the read, so callers do not open it
        // themselves. The list DatabaseFunctions returns is passed straight back.
        DatabaseFunctions.openDB(context);
        return DatabaseFunctions.getProfiles();
    }
}
