/*
 * Dismisses the delete-confirmation dialog, leaving the track and the screen unchanged.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class DeleteCancelClickListener implements View.OnClickListener {

	final Edit owner;

	DeleteCancelClickListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
}
