/*
 * Stand-in for the Amazon in-app purchasing SDK, whose store can't be reached here. It answers
 * unpaid: see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
