package com.calrotia.sleepambience;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabHelper.OnIabSetupFinishedListener;
import com.android.vending.billing.IabHelper.QueryInventoryFinishedListener;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;

/**
 * Runs one purchase query per startSetup call. After a successful query, helper is released and
 * set to null, so any callback arriving later returns early.
 */
public class BillingManager {
	
	Context context;
	IabHelper helper;
	
	public void startSetup(Context context) {
		this.context = context;
		
		helper = new IabHelper(context, Global.getPublicKey());
		
		// Contact Google play
		helper.a(new OnIabSetupFinishedListener() {
			
			@Override
			public void a(IabResult result) {
				// Have we been disposed of in the meantime? If so, quit.
				if (helper == null) return;
				
				if (!result.c()) {
					// Setup failures are only logged, and Global.ambienceEnabled keeps whatever
					// value it already had.
					Log.e(BillingManager.this.context.getApplicationInfo().name, "Problem setting up in-app billing: " + result.b());
					return;
				}
				
				try {
					// The result returned from the query
					QueryInventoryFinishedListener finishedListener = createInventoryListener();
					// Start the query
					helper.a(finishedListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	final QueryInventoryFinishedListener createInventoryListener() {
		return new QueryInventoryFinishedListener() {
			@Override
			public void a(IabResult result, Inventory inventory) {
				
				// Have we been disposed of in the meantime? If so, quit.
				if (helper == null) return;
				
				// Is it a failure?
				if (!result.c()) {
					// On a failed query, ambienceEnabled is left unchanged and no intent goes out.
					return;
				}
				
				// Check the inventory for the premium item
				Global.ambienceEnabled = inventory.a("premium");
				
				// Update the premium status
				Intent updatePremium = new Intent("premiumStatusUpdated");
				// Global.ambienceEnabled is assigned just above, so it already holds the new value
				// when this intent is passed on.
				LocalBroadcastManager.getInstance(context).sendBroadcast(updatePremium);
				
				if (helper != null) {
					helper.a();
					helper = null;
				}
				
			}
		};
	}
}
