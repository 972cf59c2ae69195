// Stand-in for the store's in-app billing service interface (IInAppBillingService, version 3),
// which the store app serves over AIDL. Here it is a plain Java interface with only the calls the
// app's billing helper makes; Stub is the binder that carries it within one process, so a service
// of this app (LocalBillingService) can hand it to a bound client. There is no proxy for a binder
// of another process: asInterface gives null for it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** @return 0 when the store sells items of this type to the app */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** @return RESPONSE_CODE, and on 0 a BUY_INTENT (PendingIntent) for the store's buy screen */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null
                    : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
