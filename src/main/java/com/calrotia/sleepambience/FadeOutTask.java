package com.calrotia.sleepambience;

import android.media.AudioManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A repeating sleep-timer tick that lowers the music stream volume one step.
 */
class FadeOutTask extends TimerTask {
	// fields set in constructor
	final AmbiencePlayer ambience;
	final Timer fadeTimer;

	// constructor
	FadeOutTask(AmbiencePlayer ambience, Timer timer) {
		this.ambience = ambience;
		this.fadeTimer = timer;
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// Decrease the media volume
		ambience.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
		// If the volume drops below a certain level, shut down the sound
		if (ambience.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 1) {
			// At volume 1 or below, stop all sound and restore the volume saved in startSleepTimer
			// so the next session is audible. Then end this timer.
			ambience.stopAll();
			ambience.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ambience.originalVolume, 0);
			fadeTimer.cancel();
			fadeTimer.purge();
		}
	}

}
