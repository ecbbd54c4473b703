package com.elvodex.billing;

public class Consts {
    /** The item id of the in-app upgrade to the full version. */
    public static final String INAPP_ITEM_UPGRADE = "app_upgrade";

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE
    }
}
