package com.calrotia.sleepambience;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;

/**
 * Plays one track. Each continuous sound loops without a gap. On API 16 and up this uses two
 * players chained with setNextMediaPlayer; below that a single player uses setLooping. Each
 * intermittent sound plays on its own random timer.
 */
public class AmbiencePlayer implements OnCompletionListener {
	public boolean playing;
	Context context;
	AudioManager audioManager;
	int originalVolume;
	public static int unsetResId = -1;
	private List<File> soundFiles;
	private float[] volumes;
	private int[] resIds;
	/**
	 * On API 16 and up, entries 2n and 2n+1 are the player pair for continuous sound n. Below API
	 * 16 there is one entry per sound.
	 */
	private ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	ArrayList<MediaPlayer> oneShotPlayers = new ArrayList<MediaPlayer>();
	ArrayList<Timer> timers = new ArrayList<Timer>();
	
	@SuppressLint("NewApi")
	public void play(String[] trackInfo, Context c) {
		context = c;
		playing = true;
		soundFiles = new ArrayList<File>();
		// Separate the cont and inter variables.
		String cont = trackInfo[2],
			inter = trackInfo[3];

		// Length of cont and inter arrays.
		int contLength, interLength;

		// Split up cont and inter.
		String[] contArray = cont.split(","),
			interArray = inter.split(",");
		// An empty field splits to a single "" element, so 1/2 and 1/4 give zero-length arrays and
		// no sounds.
		contLength = contArray.length;
		interLength = interArray.length;

		// These will contain the names of each audio file, and their individual intensity.
		String[] contSoundName = new String[contLength / 2],
			interSoundName = new String[interLength / 4];
		int[] contIntensity = new int[contLength / 2],
			interIntensity = new int[interLength / 4],
			interDlyMin = new int[interLength / 4],
			interDlyMax = new int[interLength / 4];

		// Set up array indices to parse arrays correctly.
		int i = 0, j = 0;

		// Set up the continuous sound arrays.
		if (!contArray[0].equals("")) {
			for (int k = 0; k < contLength; k += 2) {
				contSoundName[i] = contArray[k];
				contIntensity[i] = Integer.parseInt(contArray[k + 1]);
				i++;
			}
		}
		// Set up the intermittent sound arrays.
		if (!interArray[0].equals("")) {
			for (int k = 0; k < interLength; k += 4) {
				interSoundName[j] = interArray[k];
				interIntensity[j] = Integer.parseInt(interArray[k + 1]);
				interDlyMin[j] = Integer.parseInt(interArray[k + 2]);
				interDlyMax[j] = Integer.parseInt(interArray[k + 3]);
				j++;
			}
		}
		if (Build.VERSION.SDK_INT >= 16) {
			// Set up cont MediaPlayers.
			int contSoundNameLength = contSoundName.length;
			resIds = new int[contSoundNameLength];
			volumes = new float[contSoundNameLength];
			for (i = 0; i < contSoundNameLength; i++) {
				int resId = 0;
				MediaPlayer mp1, mp2;
				File file = null;
				
				// Check if the target sound is a custom file or a resource
				boolean isCustomSound = Global.isContinuousSound(context, contSoundName[i]);
				if (isCustomSound) {
					// Create a File instance from the user's custom sound
					file = new File(Global.getCustomSoundsDir(context), Global.getSoundFilePath(context, contSoundName[i]));
					
					if (!file.exists()) {
						Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
						// Returning here leaves players built for earlier sounds unstarted in
						// players until stopAll.
						return;
					}
					else
						soundFiles.add(file);
					
					// Use MediaPlayer.setDataSource method to create MediaPlayer
					resId = unsetResId;
					mp1 = new MediaPlayer();
					try {
						// Each player opens its own stream, which is closed once setDataSource has
						// the descriptor or has failed. A file that can't be played ends set-up
						// like a missing one.
						FileInputStream inputStream = new FileInputStream(file);
						try {
							FileDescriptor fd = inputStream.getFD();
							mp1.setDataSource(fd);
						} finally {
							inputStream.close();
						}
						mp1.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						mp1.release();
						Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// getResourceId gives 0 when the name is not a field of SoundResources.
					resId = getResourceId(contSoundName[i], SoundResources.class);
					mp1 = MediaPlayer.create(context, resId);
				}
				
				// Set up first sound.
				players.add(mp1);
				mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Intensity is a percentage, so 40 becomes volume 0.4.
				float volume = contIntensity[i] / 100.0f;
				mp1.setVolume(volume, volume);
				
				// Set up second sound.
				
				if (isCustomSound) {
					// Use MediaPlayer.setDataSource method to create MediaPlayer
					mp2 = new MediaPlayer();
					try {
						FileInputStream inputStream = new FileInputStream(file);
						try {
							FileDescriptor fd = inputStream.getFD();
							mp2.setDataSource(fd);
						} finally {
							inputStream.close();
						}
						mp2.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						mp2.release();
						Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					mp2 = MediaPlayer.create(context, resId);
				}
				players.add(mp2);
				mp2.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp2.setVolume(volume, volume);
				
				// mp2 starts when mp1 ends. onCompletion then rebuilds the finished player and
				// queues it after its partner, so the pair alternates.
				mp1.setNextMediaPlayer(mp2);
				mp1.setOnCompletionListener(this);
				mp2.setOnCompletionListener(this);
				
				// Add the ID to our resources list
				resIds[i] = resId;
				volumes[i] = volume;
			}
		} else {
			for (i = 0; i < contSoundName.length; i++) {
				MediaPlayer mp;
				
				// Check if the target sound is a custom file or a resource
				if (Global.isContinuousSound(context, contSoundName[i])) {
					// Create a File instance from the user's custom sound
					File file = new File(Global.getCustomSoundsDir(context), Global.getSoundFilePath(context, contSoundName[i]));
					
					if (!file.exists()) {
						Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
						return;
					}
					else
						soundFiles.add(file);
					
					// Use MediaPlayer.setDataSource method to create MediaPlayer
					int resId = unsetResId;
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
						e.printStackTrace();
						mp.release();
						Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					mp = MediaPlayer.create(context, getResourceId(contSoundName[i], SoundResources.class));
				}
							
				// Set up first sound.
				players.add(mp);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				float volume = contIntensity[i] / 100.0f;
				mp.setVolume(volume, volume);
				mp.setLooping(true);
			}
		}
		// Set up intermittent sound timers.
		for (i = 0; i < interSoundName.length; i++) {
			int resId;
			File file = null;
			
			// Check if the target sound is a custom file or a resource.
			if (Global.isIntermittentSound(context, interSoundName[i])) {
				file = new File(Global.getCustomSoundsDir(context), Global.getSoundFilePath(context, interSoundName[i]));
				if (!file.exists()) {
					Toast.makeText(context.getApplicationContext(), R.string.sound_not_found, Toast.LENGTH_LONG).show();
					return;
				}
				resId = unsetResId;
			} else {
				resId = getResourceId(interSoundName[i], SoundResources.class);
			}
			float volume = interIntensity[i] / 100.0f;
			scheduleRandomPlay(interDlyMin[i], interDlyMax[i], volume, resId, file);
		}
		// Commence aural domination!
		if (Build.VERSION.SDK_INT >= 16) {
			// Only the first of each pair is started. The second starts through
			// setNextMediaPlayer.
			for (i = 0; i < players.size(); i += 2) {
				MediaPlayer mp = players.get(i);
				mp.start();
			}
		} else {
			for (MediaPlayer m : players) {
				m.start();
			}
		}
	}
	
	final void scheduleRandomPlay(int dlyMin, int dlyMax, float volume, int resId, File file) {
		// Whole seconds chosen uniformly from dlyMin to dlyMax inclusive. For example, 40..93
		// gives 54 possible delays.
		int dly = dlyMin + (int) (Math.random() * (dlyMax - dlyMin + 1));
		Timer timer = new Timer();
		timers.add(timer);
		timer.schedule(new ScheduledSoundTask(this, resId, file, dlyMin, dlyMax, volume, timer), dly * 1000);
	}
	
	@SuppressLint("NewApi")
	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (playing) {
			// Get the number of the player that called onCompletion().
			int playerIndex;
			if (players.size() < 1)
				return;
			// An even index is the first of a pair and an odd index is the second. Index 5 is
			// sound 2, with partner 4.
			playerIndex = players.indexOf(mp);
			// Get rid of the completed player.
			mp.stop();
			mp.release();
			// Create the replacement player and queue it after its partner.
			// Also, set contNumber to the loop's resource number.
			int contNumber;
			if (playerIndex % 2 == 0) {
				// Assign the MP to attach.
				mp = players.get(playerIndex + 1);
				contNumber = playerIndex / 2;
			} else {
				// Assign the MP to attach.
				mp = players.get(playerIndex - 1);
				contNumber = (playerIndex - 1) / 2;
			}
			if (playing) {
				MediaPlayer replacement;
				if (resIds[contNumber] == unsetResId) {
					// For resIds {res, unset, res, unset} and contNumber 3, this gives fileIndex
					// 1.
					int fileIndex = 0;
					for (int i = 0; i < contNumber; i++) {
						if (resIds[i] == unsetResId)
							fileIndex += 1;
					}
					File file = soundFiles.get(fileIndex);
					replacement = new MediaPlayer();
					try {
						FileInputStream inputStream = new FileInputStream(file);
						try {
							FileDescriptor fd = inputStream.getFD();
							replacement.setDataSource(fd);
						} finally {
							inputStream.close();
						}
						replacement.prepare();
					} catch (Exception e) {
						// The loop ends when the partner finishes.
						e.printStackTrace();
						replacement.release();
						return;
					}
				} else {
					replacement = MediaPlayer.create(context, resIds[contNumber]);
				}
				// FadeOutTask calls stopAll from its timer thread; both methods are synchronized, so
				// stopAll waits until the replacement is stored and then releases it.
				if (playing) {
					players.set(playerIndex, replacement);
					if (playing && replacement != null) {
						replacement.setAudioStreamType(AudioManager.STREAM_MUSIC);
						replacement.setVolume(volumes[contNumber], volumes[contNumber]);
						replacement.setOnCompletionListener(this);
						try {
							// The partner is the one now playing, so the replacement follows it.
							mp.setNextMediaPlayer(replacement);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void startSleepTimer(Context context) {
		// fadeStepMillis is both the first delay and the period, in milliseconds. Each tick lowers
		// the music volume one step. Zero or less stops at once.
		if (Global.fadeStepMillis > 0) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Timer timer = new Timer(true);
			timer.schedule(new FadeOutTask(this, timer), Global.fadeStepMillis, Global.fadeStepMillis);
		}
		else
			stopAll();
		// Cleared so the step is used only once.
		Global.fadeStepMillis = 0;
	}
	
	@SuppressLint("NewApi")
	final synchronized void stopAll() {
		// playing goes false first, so onCompletion and pending ScheduledSoundTask runs create
		// nothing new.
		Global.logBreadcrumb(140);
		// Stop playing noise
		playing = false;
		
		// Stop all timers
		try {
			for (Timer t: timers) {
				if (t != null) {
					t.cancel();
					t.purge();
				}
			}
		} catch (ConcurrentModificationException e) {
			Global.logBreadcrumb(22);
			Crashlytics.logException(e);
			// If timers changes during the loop, the whole stop starts over.
			stopAll();
			return;
		}
		
		// Shut down looping sounds
		for (MediaPlayer mp : players) {
			if (Build.VERSION.SDK_INT >= 16) {
				try {
					// Detach the player from the circular loop
					mp.setNextMediaPlayer(null);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (ConcurrentModificationException e) {
					Global.logBreadcrumb(159);
					e.printStackTrace();
				}
			}
			try {
				// A failure on one player is printed and the rest are still released.
				mp.stop();
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Shut down scheduled sounds
		for (MediaPlayer mp : oneShotPlayers) {
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timers.clear();
		players.clear();
		oneShotPlayers.clear();
	}
	
	// Get a resource ID by name and class
	public static int getResourceId(String pVariableName, Class<?> pResourcesClass) {
		try {
			// Reads a public static int field by name. Returns 0 if it is absent or unreadable.
			Field f = pResourcesClass.getField(pVariableName);
			try {
				return f.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
