/*
 * Creates and versions the local SQLite database "PGApps" through SQLiteOpenHelper, which calls
 * onCreate when the database file is first made and onUpgrade when the stored version is below
 * DB_VERSION. onCreate builds eight tables: apps, lockers, default app locks, profiles, profile
 * details, passwords, time locks and weekly repeats, each keyed by an autoincrement integer id.
 * Many column names come from AppInfo and ProfileInformation constants, so those classes and this
 * schema must agree. Every statement uses IF NOT EXISTS, which lets onUpgrade rerun onCreate to
 * add only the tables that are missing.
 */
package com.jaldenor.safephn.dbobj;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldenor.safephn.major_files.AppInfo;
import com.jaldenor.safephn.major_files.ProfileInformation;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "PGApps";
    /**
     * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
     * open, and a value of 2 also runs upgradeVersion2.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_APPS_MASTER = "AppsMaster";
    public static final String TABLE_LOCKER_MASTER = "LockerMaster";
    public static final String TABLE_DEFAULT_APP_LOCKER_MASTER = "DefaultAppLockMaster";
    public static final String TABLE_PROFILE_MASTER = "ProfileMaster";
    public static final String TABLE_PROFILE_DETAILS = "ProfileDetails";


    public static final String TABLE_PASSWORD_MASTER = "PasswordMaster";

    public static final String TABLE_TIME_LOCKER_MASTER = "TimeLockMaster";
    public static final String TABLE_TIME_REPEAT_MASTER = "TimeRepeatMaster";


    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // AppsMaster, PasswordMaster, TimeLockMaster and TimeRepeatMaster are named by literals
        // here, so changing their TABLE_ constants would not rename these tables.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS AppsMaster(Id integer primary key autoincrement, AppName VARCHAR," +
                "PackageName VARCHAR,KEY_IMAGE VARCHAR,"+
                "ProfileId integer);");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_LOCKER_MASTER + "("+
                AppInfo._id+" integer primary key autoincrement, " +
                AppInfo._appName+" VARCHAR,"+AppInfo._packageName+" VARCHAR,"+AppInfo._showedLock+" integer,"+
                AppInfo._profileId+" integer);");

        // Same columns as LockerMaster except the profile id.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_DEFAULT_APP_LOCKER_MASTER + "("+
                AppInfo._id+" integer primary key autoincrement, " +
                AppInfo._appName+" VARCHAR,"+AppInfo._packageName+" VARCHAR,"+AppInfo._showedLock+" integer" +
                ");");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_PROFILE_MASTER +
                "("+ ProfileInformation._id+" integer primary key autoincrement, "+
                ProfileInformation._profileName+" VARCHAR,"+ProfileInformation._isActive+" integer);");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_PROFILE_DETAILS+"(" +
                ProfileInformation._id+" integer primary key autoincrement, " +
                ProfileInformation._pId+" integer," +
                ProfileInformation._isBluetoothEnable+" integer," +
                ProfileInformation._isWifiEnable+" integer," +
                ProfileInformation._isMobileDataEnable+" integer," +
                ProfileInformation._phoneMode+" VARCHAR);");


        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PasswordMaster(Id integer primary key autoincrement, AppName VARCHAR," +
                "PackageName VARCHAR,Type integer,Password VARCHAR);");



        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TimeLockMaster(Id integer primary key autoincrement, TimeName VARCHAR,Date VARCHAR," +
                "TimeFrom VARCHAR,TimeTo VARCHAR,ProfileId integer,IsRepeat integer);");

        // One row per time entry, with one integer column for each weekday.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TimeRepeatMaster(Id integer primary key autoincrement, TimeId integer,Monday integer," +
                "Tuesday integer,Wednesday integer,Thursday integer,Friday integer,Saturday integer,Sunday integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only newVersion is tested, not oldVersion. The column change runs before onCreate so
        // that existing tables are altered first, and missing ones are created afterwards.
        if (newVersion == 2) {
            //你每次升级版本改动的数据表或者字段等
            upgradeVersion2(sqLiteDatabase);
        }
        //你升级新的版本时在数据库新增的一些表
        onCreate(sqLiteDatabase);
    }

    /**
     * 版本2升级，比如需要在表里新增字段
     */
    private void upgradeVersion2(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DEFAULT_APP_LOCKER_MASTER + " ADD " +
                AppInfo._showedLock + " INTEGER;");
    }
}
