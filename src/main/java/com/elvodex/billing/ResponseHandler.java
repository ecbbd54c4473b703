/*
 * Static hub between the billing service and the UI, holding at most one observer at a time. Each
 * report goes to that observer, or is dropped when none is registered; a purchase result still
 * reaches the prefs either way. Every method locks the class, so registering and delivering never
 * interleave.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Passes what the billing service reports on to the one registered PurchaseObserver. A purchase
 * state change is recorded in the in-app prefs first.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    /**
     * A new registration replaces any earlier observer without notice.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Compared by identity, so a late unregister from an old observer can't remove a newer
        // one.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    public static synchronized void responseCodeReceived(Context context,
            InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(Context context,
            InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

    public static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        // Runs before the observer check, so the purchase is stored even when no screen is
        // listening. The quantity passed on below is always 1.
        InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
        }
    }
}
