/*
 * Screen for creating or editing a named time range (start and end hour and minute, a profile,
 * optional repeat days) that is stored through DatabaseFunctions and then scheduled as two alarms.
 * onCreate reads the intent extras in setActionBar, builds the views and pickers in initGloble,
 * and wires the save button in setTime; this order matters because each step reads fields set by
 * the one before. Profiles load off the main thread in LoadProfilesTask, which either fills the
 * spinner or offers to create a first profile. Saving writes the time row, and its days row when
 * it repeats, then updates FragmentTime's shared list and adapter, calls startAlaram and returns
 * to ActivityMain.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.alarm_files.AManger;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterSpinner;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentTime;
import com.jaldenor.safephn.major_files.DaysInfo;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.TimeDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class ActivityTimer extends AppCompatActivity {
    /**
     * Global members
     */
    public static ActivityTimer createTimeActivity;
    public Dialog dialog;
    private TextView mTextViewFromTime, mTextViewToTime;
    /**
     * Parses the "H:mm" strings built in setTime so start and end can be compared as Dates on the
     * same day.
     */
    SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm");
    private ActionBar mActionBar;
    private TextView mTextView_Sun, mTextView_Mon, mTextView_Thu, mTextView_Wed, mTextView_Tue, mTextView_Fri, mTextView_Sat;
    private ImageView mProfileIcon, mRepeatIcon;
    private TimePickerDialog mTimePickerFrom, mTimePickerTo;
    private Formatter mFormatter;
    private ArrayList<ProfileInformation> mProfileList;
    private CheckBox mCheckBoxRepeat;
    private LinearLayout mLayoutDays;
    private Spinner mSpinnerProfiles;
    private Button mButtonSave;
    private EditText mEditTextName;
    /**
     * mTimeId comes from the "TimeId" extra, or "0" when there are no extras; it is parsed into
     * mId in initGloble.
     */
    private String mTimeName, mTimeId;
    /**
     * daysInfo is the stored days row loaded when editing; mDaysInfo is the row built at save
     * time.
     */
    private DaysInfo mDaysInfo, daysInfo;
    /**
     * timeDB is the stored row loaded when editing and read by loadProfileList; mTimeDB is the row
     * read back after saving and handed to startAlaram.
     */
    private TimeDB mTimeDB, timeDB;
    private Context context = this;
    /**
     * mId 0 means a new time and any other value means editing; mPosition stays -1 until the
     * spinner reports a selection; mIsRepeat is 0 or 1.
     */
    private int fromHour = 0, fromMinute = 0, toHour = 0, toMinute = 0, mPosition = -1, mIsRepeat = 0, mId = -1;
    /**
     * Day flags, 1 for selected and 0 otherwise, set from the stored row by setRepeat and toggled
     * by viewClick.
     */
    private int mon = 0, tue = 0, wed = 0, thu = 0, fri = 0, sat = 0, sun = 0;
    /**
     * Index of the edited entry in FragmentTime.timeDBArrayList, read from the "Position" extra
     * and parsed only on the update path.
     */
    private String Position;

    /**
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GlobleMethods.setLanguage(ActivityTimer.this);
        }
        setContentView(R.layout.activity_new_time);
        // Kept in a static field so getInstance can hand out the current screen, until onDestroy.
        createTimeActivity = this;
        setActionBar();
        initGloble();
        setTime();
    }

    /**
     * Get ActivityTimer instance
     */
    public static ActivityTimer getInstance() {
        // Returns null once the registered instance has been destroyed, so callers must check.
        return createTimeActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createTimeActivity == this) {
            createTimeActivity = null;
        }
    }

    /**
     * Intercept back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same ActivityMain flag that is set before every other way this screen leaves
        // for ActivityMain.
        ActivityMain.isPatternLock = true;
    }

    /**
     * ask for name of profile
     */
    public void askProfileName() {
        // Collects a profile name; on success it saves the profile with default details and
        // restarts this screen so the profile list is loaded again.
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setTitle(getString(R.string.Add_newprofile));
        alert.setCancelable(false);
        final EditText input = new EditText(ActivityTimer.this);
        input.setHint(getString(R.string.profilename));
        input.setPadding(60, 40, 60, 40);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before validation, so an empty name only shows a toast and
                // the user has to open the dialog again.
                dialog.cancel();
                String profileName = input.getText().toString().trim();
                if (!profileName.equals("")) {
                    if (DatabaseFunctions.saveProfile(profileName, 0)) {
                        // The profile is looked up again by name to get the id the database gave
                        // it, which saveProfileDetails needs.
                        ProfileInformation savedProfile=DatabaseFunctions.isProfileAlreadyCreated(profileName);
                        if (savedProfile != null) {
                            if (mProfileList != null && mProfileList.size() > 0) {
                                mProfileList.add(savedProfile);
                            } else {
                                mProfileList = new ArrayList<ProfileInformation>();
                                mProfileList.add(savedProfile);
                            }
                            DatabaseFunctions.saveProfileDetails(savedProfile.getId(), 0, 0, 0, "Normal");
                            // Finishing and starting the same intent rebuilds the screen with the
                            // same extras, so LoadProfilesTask runs again and now finds the new
                            // profile.
                            final Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(ActivityTimer.this, getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves the screen, since a time cannot be saved without a profile.
                finish();
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Setting up actionBar for new time activity
     */
    public void setActionBar() {
        try {
            // With no extras the screen creates a new time: the id becomes "0", which initGloble
            // turns into mId 0.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mTimeId = (String) bundle.get("TimeId");
                mTimeName = (String) bundle.get("TimeName");
                Position = (String) bundle.get("Position");
            } else {
                mTimeId = "0";
                mTimeName = getString(R.string.create_new_time);
            }
            mActionBar = getSupportActionBar();
            // The two leading spaces put a gap between the home icon and the title text.
            mActionBar.setTitle("  " + mTimeName);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Init variables of new time activity
     */
    public void initGloble() {
        mCheckBoxRepeat = findViewById(R.id.checkbox_repeat);
        mTextView_Sun = findViewById(R.id.text_sun);
        // Every day label starts underlined in the inactive color; when editing, setRepeat
        // recolors the stored days afterwards.
        setlabel(R.id.text_sun, R.color.not_active, mTextView_Sun, getResources().getString(R.string.Sun));
        mTextView_Wed = findViewById(R.id.text_wed);
        setlabel(R.id.text_wed, R.color.not_active, mTextView_Wed, getResources().getString(R.string.Wen));
        mTextView_Thu = findViewById(R.id.text_thu);
        setlabel(R.id.text_thu, R.color.not_active, mTextView_Thu, getResources().getString(R.string.Thr));
        mTextView_Mon = findViewById(R.id.text_mon);
        setlabel(R.id.text_mon, R.color.not_active, mTextView_Mon, getResources().getString(R.string.Mon));
        mTextView_Tue = findViewById(R.id.text_tue);
        setlabel(R.id.text_tue, R.color.not_active, mTextView_Tue, getResources().getString(R.string.Tue));
        mTextView_Fri = findViewById(R.id.text_fri);
        setlabel(R.id.text_fri, R.color.not_active, mTextView_Fri, getResources().getString(R.string.Fri));
        mTextView_Sat = findViewById(R.id.text_sat);
        setlabel(R.id.text_sat, R.color.not_active, mTextView_Sat, getResources().getString(R.string.Sat));
        mLayoutDays = findViewById(R.id.layout_days);
        mSpinnerProfiles = findViewById(R.id.spinner_profile);
        mButtonSave = findViewById(R.id.save);
        mEditTextName = findViewById(R.id.edittext_location_name);
        mId = Integer.parseInt(mTimeId);
        mTextViewFromTime = findViewById(R.id.textview_from_timer);
        mTextViewToTime = findViewById(R.id.textview_to_time);
        // A new time starts with both ends set to the current hour and minute, so saving without
        // picking anything fails the start-before-end check.
        Calendar c = Calendar.getInstance();
        fromHour = c.get(Calendar.HOUR_OF_DAY);
        fromMinute = c.get(Calendar.MINUTE);
        toHour = fromHour;
        toMinute = fromMinute;
        // Editing: the stored "H:mm" strings are split on ':' into hour and minute, so for example
        // "9:05" gives fromHour 9 and fromMinute 5, shown as "9:05".
        if (mId != 0) {
            mButtonSave.setText("" + getString(R.string.update));
            timeDB = DatabaseFunctions.getSavedTimeById(mId);
            mEditTextName.setText("" + mTimeName);
            String[] from = timeDB.getTimeFrom().toString().trim().split(":");
            String[] to = timeDB.getTimeTo().toString().trim().split(":");
            fromHour = Integer.parseInt(from[0]);
            fromMinute = Integer.parseInt(from[1]);
            toHour = Integer.parseInt(to[0]);
            toMinute = Integer.parseInt(to[1]);
            mTextViewFromTime.setText(String.format("%d:%02d", fromHour, fromMinute));
            mTextViewToTime.setText(String.format("%d:%02d", toHour, toMinute));
            daysInfo = DatabaseFunctions.getSavedRepeatedTimeById(timeDB.getId());
            // The days row is loaded in any case, but the checkbox, day layout and day colors are
            // applied only when the stored time repeats.
            if (timeDB.getIsRepeat() == 1) {
                mCheckBoxRepeat.setChecked(true);
                mIsRepeat = 1;
                mLayoutDays.setVisibility(View.VISIBLE);
                setRepeat(daysInfo);
            }
        }
        // The pickers are built after the stored times are read, so when editing they open at the
        // saved values; the last argument selects 24-hour mode.
        mTimePickerFrom = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourFrom, int minute) {
                fromHour = hourFrom;
                fromMinute = minute;
                mTextViewFromTime.setText(String.format("%d:%02d", hourFrom, minute));
            }
        }, fromHour, fromMinute, true);
        mTimePickerFrom.setTitle(getString(R.string.select_time));
        mTimePickerTo = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourTo, int minute) {
                toHour = hourTo;
                toMinute = minute;
                mTextViewToTime.setText(String.format("%d:%02d", hourTo, minute));
            }

        }, toHour, toMinute, true);
        mTimePickerTo.setTitle(getString(R.string.select_time));
        // Runs after timeDB is set above, since loadProfileList reads timeDB.getProfileId() when
        // editing.
        new LoadProfilesTask(this).execute();

        setClickLisner();

        mProfileIcon = findViewById(R.id.imageview_profile_icon);
        mRepeatIcon = findViewById(R.id.repeat_icon);
        RelativeLayout.LayoutParams layoutParamsProfileIcon =
                (RelativeLayout.LayoutParams) mProfileIcon.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsRepeatIcon =
                (LinearLayout.LayoutParams) mRepeatIcon.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsRepeatCheckbox =
                (LinearLayout.LayoutParams) mCheckBoxRepeat.getLayoutParams();
        mProfileIcon.setLayoutParams(layoutParamsProfileIcon);
        mRepeatIcon.setLayoutParams(layoutParamsRepeatIcon);
        mCheckBoxRepeat.setLayoutParams(layoutParamsRepeatCheckbox);

        mTextViewFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimePickerFrom.show();
            }
        });
        mTextViewToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimePickerTo.show();
            }
        });
    }

    /**
     * Show an alert offering to create a profile when none exists
     */
    public void showProfile() {
        // Shown by LoadProfilesTask when no profiles come back; the positive button only reaches
        // askProfileName when GlobleMethods.checkForPattern returns true, otherwise it shows the
        // app-lock alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setMessage(getString(R.string.no_profiles));
        alert.setTitle(getString(R.string.Add_newprofile));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.go_toprofile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (GlobleMethods.checkForPattern(ActivityTimer.this)) {
                    askProfileName();
                } else {
                    GlobleMethods.alerForAppLock(ActivityTimer.this);
                }
                dialog.cancel();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leaves the screen because the spinner would have nothing to choose
                // from.
                ActivityMain.isPatternLock = true;
                finish();
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Set underline text
     */
    public void setlabel(int TextViewId, int ColorId, TextView textView, String text) {
        // The underline spans the whole text; only the color differs between selected and
        // unselected days, and TextViewId is not read here.
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        textView.setTextColor(getResources().getColor(ColorId));
        textView.setText(spanString);
    }

    /**
     * Copies the seven flags from the stored row and colors each label active when its flag is 1
     * and inactive for any other value; a null row leaves flags and labels unchanged.
     */
    public void setRepeat(DaysInfo daysInfo) {
        if (daysInfo != null) {
            mon = daysInfo.getMon();
            tue = daysInfo.getTue();
            wed = daysInfo.getWed();
            thu = daysInfo.getThu();
            fri = daysInfo.getFri();
            sat = daysInfo.getSat();
            sun = daysInfo.getSun();
            if (mon != 1) {
                setlabel(R.id.text_mon, R.color.not_active, mTextView_Mon, getResources().getString(R.string.Mon));
            } else {
                setlabel(R.id.text_mon, R.color.day_active, mTextView_Mon, getResources().getString(R.string.Mon));
            }
            if (tue != 1) {
                setlabel(R.id.text_tue, R.color.not_active, mTextView_Tue, getResources().getString(R.string.Tue));
            } else {
                setlabel(R.id.text_tue, R.color.day_active, mTextView_Tue, getResources().getString(R.string.Tue));
            }
            if (wed != 1) {
                setlabel(R.id.text_wed, R.color.not_active, mTextView_Wed, getResources().getString(R.string.Wen));
            } else {
                setlabel(R.id.text_wed, R.color.day_active, mTextView_Wed, getResources().getString(R.string.Wen));
            }
            if (thu != 1) {
                setlabel(R.id.text_thu, R.color.not_active, mTextView_Thu, getResources().getString(R.string.Thr));
            } else {
                setlabel(R.id.text_thu, R.color.day_active, mTextView_Thu, getResources().getString(R.string.Thr));
            }
            if (fri != 1) {
                setlabel(R.id.text_fri, R.color.not_active, mTextView_Fri, getResources().getString(R.string.Fri));
            } else {
                setlabel(R.id.text_fri, R.color.day_active, mTextView_Fri, getResources().getString(R.string.Fri));
            }
            if (sat != 1) {
                setlabel(R.id.text_sat, R.color.not_active, mTextView_Sat, getResources().getString(R.string.Sat));
            } else {
                setlabel(R.id.text_sat, R.color.day_active, mTextView_Sat, getResources().getString(R.string.Sat));
            }
            if (sun != 1) {
                setlabel(R.id.text_sun, R.color.not_active, mTextView_Sun, getResources().getString(R.string.Sun));
            } else {
                setlabel(R.id.text_sun, R.color.day_active, mTextView_Sun, getResources().getString(R.string.Sun));
            }
        }
    }

    public void setClickLisner() {
        // Only the selected position is kept; setTime turns it into a profile when saving.
        mSpinnerProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                mPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Toggling only shows or hides the days and sets mIsRepeat; the day flags keep their
        // values while the layout is hidden.
        mCheckBoxRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLayoutDays.setVisibility(View.VISIBLE);
                    mIsRepeat = 1;
                } else {
                    mLayoutDays.setVisibility(View.GONE);
                    mIsRepeat = 0;
                }
            }
        });
    }

    /**
     * Set up the save button: checks permissions, stores the time range and schedules its alarms
     */
    public void setTime() {
        mFormatter = new Formatter();
        mFormatter.format("Time defaulted to %d:%02d", fromHour, fromMinute);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android M and later, saving needs notification policy access; without it the
                // settings screen opens and nothing is saved, so the user taps save again after
                // granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                } else {
                    // The checks run in turn (auto-start, overlay, accessibility); a missing
                    // overlay or accessibility permission opens ActivityPermission with that
                    // permission and the PROFILE origin.
                    if (GlobleMethods.permissionOfAutoStart(context)) {
                        if (GlobleMethods.isHaveManageOverlayPermission(context)) {
                            if (GlobleMethods.isHaveAccessibilityPermission(context)) {
                                final Calendar calendar = Calendar.getInstance();
                                // Today's date in yyyy-MM-dd form is stored with the time when it
                                // is saved or updated.
                                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                                String timeName = mEditTextName.getText().toString();
                                if (!timeName.trim().equals("")) {
                                    String timeFrom;
                                    // Minutes get a leading zero but hours do not, matching the
                                    // displayed format: 9 and 5 give "9:05", 17 and 30 give
                                    // "17:30".
                                    if (fromMinute < 10) {
                                        timeFrom = fromHour + ":0" + fromMinute;
                                    } else {
                                        timeFrom = fromHour + ":" + fromMinute;
                                    }
                                    String timeTo;
                                    if (toMinute < 10) {
                                        timeTo = toHour + ":0" + toMinute;
                                    } else {
                                        timeTo = toHour + ":" + toMinute;
                                    }
                                    Date inTime = parseDate(timeFrom);
                                    Date outTime = parseDate(timeTo);
                                    // Both ends are parsed onto the same day, so the start must be
                                    // strictly earlier: 9:05 to 17:30 passes, while 17:30 to 17:30
                                    // or 23:00 to 1:00 shows the invalid-time toast.
                                    if (inTime.after(outTime) || inTime.equals(outTime)) {
                                        Toast.makeText(ActivityTimer.this, getString(R.string.invalid_time), Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            // The spinner adapter's item id at the selected
                                            // position is used as the index into mProfileList; it
                                            // goes through a string so a NumberFormatException can
                                            // be caught below.
                                            int profileIndex = Integer.parseInt(mSpinnerProfiles.getItemIdAtPosition(mPosition) + "");
                                            int profileId = mProfileList.get(profileIndex).getId();
                                            // A time repeats only if the box is checked and at
                                            // least one day flag is 1; checking the box with no
                                            // day selected saves it as not repeating.
                                            if (checkDays()) {
                                                if (mCheckBoxRepeat.isChecked()) {
                                                    mIsRepeat = 1;
                                                } else {
                                                    mIsRepeat = 0;
                                                }
                                            } else {
                                                mIsRepeat = 0;
                                            }
                                            if (mId != 0) {
                                                // Update path: the row keeps its id mId, and the
                                                // entry at Position in the shared list is replaced
                                                // with the row read back.
                                                DatabaseFunctions.updateTime(timeName, currentDate, timeFrom, timeTo, profileId, mIsRepeat, mId);
                                                // The stored row is read back by its id, since
                                                // another saved time may carry the same name.
                                                mTimeDB = DatabaseFunctions.getSavedTimeById(mId);
                                                if (mTimeDB.getIsRepeat() == 1) {
                                                    try {
                                                        // The days row initGloble loaded is updated; a time
                                                        // that had none (it did not repeat) gets a new one.
                                                        if (daysInfo != null && mId > -1) {
                                                            mDaysInfo = new DaysInfo(daysInfo.getId(), mId, mon, tue, wed, thu, fri, sat, sun);
                                                            DatabaseFunctions.updateRepeatedTime(mDaysInfo);
                                                        } else {
                                                            DatabaseFunctions.saveRepeatedTime(new DaysInfo(0, mId, mon, tue, wed, thu, fri, sat, sun));
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                // Position comes from the intent extra, so the list
                                                // index it names is the one the caller passed in.
                                                FragmentTime.timeDBArrayList.set(Integer.parseInt(Position), mTimeDB);
                                            } else {
                                                // New time: the row is read back by name to get its
                                                // id, which the days row and the alarms both need.
                                                DatabaseFunctions.saveTime(timeName, currentDate, timeFrom, timeTo, profileId, mIsRepeat);
                                                mTimeDB = DatabaseFunctions.getSavedTime(timeName);
                                                if (mTimeDB != null && mTimeDB.getIsRepeat() == 1) {
                                                    mDaysInfo = new DaysInfo(0, mTimeDB.getId(), mon, tue, wed, thu, fri, sat, sun);
                                                    DatabaseFunctions.saveRepeatedTime(mDaysInfo);
                                                }
                                                // The shared list and its adapter are updated here
                                                // so the list screen shows the change without
                                                // reloading from the database.
                                                FragmentTime.timeDBArrayList.add(mTimeDB);
                                            }
                                            FragmentTime.adapterTime.notifyDataSetChanged();

                                            // Alarms are set from the row as stored, so its id and
                                            // repeat flag decide the alarm ids and repetition.
                                            startAlaram(mTimeDB, ActivityTimer.this);
                                            ActivityMain.isPatternLock = true;
                                            startActivity(new Intent(ActivityTimer.this, ActivityMain.class));
                                            finish();
                                        } catch (NumberFormatException e) {
                                            // A non-numeric profile index ends the save here:
                                            // nothing more is written and the screen stays open.
                                            System.out.println("not a number");
                                        }
                                    }
                                } else {
                                    Toast.makeText(ActivityTimer.this, getString(R.string.required_name), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent(context, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.ACCESSIBILITY);
                                intent.putExtra("where", CommanVar.PROFILE);
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, ActivityPermission.class);
                            intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                            intent.putExtra("where", CommanVar.PROFILE);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Parsing date into our defined format
     */
    private Date parseDate(String date) {
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            // An unparseable string becomes the epoch instant rather than an exception, so the
            // start-before-end check still runs.
            return new Date(0);
        }
    }

    /**
     * Check for valid days
     */
    public boolean checkDays() {
        // Returns true as soon as any of the seven day flags is 1, and false when all are 0.
        if (mon == 1) {
            return true;
        } else if (tue == 1) {
            return true;
        } else if (wed == 1) {
            return true;
        } else if (thu == 1) {
            return true;
        } else if (fri == 1) {
            return true;
        } else if (sat == 1) {
            return true;
        } else return sun == 1;
    }

    /**
     * Home button returns to the main activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button starts ActivityMain and finishes this screen, then still passes the item
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityMain.isPatternLock = true;
                startActivity(new Intent(this, ActivityMain.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loadprofile List loading time profiles into list
     */
    public void loadProfileList(Context context) {
        // Must run after mProfileList is filled; LoadProfilesTask calls it only with a non-empty
        // list.
        mSpinnerProfiles.setAdapter(new AdapterSpinner(context, mProfileList));
        // When editing, the profile matching the stored time's profile id is selected; if none
        // matches, the first entry is selected.
        if (mId != 0) {
            int posistion = 0;
            for (int i = 0; i < mProfileList.size(); i++) {
                if (timeDB.getProfileId() == mProfileList.get(i).getId()) {
                    posistion = i;
                    break;
                }
            }
            mSpinnerProfiles.setSelection(posistion);
        }
    }

    /**
     * Start alaram StartTime and EndTime
     */
    public static void startAlaram(TimeDB time, Context context) {
        // Rebuilds hours and minutes from the stored "H:mm" strings, so "17:30" gives 17 and 30; a
        // string without ':' would throw before any alarm is touched.
        String[] from = time.getTimeFrom().toString().trim().split(":");
        int fromHour = Integer.parseInt(from[0]);
        int fromMinute = Integer.parseInt(from[1]);
        String[] to = time.getTimeTo().toString().trim().split(":");
        int toHour = Integer.parseInt(to[0]);
        int toMinute = Integer.parseInt(to[1]);
        try {
            // The cancel id joins the decimal digits of ALARM_UNIQUE_ID and the time id as text,
            // not as a sum; any failure, such as a result beyond int range, is ignored and
            // scheduling continues.
            AManger.cancelAlaram(context, Integer.parseInt(AManger.ALARM_UNIQUE_ID + "" + time.getId()));
        } catch (Exception e) {

        }
        // The start alarm uses the time's own id, and both alarms take the row's repeat flag.
        AManger.setAlaram(context, fromHour, fromMinute, time.getId(), time.getIsRepeat());
        // The end alarm uses the time's id plus 20000, which AReceiver maps back to the same time.
        AManger.setAlaram(context, toHour, toMinute, time.getId() + 20000, time.getIsRepeat());
    }

    /**
     * Toggles the flag of the tapped day label between 0 and 1 and recolors it; these flags are
     * what setTime checks and stores, and ids of other views are ignored.
     */
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.text_mon:
                if (mon == 1) {
                    setlabel(0, R.color.not_active, mTextView_Mon, getResources().getString(R.string.Mon));
                    mon = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Mon, getResources().getString(R.string.Mon));
                    mon = 1;
                }
                break;
            case R.id.text_tue:
                if (tue == 1) {
                    setlabel(0, R.color.not_active, mTextView_Tue, getResources().getString(R.string.Tue));
                    tue = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Tue, getResources().getString(R.string.Tue));
                    tue = 1;
                }
                break;
            case R.id.text_wed:
                if (wed == 1) {
                    setlabel(0, R.color.not_active, mTextView_Wed, getResources().getString(R.string.Wen));
                    wed = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Wed, getResources().getString(R.string.Wen));
                    wed = 1;
                }
                break;
            case R.id.text_thu:
                if (thu == 1) {
                    setlabel(0, R.color.not_active, mTextView_Thu, getResources().getString(R.string.Thr));
                    thu = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Thu, getResources().getString(R.string.Thr));
                    thu = 1;
                }
                break;
            case R.id.text_fri:
                if (fri == 1) {
                    setlabel(0, R.color.not_active, mTextView_Fri, getResources().getString(R.string.Fri));
                    fri = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Fri, getResources().getString(R.string.Fri));
                    fri = 1;
                }
                break;
            case R.id.text_sat:
                if (sat == 1) {
                    setlabel(0, R.color.not_active, mTextView_Sat, getResources().getString(R.string.Sat));
                    sat = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Sat, getResources().getString(R.string.Sat));
                    sat = 1;
                }
                break;
            case R.id.text_sun:
                if (sun == 1) {
                    setlabel(0, R.color.not_active, mTextView_Sun, getResources().getString(R.string.Sun));
                    sun = 0;
                } else {
                    setlabel(0, R.color.day_active, mTextView_Sun, getResources().getString(R.string.Sun));
                    sun = 1;
                }
                break;
        }
    }

    /**
     * Loads the saved profiles in the background
     */
    public class LoadProfilesTask extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {
        /**
         * The activity passed in, used both to load profiles and to build the spinner adapter.
         */
        Context mContext;

        // Start:Constructor
        public LoadProfilesTask(Context context) {
            super();
            mContext = context;
        }
        // End:Constructor

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ProfileInformation> doInBackground(Void... voids) {
            try {
                return ProfileInformation.getProfileList(mContext);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ProfileInformation> profileList) {
            try {
                if (profileList != null && profileList.size() > 0) {
                    mProfileList = profileList;
                    loadProfileList(mContext);
                } else {
                    showProfile();
                }
            } catch (Exception e) {

            }
            super.onPostExecute(profileList);
        }
    }
}
