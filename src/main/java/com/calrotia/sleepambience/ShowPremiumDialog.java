/*
 * Builds and shows the premium prompt on the main thread. The builder is stored in the track
 * screen's premiumDialog so the button listeners can dismiss it later, and the dialog is shown
 * through createDialog.
 */
package com.calrotia.sleepambience;

class ShowPremiumDialog implements Runnable {

    final RandomTrackTask task;

    ShowPremiumDialog(RandomTrackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.track.premiumDialog = new AlertDialogBuilder(task.track);
        task.track.premiumDialog.setMessage(R.string.filtering_requires_premium);
        task.track.premiumDialog.setLeftButton(R.string.not_now, new NotNowClickListener(this));
        task.track.premiumDialog.setRightButton(R.string.sure, new BuyPremiumClickListener(this));
        task.track.premiumDialog.createDialog(task.track, false).show();
    }
}
