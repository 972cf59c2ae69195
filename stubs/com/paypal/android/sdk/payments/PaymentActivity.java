// Stand-in for the PayPal Android SDK's PaymentActivity (paypal-android-sdk). There is no PayPal
// here, so the payment screen answers unpaid: it finishes at once with RESULT_CANCELED, or with
// RESULT_EXTRAS_INVALID when the configuration or the payment is missing from its intent. It never
// makes a confirmation. A test that needs a paid answer gives the app's activity that result
// itself (Robolectric's ShadowActivity), from code among the tests alone.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.hasExtra("com.paypal.android.sdk.paypalConfiguration")
                || !intent.hasExtra("com.paypal.android.sdk.payment")) {
            setResult(RESULT_EXTRAS_INVALID);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
