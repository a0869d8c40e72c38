/*
 * Stands in for Google Pay's com.google.android.gms.wallet.PaymentData (play-services-wallet),
 * with the calls ActivityFeatures makes: the payment result a purchase flow hands back in its
 * result Intent, here the Google transaction id under EXTRA_GOOGLE_TRANSACTION_ID.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    public static final String EXTRA_GOOGLE_TRANSACTION_ID = "com.google.android.gms.wallet.PaymentData";

    private final String googleTransactionId;

    private PaymentData(String googleTransactionId) {
        this.googleTransactionId = googleTransactionId;
    }

    /** The payment result in data, or null when data carries none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_GOOGLE_TRANSACTION_ID))
            return null;
        return new PaymentData(data.getStringExtra(EXTRA_GOOGLE_TRANSACTION_ID));
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }
}
