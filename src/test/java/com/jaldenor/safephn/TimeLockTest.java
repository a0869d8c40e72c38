/*
 * Robolectric tests for the time lock: saving a time in ActivityTimer, the alarms set for it, and
 * AReceiver applying a profile and restoring the last one. Times and profiles are built straight
 * in the database with profile() and time(). clockAt() moves the wall clock by swapping the
 * default time zone. alarm() finds a scheduled alarm by request code: 8386 followed by the time id
 * for the start, or by the id plus 20000 for the end. Firing those alarms, or sending AReceiver a
 * TimeId, plays the part of the clock reaching a time, and zoneBack restores the zone and locale
 * after each test.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.ProfileTest.grantGates;
import static com.jaldenor.safephn.ProfileTest.menu;
import static com.jaldenor.safephn.ProfileTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.alarm_files.AManger;
import com.jaldenor.safephn.alarm_files.AReceiver;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityTimer;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentApps;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentTime;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.DaysInfo;
import com.jaldenor.safephn.major_files.TimeDB;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The time lock (premium), with AManger's alarms and AReceiver's weekday gate. */
public class TimeLockTest extends HostTest {

    /**
     * The day views are in Calendar.DAY_OF_WEEK order, so DAYS[weekday - 1] is the view for a
     * weekday: Sunday (1) is index 0 and Saturday (7) is index 6.
     */
    private static final int[] DAYS = {R.id.text_sun, R.id.text_mon, R.id.text_tue, R.id.text_wed, R.id.text_thu, R.id.text_fri, R.id.text_sat};
    /**
     * Captured when JUnit creates the instance for a test, before clockAt or Locale.setDefault
     * change them; zoneBack puts both back after every test so one test's clock does not carry
     * into the next.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void unpaidUserIsOfferedTheUpgrade() {
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_timelock);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(next(ActivityFeatures.class));
        // The time lock fragment is never shown, and the container keeps FragmentApps.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentApps);
    }

    @Test
    public void savedTimeAppliesItsProfileAtTheStartAndRestoresTheLastAtTheEnd() {
        buyPremium();
        grantGates(app);
        // At 12:00 the 9:00 start has already passed today, so the alarms are fired by hand after
        // moving the clock to each end of the span.
        clockAt(12, 0);
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_timelock);
        int home = profile("Home", 1, CommanVar.NORMAL);
        int work = profile("Work", 0, CommanVar.SILENT);
        // Home is active before the time starts, which gives the end of the time a profile to
        // restore.
        DatabaseFunctions.updateActiveProfile(home, app);
        main.findViewById(R.id.fabbutton_create_time).performClick();
        ActivityTimer timer = start(ActivityTimer.class, next(ActivityTimer.class));
        ((EditText) timer.findViewById(R.id.edittext_location_name)).setText("Meeting");
        pick(timer, R.id.textview_from_timer, 9, 0);
        pick(timer, R.id.textview_to_time, 17, 0);
        ((Spinner) timer.findViewById(R.id.spinner_profile)).setSelection(1);
        // Spinner position 1 picked just above is the second profile made, Work, as the
        // getProfileId assertion checks.
        timer.findViewById(R.id.checkbox_repeat).performClick();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Ticks today's weekday, so AReceiver's weekday gate lets the start alarm apply Work.
        timer.findViewById(DAYS[today - 1]).performClick();
        timer.findViewById(R.id.save).performClick();
        idle();

        TimeDB time = DatabaseFunctions.getSavedTime("Meeting");
        assertEquals(work, time.getProfileId());
        assertEquals("9:00-17:00", time.getTimeFrom() + "-" + time.getTimeTo());
        assertEquals(1, time.getIsRepeat());
        assertEquals(1, day(DatabaseFunctions.getSavedRepeatedTimeById(time.getId()), today));
        // The start alarm's request code is 8386 followed by the id, and the end alarm uses the id
        // plus 20000; for example id 3 gives 83863 and 838620003.
        ScheduledAlarm start = alarm(8386, time.getId());
        ScheduledAlarm end = alarm(8386, time.getId() + 20000);
        assertNotNull(start);
        assertNotNull(end);
        assertNotNull(next(ActivityMain.class));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        clockAt(9, 0);
        alarms().fireAlarm(start);
        idle();
        assertEquals(work, DatabaseFunctions.getActiveProfile().getId());
        // Work's details set Wi-Fi off (0) and SILENT, so both show on the device once the start
        // alarm is handled.
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        clockAt(17, 0);
        alarms().fireAlarm(alarm(8386, time.getId() + 20000));
        idle();
        // The end alarm brings back Home, the profile active before the start, with its Wi-Fi on.
        assertEquals(home, DatabaseFunctions.getActiveProfile().getId());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void longPressDeletesATimeWithItsDays() {
        buyPremium();
        DatabaseFunctions.openDB(app);
        int id = time("Meeting", profile("Work", 0, CommanVar.SILENT), Calendar.MONDAY);
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_timelock);
        ListView list = main.findViewById(R.id.listview_time);
        // The long-click listener is called directly for row 0, and confirming the dialog is
        // expected to delete both the time and its DaysInfo row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DatabaseFunctions.getTimes().isEmpty());
        assertNull(DatabaseFunctions.getSavedRepeatedTimeById(id));
    }

    @Test
    public void endBeforeStartIsAnInvalidTime() {
        grantGates(app);
        // Started with no intent and no premium; the save is expected to stop at the invalid-time
        // check with nothing stored and no alarm set.
        ActivityTimer timer = start(ActivityTimer.class, null);
        ((EditText) timer.findViewById(R.id.edittext_location_name)).setText("Night");
        pick(timer, R.id.textview_from_timer, 17, 0);
        pick(timer, R.id.textview_to_time, 9, 0);
        timer.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseFunctions.getSavedTime("Night"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void savingATakenTimeNameKeepsTheStoredTime() {
        DatabaseFunctions.openDB(app);
        // saveTime returns true even for the second call with a taken name, yet only the first row
        // stays.
        assertTrue(DatabaseFunctions.saveTime("Meeting", "2024-01-01", "9:00", "17:00", 1, 0));
        assertTrue(DatabaseFunctions.saveTime("Meeting", "2024-01-02", "10:00", "11:00", 2, 1));
        assertEquals(1, DatabaseFunctions.getTimes().size());
        assertEquals("9:00", DatabaseFunctions.getSavedTime("Meeting").getTimeFrom());
    }

    @Test
    public void alarmCodeIsPrefixedIdAndAReachedTimeMovesToTomorrow() {
        clockAt(12, 0);
        // The third argument is the id after prefix 8386, and the fourth gives a daily interval
        // for 1 or a single alarm for 0. At 12:00 the 11:00 time has passed and is set for
        // tomorrow, while 13:00 stays today.
        AManger.setAlaram(app, 11, 0, 5, 1);
        AManger.setAlaram(app, 13, 0, 6, 0);
        Calendar now = Calendar.getInstance();
        Calendar reached = at(alarm(8386, 5).triggerAtTime);
        Calendar ahead = at(alarm(8386, 6).triggerAtTime);
        now.add(Calendar.DATE, 1);
        // Day of year and hour are compared together; now was moved one day ahead for the 11:00
        // alarm and is moved back before the 13:00 check.
        assertEquals(now.get(Calendar.DAY_OF_YEAR) + " 11", reached.get(Calendar.DAY_OF_YEAR) + " " + reached.get(Calendar.HOUR_OF_DAY));
        now.add(Calendar.DATE, -1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR) + " 13", ahead.get(Calendar.DAY_OF_YEAR) + " " + ahead.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(8386, 5).interval);
        assertEquals(0, alarm(8386, 6).interval);
    }

    @Test
    public void repeatingTimeAppliesOnlyOnATickedWeekday() {
        buyPremium();
        clockAt(12, 0);
        DatabaseFunctions.openDB(app);
        int work = profile("Work", 0, CommanVar.SILENT);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // today % 7 + 1 is the next weekday, wrapping Saturday (7) to Sunday (1); for example
        // Tuesday 3 gives 4. A time ticked only on that day must leave no profile active.
        receive(time("Other day", work, today % 7 + 1));
        assertNull(DatabaseFunctions.getActiveProfile());
        receive(time("Today", work, today));
        assertEquals(work, DatabaseFunctions.getActiveProfile().getId());
    }

    /** After a day's start and end the repeating time's start alarm still fires at its start time. */
    @Test
    public void repeatingTimeKeepsItsStartAlarmForTheNextDays() {
        buyPremium();
        clockAt(8, 0);
        DatabaseFunctions.openDB(app);
        int work = profile("Work", 0, CommanVar.SILENT);
        int id = time("Meeting", work, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // Schedules the time's alarms directly, with no screen; startAt keeps the first start
        // trigger for the check at the end.
        ActivityTimer.startAlaram(DatabaseFunctions.getSavedTimeById(id), app);
        long startAt = alarm(8386, id).triggerAtTime;
        clockAt(9, 0);
        alarms().fireAlarm(alarm(8386, id));
        idle();
        assertEquals(work, DatabaseFunctions.getActiveProfile().getId());
        clockAt(17, 0);
        alarms().fireAlarm(alarm(8386, id + 20000));
        idle();

        // After both firings the start alarm is expected exactly one day after its first trigger,
        // and the end alarm is still there.
        assertEquals(startAt + AlarmManager.INTERVAL_DAY, alarm(8386, id).triggerAtTime);
        assertNotNull(alarm(8386, id + 20000));
    }

    /** A time that does not repeat is over after its end: no alarm is left to restore a profile again. */
    @Test
    public void oneShotTimeLeavesNoAlarmAfterItsEnd() {
        buyPremium();
        clockAt(8, 0);
        DatabaseFunctions.openDB(app);
        // The last argument 0 makes this time non-repeating, unlike the times made by time().
        DatabaseFunctions.saveTime("Meeting", "2024-01-01", "9:00", "17:00", profile("Work", 0, CommanVar.SILENT), 0);
        int id = DatabaseFunctions.getSavedTime("Meeting").getId();
        ActivityTimer.startAlaram(DatabaseFunctions.getSavedTimeById(id), app);
        clockAt(9, 0);
        alarms().fireAlarm(alarm(8386, id));
        idle();
        clockAt(17, 0);
        alarms().fireAlarm(alarm(8386, id + 20000));
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatingTimeWithNoDayTickedIsListed() {
        buyPremium();
        DatabaseFunctions.openDB(app);
        // Weekday 0 sets only d[0], which time() never passes on, so no day is ticked and the row
        // shows repeat_list_error.
        time("Meeting", profile("Work", 0, CommanVar.SILENT), 0);
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_timelock);
        ListView list = main.findViewById(R.id.listview_time);
        assertEquals(app.getString(R.string.repeat_list_error), ((TextView) list.getChildAt(0).findViewById(R.id.text_repeat)).getText().toString());
    }

    @Test
    public void editingATimeToRepeatSavesItsDays() {
        buyPremium();
        grantGates(app);
        DatabaseFunctions.openDB(app);
        DatabaseFunctions.saveTime("Meeting", "2024-01-01", "9:00", "17:00", profile("Work", 0, CommanVar.SILENT), 0);
        int id = DatabaseFunctions.getSavedTime("Meeting").getId();
        // Opens row 0, the only saved time, for editing.
        ActivityTimer timer = edit(0);
        timer.findViewById(R.id.checkbox_repeat).performClick();
        timer.findViewById(R.id.text_mon).performClick();
        timer.findViewById(R.id.save).performClick();
        idle();

        assertEquals(1, DatabaseFunctions.getSavedTimeById(id).getIsRepeat());
        assertEquals(1, DatabaseFunctions.getSavedRepeatedTimeById(id).getMon());
    }

    @Test
    public void renamingATimeToATakenNameKeepsItsOwnRow() {
        buyPremium();
        grantGates(app);
        DatabaseFunctions.openDB(app);
        int work = profile("Work", 0, CommanVar.SILENT);
        time("Meeting", work, Calendar.MONDAY);
        int gym = time("Gym", work, Calendar.MONDAY);
        // Row 1 is Gym, saved after Meeting; renaming it to Meeting must keep Gym's id in that row
        // and its alarm scheduled.
        ActivityTimer timer = edit(1);
        ((EditText) timer.findViewById(R.id.edittext_location_name)).setText("Meeting");
        timer.findViewById(R.id.save).performClick();
        idle();

        assertEquals(gym, FragmentTime.timeDBArrayList.get(1).getId());
        assertNotNull(alarm(8386, gym));
    }

    /** ActivityTimer opened from the time list's row at position. */
    private ActivityTimer edit(int position) {
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_timelock);
        ListView list = main.findViewById(R.id.listview_time);
        // Clicking the row starts ActivityTimer, and that started intent is used to build the
        // screen returned.
        list.performItemClick(list.getChildAt(position), position, position);
        return start(ActivityTimer.class, next(ActivityTimer.class));
    }

    @Test
    public void repeatingTimeAppliesOnATickedWeekdayOnAPhoneInFrench() {
        buyPremium();
        clockAt(12, 0);
        // With French as the default locale the ticked weekday must still apply Work; zoneBack
        // resets the locale afterwards.
        Locale.setDefault(Locale.FRANCE);
        DatabaseFunctions.openDB(app);
        int work = profile("Work", 0, CommanVar.SILENT);
        receive(time("Today", work, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        assertEquals(work, DatabaseFunctions.getActiveProfile().getId());
    }

    /** A profile with its details: Wi-Fi on (1) or off (0), and a phone mode. */
    static int profile(String name, int wifi, String mode) {
        // The profile is saved first and its id is then read back by name.
        DatabaseFunctions.saveProfile(name, 0);
        int id = DatabaseFunctions.isProfileAlreadyCreated(name).getId();
        // The Wi-Fi flag and the mode go into the details row; the two middle arguments are passed
        // as 0.
        DatabaseFunctions.saveProfileDetails(id, wifi, 0, 0, mode);
        return id;
    }

    /** A saved 9:00-17:00 time for the profile, repeating on one weekday (Calendar.SUNDAY..SATURDAY; 0: none). */
    static int time(String name, int profileId, int weekday) {
        // Always 9:00 to 17:00 with the repeat flag at 1 and a fixed date argument.
        DatabaseFunctions.saveTime(name, "2024-01-01", "9:00", "17:00", profileId, 1);
        int id = DatabaseFunctions.getSavedTime(name).getId();
        // Indexed by Calendar weekday, 1 (Sunday) to 7 (Saturday); slot 0 takes weekday 0 and is
        // never passed on.
        int[] d = new int[8];
        d[weekday] = 1;
        // DaysInfo takes Monday to Saturday and then Sunday after the id, hence d[2] to d[7] and
        // then d[1]; MONDAY (2) ticks the first day argument.
        DatabaseFunctions.saveRepeatedTime(new DaysInfo(0, id, d[2], d[3], d[4], d[5], d[6], d[7], d[1]));
        return id;
    }

    private static int day(DaysInfo days, int weekday) {
        // Slot 0 is a placeholder so that a Calendar weekday indexes the array directly: 1 gives
        // Sunday and 7 gives Saturday.
        int[] d = {0, days.getSun(), days.getMon(), days.getTue(), days.getWed(), days.getThu(), days.getFri(), days.getSat()};
        return d[weekday];
    }

    private void receive(int timeId) {
        // Sends AReceiver the TimeId extra directly, as a fired alarm would, then idle runs the
        // receiver.
        app.sendBroadcast(new Intent(app, AReceiver.class).putExtra("TimeId", timeId));
        idle();
    }

    /** Sets the time picker behind the view to hour:minute and confirms it. */
    private static void pick(ActivityTimer timer, int view, int hour, int minute) {
        timer.findViewById(view).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's picker before the positive button confirms it; idle lets
        // the chosen time reach the screen.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Makes the phone's wall clock read hour:minute now (by its time zone). */
    static void clockAt(int hour, int minute) {
        // currentTimeMillis / 60000 % 1440 is the minute of the UTC day, and off is how far the
        // wanted minute is from it. At 10:30 UTC (630), asking for 12:00 (720) gives off 90 and
        // GMT+01:30; asking for 9:00 at 20:00 UTC gives -660 and GMT-11:00. Seconds are not
        // adjusted, so the clock reads hour:minute only while that UTC minute lasts.
        long off = hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    static ShadowAlarmManager alarms() {
        // Static, so it reaches the application through RuntimeEnvironment rather than a test
        // instance's app.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose request code is the prefix followed by the id, or null. */
    static ScheduledAlarm alarm(int prefix, int id) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Joins the digits as text, so prefix 8386 and id 20005 give 838620005; once the
            // joined number exceeds int range, as with a six-digit id, parseInt throws
            // NumberFormatException.
            if (shadowOf(a.operation).getRequestCode() == Integer.parseInt(prefix + "" + id)) return a;
        }
        return null;
    }

    private static Calendar at(long millis) {
        // Uses the default time zone, so the fields read match the clock that clockAt set.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
