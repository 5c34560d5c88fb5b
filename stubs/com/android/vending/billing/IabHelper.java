// Stand-in for the Play in-app billing helper IabHelper (outside code that can't be had). There is
// no store: setup succeeds, the inventory holds only the SKUs a test made owned with
// setOwnedForTest, and a purchase of any other SKU ends unpaid with a failure result. Listeners are
// called at once, on the caller's thread.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final Set<String> owned = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void a(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void a(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void a(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the SKUs the store reports as owned from now on (none clears them). */
    public static void setOwnedForTest(String... skus) {
        owned.clear();
        owned.addAll(Arrays.asList(skus));
    }

    /** Starts setup. */
    public void a(OnIabSetupFinishedListener listener) {
        listener.a(new IabResult(IabResult.OK, "Setup successful."));
    }

    /** Queries the inventory. */
    public void a(QueryInventoryFinishedListener listener) {
        listener.a(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory(new HashSet<>(owned)));
    }

    /** Launches the purchase flow; it goes through only for an owned SKU. */
    public void a(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (owned.contains(sku)) {
            listener.a(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
        } else {
            listener.a(new IabResult(IabResult.ERROR, "No store to pay through, nothing was bought"), null);
        }
    }

    /** Handles a purchase activity's result: no purchase activity is ever started, so none is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Flags the end of an async operation: operations here finish before their call returns. */
    public void b() {
    }

    /** Disposes of the helper: it holds no connection to release. */
    public void a() {
    }
}
