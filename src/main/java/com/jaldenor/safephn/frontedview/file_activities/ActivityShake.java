/*
 * Lists every stored profile through AdapterShake, with a placeholder text when there are none.
 * SensorService is started on each creation of the screen, with the application context so the
 * start does not hold this activity. The static instance lets the pattern lock screen finish this
 * one.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_services.SensorService;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterShake;
import com.jaldenor.safephn.major_files.GlobleMethods;

/**
 * Shake lock: the profile picked in the list (stored by AdapterShake under "ShakeProfile") is the
 * one SensorService applies when the phone is shaken.
 */
public class ActivityShake extends AppCompatActivity {

    public static ActivityShake activityShake;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_shake);
        activityShake = this;
        DatabaseFunctions.openDB(this);
        setActionBar();
        initGloble();
        SensorService.start(getApplicationContext());
    }

    public static ActivityShake getInstance() {
        return activityShake;
    }

    /**
     * Exceptions, such as a null action bar, are swallowed and leave the title unset.
     */
    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.screens_shake_title));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    public void initGloble() {
        ListView listView = findViewById(R.id.list_shake_profiles);
        // The empty view takes the list's place when getProfiles returns no rows.
        listView.setEmptyView(findViewById(R.id.textview_no_profiles));
        listView.setAdapter(new AdapterShake(this, DatabaseFunctions.getProfiles()));
    }

    @Override
    public void onBackPressed() {
        // Set on both the back and up exits, the same as the other settings screens.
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
