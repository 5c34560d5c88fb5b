/*
 * Handles the premium dialog's left button: it records a breadcrumb, dismisses the dialog held by
 * the track screen, then resets that screen's filters.
 */
package com.calrotia.sleepambience;

import android.view.View;

class NotNowClickListener implements View.OnClickListener {

    final ShowPremiumDialog dialogRunnable;

    NotNowClickListener(ShowPremiumDialog dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(View v) {
        Global.logBreadcrumb(190);
        dialogRunnable.task.track.premiumDialog.dismiss();
        dialogRunnable.task.track.resetFilters();
    }
}
