/*
 * Runs on the main thread and shows a long toast asking for a minimum download count when the
 * field is blank or not an integer.
 */
package com.calrotia.sleepambience;

import android.widget.Toast;

class ShowMinDownloadsToast implements Runnable {

    final RandomTrackTask task;

    ShowMinDownloadsToast(RandomTrackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.track.getApplicationContext(), R.string.enter_min_downloads, Toast.LENGTH_LONG).show();
    }
}
