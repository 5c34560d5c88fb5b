/*
 * Shows a one-button dialog asking the user to select a pack. It reuses the premiumDialog field so
 * that OkClickListener can dismiss it.
 */
package com.calrotia.sleepambience;

class ShowSelectPackDialog implements Runnable {

    final RandomTrackTask task;

    ShowSelectPackDialog(RandomTrackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.track.premiumDialog = new AlertDialogBuilder(task.track);
        task.track.premiumDialog.setMessage(R.string.select_pack);
        task.track.premiumDialog.setMiddleButton(R.string.dialog_ok, new OkClickListener(this));
        task.track.premiumDialog.create(task.track).show();
    }
}
