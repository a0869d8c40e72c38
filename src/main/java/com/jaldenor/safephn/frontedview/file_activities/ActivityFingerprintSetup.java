/*
 * Registers fingerprint as the app's lock: every create and resume regenerates the Android
 * Keystore key under KEY_NAME and starts a FingerprintHandler listen with a CryptoObject over an
 * encrypt-mode cipher. A match animates the circular progress to 100 percent. Only when that
 * animation ends is isSuccessfullyDone set, and onError clears it. The Continue button then checks
 * hardware and enrolment, and either returns RESULT_OK for a ChangeLock request or saves the
 * fingerprint lock settings and opens ActivityMain.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.customviews.ProgressViewCircle;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_interfaces.AnimationInterface;
import com.jaldenor.safephn.fingerprnt.FingerprintHandler;
import com.jaldenor.safephn.fingerprnt.FingerprintUtils;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings("ResultOfMethodCallIgnored,unused")
public class ActivityFingerprintSetup extends AppCompatActivity implements FingerprintHandler.Callback {
    private KeyStore keyStore;
    // Alias of the key in the Android Keystore container
    private static final String KEY_NAME = "example_key";
    private Cipher cipher;
    private TextView mTextViewPercentage;
    private TextView mTextViewTitle;
    private Button mButtonContinue;
    private ImageView mImageViewFingerPrint;
    private FingerprintManager.CryptoObject cryptoObject;

    private FingerprintManager fingerprintManager;
    private FingerprintHandler fingerprintHandler;
    private ProgressViewCircle mProgressViewCircle;
    /**
     * Gates the Continue button; true only from the end of the success animation until the next
     * onError.
     */
    private boolean isSuccessfullyDone = false;
    /**
     * Stays null unless the intent carries the protected-package extra, unlike the lock screen,
     * which starts from an empty string.
     */
    private String packageName;
    private KeyGenerator keyGenerator;

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that instance.
     */
    public static ActivityFingerprintSetup activityFingerprintSetup;
    private ActionBar mActionBar;
    /**
     * Static and shared across instances. Each new screen sets it from its own intent.
     */
    public static boolean isChangeLock = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_fingerprint_register);
        activityFingerprintSetup = this;
        // Only the presence of the extra matters; the Continue button reads it to choose between
        // returning a result and saving a new lock.
        isChangeLock = getIntent().hasExtra("ChangeLock");
        setActionBar();
        getIntentValue();
        // initGlobals must run before fingerPrintSetup, which hands mImageViewFingerPrint and
        // mTextViewTitle to FingerprintHandler; in the reverse order both would still be null.
        initGlobals();
        // onResume calls fingerPrintSetup again straight after, so a fresh launch regenerates the
        // key and restarts the listen twice.
        fingerPrintSetup();
    }

    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.fingerprint));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception err) {

        }
    }


    /**
     * Runs in onCreate and again in every onResume. The previous listen is stopped, and a new one
     * starts only when cipherInit succeeds.
     */
    public void fingerPrintSetup() {
        if (fingerprintHandler != null) {
            fingerprintHandler.stopAuth();
        }
        // Unlike the lock screen, this lookup has no try around it.
        fingerprintManager =
                (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        generateKey();

        // When cipherInit returns false no handler is created, so onAuthenticated never fires and
        // Continue keeps showing the setup hint.
        if (cipherInit()) {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            // The final argument is 1 here and 0 on the lock screen.
            fingerprintHandler = new FingerprintHandler(ActivityFingerprintSetup.this, this, mImageViewFingerPrint, mTextViewTitle, 1);
            fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
        }

    }

    public static ActivityFingerprintSetup getInstance() {
        return activityFingerprintSetup;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to the notification shade, broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS to ask the system to close such windows.
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back simply closes this screen; the lock screen instead sends the user to the home
            // screen.
            finish();
            return true;
        }

        return false;
    }

    private void initGlobals() {
        mTextViewPercentage = findViewById(R.id.text_percentage);
        mTextViewTitle = findViewById(R.id.textview_headr_msg);
        mButtonContinue = findViewById(R.id.button_continue);
        mImageViewFingerPrint = findViewById(R.id.imageview_fingerprint);

        mProgressViewCircle = findViewById(R.id.progress_bar_setup);


        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: success seen, hardware present, finger enrolled. The first
                // that fails shows its own toast, and the screen stays open.
                if (isSuccessfullyDone) {
                    if (FingerprintUtils.isFingerPrintAvailable(ActivityFingerprintSetup.this)) {
                        if (FingerprintUtils.hasFingerprintEnrolled(ActivityFingerprintSetup.this)) {
                            // A ChangeLock caller only gets RESULT_OK; the lock settings below are
                            // written only on first setup.
                            if (isChangeLock) {
                                setResult(Activity.RESULT_OK);
                            } else {
                                // These writes select the fingerprint lock: locker set to
                                // FingerprintPassword, Type 2, Attempts stored as the text 3,
                                // LastPackage set to this app, plus a default lock row for this
                                // app.
                                SharedData.setStringPrefs("locker", ActivityFingerprintSetup.this, "FingerprintPassword");
                                SharedData.setStringPrefs("LastPackage", ActivityFingerprintSetup.this, GlobleMethods.getPackageName(ActivityFingerprintSetup.this));
                                SharedData.setIntPref("Type", ActivityFingerprintSetup.this, 2);
                                SharedData.setStringPrefs("Attempts", ActivityFingerprintSetup.this, "3");
                                DatabaseFunctions.saveDefaultLock("Phone Guard App", GlobleMethods.getPackageName(ActivityFingerprintSetup.this), 1);
                                // LastTime goes back to 0; the lock screen later writes the unlock
                                // time in seconds to the same key.
                                SharedData.setLongPref("LastTime", ActivityFingerprintSetup.this, 0L);
                                startActivity(new Intent(ActivityFingerprintSetup.this, ActivityMain.class));
                            }
                            // Reached from both branches, so this screen leaves the back stack
                            // either way.
                            finish();
                        } else {
                            Toast.makeText(ActivityFingerprintSetup.this, "" + getString(R.string.fingerprint_enroll_from_settings), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(ActivityFingerprintSetup.this, "" + getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(ActivityFingerprintSetup.this, "" + getString(R.string.fingerprint_setup_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow closes the screen the same way Back does.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        // Only ActivityMain and ActivitySplash are finished here, fewer screens than the lock
        // screen closes.
        if (intent.hasExtra(CommanVar.PROTECTED_PACKAGE_NAME)) {
            packageName = intent.getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME);
            if (!packageName.equals(GlobleMethods.getPackageName(ActivityFingerprintSetup.this))) {
                ActivityMain activityMain = ActivityMain.getInstance();
                if (activityMain != null) {
                    activityMain.finish();
                }
                ActivitySplash activitySplash = ActivitySplash.getInstance();
                if (activitySplash != null) {
                    activitySplash.finish();
                }

            }
        }


    }

    protected void generateKey() {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”)
        try {

            // Failures are swallowed; a missing keyStore or keyGenerator makes the block below
            // throw, and then no key is generated.
            keyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (Exception e) {

        }
        // Obtain an AES key generator backed by the Android keystore
        try {

            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Exception e) {

        }

        // Here the store is loaded after generating, the reverse of the lock screen's order.
        try {
            //Initialize the KeyGenerator
            keyGenerator.init(new

                    // Specify the operation(s) this key can be used for
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Configure this key so that the user has to confirm their identity with a fingerprint each time they want to use it
                    .setUserAuthenticationRequired(true)

                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            //Generate the key
            keyGenerator.generateKey();
            // Load the key store
            keyStore.load(null);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the listen that onPause stopped, with a newly generated key and cipher.
        fingerPrintSetup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listen stops while the screen is away; onResume starts a new one.
        if (fingerprintHandler != null) {
            fingerprintHandler.stopAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityFingerprintSetup == this) {
            activityFingerprintSetup = null;
        }
    }

    //Initialize the cipher with the stored key
    public boolean cipherInit() {
        //Obtain a cipher instance and configure it with the properties required for fingerprint authentication
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
        }

        //Return true if the cipher has been initialized successfully
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
                    null);
            // Every failure, keystore errors included, returns false here, where the lock screen
            // rethrows those as RuntimeException; a missing or invalidated key also ends here.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onAuthenticated() {
        // Hides the built-in label and animates to 100 over 1000 ms; the listener mirrors each
        // value into mTextViewPercentage.
        mProgressViewCircle.setTextEnabled(false);
        mProgressViewCircle.setInterpolator(new AccelerateDecelerateInterpolator());
        mProgressViewCircle.setProgressWithAnimation(100.0F, 1000);
        mProgressViewCircle.addAnimationListener(new AnimationInterface() {
            @Override
            public void onValueChanged(float value) {
                // Shows the animated value through GlobleMethods.round with 0 as its second
                // argument, followed by a percent sign.
                mTextViewPercentage.setText(GlobleMethods.round(value, 0) + " %");
            }

            @Override
            public void onAnimationEnd() {
                // Set only here, so pressing Continue during the one-second animation still shows
                // the setup hint toast.
                isSuccessfullyDone = true;
                mTextViewTitle.setText("" + getString(R.string.fingerprint_added));
                mProgressViewCircle.setVisibility(View.INVISIBLE);
                mTextViewPercentage.setVisibility(View.INVISIBLE);
                // The pressed icon replaces the plain one as the visible sign of success.
                mImageViewFingerPrint.setImageDrawable(getResources().getDrawable(R.drawable.icon_fingerprint_press));
            }

        });
    }

    @Override
    public void onError(int error) {
        // An error after a success clears the flag, so Continue then needs another match.
        isSuccessfullyDone = false;
        mTextViewTitle.setText("" + getString(R.string.fingerprint_not_recognized));
    }
}
