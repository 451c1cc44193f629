/** Stand-in for the Play Store's billing service: a store where nothing has been paid, so nothing is owned or bought. */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class UnpaidBillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    /** Fixed answers; only a test's own subclass can answer otherwise. */
    public static class Store extends IInAppBillingService.Stub {
        private static final int RESULT_OK = 0;
        private static final int RESULT_USER_CANCELED = 1;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", RESULT_OK);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<>());
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Log.i("Billing", "getBuyIntent refused for " + sku + ": no payment made");
            Bundle b = new Bundle();
            // Always code 1 with no BUY_INTENT here, unlike the Play Store, which returns a
            // BUY_INTENT PendingIntent for a purchasable sku.
            b.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", RESULT_OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Always 8 in this stub. The Play Store returns 0 when consuming a purchase the user
            // owns.
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
