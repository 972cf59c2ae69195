// Stand-in for the store's billing service (the store app is not part of this project). It is
// found by the service's action like the real one and answers as a store where nothing can be
// paid: one-time items are supported, and buying one opens LocalCheckoutActivity, which takes no
// payment and returns without a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class LocalBillingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Store(this);
    }

    static final class Store extends IInAppBillingService.Stub {
        private final Context context;

        Store(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 = OK, 3 = billing unavailable for this version or item type
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Intent checkout = new Intent(context, LocalCheckoutActivity.class).putExtra("sku", sku);
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, checkout,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }
    }
}
