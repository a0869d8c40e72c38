/*
 * Collects the PIN digit by digit in mPassword, with the EditText only mirroring it. The PIN is
 * then handed to ActivityConfirmPassword together with whichever of the ChangePassword and
 * CreatePassword flags this screen was opened with. Only a RESULT_OK from that screen finishes
 * this one with RESULT_OK; otherwise it stays open for another try. The up button answers
 * RESULT_CANCELED.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.GlobleMethods;

/**
 * Takes a new PIN on a keypad and has it confirmed by ActivityConfirmPassword, which stores it:
 * as "locker", or as "backuppassword" with "CreatePassword" (the backup PIN of a pattern).
 * Answers RESULT_OK once the PIN is confirmed.
 */
public class ActivitySavePassword extends AppCompatActivity {

    private static final int REQUEST_CONFIRM_PASSWORD = 5355;
    private ActionBar mActionBar;
    private EditText mEditTextPassWord;
    /**
     * The PIN typed so far; it starts empty, so Done is refused until at least one digit is
     * entered.
     */
    private String mPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_save_password);
        setActionBar();
        initGloble();
    }

    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            // ChangePassword wins when both extras are present, the same precedence used when
            // forwarding them below.
            if (getIntent().hasExtra("ChangePassword")) {
                mActionBar.setTitle(getString(R.string.change_password));
            } else if (getIntent().hasExtra("CreatePassword")) {
                mActionBar.setTitle(getString(R.string.screens_backup_password));
            } else {
                mActionBar.setTitle(getString(R.string.screens_new_password));
            }
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    public void initGloble() {
        mEditTextPassWord = findViewById(R.id.edittext_password);
        findViewById(R.id.button_done_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPassword.length() == 0) {
                    Toast.makeText(ActivitySavePassword.this, getString(R.string.enter_your_password), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(ActivitySavePassword.this, ActivityConfirmPassword.class);
                intent.putExtra("Password", mPassword);
                // Only the flag is forwarded; without either extra the confirm screen gets just
                // the PIN.
                if (getIntent().hasExtra("ChangePassword")) {
                    intent.putExtra("ChangePassword", true);
                } else if (getIntent().hasExtra("CreatePassword")) {
                    intent.putExtra("CreatePassword", true);
                }
                startActivityForResult(intent, REQUEST_CONFIRM_PASSWORD);
            }
        });
    }

    /***
     * Keypad: a digit button adds its own text, the erase button removes the last digit.
     */
    public void buttonClick(View view) {
        // Erase on an empty PIN does nothing. Any other view must be a Button, since its text is
        // appended: pressing 4, then 7, then erase leaves 4.
        if (view.getId() == R.id.button_erase) {
            if (mPassword.length() > 0) {
                mPassword = mPassword.substring(0, mPassword.length() - 1);
            }
        } else {
            mPassword = mPassword + ((Button) view).getText();
        }
        // Shows the full PIN after every press so the field always matches mPassword.
        mEditTextPassWord.setText(mPassword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed confirmation is ignored, leaving the typed PIN here to be sent
        // again.
        if (requestCode == REQUEST_CONFIRM_PASSWORD && resultCode == RESULT_OK) {
            if (getIntent().hasExtra("CreatePassword")) {
                if (isTaskRoot()) {
                    // Opened by ActivityPasswordRegister, which has finished: nothing to return to.
                    startActivity(new Intent(this, ActivityMain.class));
                } else {
                    ActivityMain.isPatternLock = true;
                }
            }
            // Lets the caller, such as ActivitySettings, go on to its next step.
            setResult(RESULT_OK);
            finish();
        }
    }
}
