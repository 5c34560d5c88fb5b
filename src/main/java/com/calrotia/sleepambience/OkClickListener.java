/*
 * Dismisses the select-pack dialog when its only button, the middle one, is pressed, reaching the
 * dialog through the track screen's premiumDialog field.
 */
package com.calrotia.sleepambience;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final ShowSelectPackDialog dialogRunnable;

    OkClickListener(ShowSelectPackDialog dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(View v) {
        dialogRunnable.task.track.premiumDialog.dismiss();
    }

}
