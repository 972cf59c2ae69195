// Stand-in for the PayPal Android SDK's PaymentActivity (paypal-android-sdk). There is no PayPal
// here, so the payment screen answers unpaid: it finishes at once with RESULT_CANCELED, or with
// RESULT_EXTRAS_INVALID when the configuration or the payment is missing from its intent. It never
// makes a confirmation. Only a test may make it answer paid: code in this package under the tests
// sets confirmationForTests, and the screen then returns RESULT_OK with that confirmation.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final int RESULT_EXTRAS_INVALID = 2;

    static PaymentConfirmation confirmationForTests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.hasExtra("com.paypal.android.sdk.paypalConfiguration")
                || !intent.hasExtra("com.paypal.android.sdk.payment")) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (confirmationForTests == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirmationForTests));
        }
        finish();
    }
}
