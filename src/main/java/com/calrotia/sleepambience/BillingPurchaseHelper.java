/*
 * Runs one purchase of the "premium" item in a titleless dialog-style activity. onCreate builds an
 * IabHelper from Global's public key and passes it an IabSetupListener, which starts the purchase
 * flow with purchaseListener once setup reports back. The billingHelper field is shared by every
 * callback: each one closes the activity when it is null, and onDestroy clears it.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

public class BillingPurchaseHelper extends Activity {
	IabHelper billingHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFinishOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_billing_purchase_dialog);
		
		getWindow().setBackgroundDrawable(null);
		
		startPurchaseSetup();
	}
	
	private void startPurchaseSetup() {
		if (billingHelper != null) {
			finish();
		}
		else {
			billingHelper = new IabHelper(this, Global.getPublicKey());
			billingHelper.a(new IabSetupListener(this));
		}
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper == null) {
			finish();
		}
		else if (!billingHelper.a(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.a();
			billingHelper = null;
		}
	}

	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void a(IabResult result, Purchase info) {
			if (billingHelper == null) {
				finish();
			}
			else {
				billingHelper.b();
				// Result code -1005 closes the activity with no toast; any other result whose c()
				// is false shows b() in a toast first.
				if (result.a() == -1005) {
					finish();
				}
				else if (!result.c()) {
					Toast.makeText(getApplicationContext(), "Error making purchase: " + result.b() , Toast.LENGTH_LONG).show();
					finish();
				}
				else {
					// Only a purchase whose b() equals "premium" sets Global.ambienceEnabled,
					// sends the "premiumStatusUpdated" local broadcast and returns RESULT_OK.
					if(info.b().equals("premium")) {
						Global.ambienceEnabled = true;
						Intent premiumUpdated = new Intent("premiumStatusUpdated");
						android.support.v4.content.LocalBroadcastManager.getInstance(BillingPurchaseHelper.this).sendBroadcast(premiumUpdated);
						setResult(RESULT_OK);
						finish();
					}
					finish();
				}
			}
		}
	};
	
	private static class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
		final BillingPurchaseHelper activity;

		IabSetupListener(BillingPurchaseHelper activity) {
			this.activity = activity;
		}

		@Override
		public void a(IabResult result) {
			if (activity.billingHelper == null) {
				activity.finish();
			}
			else {
				activity.billingHelper.b();
				if (!result.c()) {
					Toast.makeText(activity.getApplicationContext(), "Problem setting up purchase: " + result.b(), Toast.LENGTH_LONG).show();
					activity.finish();
				}
				else {
					try {
						activity.billingHelper.a(activity, "premium", 23893489, activity.purchaseListener);
					}
					catch (IllegalStateException e) {
						e.printStackTrace();
						Toast.makeText(activity.getApplicationContext(), "Problem setting up purchase: " + result.b(), Toast.LENGTH_LONG).show();
						activity.finish();
					}
				}
			}
		}
	}
}
