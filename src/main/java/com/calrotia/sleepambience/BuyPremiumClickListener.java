/*
 * Handles the premium dialog's right button: it records a breadcrumb, dismisses the dialog held by
 * the track screen, then starts the billing screen for a result.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.view.View;

class BuyPremiumClickListener implements View.OnClickListener {

    final ShowPremiumDialog dialogRunnable;

    BuyPremiumClickListener(ShowPremiumDialog dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(View v) {
        Global.logBreadcrumb(191);
        dialogRunnable.task.track.premiumDialog.dismiss();
        Intent intent = new Intent(dialogRunnable.task.track, BillingPurchaseHelper.class);
        // The outcome returns to the track screen's onActivityResult with this request code.
        dialogRunnable.task.track.startActivityForResult(intent, 8771);
    }
}
