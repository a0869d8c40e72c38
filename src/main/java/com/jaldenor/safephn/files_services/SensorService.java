/*
 * Keeps a background service listening to the accelerometer and switches the active profile when
 * the device is shaken. start stores the caller's Context in a static field and starts the
 * service. onCreate registers the listener, and onSensorChanged turns successive readings into a
 * speed value. When a shake passes the threshold and the user is premium, active, has a locker
 * password and has chosen a shake profile, that profile is activated in the database and its
 * settings are applied through RemoteFeatures. onTaskRemoved and onDestroy both schedule a
 * one-shot alarm PendingIntent aimed at AReceiver.
 */
package com.jaldenor.safephn.files_services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.jaldenor.safephn.alarm_files.AReceiver;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.RemoteFeatures;
import com.jaldenor.safephn.major_files.SharedData;

public class SensorService extends Service implements SensorListener{
    /**
     * Set only by start, so it stays null if the system starts the service some other way.
     */
    public static Context mcontext;

    public static void start(Context mcontext) {
        SensorService.mcontext = mcontext;
        Intent intent = new Intent(mcontext, SensorService.class);
        mcontext.startService(intent);
    }
    @Override
    public boolean stopService(Intent name) {

        return super.stopService(name);
    }

    SensorManager sensorMgr;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        // The system may recreate the service after killing it, but it does not promise another
        // onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }


    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onCreate() {
        try {
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            // registerListener returns false when no accelerometer is available, and then the
            // registration is removed again.
            boolean accelSupported = sensorMgr.registerListener(this,
                    SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
            if (!accelSupported) {
                sensorMgr.unregisterListener(this,
                        SensorManager.SENSOR_ACCELEROMETER);
            }
        }catch (Exception ex)
        {}
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Intent restartService = new Intent(this, AReceiver.class);
            restartService.putExtra("StartService", 2000);
            // Request code 1001 and this intent match the ones in onDestroy, so both methods
            // schedule the same PendingIntent.
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1001,
                    restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.RTC_WAKEUP, 2000, restartServicePI);
        }catch (Exception ex)
        {}
    }

    @Override
    public void onDestroy() {
        try {
            // The accelerometer listener registered in onCreate goes with the service.
            sensorMgr.unregisterListener(this);
            Intent restartService = new Intent(this, AReceiver.class);
            restartService.putExtra("StartService", 2000);
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1001,
                    restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.RTC_WAKEUP, 2000, restartServicePI);
        }catch (Exception ex)
        {}
    }
    /**
     * Compared against the scaled speed computed in onSensorChanged, not against raw sensor units.
     */
    private static final int SHAKE_THRESHOLD = 2000;

    /**
     * With -1 and zeroed last values, the first sample has an enormous diffTime. For example, 9.8
     * divided by about 1.7e12 ms gives a near-zero speed, so the first reading never counts as a
     * shake.
     */
    private long lastUpdate = -1;
    private float x, y, z, last_x, last_y, last_z;

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // Samples closer than 100 ms to the last accepted one are dropped completely, and the
            // last values are not updated.
            if ((curTime - lastUpdate) > 100){
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
                // The change in the summed axes is divided by elapsed milliseconds and multiplied
                // by 10000. A change of 25 over 101 ms gives about 2475, which is above 2000 and
                // counts as a shake, while the same change over 200 ms gives 1250 and does not.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z)/diffTime*10000;
                if (speed > SHAKE_THRESHOLD) {
                    try{
                        // Both this service and the stored static context are opened, and any
                        // exception from either is ignored so the profile check still runs.
                        DatabaseFunctions.openDB(this);
                        DatabaseFunctions.openDB(mcontext);
                    }catch (Exception ex)
                    {}
                    String SProfile=SharedData.getStringPrefs("ShakeProfile",this);
                    try {
                        // The switch needs all four conditions: premium, the active flag, a
                        // non-empty locker password, and a shake profile other than the
                        // placeholder text. Any exception here, including one from a missing
                        // preference, skips the switch.
                        if (GlobleMethods.isUserPremium(this) && GlobleMethods.isActiveUser && isPasswordSet() && !SProfile.equals("No profile selected")) {
                            if(DatabaseFunctions.updateActiveProfileByName(SProfile,this)){
                                // The profile's id is looked up by name first, then its details
                                // are loaded by that id.
                                ProfileInformation profile = DatabaseFunctions.getProfileDetails(DatabaseFunctions.isProfileAlreadyCreated(SProfile).getId());
                                RemoteFeatures.setControls(this,profile);
                            }
                        }
                    }catch (Exception ex){}
                }
                // Updated after every accepted sample, shake or not, so the next speed is measured
                // from this reading.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    private boolean isPasswordSet() {
        boolean isPasswordSet = false;
        try {
            // A non-empty "locker" preference counts as a password being set. Any exception while
            // reading or comparing it leaves the result false.
            if (!SharedData.getStringPrefs("locker",this).equals("")) {
                isPasswordSet = true;
            }
        }catch (Exception ex){}
        return isPasswordSet;
    }
}
