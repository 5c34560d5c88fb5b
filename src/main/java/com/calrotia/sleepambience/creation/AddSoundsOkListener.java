/*
 * Closes the Edit screen's current dialog when OK is pressed on the empty-track warning.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

class AddSoundsOkListener implements View.OnClickListener {

	final Edit owner;

	AddSoundsOkListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}

}
