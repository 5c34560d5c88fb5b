// Stand-in for the Play in-app billing helper's Purchase (outside code that can't be had).
package com.android.vending.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    /** The purchased SKU. */
    public String b() {
        return sku;
    }
}
