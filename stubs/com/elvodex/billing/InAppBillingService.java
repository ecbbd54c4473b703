/*
 * Stand-in for the Play Store's in-app billing service, which can't be reached here. It answers
 * as a store where nothing is bought: billing is supported, a purchase request comes back
 * RESULT_USER_CANCELED with no purchase made, and a restore finds no purchases.
 */
package com.elvodex.billing;

import android.content.Context;

public class InAppBillingService {
    private Context mContext;

    public static class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        ResponseHandler.responseCodeReceived(mContext, new RequestPurchase(productId, developerPayload),
                Consts.ResponseCode.RESULT_USER_CANCELED);
        return true;
    }

    public boolean restoreTransactions() {
        ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    public void unbind() {
        mContext = null;
    }
}
