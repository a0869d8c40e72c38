/*
 * Shows and edits one profile, found in the database by the id in the launch intent. initGloble
 * first loads the app list and the stored switch and phone-mode values into the views, then
 * attaches listeners. Each later toggle writes one column through DatabaseFunctions and calls
 * applyControls. applyControls re-reads the whole profile and pushes it to the phone only when the
 * intent marked the profile active. The static instance lets other screens close this one.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterProfileApp;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.RemoteFeatures;

/**
 * One profile: the apps it locks, and the Wi-Fi, Bluetooth, mobile data and phone mode it sets.
 * Changes are stored at once and, for the active profile, applied to the phone.
 */
public class ActivityProfile extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getInstance so other screens can finish this one.
     */
    public static ActivityProfile activityProfile;
    private ActionBar mActionBar;
    private CheckBox mCheckBoxWifi, mCheckBoxBluetooth, mCheckBoxMobileData;
    private RadioGroup mRadioGroupPhoneMode;
    private int mProfileId;
    private String mProfileName;
    private boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_profile);
        activityProfile = this;
        DatabaseFunctions.openDB(this);
        // ProfileId arrives as a String and is parsed here; a missing or non-numeric extra makes
        // parseInt throw, and the screen fails to open.
        mProfileId = Integer.parseInt(getIntent().getStringExtra("ProfileId"));
        mProfileName = getIntent().getStringExtra("ProfileName");
        // Read once, so whether changes reach the phone is fixed for the life of this screen.
        isActive = getIntent().getBooleanExtra("isactive", false);
        setActionBar();
        initGloble();
    }

    public static ActivityProfile getInstance() {
        return activityProfile;
    }

    public void setActionBar() {
        // Any exception, such as a null action bar, is swallowed and leaves the title unset.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(mProfileName);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    public void initGloble() {
        RecyclerView recyclerView = findViewById(R.id.recycler_profile_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterProfileApp(this, DatabaseFunctions.getApps(mProfileId)));

        mCheckBoxWifi = findViewById(R.id.checkbox_wifi);
        mCheckBoxBluetooth = findViewById(R.id.checkbox_bluetooth);
        mCheckBoxMobileData = findViewById(R.id.checkbox_mobile_data);
        mRadioGroupPhoneMode = findViewById(R.id.radiogroup_phone_mode);

        // The stored details are shown before the listeners are attached, so showing them stores nothing.
        ProfileInformation details = DatabaseFunctions.getProfileDetails(mProfileId);
        // Used when no details are stored; any mode other than silent or vibrate, null included,
        // selects the normal button.
        String phoneMode = CommanVar.NORMAL;
        if (details != null) {
            mCheckBoxWifi.setChecked(details.getIsWifiEnable() == 1);
            mCheckBoxBluetooth.setChecked(details.getIsBluetoothEnable() == 1);
            mCheckBoxMobileData.setChecked(details.getIsMobileDataEnable() == 1);
            phoneMode = details.getPhoneMode();
        }
        if (CommanVar.SILENT.equals(phoneMode)) {
            mRadioGroupPhoneMode.check(R.id.radio_silent);
        } else if (CommanVar.VIBRATE.equals(phoneMode)) {
            mRadioGroupPhoneMode.check(R.id.radio_vibrate);
        } else {
            mRadioGroupPhoneMode.check(R.id.radio_normal);
        }

        // One listener serves all three boxes and tells them apart by identity. Any box that is
        // not Wi-Fi or Bluetooth is treated as mobile data, which holds because only these three
        // are attached.
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Stored as 1 or 0, the same encoding the loading code above compares with 1.
                int enable = isChecked ? 1 : 0;
                if (button == mCheckBoxWifi) {
                    DatabaseFunctions.updateProfileDetailForWifi(enable, mProfileId);
                } else if (button == mCheckBoxBluetooth) {
                    DatabaseFunctions.updateProfileDetailForBluetooth(enable, mProfileId);
                } else {
                    DatabaseFunctions.updateProfileDetailForMobileData(enable, mProfileId);
                }
                // Called after the write so the details re-read there already hold the new value.
                applyControls();
            }
        };
        mCheckBoxWifi.setOnCheckedChangeListener(switchListener);
        mCheckBoxBluetooth.setOnCheckedChangeListener(switchListener);
        mCheckBoxMobileData.setOnCheckedChangeListener(switchListener);

        mRadioGroupPhoneMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than silent or vibrate stores normal.
                String mode = CommanVar.NORMAL;
                if (checkedId == R.id.radio_silent) {
                    mode = CommanVar.SILENT;
                } else if (checkedId == R.id.radio_vibrate) {
                    mode = CommanVar.VIBRATE;
                }
                DatabaseFunctions.updateProfileDetailForPhoneMode(mode, mProfileId);
                applyControls();
            }
        });
    }

    private void applyControls() {
        if (isActive) {
            // Reads the full profile again, so all four settings are applied together, not only
            // the one that changed.
            RemoteFeatures.setControls(this, DatabaseFunctions.getProfileDetails(mProfileId));
        }
    }

    @Override
    public void onBackPressed() {
        // Set on both exits, the back key and the up button, so leaving either way ends in the
        // same state.
        ActivityMain.isPatternLock = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityMain.isPatternLock = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
