// Stand-in for the PayPal Android SDK's PayPalService (paypal-android-sdk). The library's service
// keeps the PayPal session for the payment screen; there is no PayPal here, so it does nothing.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
