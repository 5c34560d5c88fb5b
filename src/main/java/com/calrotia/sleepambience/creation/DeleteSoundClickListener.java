/*
 * Remove button of the long-press popup: deletes the pressed sound's view and list entries from
 * Edit, then closes the popup.
 */
package com.calrotia.sleepambience.creation;

import android.view.View;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.PopupHelper;

class DeleteSoundClickListener implements View.OnClickListener {

    final Edit owner;
    /**
     * The tile the popup was opened for, not the button that was clicked.
     */
    final View soundView;

    DeleteSoundClickListener(Edit caller, View sound) {
        owner = caller;
        soundView = sound;
    }

    @Override
    public void onClick(View v) {
        Global.logBreadcrumb(83);
        owner.deleteContOrInterView(soundView);
        PopupHelper.dismiss();
    }
}
