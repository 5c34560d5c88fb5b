/*
 * Edit button of the long-press popup: opens the editor dialog for the pressed sound view, then
 * closes the popup.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.PopupHelper;

class EditSoundClickListener implements View.OnClickListener {

	final Edit owner;
    /**
     * The tile the popup was opened for, not the clicked button.
     */
    final View soundView;

	EditSoundClickListener(Edit caller, View sound) {
		owner = caller;
        soundView = sound;
	}

	@Override
	public void onClick(View v) {
		Global.logBreadcrumb(82);
		owner.editContOrInterView(soundView);
		PopupHelper.dismiss();
	}
}
