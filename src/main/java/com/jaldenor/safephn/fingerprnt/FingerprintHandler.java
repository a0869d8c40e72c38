package com.jaldenor.safephn.fingerprnt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprint;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprintSetup;

/**
 * Runs one fingerprint authentication and shows its state in the given icon and text view. isSetUp
 * picks which activity restarts sensing after a lockout: 0 or 1.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context appContext;
    private CancellationSignal cancellationSignal;
    private FingerprintManager.CryptoObject cryptoObject;
    private final Callback mCallback;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private FingerprintManager manager;
    private int isSetUp;

    /**
     * Delays let the user see the error or success state before the callback fires.
     */
    final static long ERROR_TIMEOUT_MILLIS = 1600;
    final static long SUCCESS_DELAY_MILLIS = 1300;
    /**
     * Constructor for {@link FingerprintHandler}.
     */
    public FingerprintHandler(Context context, Callback callback, ImageView icon,
                              TextView textView,int isSetUp) {
        appContext = context;
        mCallback = callback;
        mIcon = icon;
        mErrorTextView = textView;
        this.isSetUp = isSetUp;
    }
    /**
     * Start fingerprint authentication
     */
    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {
        this.manager = manager;
        this.cryptoObject = cryptoObject;

        // A new CancellationSignal is made on every call, after the previous listen is stopped.
        // Without a manager (a device without the fingerprint feature) or the permission,
        // authentication is not started and no callback ever arrives.
        stopAuth();
        cancellationSignal = new CancellationSignal();
        if (this.manager == null || ActivityCompat.checkSelfPermission(appContext,
                Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.manager.authenticate(this.cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Stops the listen startAuth began, as when its screen pauses. Its cancel error is not shown.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(final int errorCode, CharSequence errString) {
        if (cancellationSignal.isCanceled()) {
            return;
        }
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.bg_footer, null));

        // onError reaches the callback 1600 ms later, for every error code including lockout, but
        // not for the cancel of a listen stopped with stopAuth.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(errorCode);
            }
        }, ERROR_TIMEOUT_MILLIS);

        // On lockout, a 30 s countdown updates the text each second (29, 28, …). It then restarts
        // sensing on the matching activity, if an instance exists and this listen was not stopped
        // meanwhile (its screen paused restarts sensing on resume).
        if(errorCode ==  FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ){
            mErrorTextView.setText(R.string.too_many_attemps);
            new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.too_many_attemps) +
                            millisUntilFinished / 1000 + mErrorTextView.getResources().getString(R.string.seconds));
                }

                public void onFinish() {
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.try_again));
                    if (cancellationSignal.isCanceled()) {
                        return;
                    }

                    if(isSetUp == 0 && ActivityFingerprint.getInstance()!=null){
                        ActivityFingerprint.getInstance().fingerPrintSetup();
                    }
                    if(isSetUp == 1 && ActivityFingerprintSetup.getInstance() != null){
                        ActivityFingerprintSetup.getInstance().fingerPrintSetup();
                    }
                }
            }.start();
        }
    }
    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext, R.string.authentication_failed,
                Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(appContext,
                appContext.getString(R.string.authentication_help) + helpString,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Restores the idle colour, prompt text and icon.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.accent, null));
            mErrorTextView.setText(R.string.fingerprint_setup_msg);
            mIcon.setImageResource(R.drawable.icon_fingerprint);
        }
    };

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so the success state is not overwritten.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.icon_fingerprint_press);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.accent, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        // onAuthenticated is delayed 1300 ms so the success state stays visible first.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
        Toast.makeText(appContext, R.string.authentication_secceed, Toast.LENGTH_SHORT).show();
    }
    /**
     * Callback when authentication succeeds or failed.
     */
    public interface Callback {
        void onAuthenticated();
        void onError(int errorCode);
    }
}
