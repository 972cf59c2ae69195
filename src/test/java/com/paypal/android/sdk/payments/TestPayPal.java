package com.paypal.android.sdk.payments;

import android.content.Intent;

/**
 * A test's own answer in the payment screen's place: the stand-in screen never approves.
 */
public final class TestPayPal {

    /** The payment screen's result for the payment its intent asked for, approved under this id. */
    public static Intent approved(Intent payIntent, String paymentId) {
        PayPalPayment payment = payIntent.getParcelableExtra("com.paypal.android.sdk.payment");
        return new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
                new PaymentConfirmation(paymentId, payment));
    }
}
