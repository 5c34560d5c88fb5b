/*
 * Handles accepting the review prompt: it closes the dialog, opens the app's store listing,
 * records has_rated so the menu hides the prompt item, and logs the choice to Flurry.
 */
package com.calrotia.sleepambience.creation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ReviewAcceptListener implements View.OnClickListener {

	final Edit owner;

	ReviewAcceptListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();

		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calrotia.sleepambience"));
		owner.startActivity(goToMarket);
		// commit writes the flag at once, and onCreateOptionsMenu reads it the next time the menu
		// is built.
		SharedPreferences.Editor editor = owner.prefs.edit();
		editor.putBoolean("has_rated", true);
		editor.commit();

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Activity", "Edit");
		FlurryAgent.logEvent("Accepted giving a review", flurryParams);
	}
}
