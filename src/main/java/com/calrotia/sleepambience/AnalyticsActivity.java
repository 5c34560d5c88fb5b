/*
 * Base activity for screens that point the volume keys at the music stream and ask for a 32-bit
 * RGBA window once attached. Each start opens an analytics session keyed by Global.appKey and logs
 * a page view, and each stop ends that session.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.flurry.android.FlurryAgent;

public class AnalyticsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Global.appKey);
		FlurryAgent.onPageView();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
}
