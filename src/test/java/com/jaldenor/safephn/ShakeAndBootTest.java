/*
 * Robolectric tests for the shake lock and the boot broadcast. Without premium the shake menu only
 * offers the upgrade. With premium, picking a profile in ActivityShake saves its name, and
 * SensorService, built from the start intent the app issued, applies that profile when two
 * accelerometer readings differ sharply. Other tests check that the service drops its sensor
 * listener on destroy and that boot starts SensorService and sets a start alarm for each saved
 * time.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.ProfileTest.grantGates;
import static com.jaldenor.safephn.ProfileTest.menu;
import static com.jaldenor.safephn.ProfileTest.next;
import static com.jaldenor.safephn.TimeLockTest.alarm;
import static com.jaldenor.safephn.TimeLockTest.profile;
import static com.jaldenor.safephn.TimeLockTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_services.SensorService;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityShake;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The shake lock (premium) and what runs after boot. */
public class ShakeAndBootTest extends HostTest {

    @Test
    public void unpaidUserIsOfferedTheUpgrade() {
        // Without buyPremium the menu item only shows the upgrade dialog; its positive button
        // leads to ActivityFeatures and ActivityShake is never started.
        menu(start(ActivityMain.class, null), R.id.menu_shakelock);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(next(ActivityFeatures.class));
        assertNull(next(ActivityShake.class));
    }

    @Test
    public void shakeAppliesTheChosenProfile() {
        buyPremium();
        grantGates(app);
        SharedData.setStringPrefs("locker", app, "1234");
        ActivityMain main = start(ActivityMain.class, null);
        // Work turns Wi-Fi off and sets SILENT; the ringer assertion at the end checks that this
        // mode was applied.
        int work = profile("Work", 0, CommanVar.SILENT);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before SensorService is built, so the readings sent below
        // reach the listener that the service registers.
        shadowOf(sensors).addSensor(accelerometer);
        menu(main, R.id.menu_shakelock);
        ActivityShake shake = start(ActivityShake.class, next(ActivityShake.class));
        ((ListView) shake.findViewById(R.id.list_shake_profiles)).getChildAt(0).performClick();
        // Tapping row 0 of the profile list stores that profile's name, "Work", in the
        // ShakeProfile pref.
        assertEquals("Work", SharedData.getStringPrefs("ShakeProfile", app));

        // Robolectric records the start request but does not run the service, so the test builds
        // it from that intent and runs onCreate and onStartCommand itself.
        Intent service = sensorService();
        assertNotNull(service);
        SensorService running = Robolectric.buildService(SensorService.class, service).create().startCommand(0, 1).get();
        ShadowSensorManager listeners = shadowOf(sensors);
        // A still reading, with gravity only on z, applies no profile on its own.
        listeners.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertNull(DatabaseFunctions.getActiveProfile());
        // 200 ms pass between the readings (the service reads the wall clock)
        ReflectionHelpers.setField(running, "lastUpdate", System.currentTimeMillis() - 200);
        // Jumping to 30 on both x and y within those 200 ms counts as a shake and applies Work.
        listeners.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 30, 9.8f}).build());
        assertEquals(work, DatabaseFunctions.getActiveProfile().getId());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void theShakeServiceStopsListeningWhenDestroyed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
        // Exactly one listener is expected after onCreate, and none after onDestroy.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        service.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void bootStartsTheShakeServiceAndReschedulesEveryTime() {
        // The database is opened first because the rows are saved straight through
        // DatabaseFunctions, with no screen.
        DatabaseFunctions.openDB(app);
        int morning = time("Morning", 1, Calendar.MONDAY);
        int evening = time("Evening", 1, Calendar.FRIDAY);
        // Each time gets its start alarm under 8386 followed by its id, and the count of 2 shows
        // no other alarm was set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(sensorService());
        assertNotNull(alarm(8386, morning));
        assertNotNull(alarm(8386, evening));
        assertEquals(2, TimeLockTest.alarms().getScheduledAlarms().size());
    }

    /** The start of SensorService the app asked for, skipping other services; null if none. */
    private Intent sensorService() {
        // getNextStartedService removes each intent it returns, so a call consumes every start it
        // walks past, including the match.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SensorService.class.getName())) return i;
        }
        return null;
    }
}
