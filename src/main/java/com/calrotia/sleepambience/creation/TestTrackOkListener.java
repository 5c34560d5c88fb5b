/*
 * Dismisses the dialog shown when testing a track with no sounds.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class TestTrackOkListener implements View.OnClickListener {

	final Edit owner;

	TestTrackOkListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
}
