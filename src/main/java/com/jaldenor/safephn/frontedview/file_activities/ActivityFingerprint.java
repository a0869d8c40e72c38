/*
 * Shows the fingerprint lock for a protected package named in the launching intent and, after a
 * match, opens that package or just closes. onCreate and every onResume regenerate an Android
 * Keystore AES key under KEY_NAME, wrap an encrypt-mode cipher for it in a CryptoObject and hand
 * it to FingerprintHandler. FingerprintHandler reports back through onAuthenticated and onError,
 * and onPause stops the listen. A success records the unlock in the database and shared
 * preferences before the target app starts. The static instance and isChangeLock fields are shared
 * with other screens.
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.fingerprnt.FingerprintHandler;
import com.jaldenor.safephn.fingerprnt.FingerprintUtils;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@SuppressWarnings("deprecation,unused")
@TargetApi(Build.VERSION_CODES.M)
public class ActivityFingerprint extends AppCompatActivity implements TextView.OnEditorActionListener,
		FingerprintHandler.Callback
{
	
	private KeyStore keyStore;
	/**
	 * The setup screen uses the same alias, so whichever screen last runs generateKey decides the
	 * key that both of them load.
	 */
	private static final String KEY_NAME = "example_key";
	private Cipher cipher;
	private ImageView mImageIcon;
	private TextView mTextMessage;
	private FingerprintManager.CryptoObject cryptoObject;
	
	private FingerprintManager fingerprintManager;
	
	private FingerprintHandler fingerprintHandler;
	
	/**
	 * Holds the most recently created instance so other screens can reach it through
	 * getInstance(), until that instance is destroyed.
	 */
	public static ActivityFingerprint activityFingerprint;
	private KeyGenerator keyGenerator;
	
	private ActionBar mActionBar;
	/**
	 * Static, so it is shared by all instances. Each new screen sets it from its own intent.
	 */
	public static boolean isChangeLock = false;
	private RelativeLayout mLayoutMain;
	/**
	 * Stays empty when the intent carries no usable package; onAuthenticated treats empty as
	 * nothing to unlock and only finishes.
	 */
	private String packageName = "";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobleMethods.setLanguage(this);
		setContentView(R.layout.activity_finger_print);
		// Published before the views are found, so getInstance returns this screen from here until
		// onDestroy clears it.
		activityFingerprint = this;
		mLayoutMain = findViewById(R.id.lnr_layout_main);
		// Needs mLayoutMain from the line above; run earlier, it would meet a null view.
		runFadeInAnimation();
		try {
			// The database has to be open for updateShowedLock in onAuthenticated; a failure here
			// is swallowed and the screen carries on.
			DatabaseFunctions.openDB(this);

		}
		catch (Exception e)
		{
		
		}
		
		// Only the presence of the extra counts, not its value; onAuthenticated reads the flag to
		// decide whether to set RESULT_OK.
		isChangeLock = getIntent().hasExtra("ChangeLock");
		setActionBar();
		getIntentValue();
		// Starts the first listen; onResume follows straight after and runs fingerPrintSetup
		// again, so a fresh launch generates the key twice.
		initGlobals();

	}

	public void setActionBar()
	{
		try {
			
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(getString(R.string.fingerprint));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(false);
		}
		catch (Exception err)
		{
		
		}
	}
	
	
	/**
	 * Method for run the fade in animation
	 */
	private void runFadeInAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(ActivityFingerprint.this, R.anim.animation_fade_in);
		animation.reset();
		mLayoutMain.clearAnimation();
		mLayoutMain.startAnimation(animation);
	}

	private void initGlobals()
	{
	mTextMessage = findViewById(R.id.textview_error);
		mImageIcon = findViewById(R.id.imageview_fingerprint);
		fingerPrintSetup();

	}
	/**
	 * Runs from initGlobals in onCreate and again from every onResume. Each call stops the previous
	 * listen, regenerates the key under KEY_NAME, replacing the old one, and starts a new listen
	 * with a freshly initialised cipher.
	 */
	public void fingerPrintSetup()
	{
		if (fingerprintHandler != null)
		{
			fingerprintHandler.stopAuth();
		}
		try {

				// If the lookup throws, fingerprintManager keeps whatever it held before, and that
				// value goes to startAuth.
				fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

			}catch (Exception ex){}



			// Must precede cipherInit, which loads the key by the same alias and fails when none
			// exists under it.
			generateKey();
			if (cipherInit()) {
				try {
					if (cipher != null)
					cryptoObject = new FingerprintManager.CryptoObject(cipher);

					// The handler gets the icon and message views and this screen as its Callback;
					// this screen passes 0 as the last argument, where the setup screen passes 1.
					fingerprintHandler = new FingerprintHandler(ActivityFingerprint.this, this, mImageIcon, mTextMessage, 0);
					fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
				}catch (Exception ex){}
			}

	}
	public static ActivityFingerprint getInstance()
	{
		return activityFingerprint;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing focus, for example to the notification shade, broadcasts
		// ACTION_CLOSE_SYSTEM_DIALOGS, asking the system to dismiss such windows so the lock stays
		// in front.
		if (!hasFocus)
		{
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
			
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		fingerPrintSetup();


		if (!FingerprintUtils.hasFingerprintEnrolled(this))
		{
			mTextMessage.setText(getString(R.string.fingerprint_enroll_from_settings));
		}
		else
		{
			mTextMessage.setText(getString(R.string.fingerprint_enter_your));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The listen stops while the screen is away; onResume starts a new one.
		if (fingerprintHandler != null)
		{
			fingerprintHandler.stopAuth();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared reference only while it still points here, so destroying an older
		// instance does not wipe a newer one.
		if (activityFingerprint == this)
		{
			activityFingerprint = null;
		}
	}
	
	
	
	/**
	 * No action on error: the screen stays open until a match or Back.
	 */
	@Override
	public void onError(int error)
	{
	
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never returns to the protected app: it opens the launcher home screen and closes
		// the lock, and true marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			launchMain();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method for getting values from intent
	 */
	private void getIntentValue()
	{
		try {
			Intent intent = getIntent();
			if (intent.hasExtra(CommanVar.PROTECTED_PACKAGE_NAME))
			{
				// A present but null extra leaves packageName empty, the same as no extra.
				if (intent.getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME) != null)
				{
					packageName = intent.getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME);
					// Only for another app's package: each named screen is finished through its
					// getInstance reference, skipping nulls, so none of this app's screens stay
					// behind the lock.
					if (!packageName.equals(GlobleMethods.getPackageName(ActivityFingerprint.this)))
					{
						ActivityMain activityMain = ActivityMain.getInstance();
						if (activityMain != null)
						{
							activityMain.finish();
						}
						ActivitySplash activitySplash = ActivitySplash.getInstance();
						if (activitySplash != null)
						{
							activitySplash.finish();
						}
						ActivityProfile activityProfile = ActivityProfile.getInstance();
						if (activityProfile != null)
						{
							activityProfile.finish();
						}
						ActivityTimer activityTimer = ActivityTimer.getInstance();
						if (activityTimer != null)
						{
							activityTimer.finish();
						}
						ActivityRemoteAccess activityRemoteAccess = ActivityRemoteAccess.getInstance();
						if (activityRemoteAccess != null)
						{
							activityRemoteAccess.finish();
						}
						ActivitySettings activitySettings = ActivitySettings.getInstance();
						if (activitySettings != null)
						{
							activitySettings.finish();
						}
						ActivityShake activityShake = ActivityShake.getInstance();
						if (activityShake != null)
						{
							activityShake.finish();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		
		}
	}
	
	/**
	 * Method for going to the home screen
	 */
	private void launchMain()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	
	protected void generateKey()
	{try {

				// A failure leaves keyStore unset; the load below then throws, and the empty catch
				// skips key creation.
				keyStore = KeyStore.getInstance("AndroidKeyStore");

			}catch (Exception e) {}
			try {

				keyGenerator = KeyGenerator.getInstance(
						KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

			}catch (NoSuchAlgorithmException | NoSuchProviderException e){
			// A missing AES algorithm or keystore provider ends in a crash; any other exception is
			// ignored.
			throw new RuntimeException(
					"Failed to get KeyGenerator instance", e);
		}catch (Exception ex){}


		try {
			keyStore.load(null);

			// The spec ties the key to AES/CBC/PKCS7 for encrypt and decrypt and requires user
			// authentication, so a cipher built on it works only through the CryptoObject after a
			// match. Generating under an existing alias replaces that key.
			keyGenerator.init(new

					KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)

					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		}catch (Exception ex){}


	}
	
	
	public boolean cipherInit()
	{
		
		try {

				// Built from the same constants as the key spec, giving AES/CBC/PKCS7Padding, so
				// the transformation matches the key.
				cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
						+ KeyProperties.BLOCK_MODE_CBC + "/"
						+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

			}catch (NoSuchAlgorithmException |

					NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}catch (Exception ex) {}


			try {
				keyStore.load(null);

				SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
						null);
				// In encrypt mode CBC picks a random IV, so none has to be supplied. A key
				// invalidated by an enrolment change, or none at all when generateKey could not
				// make one (no finger enrolled), surfaces as an InvalidKeyException and returns
				// false: no listen starts and onResume shows the enrol hint.
				cipher.init(Cipher.ENCRYPT_MODE, key);

				return true;
			} catch (KeyStoreException | CertificateException
					| UnrecoverableKeyException | IOException
					| NoSuchAlgorithmException e) {
				// Keystore and certificate failures crash the screen; every other exception,
				// including a rejected key, returns false.
				throw new RuntimeException("Failed to init Cipher", e);
			}catch (Exception ex){return false;}




	}
	
	
	@Override
	public void onAuthenticated()
	{
		try {

				// Bookkeeping runs only for a named package: updateShowedLock with 0, the
				// secure-done flag, and the package with its unlock time. toSeconds truncates, so
				// 5,250 ms is stored as 5.
				if (packageName != null && !packageName.equals(""))
				{
					DatabaseFunctions.updateShowedLock(packageName, 0);
					long time = System.currentTimeMillis();
					long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
					GlobleMethods.saveSecureDone(ActivityFingerprint.this, true);
					SharedData.setStringPrefs("LastPackage", ActivityFingerprint.this, packageName);
					SharedData.setLongPref("LastTime", ActivityFingerprint.this, seconds);

				}

			}catch (Exception e){}


		try
		{
			if (isChangeLock)
			{
				// Without ChangeLock no result is set, so a caller waiting for one receives the
				// default RESULT_CANCELED.
				setResult(Activity.RESULT_OK);
			}
			
			// Another app's package is launched and this screen finishes; an empty package or this
			// app's own package only finishes. Both paths set ActivityMain.isPatternLock to true.
			if(packageName!=null && !packageName.equals("")&&!packageName.equals(GlobleMethods.getPackageName(ActivityFingerprint.this)))
			{
				ActivityMain.isPatternLock=true;
				// getLaunchIntentForPackage returns null for a package with no launch entry;
				// addFlags then throws into the empty catch, and the screen stays open.
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(launchIntent);
				finish();

			}
			else
			{
				ActivityMain.isPatternLock = true;
				finish();
			}
		
		
		}
		catch (Exception ex)
		{}
	}
}
