// Stand-in for the Play in-app billing helper's Inventory (outside code that can't be had).
package com.android.vending.billing;

import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    /** Whether the SKU was purchased. */
    public boolean a(String sku) {
        return owned.contains(sku);
    }
}
