/*
 * Stand-in for the Amazon in-app purchasing SDK, whose store can't be reached here. It answers
 * unpaid: see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
