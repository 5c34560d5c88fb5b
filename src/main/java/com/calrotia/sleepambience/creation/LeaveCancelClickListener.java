/*
 * Dismisses the unsaved-changes dialog and stays on the Edit screen.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class LeaveCancelClickListener implements View.OnClickListener {

	final Edit owner;

	LeaveCancelClickListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
}
