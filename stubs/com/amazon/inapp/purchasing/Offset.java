/*
 * Stand-in for the Amazon in-app purchasing SDK, whose store can't be reached here. It answers
 * unpaid: see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** Where a purchase updates request starts; kept by the app as a string. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
