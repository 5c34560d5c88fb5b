/*
 * Dismisses the duplicate-name dialog; the track is not saved.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class NotUniqueOkListener implements View.OnClickListener {

	final Edit owner;

	NotUniqueOkListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
}
