/*
 * This subscription screen binds to the Play Store in-app billing service, keeps the stored
 * subscription flag in step with the user's active subscriptions, and starts a purchase when the
 * premium button is tapped. The binding made in onCreate sets iInAppBillingService asynchronously.
 * The button path uses it through showWalletSubsciptions and, if it is not bound yet, retries once
 * after a second. The purchase result comes back to onActivityResult under WALLET_CODE, where
 * success sets the subscribed flag, reports an Adjust event and may open registration.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.GlobleMethods;

import java.util.ArrayList;

public class ActivityFeatures extends AppCompatActivity {
	private Button buttonPreimum;
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so every use has to allow
	 * for null.
	 */
	IInAppBillingService iInAppBillingService;
	public static final int WALLET_CODE = 909;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
	 * older instance's teardown cannot wipe a newer one.
	 */
	public static ActivityFeatures activityFeatures;
	/**
	 * Read from the "from" extra; the value 1 makes back navigation also go to the home screen.
	 */
	int from;
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iInAppBillingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Queries subscriptions ("subs") at billing API version 3; a non-empty purchase
				// list counts as subscribed.
				Bundle bundle = iInAppBillingService.getPurchases(3, getPackageName(), "subs", null);

				ArrayList<String> arrayList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (arrayList != null && arrayList.size() > 0){
					// Closes the screen only on the switch from unsubscribed to subscribed; a user
					// already flagged stays here.
					if (!GlobleMethods.isGoogleWalletSubscribed(ActivityFeatures.this)){
						GlobleMethods.setGoogleWalletSubscibe(ActivityFeatures.this, true);
						finish();
					}
				}else {
					// An empty or missing list clears the flag, so a lapsed subscription is
					// reflected.
					GlobleMethods.setGoogleWalletSubscibe(ActivityFeatures.this, false);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String lang = GlobleMethods.getLang(this);
		// The language is applied only on API 17 and later, while the layout choice below uses the
		// saved language on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			GlobleMethods.setLanguage(this);
		}

		if (getIntent().hasExtra("from")) {
			from = getIntent().getExtras().getInt("from");
		}
		// Only "ar" selects the Arabic layout; null or any other value gets the English one.
		if (lang != null && lang.equals("ar")) {
			setContentView(R.layout.view_premium_ar);
		} else {
			setContentView(R.layout.view_premium_en);
		}
		activityFeatures = this;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Binding is asynchronous, so the service cannot be used until onServiceConnected has run.
		bindService(intent, serviceConnection, 1);
		startActivity();
	}

	public static ActivityFeatures getInstance() {
		return activityFeatures;
	}

	private void startActivity() {
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
		}

		buttonPreimum = findViewById(R.id.button_google_wallet);
		if (GlobleMethods.isUserPremium(this)) {
			buttonPreimum.setVisibility(View.GONE);
		} else {
			buttonPreimum.setVisibility(View.VISIBLE);
		}

		buttonPreimum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingGoogleWallet();

			}
		});
	}

	private void launchingGoogleWallet() {
		if (iInAppBillingService != null) {
			showWalletSubsciptions();
		} else {
			Handler handler = new Handler();
			// Single retry after 1000 ms; if the service is still unbound then, the exception
			// inside showWalletSubsciptions is swallowed and no purchase screen opens.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showWalletSubsciptions();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		if (iInAppBillingService != null) {
			unbindService(serviceConnection);
		}
		if (activityFeatures == this) {
			activityFeatures = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed normally closes the screen; from == 1 also sends the user to the
		// launcher.
		super.onBackPressed();
		if (from == 1) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		} else {
			finish();
		}
		// Set on every back press, whichever branch ran.
		ActivityMain.isPatternLock = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WALLET_CODE) {
			// Falls back to an empty string so the callback parameter is never null.
			String referringLink = GlobleMethods.getReferringLink(this) != null
					? GlobleMethods.getReferringLink(this)
					: "";
			if (resultCode == RESULT_OK) {
				// The flag is set before the tracking block, so an exception while reading
				// PaymentData or tracking cannot undo it.
				GlobleMethods.setGoogleWalletSubscibe(this, true);
				try {
					PaymentData paymentData = PaymentData.getFromIntent(data);
					AdjustEvent event = new AdjustEvent("google_wallet_purchase_success");
					event.addCallbackParameter("referringLink", referringLink);
					event.addCallbackParameter("transactionId", paymentData.getGoogleTransactionId());
					event.addCallbackParameter("isDeeplink", GlobleMethods.getInAppPurchase(this)
							.toString());
					Adjust.trackEvent(event);
				} catch (Exception e) {
				}
				// A signed-out user who just subscribed is sent to registration with the flag
				// reset, before this screen finishes.
				if (GlobleMethods.isUserSignedOut(this)) {
					GlobleMethods.setUserSignedOur(this, false);
					Intent login = new Intent(this, ActivityRegister.class);
					login.putExtra("isFree", true);
					login.putExtra("isAlreadyUser", false);
					login.putExtra("tab_type", "1");
					login.putExtra("disableSignup", false);
					startActivity(login);
				}
				finish();
			}

			// Result codes other than OK and CANCELED are not tracked.
			if (resultCode == RESULT_CANCELED) {
				try {
					AdjustEvent event = new AdjustEvent("google_wallet_purchase_failed");
					event.addCallbackParameter("referringLink", referringLink);
					event.addCallbackParameter("error", "Payment unsuccessful");
					event.addCallbackParameter("isDeeplink", GlobleMethods.getInAppPurchase(this)
							.toString());
					Adjust.trackEvent(event);
				} catch (Exception e) {
				}
			}
		}
	}

	private void showWalletSubsciptions() {
		Bundle bundle = null;
		try {
			bundle = iInAppBillingService.getBuyIntent(3, getPackageName(), GlobleMethods.WALLET_SUBSCRIPTION_KEY, "subs", null);
		} catch (Exception e) {
		}
		try {
			PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
			// Only a response code of 0 launches the purchase flow; a null bundle ends in the
			// swallowed exception and nothing happens.
			if (bundle.getInt("RESPONSE_CODE") == 0) {
				try {
					// The result returns to onActivityResult under WALLET_CODE; the three zeros
					// leave the intent flags unchanged.
					startIntentSenderForResult(pendingIntent.getIntentSender(), WALLET_CODE, new Intent(), Integer.valueOf(0), Integer
							.valueOf(0), Integer.valueOf(0));
				} catch (IntentSender.SendIntentException e) {
				}
			}
		} catch (Exception e) {
		}
	}
}
