/*
 * Dismisses the dialog asking for a track name; the save is not retried.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class InputNameOkListener implements View.OnClickListener {

	final Edit owner;

	InputNameOkListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
}
