package com.jaldenor.safephn.frontedview.file_activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.GlobleMethods;

/**
 * Launcher screen. Stores a deep link from the launch intent, then opens the lock setup on the
 * first run (no lock set yet) or ActivityMain, which shows the lock screen itself.
 */
public class ActivitySplash extends AppCompatActivity {

    public static ActivitySplash activitySplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_splash);
        activitySplash = this;
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }

        Uri data = getIntent().getData();
        if (data != null) {
            GlobleMethods.readDeeplink(this, data);
        }

        if (GlobleMethods.checkForPattern(this)) {
            startActivity(new Intent(this, ActivityMain.class));
        } else {
            startActivity(new Intent(this, ActivityPasswordRegister.class));
        }
        finish();
    }

    public static ActivitySplash getInstance() {
        return activitySplash;
    }
}
