/*
 * Dismisses the unsaved-changes dialog and leaves Edit without saving, using the plain back action
 * and the slide-down exit animation.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

import com.calrotia.sleepambience.R;

class LeaveConfirmClickListener implements View.OnClickListener {

	final Edit owner;

	LeaveConfirmClickListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();

		// Skips Edit's own onBackPressed, which would show the prompt again.
		owner.superOnBackPressed();
		owner.overridePendingTransition(0, R.anim.push_down_to_bottom);
	}
}
