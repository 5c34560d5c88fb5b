/*
 * Closes the review prompt and logs the refusal to Flurry; has_rated stays unset, so the menu item
 * keeps showing.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ReviewCancelListener implements View.OnClickListener {

	final Edit owner;

	ReviewCancelListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Activity", "Edit");
		FlurryAgent.logEvent("Declined giving a review", flurryParams);
	}
}
