/*
 * Stand-in for the Amazon in-app purchasing SDK, whose store can't be reached here. It answers
 * unpaid: see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
    public enum ItemType {
        ENTITLED
    }

    private final String sku;
    private final ItemType itemType;

    public Receipt(String sku, ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
