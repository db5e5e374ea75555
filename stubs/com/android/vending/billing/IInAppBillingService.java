// Stands in for Google Play in-app billing: the Play Store's billing service interface (API version 3),
// with only the call the app makes. No Play Store runs here, so a binder that is not a local service is
// answered by the stand-in store (BillingStandIn), which owns nothing unless a test put a purchase there.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Returns the items of the given type ("inapp" or "subs") the user owns: RESPONSE_CODE (0 = OK),
     * INAPP_PURCHASE_ITEM_LIST (skus), INAPP_PURCHASE_DATA_LIST (purchase JSON) and
     * INAPP_DATA_SIGNATURE_LIST, index for index.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // No Play Store process to talk to: the stand-in store answers.
            return BillingStandIn.service();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
