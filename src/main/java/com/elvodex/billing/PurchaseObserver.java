/*
 * Abstract listener for billing results: a subclass fills in the four callbacks, and
 * ResponseHandler invokes them. Of the four, only the purchase state change is re-posted; the
 * other three run on whichever thread called ResponseHandler.
 */
package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears what the billing service reports through ResponseHandler. Purchase state changes are
 * handed to the activity's handler, so onPurchaseStateChange runs on its thread.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    /**
     * The activity is not stored; only the handler is used.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        // post only queues the runnable, so the caller returns before onPurchaseStateChange runs.
        // The values are captured as finals at this point.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }
}
