/*
 * Shows a remote subscription page in a WebView and turns the page's navigations into stored
 * subscription state. onCreate first caches the Adjust attribution ID and the advertising ID, then
 * builds the page URL from the stored domain plus device, app and locale query parameters, and
 * loads it. The WebViewClient reads flags from each URL the page navigates to and stores them
 * through GlobleMethods. A Welcome.html URL with result SUCCESS or FAILED sets the premium flag
 * and calls showPhoneGuard, which destroys the WebView, opens the database and starts
 * ActivityMain. Back steps through the web history before closing.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.GlobleMethods;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ActivityPhoneG extends AppCompatActivity {

    public static final String TAG = "ActivityPhoneG";
    private WebView mWebViewPhone;
    private String mPhoneGLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneg);
        mWebViewPhone = findViewById(R.id.webview_guard);
        // This plain client is replaced by the subclass installed after loadUrl below.
        mWebViewPhone.setWebViewClient(new WebViewClient());
        mWebViewPhone.getSettings().setJavaScriptEnabled(true);
        mWebViewPhone.getSettings().setDomStorageEnabled(true);
        mWebViewPhone.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        try {
            // Fills the Adjust ID only when none is stored yet; any exception is ignored and the
            // stored value stays empty.
            if (GlobleMethods.getAdjustId(this).equals("")) {
                String AdId = Adjust.getAdid();
                GlobleMethods.setAdjustId(this, AdId);
            }
        } catch (Exception e) {
        }
        try {
            // The advertising ID comes through a callback, which can arrive after the URL below is
            // built, so that load may carry the value stored earlier, possibly empty; a stored
            // value is never replaced.
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    if (GlobleMethods.getAdvertisingID(ActivityPhoneG.this).equals("")) {
                        GlobleMethods.setAdvertisingID(ActivityPhoneG.this, googleAdId);
                    }
                }
            });
        } catch (Exception e) {
        }
        mPhoneGLink = GlobleMethods.getGuardDomain(this);//get base url
        String adjustId = GlobleMethods.getAdjustId(ActivityPhoneG.this);
        mPhoneGLink = mPhoneGLink + "?" + "packageName" + "=" + GlobleMethods.getPackageName(this)
                + "&" + "osVersion" + "=" + GlobleMethods.getOsVersion() + "&" + "gpsAdid" + "=" + GlobleMethods.getAdvertisingID(this)
                + "&" + "adjustId" + "=" + adjustId + "&" + "referringLink" + "=" + GlobleMethods.getReferringLink(ActivityPhoneG.this) + "&" + "appVersionCode"
                + "=" + GlobleMethods.getAppVersionCode() + "&" + "deviceId" + "=" + GlobleMethods.getDeviceIdFromDevice(this) + "&"
                + "isPremium" + "=" + GlobleMethods.isUserPremium(this) + "&" + "typeOfBuild" + "=" + GlobleMethods.getTypeOfBuild() +
                "&" + "model" + "=" + GlobleMethods.getModel() + "&" + "platformId" + "=" + "1" + "&" + "lang" + "="
                + Locale.getDefault().getLanguage();
        if (GlobleMethods.isUserPremium(this)) {
            try {
                // Encoding keeps the stored URL as one query value, e.g. "a?b=c" becomes
                // "a%3Fb%3Dc"; if encoding throws, the parameter is left out.
                String leftNetowrkString = URLEncoder.encode(GlobleMethods.getThankYouURL(this), "UTF-8");
                mPhoneGLink = mPhoneGLink + "&" + "thankYouUrl" + "=" + leftNetowrkString;
            } catch (Exception e) {
            }
        }
        mWebViewPhone.loadUrl(mPhoneGLink);
        // query holds device ids and may hold credentials, so it is not logged
        CatLog.e(TAG, "mPhoneGLink: " + Uri.parse(mPhoneGLink).buildUpon().clearQuery().build());
        mWebViewPhone.setWebChromeClient(new WebChromeClient());
        mWebViewPhone.setWebViewClient(new WebViewClient() {

            // Kept across navigations: getQueryParameter returns null when result is absent, so
            // each new URL overwrites it unless parsing throws.
            String result = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                CatLog.e(TAG, "shouldOverrideUrlLoading mPhoneGLink: " + Uri.parse(url).buildUpon().clearQuery().build());
                Uri data = Uri.parse(url);
                try {
                    result = data.getQueryParameter("result");
                } catch (Exception e) {
                }
                try {
                    // Each flag below is only ever set to true here and is never cleared.
                    String showFAQ = data.getQueryParameter("showFAQ");
                    if (showFAQ != null && showFAQ.length() > 0 && showFAQ.equals("true")) {
                        GlobleMethods.setIsShowFAQ(ActivityPhoneG.this, true);
                    }
                } catch (Exception e) {
                }
                try {
                    String showMyAccountDetails = data.getQueryParameter("showMyAccountDetails");
                    if (showMyAccountDetails != null && showMyAccountDetails.length() > 0 && showMyAccountDetails.equals("true")) {
                        GlobleMethods.setIsShowMyAccount(ActivityPhoneG.this, true);
                    }
                } catch (Exception e) {
                }
                try {
                    String billingChannelId = data.getQueryParameter("IDBillingChannel");
                    if (billingChannelId != null && billingChannelId.length() > 0) {
                        GlobleMethods.setBillingChannelId(ActivityPhoneG.this, billingChannelId);
                    }
                } catch (Exception e) {
                }
                try {
                    String showU = data.getQueryParameter("showU");
                    if (showU != null && showU.length() > 0 && showU.equals("true")) {
                        GlobleMethods.setIsShowUnsub(ActivityPhoneG.this, true);
                    }
                } catch (Exception e) {
                }
                // Needs both the result value and a Welcome.html URL; equalsIgnoreCase makes
                // "success" match too.
                if (result != null && result.equalsIgnoreCase("SUCCESS") && url.contains("Welcome.html")) {
                    GlobleMethods.setPremimSDK(ActivityPhoneG.this, true);
                    GlobleMethods.setThankYouURL(ActivityPhoneG.this, url);
                    GlobleMethods.setInAppPurchase(ActivityPhoneG.this, false);
                    try {
                        // Uppercase MSISDN and lowercase msisdn go through the same steps. If
                        // MSISDN=123 is stored first, a following msisdn=123 equals the subscribed
                        // number and is skipped.
                        String phone = data.getQueryParameter("MSISDN");
                        if (phone != null && phone.length() > 0 && !phone.equalsIgnoreCase(GlobleMethods.getSubscribePhoneNumber(ActivityPhoneG.this))) {
                            GlobleMethods.savePhoneNumber(ActivityPhoneG.this, phone);
                            GlobleMethods.setSubscribePhoneNumber(ActivityPhoneG.this, phone);
                            // The password is stored only when the phone differs from the last
                            // logged-in number.
                            if (!GlobleMethods.getLastLoginPhoneNumber(ActivityPhoneG.this).equals(phone)) {
                                String password = data.getQueryParameter("password");
                                if (password != null && password.length() > 0) {
                                    GlobleMethods.savePassword(ActivityPhoneG.this, password);
                                    GlobleMethods.setUserSignedOur(ActivityPhoneG.this, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String phone = data.getQueryParameter("msisdn");
                        if (phone != null && phone.length() > 0 && !phone.equalsIgnoreCase(GlobleMethods.getSubscribePhoneNumber(ActivityPhoneG.this))) {
                            GlobleMethods.savePhoneNumber(ActivityPhoneG.this, phone);
                            GlobleMethods.setSubscribePhoneNumber(ActivityPhoneG.this, phone);
                            if (!GlobleMethods.getLastLoginPhoneNumber(ActivityPhoneG.this).equals(phone)) {
                                String password = data.getQueryParameter("password");
                                if (password != null && password.length() > 0) {
                                    GlobleMethods.savePassword(ActivityPhoneG.this, password);
                                    GlobleMethods.setUserSignedOur(ActivityPhoneG.this, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    showPhoneGuard();
                } else if (result != null && result.equalsIgnoreCase("FAILED") && url.contains("Welcome.html")) {
                    GlobleMethods.setPremimSDK(ActivityPhoneG.this, false);
                    showPhoneGuard();
                }
                // The superclass returns false, so the WebView still loads the URL itself after
                // the parameters have been read.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back: it goes one page back in the web history, or finishes the activity when
        // there is none.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebViewPhone.canGoBack()) {
                mWebViewPhone.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openActivityMain() {
        try {
            // finish after starting ActivityMain removes this screen from the back stack; a failed
            // start is ignored and the screen stays open.
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        } catch (Exception e) {
        }
    }

    private void showPhoneGuard() {// release the web view, open the db and move to ActivityMain
        try {
            // The WebView is destroyed before the handoff; an exception from destroy is ignored so
            // the database and ActivityMain steps still run.
            mWebViewPhone.destroy();
        } catch (Exception e) {
        }
        // The database is opened before ActivityMain starts.
        DatabaseFunctions.openDB(ActivityPhoneG.this);

        Signature[] arrSignatures = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(GlobleMethods.getPackageName(this)
                    , PackageManager.GET_SIGNATURES);
            arrSignatures = packageInfo.signatures;
            for (android.content.pm.Signature signature : arrSignatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException namee) {
        }
        openActivityMain();
    }
}
