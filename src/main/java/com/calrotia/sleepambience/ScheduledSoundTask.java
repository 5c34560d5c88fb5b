/*
 * Plays one intermittent sound when its random delay ends, from the custom file if one was given
 * or otherwise from the packaged resource. Each task has its own single-use Timer, which it
 * cancels once playback starts. The next play is scheduled only when this one completes, through
 * ScheduledSoundCompletionListener. If the player has stopped playing, the task does nothing and
 * the sound's cycle ends.
 */
package com.calrotia.sleepambience;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

class ScheduledSoundTask extends TimerTask {
	// fields set in constructor
	final AmbiencePlayer player;
	final int resId;
	final File file;
	final int minDelay;
	final int maxDelay;
	final float volume;
	final Timer timer;
	// constructor
	ScheduledSoundTask(AmbiencePlayer ambiencePlayer, int resId, File file, int minDelay, int maxDelay, float volume, Timer timer) {
		this.player = ambiencePlayer;
		this.resId = resId;
		this.file = file;
		this.minDelay = minDelay;
		this.maxDelay = maxDelay;
		this.volume = volume;
		this.timer = timer;
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		if (player.playing) {
			MediaPlayer mp;
			// AmbiencePlayer passes unsetResId together with a non-null file only for custom
			// sounds; packaged sounds come with a null file.
			if (resId == AmbiencePlayer.unsetResId) {
				// Assign a MediaPlayer to the file
				mp = new MediaPlayer();
				try {
					FileInputStream inputStream = new FileInputStream(file);
					try {
						FileDescriptor fd = inputStream.getFD();
						mp.setDataSource(fd);
					} finally {
						inputStream.close();
					}
					mp.prepare();
				} catch (Exception e) {
					// A file that can't be played ends this sound's plays.
					e.printStackTrace();
					mp.release();
					timer.cancel();
					return;
				}
			}
			else {
				mp = MediaPlayer.create(player.context, resId);
			}
			mp.setOnCompletionListener(new ScheduledSoundCompletionListener(this));
			// Kept in this list so that stopAll can stop and release it if playback ends before
			// the sound does.
			player.oneShotPlayers.add(mp);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setVolume(volume, volume);
			mp.setLooping(false);
			mp.start();
			timer.cancel();
			timer.purge();
			player.timers.remove(this);
		}
	}

}
