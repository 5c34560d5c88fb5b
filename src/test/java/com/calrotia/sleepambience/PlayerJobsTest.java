/*
 * Plays tracks through MainActivity's grid, the PlayingDialog player and SoundService, then checks
 * the notification, the shadow MediaPlayers, the volume link, stops on phone calls, user sound
 * files and the sleep timer. setUp resets static Global state and builds a fresh MainActivity.
 * play() clicks a grid cell, builds the player from the started intent and builds SoundService
 * from the player's start request, because Robolectric only records started services. loops()
 * reads the playing list by reflection, and assertStopsWithFade follows every way of stopping.
 */
package com.calrotia.sleepambience;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calrotia.sleepambience.sleeptimepicker.SleepRadialPickerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    MainActivity main;
    PlayingDialog player;
    /**
     * Kept so tests can destroy the service as the system would once it has been told to stop.
     */
    ServiceController<SoundService> sound;

    @Before
    public void setUp() {
        // These flags are static on Global, so values left by another test would otherwise carry
        // over.
        Global.soundServiceActive = false;
        Global.tempServiceActive = false;
        Global.sleepTimerActive = false;
        Global.fadeStepMillis = 0;
        TestSupport.pastFirstRun();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid cell of the named track and follows the player and its service as they start. */
    void play(String name) {
        GridView grid = main.findViewById(R.id.trackList);
        // Only cells that currently have a child view are searched, so the track must be on
        // screen; every matching cell is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TrackViewMain cell = (TrackViewMain) grid.getChildAt(i);
            if (cell.getTrackName().equals(name)) cell.performClick();
        }
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingDialog.class.getName(), open.getComponent().getClassName());
        player = Robolectric.buildActivity(PlayingDialog.class, open).setup().get();
        Intent start = shadowOf(player).getNextStartedService();
        // Flags 0 and start id 0 deliver the player's intent to onStartCommand as a first start.
        sound = Robolectric.buildService(SoundService.class, start).create().startCommand(0, 0);
        // drops the stop that playSounds sends ahead of every start
        while (shadowOf(main).getNextStoppedService() != null) { }
    }

    List<MediaPlayer> loops() {
        // Reads the private field named players from the static SoundService.player, so renaming
        // that field breaks every test that calls this.
        return ReflectionHelpers.getField(SoundService.player, "players");
    }

    @Test
    public void playShowsTrackAndLoopsItsSounds() throws Exception {
        play("Dreaming of you");
        assertEquals("Dreaming of you", ((TextView) player.findViewById(R.id.tvTrackName)).getText().toString());
        assertEquals(4, ((ViewFlipper) player.findViewById(R.id.viewFlipper)).getChildCount());
        Notification n = shadowOf(sound.get()).getLastForegroundNotification();
        assertEquals("Dreaming of you", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", n.actions[0].title.toString());
        // Tapping the notification brings back the open player (singleTask) rather than a new one that plays again
        ComponentName reopen = shadowOf(n.contentIntent).getSavedIntent().getComponent();
        assertEquals(PlayingDialog.class.getName(), reopen.getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(reopen, 0).launchMode);
        List<MediaPlayer> loops = loops();
        assertEquals(4, loops.size());
        ShadowMediaPlayer first = shadowOf(loops.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        // The first loop must be started from a bundled resource, and the volumes checked here and
        // on the third loop come from the track's contents.
        assertEquals(SoundResources.guitar_arpeggio, first.getSourceResId());
        assertEquals(0.22f, first.getLeftVolume(), 0.001f);
        assertEquals(0.40f, shadowOf(loops.get(2)).getLeftVolume(), 0.001f);
    }

    /** The player has closed and stopped SoundService; the service, stopped as the system would, fades the sound out. */
    void assertStopsWithFade() throws Exception {
        // Lets the player's finish and its stop request run before they are checked.
        idle();
        assertTrue(player.isFinishing());
        assertEquals(SoundService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        AudioManager audio = main.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        List<MediaPlayer> loops = loops();
        MediaPlayer first = loops.get(0);
        // Right after destroy the list is still full, which shows the fade runs after destroy
        // returns; it must then empty on its own.
        sound.destroy();
        assertFalse(loops.isEmpty());
        TestSupport.waitFor(() -> loops.isEmpty());
        // The music volume must end where it was before destroy, so any change made during the
        // fade is undone.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void stopButtonBackAndNotificationStopEndPlayback() throws Exception {
        play("Garden soul");
        View timer = player.findViewById(R.id.bTimer);
        ((ViewGroup) timer.getParent()).getChildAt(1).performClick();
        assertStopsWithFade();
        play("Garden soul");
        player.onBackPressed();
        assertStopsWithFade();
        play("Garden soul");
        // Sends the pending intent of the notification's first action, the Stop action checked in
        // the first test.
        shadowOf(sound.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        assertStopsWithFade();
    }

    @Test
    public void phoneCallStopsPlaybackOnlyWhileTheSettingIsOn() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            play("Garden soul");
            ShadowTelephonyManager phone = shadowOf(player.getSystemService(TelephonyManager.class));
            // With the setting off, a ringing or off-hook state must leave the player open.
            prefs.edit().putBoolean("keyStopOnPhoneCall", false).commit();
            phone.setCallState(state);
            idle();
            assertFalse(player.isFinishing());
            // Returns to idle first so that setting the same state again is a new transition for
            // the listener.
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            // Removing the key falls back to the default, and the stop asserted next shows that
            // the default is on.
            prefs.edit().remove("keyStopOnPhoneCall").commit();
            phone.setCallState(state);
            assertStopsWithFade();
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    @Test
    public void volumeBarAndMusicVolumeFollowEachOther() {
        play("Garden soul");
        AudioManager audio = main.getSystemService(AudioManager.class);
        SeekBar bar = player.findViewById(R.id.sbVolume);
        // The seek bar's range equals the music stream's range, so progress maps one to one onto
        // volume steps.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The player watches the volume_music setting; the change is notified by hand, as the
        // system would after a volume key press, and the idle delivers it.
        main.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        idle();
        assertEquals(6, bar.getProgress());
    }

    /** Adds "A user mix" of two of the user's own sounds, a continuous and an intermittent one, to the grid. */
    void addUserMix() throws Exception {
        for (String file : new String[] {"hum.ogg", "chirp.ogg"}) {
            // Three bytes are enough because shadow MediaPlayers never decode audio; the files
            // only need to exist in the custom sounds folder.
            Files.write(new File(Global.getCustomSoundsDir(main), file).toPath(), new byte[] {1, 2, 3});
        }
        new SoundDatabase(main).insertSound("My hum", "hum.ogg", 0, "hum.png");
        new SoundDatabase(main).insertSound("My chirp", "chirp.ogg", 1, "chirp.png");
        TrackDatabase tracks = new TrackDatabase(main).openWritable();
        // The volumes 60 and 40 become the 0.6 and 0.4 asserted on the players; the chirp entry
        // carries two more fields after its volume.
        tracks.insertTrack("A user mix", "My hum,60", "My chirp,40,1,1");
        tracks.close();
        // The broadcast makes MainActivity reload its grid, and the idle lets that reload run.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("trackAddedOrDeletedOrEdited"));
        idle();
    }

    @Test
    public void userSoundsPlayFromTheirFilesAndIntermittentOnesRepeat() throws Exception {
        addUserMix();
        long started = System.currentTimeMillis();
        play("A user mix");
        MediaPlayer hum = loops().get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(hum).getState());
        assertEquals(0.6f, shadowOf(hum).getLeftVolume(), 0.001f);
        // The pair's finished player is rebuilt from the file and queued again
        shadowOf(hum).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(loops().get(0)).getState());
        assertEquals(0.6f, shadowOf(loops().get(0)).getLeftVolume(), 0.001f);

        List<MediaPlayer> shots = SoundService.player.oneShotPlayers;
        TestSupport.waitFor(() -> shots.size() == 1);
        // The first chirp must not play before at least one second of real time has passed since
        // play was called.
        assertTrue(System.currentTimeMillis() - started >= 1000);
        MediaPlayer chirp = shots.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(chirp).getState());
        assertEquals(0.4f, shadowOf(chirp).getLeftVolume(), 0.001f);
        // Advancing the main looper two seconds must release the first chirp and queue a new
        // one-shot player in its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> shots.size() == 1 && shots.get(0) != chirp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chirp).getState());
    }

    /** From here on every file a player is given fails as an unreadable file does. */
    public static void userFilesUnreadable() {
        // Every file descriptor is mapped to one data source key, and the registered exception
        // makes setDataSource throw for it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "a user's file");
        ShadowMediaPlayer.addException(DataSource.toDataSource("a user's file"), new IOException("unreadable"));
    }

    @Test
    public void aUserSoundThatCannotBeReadIsReportedAndNotPlayed() throws Exception {
        addUserMix();
        userFilesUnreadable();
        play("A user mix");
        // The unreadable user sound is reported with sound_not_found and no loop is started.
        assertEquals(main.getString(R.string.sound_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(loops().isEmpty());
    }

    /** Plays a track, sets the sleep timer to 2 minutes and starts TimerService as the system would. */
    ServiceController<TimerService> setTimer() throws Exception {
        play("Garden soul");
        timerButton().performClick();
        idle();
        // The picker is a dialog fragment found by its tag; its minutes layout is set directly to
        // 2 before confirming.
        View picker = player.getSupportFragmentManager().findFragmentByTag("fragment_sleep_time_picker_dialog").getView();
        ((SleepRadialPickerLayout) picker.findViewById(R.id.srplMinutes)).setMinutes(2);
        picker.findViewById(R.id.bSleepOk).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("keyTimerMinutes", 0));
        assertEquals(minutes(2), timerButton().getText().toString());
        // The timer start request is built as a real service so its foreground notification and
        // countdown run.
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class,
                shadowOf(player).getNextStartedService()).create().startCommand(0, 0);
        assertEquals("Sleep timer active", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Blanking the label and waiting for 2 minutes to come back shows the running timer
        // rewrites the button rather than the picker leaving its text behind.
        timerButton().setText("");
        TestSupport.waitFor(() -> timerButton().getText().toString().equals(minutes(2)));
        return service;
    }

    Button timerButton() {
        return player.findViewById(R.id.bTimer);
    }

    String minutes(int n) {
        return ((Global) main.getApplication()).formatMinutes(n);
    }

    @Test
    public void sleepTimerCountsDownThenStopsPlayback() throws Exception {
        ServiceController<TimerService> timer = setTimer();
        // 61 seconds on the looper clock must bring the label down to 1 minute; 60 more must end
        // playback and stop the timer service by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> timerButton().getText().toString().equals(minutes(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor(() -> player.isFinishing() && shadowOf(timer.get()).isStoppedBySelf());
        assertStopsWithFade();
    }

    @Test
    public void tappingTheRunningTimerCancelsIt() throws Exception {
        ServiceController<TimerService> timer = setTimer();
        // Tapping a running timer must stop TimerService and reset the label to Set timer.
        timerButton().performClick();
        assertEquals(TimerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        timer.destroy();
        assertEquals("Set timer", timerButton().getText().toString());
        // Three minutes of looper time plus real time must pass with the player still open and no
        // further service stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Thread.sleep(1500);
        idle();
        assertFalse(player.isFinishing());
        assertNull(shadowOf(main).getNextStoppedService());
    }
}
