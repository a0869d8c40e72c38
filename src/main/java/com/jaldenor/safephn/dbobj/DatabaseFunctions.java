/*
 * Static helpers around one shared SQLiteDatabase that store and query the app-locking data:
 * installed apps with icons, per-profile and default locks, a password row, profiles with their
 * device settings, and timed schedules with weekday repeats. openDB must run first to set the
 * static sqLiteDatabase that every other method uses; before that each call hits a null reference,
 * which the catch blocks turn into false, null or an empty list. Most writers return true whenever
 * no exception was thrown, and every reader closes its cursor in finally and maps columns by
 * position onto AppProfile, AppInfo, ProfileInformation, TimeDB or DaysInfo. Several save methods
 * call the matching lookup first to skip duplicates. Activating a profile records the previously
 * active one, clears every isActive flag and then sets one.
 */
package com.jaldenor.safephn.dbobj;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jaldenor.safephn.major_files.AppInfo;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.DaysInfo;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.TimeDB;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Holds no instance state; every member is static, so callers use the class name and the empty
 * constructor is not needed.
 */
public class DatabaseFunctions
{
	/**
	 * Shared handle read by every query and write below; it is assigned only in openDB and nothing
	 * here closes it.
	 */
	public static SQLiteDatabase sqLiteDatabase;
	/**
	 * Replaced with a new helper on each openDB call, even when the existing database handle is
	 * kept.
	 */
	public static DBHelper dbHelper; 
	
	public DatabaseFunctions(){}
	
	/**
	 * Safe to call repeatedly, for example from each screen's start: the first call opens a
	 * writable database and later calls reuse it while it stays open.
	 */
	public static void openDB(Context context){
		dbHelper = new DBHelper(context);
		// Reopen only when the handle is missing or has been closed elsewhere; an open handle is
		// reused so no second writable connection is opened.
		if(sqLiteDatabase != null)
		{
			if(!sqLiteDatabase.isOpen())
				sqLiteDatabase = dbHelper.getWritableDatabase();
		}
		else
			sqLiteDatabase = dbHelper.getWritableDatabase();		
		
	}
	
	/**
	 * Removes every AppsMaster row for the package; true means only that execSQL did not throw, so
	 * a package with no rows also gives true.
	 */
	public static boolean deleteAppByPackageName(String pname){
		try{
			sqLiteDatabase.execSQL("delete from AppsMaster where PackageName = ?", new Object[]{pname});
			return true;
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * Clears the whole app list; rows in LockerMaster and DefaultAppLockMaster are not touched.
	 */
	public static boolean deleteAllApps(){
		try{
			sqLiteDatabase.execSQL("delete from AppsMaster");
			return true;
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * Adds a lock for one package in one profile and is idempotent: a pair that is already locked
	 * returns true without a second row.
	 */
	public static boolean lockApplication(String appName, String pName, int profileId, int showedLock ){
		boolean isSaved = false;
		// If the lookup itself fails it reports false, so the insert is still attempted.
		if(!isApplicationSecureForProfile(pName, profileId)){
			try{
				ContentValues contentValue = new ContentValues();
				contentValue.put(AppInfo._appName, appName);
				contentValue.put(AppInfo._packageName, pName);
				contentValue.put(AppInfo._profileId, profileId);
				contentValue.put(AppInfo._showedLock,showedLock);
				
				sqLiteDatabase.insert("LockerMaster", null, contentValue);
				isSaved = true;
			}catch(Exception e){
				isSaved = false;
			}
		}else{
			// An existing lock counts as success and keeps its stored showedLock value.
			isSaved = true;
		}
		return isSaved;
	}
	
	/**
	 * Same pattern as lockApplication, but DefaultAppLockMaster is keyed by package alone, so each
	 * package has at most one default lock written here.
	 */
	public static boolean saveDefaultLock(String appName, String pName, int showedLock ){
		boolean isSaved = false;
		if(!isDefaultApplicationSecure(pName)){
			try{
				ContentValues contentValue = new ContentValues();
				contentValue.put(AppInfo._appName, appName);
				contentValue.put(AppInfo._packageName, pName);
				contentValue.put(AppInfo._showedLock,showedLock);
				
				sqLiteDatabase.insert("DefaultAppLockMaster", null, contentValue);
				isSaved = true;
			}catch(Exception e){
				isSaved = false;
			}
		}else{
			isSaved = true;
		}
		return isSaved;
	}
	
	/**
	 * Writes the password only once: when any PasswordMaster row exists it returns true without
	 * writing, so changing a password has to go through updateAppPassword.
	 */
	public static boolean setPassword(String applicationName, String packageName, String password, int passwordType){
		
		boolean isComplete = false;
		if(!isPasswordSeted()){
			try
			{
				ContentValues contentValue = new ContentValues();
				contentValue.put("AppName", applicationName);
				contentValue.put("PackageName", packageName);
				contentValue.put("Type", passwordType);
				contentValue.put("Password", password);
				
				sqLiteDatabase.insert("PasswordMaster", null, contentValue);
				isComplete = true;
			}
			catch(Exception e)
			{
				isComplete = false;
			}
		}else{
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * True when PasswordMaster has any row at all, whatever its package or type; a failed query
	 * reads as no password.
	 */
	public static boolean isPasswordSeted() {
		boolean isPasswordSeted = false;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  Id FROM PasswordMaster";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				isPasswordSeted = true;
			}
		} catch (Exception e) {
			isPasswordSeted = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPasswordSeted;
	}
	
	
	/**
	 * Overwrites type and password on the rows whose PackageName matches.
	 */
	public static boolean updateAppPassword(String pName, String password, int type){
		boolean isPasswordUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put("Type", type);
			contentValue.put("Password", password);
			
			// pName must equal the package stored by setPassword; when nothing matches, zero rows
			// change and the method still returns true.
			sqLiteDatabase.update("PasswordMaster", contentValue, "PackageName =?", new String[]{String.valueOf(pName)});
			isPasswordUpdated = true;
		}catch(Exception e){
			isPasswordUpdated = false;
		}
		return isPasswordUpdated;
	}
	
	/**
	 * Stores one app with its icon as PNG bytes in the KEY_IMAGE column; it does no duplicate
	 * check of its own, so two calls for the same package insert two rows.
	 */
	public static boolean saveApps(String appName,String packageName, Drawable icon){
		boolean isSaved = false;		
		try
		{
			// Only BitmapDrawable icons work here; any other Drawable throws ClassCastException,
			// which is caught and gives false.
			Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] iconBytes = baos.toByteArray();
			ContentValues contentValue = new ContentValues();
			contentValue.put("AppName", appName);
			contentValue.put("PackageName", packageName);
			contentValue.put("KEY_IMAGE", iconBytes);
			sqLiteDatabase.insert("AppsMaster", null, contentValue);
			isSaved = true;
		}
		catch(Exception e)
		{
			isSaved = false;
		}
		return isSaved;
	}
	
	/**
	 * Returns every AppsMaster row in query order; each AppProfile receives the profileId argument
	 * rather than the ProfileId column, and a failed query gives whatever rows were read so far.
	 */
	public static ArrayList<AppProfile> getApps(int profileId){
		ArrayList<AppProfile> applist = new ArrayList<AppProfile>();
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  Id,AppName,PackageName,KEY_IMAGE,ProfileId FROM AppsMaster";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			while(cursor.moveToNext()){
				applist.add(new AppProfile(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3),profileId));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return applist;
	}
	
	// True only when at least one app exists and every app has a default lock.
	public static boolean isAllAppLocked(int profileId){
		Cursor cursor = null;
		boolean lock = false;
		boolean unlock = false;
		try{
			String selectQuery = "SELECT  Id,AppName,PackageName,KEY_IMAGE,ProfileId FROM AppsMaster";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			while(cursor.moveToNext()){
				// Runs one DefaultAppLockMaster lookup per app row, so n apps cost n extra
				// queries.
				if(isDefaultApplicationSecure(cursor.getString(2))){
					lock = true;
				}else{
					unlock = true;
				}
			}
			// For example, 3 apps with 2 locked set both flags, so the result is false.
			if(lock && !unlock){
				return true;
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * True when DefaultAppLockMaster has at least one row for the package; a query error reads as
	 * not secured.
	 */
	public static boolean isDefaultApplicationSecure(String packageName){
		Cursor cursor = null;
		boolean isSecured = false;
		try{
			String selectQuery = "SELECT  "+AppInfo._id+" FROM DefaultAppLockMaster where "+AppInfo._packageName+" = ?";
			cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{packageName});
			if(cursor.getCount() > 0){
				isSecured = true;
			}
		}catch(Exception e){
			isSecured = false;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return isSecured;
	}

	
	/**
	 * Changes showedLock only on the default-lock rows for this package; LockerMaster rows keep
	 * their own value.
	 */
	public static boolean updateShowedLock(String packageName,int isLock){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(AppInfo._showedLock, isLock);
			
			sqLiteDatabase.update("DefaultAppLockMaster", contentValue, AppInfo._packageName+" =?", new String[]{packageName});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Removes the default lock for a package; per-profile locks in LockerMaster remain.
	 */
	public static boolean deletePackageFromDefaultApplication(String packageName){
		boolean isDeleted = false;
		try{
			String deleteQuery = "delete from DefaultAppLockMaster where "+AppInfo._packageName+" = ?";
			sqLiteDatabase.execSQL(deleteQuery, new Object[]{packageName});
			isDeleted = true;
		}catch(Exception e){
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/**
	 * Removes the package's locks in every profile, unlike deletePackageFromApplication, which
	 * limits the delete to one profile.
	 */
	public static boolean deletePackage(String packageName){
		boolean isDeleted = false;
		try{
			String deleteQuery = "delete from LockerMaster where "+AppInfo._packageName+" = ?";
			sqLiteDatabase.execSQL(deleteQuery, new Object[]{packageName});
			isDeleted = true;
		}catch(Exception e){
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/**
	 * Deletes only the ProfileMaster row; its ProfileDetails, LockerMaster and TimeLockMaster rows
	 * are left in place.
	 */
	public static boolean deleteProfile(int profileId){
		boolean isDeleted = false;
		try{
			// The int is embedded as a quoted literal, for example profileId 5 gives "= '5'",
			// which SQLite compares against the id column.
			String deleteQuery = "delete from ProfileMaster where "+ProfileInformation._id+" = '"+profileId+"'";
			sqLiteDatabase.execSQL(deleteQuery);
			isDeleted = true;
		}catch(Exception e){
			isDeleted = false;
		}
		return isDeleted;
	}

	
	/**
	 * Deletes the lock for one package within one profile; the profile id is embedded in the SQL
	 * and the package is bound as a parameter.
	 */
	public static boolean deletePackageFromApplication(String packageName, int profileId){
		boolean isDeleted = false;
		try{
			String deleteQuery = "delete from LockerMaster where "+AppInfo._profileId+" = '"+profileId+"' AND "+AppInfo._packageName+" = ?";
			sqLiteDatabase.execSQL(deleteQuery, new Object[]{packageName});
			isDeleted = true;
		}catch(Exception e){
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/**
	 * This and the next three setters each change one ProfileDetails column on the rows whose pId
	 * column matches; a profile without a details row is left unchanged and true is still
	 * returned.
	 */
	public static boolean updateProfileDetailForBluetooth(int isBluetoothEnable, int pId){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isBluetoothEnable, isBluetoothEnable);
			
			sqLiteDatabase.update("ProfileDetails", contentValue, ProfileInformation._pId+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	public static boolean updateProfileDetailForMobileData(int isMobileDataEnable, int pId){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isMobileDataEnable, isMobileDataEnable);
			
			sqLiteDatabase.update("ProfileDetails", contentValue, ProfileInformation._pId+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	public static boolean updateProfileDetailForWifi(int isWifiEnable, int pId){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isWifiEnable, isWifiEnable);
			
			sqLiteDatabase.update("ProfileDetails", contentValue, ProfileInformation._pId+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	public static boolean updateProfileDetailForPhoneMode(String profileMode, int pId){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._phoneMode, profileMode);
			
			sqLiteDatabase.update("ProfileDetails", contentValue, ProfileInformation._pId+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Makes the profile with this name the only active one, after recording the current active
	 * profile through GlobleMethods.
	 */
	public static boolean updateActiveProfileByName(String profileName, Context con){
		boolean isUpdated = false;
		
		try{
			// Must run before the flags are cleared, or getActiveProfile would find nothing; with
			// no active profile getId throws and the empty catch skips the save.
			GlobleMethods.saveLastActiveProfile(con, DatabaseFunctions.getActiveProfile().getId());
		}catch(Exception e){}
		
		try{
			ArrayList<ProfileInformation> profileList = DatabaseFunctions.getProfiles();
			if(profileList != null){
				// Clears profiles one at a time, one UPDATE per profile; if a later step fails,
				// the earlier ones are not rolled back.
				for(int i=0;i<profileList.size();i++){
					DatabaseFunctions.inActiveProfile(profileList.get(i).getId());
				}
			}
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isActive, 1);
			
			// If no profile has this name, every profile stays inactive and the method still
			// returns true.
			sqLiteDatabase.update("ProfileMaster", contentValue, ProfileInformation._profileName+" =?", new String[]{String.valueOf(profileName)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Unlike the lock savers, a name that already exists returns false and nothing is written.
	 */
	public static boolean saveProfile(String profileName, int isActive){
		boolean isSaved = false;
		if (isProfileAlreadyCreated(profileName) == null)
		{
			try{
				ContentValues contentValue = new ContentValues();
				contentValue.put(ProfileInformation._profileName, profileName);
				contentValue.put(ProfileInformation._isActive, isActive);
				
				sqLiteDatabase.insert("ProfileMaster", null, contentValue);
				isSaved = true;
			}catch(Exception e){
				isSaved = false;
			}
		}
		return isSaved;
	}
	
	/**
	 * Inserts a new details row on every call with no existence check; getProfileDetails reads
	 * only the first row for a pId.
	 */
	public static boolean saveProfileDetails(int pId, int isWifiEnable,int isBluetoothEnable, int isMobileDataEnable, String phoneMode){
		boolean isSaved = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._pId, pId);
			contentValue.put(ProfileInformation._isWifiEnable, isWifiEnable);
			contentValue.put(ProfileInformation._isBluetoothEnable, isBluetoothEnable);
			contentValue.put(ProfileInformation._isMobileDataEnable, isMobileDataEnable);
			contentValue.put(ProfileInformation._phoneMode, phoneMode);
			
			sqLiteDatabase.insert("ProfileDetails", null, contentValue);
			isSaved = true;
		}catch(Exception e){
			isSaved = false;
		}
		return isSaved;
	}
	
	/**
	 * True when LockerMaster has a row for this profile and package; used by lockApplication to
	 * skip duplicates.
	 */
	public static boolean isApplicationSecureForProfile(String packageName, int profileId){
		Cursor cursor = null;
		boolean isSecured = false;
		try{
			String selectQuery = "SELECT  "+AppInfo._id+" FROM LockerMaster where "+AppInfo._profileId+" = '"+profileId+"' AND "+AppInfo._packageName+" = ?";
			cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{packageName});
			if(cursor.getCount() > 0){
				isSecured = true;
			}
		}catch(Exception e){
			isSecured = false;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return isSecured;
	}
	
	/**
	 * Returns the lock's name, package and profile, or null when the profile has no lock for the
	 * package or the query fails; showedLock is not read.
	 */
	public static AppInfo isApplicationProtectedForProfile(int profileId, String packageName){
		Cursor cursor = null;
		AppInfo appInfo = null;
		try{
			String selectQuery = "SELECT  "+AppInfo._appName+","+AppInfo._packageName+","+AppInfo._profileId+" FROM LockerMaster where "+AppInfo._profileId+" = '"+profileId+"' AND "+AppInfo._packageName+" = ?";
			cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{packageName});
			if(cursor.moveToNext()){
				appInfo = new AppInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return appInfo;
	}
	
	/**
	 * Looks a profile up by exact name and returns its id, name and active flag, or null;
	 * saveProfile treats null as free to create.
	 */
	public static ProfileInformation isProfileAlreadyCreated(String profileName){
		ProfileInformation profileInfo = null;
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  "+ProfileInformation._id+","+ProfileInformation._profileName+","+ProfileInformation._isActive+" FROM ProfileMaster where "+ProfileInformation._profileName+" = ?";
			cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{profileName});
			if(cursor.moveToNext()){
				profileInfo = new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return profileInfo;
	}
	
	/**
	 * Reads the first ProfileDetails row for the profile through the five-argument
	 * ProfileInformation constructor, or returns null when there is none.
	 */
	public static ProfileInformation getProfileDetails(int pId){
		ProfileInformation pInfo = null;
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  "+ProfileInformation._pId+","+ProfileInformation._isWifiEnable+","+ProfileInformation._isBluetoothEnable+","+ProfileInformation._isMobileDataEnable+","+ProfileInformation._phoneMode+" FROM ProfileDetails where "+ProfileInformation._pId+" = '"+pId+"'";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if(cursor.moveToNext()){
				pInfo = new ProfileInformation(cursor.getInt(0),cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return pInfo;
	}
	
	/**
	 * Inserts the seven weekday values for a schedule; TimeId links the row to a TimeLockMaster
	 * Id, and no existing row for that TimeId is checked.
	 */
	public static boolean saveRepeatedTime(DaysInfo daysInfo){
		boolean isSaved = false;
		try
		{
			ContentValues contentValue = new ContentValues();
			contentValue.put("TimeId", daysInfo.getTimeId());
			contentValue.put("Monday",daysInfo.getMon());
			contentValue.put("Tuesday",daysInfo.getTue());
			contentValue.put("Wednesday",daysInfo.getWed());
			contentValue.put("Thursday",daysInfo.getThu());
			contentValue.put("Friday",daysInfo.getFri());
			contentValue.put("Saturday",daysInfo.getSat());
			contentValue.put("Sunday",daysInfo.getSun());
			sqLiteDatabase.insert("TimeRepeatMaster", null, contentValue);
			isSaved = true;
		}
		catch(Exception e)
		{
			isSaved = false;
		}
		
		return isSaved;
	}
	
	/**
	 * Loads every schedule; the selected column order has to match the TimeDB constructor's
	 * argument order.
	 */
	public static ArrayList<TimeDB> getTimes(){
		ArrayList<TimeDB> times = new ArrayList<TimeDB>();
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockMaster";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			while(cursor.moveToNext()){
				times.add(new TimeDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6)));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return times;
	}
	/**
	 * Returns the first schedule with this exact name, or null; saveTime relies on this to keep
	 * names unique.
	 */
	public static TimeDB getSavedTime(String timeName)
	{
		TimeDB savedTime = null;
		Cursor cursor = null;
		try
		{
			String selectQuery = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockMaster where TimeName = ?";
			cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{timeName});
			if(cursor.moveToNext())
			{
				savedTime = new TimeDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return savedTime;
	}
	/**
	 * Removes only the schedule row; its weekday row in TimeRepeatMaster stays until
	 * deleteTimeRepeat is called with the same id.
	 */
	public static boolean deleteTime(int Id)
	{
		boolean deleted = false;
		try
		{
			
			String deleteQuery = "delete from TimeLockMaster where Id = '"+Id+"'";
			sqLiteDatabase.execSQL(deleteQuery);
			deleted = true;
		}
		catch(Exception e)
		{
			deleted = false;
		}
		return deleted;
	}
	
	/**
	 * Same mapping as getSavedTime, but the row is chosen by its Id.
	 */
	public static TimeDB getSavedTimeById(int id)
	{
		TimeDB savedTime = null;
		Cursor cursor = null;
		try
		{
			String selectQuery = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockMaster where Id = '"+id+"'";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if(cursor.moveToNext())
			{
				savedTime = new TimeDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return savedTime;
	}
	
	/**
	 * The argument is matched against TimeId, the owning schedule's id, not against this table's
	 * own Id.
	 */
	public static DaysInfo getSavedRepeatedTimeById(int timeId) {
		DaysInfo daysInfo = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  Id,TimeId,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday FROM TimeRepeatMaster"
					+ " where TimeId = '" + timeId + "'";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if (cursor.moveToNext()) {
				// Column order maps to DaysInfo as Id, TimeId, then Monday through Sunday.
				daysInfo = new DaysInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return daysInfo;
	}
	
	/**
	 * Rewrites every field of the schedule with this Id; unlike saveTime it does not check whether
	 * the new name is already in use.
	 */
	public static boolean updateTime(String timeName,String date,String timeIn,String timeOut, int profileId, int isRepeated,int id)
	{
		boolean is_update = false;
		try
		{
			ContentValues contentValue = new ContentValues();
			contentValue.put("TimeName", timeName);
			contentValue.put("Date", date);
			contentValue.put("TimeFrom", timeIn);
			contentValue.put("TimeTo", timeOut);
			contentValue.put("ProfileId", profileId);
			contentValue.put("IsRepeat", isRepeated);
			
			sqLiteDatabase.update("TimeLockMaster", contentValue, "Id =?", new String[]{String.valueOf(id)});
			is_update = true;
			
		}
		catch(Exception e)
		{
			is_update = false;
		}
		return is_update;
	}
	
	/**
	 * Returns all profiles in query order, or an empty list when none exist or the query fails.
	 */
	public static ArrayList<ProfileInformation> getProfiles(){
		ArrayList<ProfileInformation> profiles = new ArrayList<ProfileInformation>();
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  "+ProfileInformation._id+","+ProfileInformation._profileName+","+ProfileInformation._isActive+" FROM ProfileMaster";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			while(cursor.moveToNext()){
				profiles.add(new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return profiles;
	}
	
	/**
	 * Returns the first profile whose active flag is 1, or null; activation clears every other
	 * flag first, so a single match is expected.
	 */
	public static ProfileInformation getActiveProfile(){
		ProfileInformation pInfo = null;
		Cursor cursor = null;
		try{
			String selectQuery = "SELECT  "+ProfileInformation._id+","+ProfileInformation._profileName+","+ProfileInformation._isActive+" FROM ProfileMaster where "+ProfileInformation._isActive+" = '1'";
			cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if(cursor.moveToNext()){
				pInfo = new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			}
		}catch(Exception e){
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return pInfo;
	}
	
	/**
	 * Same sequence as updateActiveProfileByName, but the profile to activate is chosen by id.
	 */
	public static boolean updateActiveProfile(int pId, Context con){
		boolean isUpdated = false;
		
		try{
			// Runs before the flags are cleared so the previous active profile can still be found;
			// any failure here leaves activation to continue.
			GlobleMethods.saveLastActiveProfile(con, DatabaseFunctions.getActiveProfile().getId());
		}catch(Exception e){}
		
		try{
			ArrayList<ProfileInformation> profileList = DatabaseFunctions.getProfiles();
			if(profileList != null){
				int i = 0;
				while(i<profileList.size()){
					DatabaseFunctions.inActiveProfile(profileList.get(i).getId());
					i++;
				}
			}
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isActive, 1);
			
			sqLiteDatabase.update("ProfileMaster", contentValue, ProfileInformation._id+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Sets one profile's active flag to 0; both activation methods call it for every profile
	 * before setting the new one.
	 */
	public static boolean inActiveProfile(int pId){
		boolean isUpdated = false;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put(ProfileInformation._isActive, 0);
			
			sqLiteDatabase.update("ProfileMaster", contentValue, ProfileInformation._id+" =?", new String[]{String.valueOf(pId)});
			isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * Deletes the weekday row that belongs to a schedule; pair it with deleteTime so no orphan
	 * repeat row remains.
	 */
	public static boolean deleteTimeRepeat(int timeId) {
		boolean deleted = false;
		try {
			String deleteQuery = "delete from TimeRepeatMaster where TimeId = '" + timeId + "'";
			sqLiteDatabase.execSQL(deleteQuery);
			deleted = true;
		} catch (Exception e) {
			deleted = false;
		}
		return deleted;
	}

	/**
	 * Inserts a schedule unless the name is taken; an existing name returns true without changing
	 * the stored values, and the new row's id is not returned, so callers find it again through
	 * getSavedTime.
	 */
	public static boolean saveTime(String timeName, String date, String timeFrom, String timeTo, int profileId, int isRepeated) {
		boolean issaved = false;
		if(getSavedTime(timeName) != null)
		{
		  issaved = true;
		}
		else
		{
			try
			{
				ContentValues contentValue = new ContentValues();
				contentValue.put("TimeName", timeName);
				contentValue.put("Date", date);
				contentValue.put("TimeFrom", timeFrom);
				contentValue.put("TimeTo", timeTo);
				contentValue.put("ProfileId", profileId);
				contentValue.put("IsRepeat", isRepeated);
				
				sqLiteDatabase.insert("TimeLockMaster", null, contentValue);
				issaved = true;
			}
			catch(Exception e)
			{
				issaved = false;
			}
		}
		return issaved;
	}
	
	/**
	 * The row is matched by daysInfo's own Id, not by TimeId. TimeId is also rewritten from daysInfo,
	 * so it must still hold the owning time's id.
	 */
	public static boolean updateRepeatedTime(DaysInfo daysInfo) {
		// A DaysInfo whose Id matches no row updates nothing and still returns true.
		boolean isUpdated = false;
		try{
				ContentValues contentValue = new ContentValues();
				contentValue.put("TimeId", daysInfo.getTimeId());
				contentValue.put("Monday",daysInfo.getMon());
				contentValue.put("Tuesday",daysInfo.getTue());
				contentValue.put("Wednesday",daysInfo.getWed());
				contentValue.put("Thursday",daysInfo.getThu());
				contentValue.put("Friday",daysInfo.getFri());
				contentValue.put("Saturday",daysInfo.getSat());
				contentValue.put("Sunday",daysInfo.getSun());
				
				sqLiteDatabase.update("TimeRepeatMaster", contentValue,"Id =?", new String[]{String.valueOf(daysInfo.getId())});
				isUpdated = true;
		}catch(Exception e){
			isUpdated = false;
		}
		return isUpdated;
	}
}
