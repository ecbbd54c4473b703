/*
 * Stand-in for the Amazon in-app purchasing SDK, whose store can't be reached here. It answers
 * as a store where nothing is bought: the registered observer hears on the main thread that the
 * SDK is available, a purchase updates request succeeds with no receipts and nothing revoked,
 * and a purchase request fails.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class PurchasingManager {
    private static BasePurchasingObserver sObserver;

    public static void registerObserver(final BasePurchasingObserver observer) {
        sObserver = observer;
        post(() -> observer.onSdkAvailable(true));
    }

    public static void initiatePurchaseRequest(String sku) {
        post(() -> sObserver.onPurchaseResponse(
                new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null)));
    }

    public static void initiatePurchaseUpdatesRequest(final Offset offset) {
        post(() -> sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false)));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
