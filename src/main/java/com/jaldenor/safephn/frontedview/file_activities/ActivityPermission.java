/*
 * Walks the user through granting the overlay, accessibility and device-admin permissions on one
 * screen, one step at a time. The int field permission picks the current step: readExtras sets it
 * from the intent, setImageViews moves it past steps already granted, and setText and the button's
 * click handler act on that step. The field fromWhere picks which rows are visible and when the
 * screen closes itself. onResume repeats the layout, image and text passes, so coming back from a
 * system settings screen updates the progress. Both Back and Up go through a confirmation dialog
 * before the screen closes.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;

public class ActivityPermission extends AppCompatActivity {

    /**
     * this class used to show permissions, user want's, on single screen
     */
    private Button mButtonPermission;
    private LinearLayout mLayoutLayoutFloatingWindow, mLayoutLayoutUsageAccess, mLayoutLayoutDeviceAdmin;
    /**
     * Current step, compared against CommanVar.MANAGE_OVERLAY, ACCESSIBILITY and DEVICE_ADMIN; it
     * is set from the intent extra and then overwritten by setImageViews for each permission
     * already granted.
     */
    private int permission;
    private ActionBar mActionBar;
    private ImageView mImageViewFloatDots, mImageViewUsageDots, mImageViewFloatingWindow, mImageViewUsageAccess
            , mImageViewDeviceAdmin;
    private TextView mTextViewUsageAccess, mTextViewDeviceAdmin, mTextViewDescription, mTextViewFloatWindow;
    private int fromWhere;// this flag used to handle layout views, according to the source

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before setActionBar and initGlobe, since getSupportActionBar and
        // findViewById both depend on it.
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_permissions);
        setActionBar();//set actionBar
        initGlobe();
    }

    private void initGlobe() {
        // Must run first: setLayoutShowHide and setText read fromWhere and permission, which only
        // readExtras fills in.
        readExtras();
        mButtonPermission = findViewById(R.id.button_permission);
        mImageViewDeviceAdmin = findViewById(R.id.image_device_admin);
        mImageViewFloatDots = findViewById(R.id.image_dot_float);
        mImageViewUsageDots = findViewById(R.id.image_dot_usage);
        mTextViewUsageAccess = findViewById(R.id.text_usage_access);
        mTextViewDeviceAdmin = findViewById(R.id.textview_device_admin);
        mImageViewFloatingWindow = findViewById(R.id.image_floating_window);
        mImageViewUsageAccess = findViewById(R.id.image_usage_access);
        mLayoutLayoutFloatingWindow = findViewById(R.id.layout_floating_window);
        mLayoutLayoutUsageAccess = findViewById(R.id.layout_usage_access);
        mLayoutLayoutDeviceAdmin = findViewById(R.id.layout_device_admin);
        mTextViewDescription = findViewById(R.id.text_decsription);
        mTextViewFloatWindow = findViewById(R.id.text_floating_window);
        // Here setText runs before setImageViews, so the text first reflects the step from the
        // intent; onResume, which follows onCreate, runs them in the opposite order, so the text
        // then matches the step that setImageViews advanced to.
        setLayoutShowHide();
        setText();//set text according to user want's
        setImageViews();//set image views text and color
        mButtonPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts only on the current step; a value matching none of the three
                // constants makes the click do nothing.
                if (permission == CommanVar.MANAGE_OVERLAY) {
                    openFloatPermission();
                } else if (permission == CommanVar.ACCESSIBILITY) {
                    showAccessibilityPermission();
                } else if (permission == CommanVar.DEVICE_ADMIN) {
                    showDeviceAdminPermission();
                }
            }
        });
    }

    /**
     * this method show Device admin permission.
     */
    private void showDeviceAdminPermission() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // Names the admin component through the static field held by ActivityRemoteAccess; the
        // system screen asks the user to activate that component.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ActivityRemoteAccess.mComponentName);
        startActivity(intent);
    }

    // this method set actionBar on toolbar, and set title for the activity
    public void setActionBar() {
        // getSupportActionBar returns null when the theme has no action bar; the empty catch then
        // leaves the screen without a title instead of crashing.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.activate_app_lock);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * this method display views according to flag recieved from source
     */
    private void setLayoutShowHide() {
        // Remote access shows all three rows, while profile shows only overlay and accessibility;
        // any other fromWhere value leaves the visibility from the layout file as it is.
        if (fromWhere == CommanVar.REMOTE_ACCESS) {
            mLayoutLayoutFloatingWindow.setVisibility(View.VISIBLE);
            mLayoutLayoutUsageAccess.setVisibility(View.VISIBLE);
            mLayoutLayoutDeviceAdmin.setVisibility(View.VISIBLE);
            mImageViewFloatDots.setVisibility(View.VISIBLE);
            mImageViewUsageDots.setVisibility(View.VISIBLE);
        } else if (fromWhere == CommanVar.PROFILE) {
            mLayoutLayoutFloatingWindow.setVisibility(View.VISIBLE);
            mLayoutLayoutUsageAccess.setVisibility(View.VISIBLE);
            mLayoutLayoutDeviceAdmin.setVisibility(View.GONE);
            mImageViewFloatDots.setVisibility(View.VISIBLE);
            mImageViewUsageDots.setVisibility(View.GONE);
        }
    }

    /**
     * this method set image views of relevent task
     */
    private void setImageViews() {
        // The three checks run in order, and each granted one overwrites permission, so the last
        // granted decides the next step. Example: overlay and accessibility both granted gives
        // DEVICE_ADMIN; accessibility alone also gives DEVICE_ADMIN.
        if (GlobleMethods.isHaveManageOverlayPermission(this)) {
            permission = CommanVar.ACCESSIBILITY;
            mImageViewFloatingWindow.setImageResource(R.drawable.tick);
            mImageViewFloatingWindow.setColorFilter(ContextCompat.getColor(this, R.color.permission_done));
            mTextViewFloatWindow.setTextColor(getResources().getColor(R.color.permission_done));
            mImageViewFloatDots.setColorFilter(ContextCompat.getColor(this, R.color.permission_done));
        }
        if (GlobleMethods.isHaveAccessibilityPermission(this)) {
            permission = CommanVar.DEVICE_ADMIN;
            mImageViewUsageAccess.setImageResource(R.drawable.tick);
            mImageViewUsageAccess.setColorFilter(ContextCompat.getColor(this, R.color.permission_done));
            mTextViewUsageAccess.setTextColor(getResources().getColor(R.color.permission_done));
            mImageViewUsageDots.setColorFilter(ContextCompat.getColor(this, R.color.permission_done));
            // The profile flow has only two steps, so a granted accessibility service completes
            // it; finish does not return early, so the rest of this method still runs.
            if(fromWhere == CommanVar.PROFILE) {
                finish();// if service already on then finish this activity
            }
        }
        // The && short-circuits, so the static device policy manager of ActivityRemoteAccess is
        // only read in the remote-access flow.
        if (fromWhere == CommanVar.REMOTE_ACCESS && ActivityRemoteAccess.mDevicePolicyManager.isAdminActive(ActivityRemoteAccess.mComponentName)) {
            mImageViewDeviceAdmin.setImageResource(R.drawable.tick);
            mImageViewDeviceAdmin.setColorFilter(ContextCompat.getColor(this, R.color.permission_done));
            mTextViewDeviceAdmin.setTextColor(getResources().getColor(R.color.permission_done));
            finish();// if admin already active then finish this activity
        }
    }

    /**
     * this method open Float permission dailog view
     */
    private void openFloatPermission() {
        try {
            // canDrawOverlays exists only from API 23; below that, and when the permission is
            // already granted, the click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * this method show a dialog that leads to the accessibility settings
     */
    private void showAccessibilityPermission() {
        // Opens no settings by itself: only the OK button starts the system accessibility
        // settings, and the result is picked up when onResume runs again.
        View v = LayoutInflater.from(this).inflate(R.layout.view_for_admin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * this method set text according to user need
     */
    private void setText() {
        // Highlights only the row of the current step in white; rows for granted steps keep the
        // done colour set by setImageViews.
        if (permission == CommanVar.MANAGE_OVERLAY) {
            mButtonPermission.setText(R.string.set_now);
            mTextViewDescription.setText(R.string.floating_window_text);
            mTextViewFloatWindow.setTextColor(getResources().getColor(R.color.white));
            mImageViewFloatingWindow.setImageResource(R.drawable.permission1_white);
        } else if (permission == CommanVar.ACCESSIBILITY) {
            mButtonPermission.setText(R.string.set_now);
            mTextViewDescription.setText(R.string.usage_access_text);
            mTextViewUsageAccess.setTextColor(getResources().getColor(R.color.white));
            mImageViewUsageAccess.setImageResource(R.drawable.permission2_white);
        } else if (permission == CommanVar.DEVICE_ADMIN) {
            mButtonPermission.setText(R.string.activate);
            mTextViewDescription.setText(R.string.device_admin_text);
            mTextViewDeviceAdmin.setTextColor(getResources().getColor(R.color.white));
            mImageViewDeviceAdmin.setImageResource(R.drawable.permission3_white);
        }
    }

    /**
     * this method reads the permission and source flags from the intent extras
     */
    private void readExtras() {
        // Missing keys leave the fields at their previous values, which is 0 on a fresh instance.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("permission")) {
                permission = getIntent().getExtras().getInt("permission");
            }
            if (getIntent().hasExtra("where")) {
                fromWhere = getIntent().getExtras().getInt("where");
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs again after each return from a settings screen; setImageViews comes before setText
        // so the text matches the newly advanced step.
        super.onResume();
        GlobleMethods.setLanguage(this);
        setLayoutShowHide();
        setImageViews();//set image views text and color
        setText();//set text according to user want's
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            alertForBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; only the dialog's OK
        // button does.
        alertForBack();
    }

    //if back is pressed, warn the user that the setting is not completed
    public void alertForBack() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_back_press, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setTitle(R.string.setting_not_completed);
        // OK dismisses the dialog and finishes the activity, while Cancel has no listener and only
        // closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ActivityPermission.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }
}
