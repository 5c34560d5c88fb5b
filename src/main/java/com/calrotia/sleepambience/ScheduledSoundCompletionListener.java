/*
 * Restarts an intermittent sound's cycle when one play ends. The finished player is taken off the
 * one-shot list and released, then a new random delay is scheduled with the task's own delay
 * range, volume and source.
 */
package com.calrotia.sleepambience;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class ScheduledSoundCompletionListener implements OnCompletionListener {
	// fields set in constructor
	final ScheduledSoundTask task;

	// constructor
	ScheduledSoundCompletionListener(ScheduledSoundTask t) {
		task = t;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Removed before release, so stopAll never stops or releases this player a second time.
		task.player.oneShotPlayers.remove(mp);
		mp.release();
		task.player.scheduleRandomPlay(task.minDelay, task.maxDelay, task.volume, task.resId, task.file);
	}

}
