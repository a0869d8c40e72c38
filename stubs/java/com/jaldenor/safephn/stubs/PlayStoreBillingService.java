/*
 * Stands in for the Google Play Store's billing service (bound through
 * "com.android.vending.billing.InAppBillingService.BIND"). This store owns no purchase and cannot
 * sell: getPurchases lists nothing, getBuyIntent answers BILLING_UNAVAILABLE with no BUY_INTENT.
 * A test may subclass it in the test tree and override ownedProducts to own a purchase.
 */
package com.jaldenor.safephn.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class PlayStoreBillingService extends Service {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The product ids packageName owns of type ("subs" or "inapp"): none here. */
    protected ArrayList<String> ownedProducts(String packageName, String type) {
        return new ArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ownedProducts(packageName, type));
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return answer;
            }
        };
    }
}
