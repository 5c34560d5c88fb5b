package com.calrotia.sleepambience;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * VolumeObserver extends ContentObserver so that when a change to the
 * system volume is detected, the on-screen volume bar is updated to reflect the
 * current volume.
 */
public class VolumeObserver extends ContentObserver {

	Context context;
	/**
	 * Last music-stream volume seen, read at construction and refreshed on each change.
	 */
	int volume;
	final PlayingDialog dialog;

	public VolumeObserver(PlayingDialog dialog, Context context, Handler handler) {
		super(handler);
		this.dialog = dialog;
		this.context = context;
		AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		this.volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		int delta = this.volume - volume;

		if (delta > 0) {
			this.volume = volume;
		} else if (delta < 0) {
			this.volume = volume;
		}

		// Whatever the delta, the bar is set to the current music volume read through
		// dialog.audioManager.
		dialog.volumeBar.setProgress(dialog.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
