/*
 * Activity shown as a dialog that chooses the volume of one continuous sound. onCreate picks the
 * sound name and starting volume, shows the name and image, and links the seek bar to the volume
 * label and, while a test runs, to the player. The test button starts a looping MediaPlayer, from
 * a file in the custom sounds directory or from a bundled resource, and sets isTesting. stopTest
 * releases that player on cancel, add and pause. Add returns the name and the label text to the
 * caller.
 */
package com.calrotia.sleepambience.creation;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.sleepambience.AmbiencePlayer;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.DrawableRes;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;

/**
 * Dialog that sets the volume of one continuous sound, can test-play it looping, and returns the
 * name with the volume label text.
 */
public class ContDialog extends AnalyticsActivity implements OnClickListener {

    /**
     * Holds a live player only while isTesting is true; once stopTest releases it, it must not be
     * used again.
     */
    MediaPlayer player;
    Boolean isTesting = false;
    private String soundName = "";
    private SeekBar volumeSeekBar;
    TextView volumeText;
    private Button testButton;
    private Global global;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        global = (Global) getApplicationContext();
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cont_dialog);
        findViewById(R.id.bContAdd).setOnClickListener(this);
        findViewById(R.id.bContCancel).setOnClickListener(this);
        testButton = (Button) findViewById(R.id.bTestCont);
        testButton.setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.sbContVol);
        volumeText = (TextView) findViewById(R.id.tvContVol);
        ImageView soundImage = (ImageView) findViewById(R.id.ivSoundImage);
        // Saved state, then the edited sound's name and volume, then the added sound's key at the
        // layout's volume.
        int volume = volumeSeekBar.getProgress();
        if (savedInstanceState != null) {
            soundName = savedInstanceState.getString("soundName");
            volume = savedInstanceState.getInt("currentVol");
        } else if (global.isEditingSound()) {
            soundName = global.getEditedContSound(0);
            // The edited sound's volume is stored as text, so a value that is not a number makes
            // parseInt throw NumberFormatException.
            volume = Integer.parseInt(global.getEditedContSound(1));
        } else
            soundName = getIntent().getStringExtra("com.calrotia.sleepambience.sound");
        ((TextView) findViewById(R.id.tvSoundName)).setText(global.getDisplayName(soundName));
        volumeSeekBar.setProgress(volume);
        // The label is set here by hand, because the change listener is attached only afterwards
        // and so is not told of this setProgress.
        volumeText.setText("Vol: " + volume);
        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                     public void onStartTrackingTouch(SeekBar seekBar) {
                                                     }
                                                     public void onStopTrackingTouch(SeekBar seekBar) {
                                                     }
                                                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                         if (isTesting) {
                                                             // Turns progress into the player's 0 to 1 gain;
                                                             // progress 40 gives 0.4.
                                                             float volume = (float) (progress / 100.0);
                                                             player.setVolume(volume, volume);
                                                         }
                                                         volumeText.setText("Vol: " + progress);
                                                     }
                                                 }
        );
        int imageSize = (int) getResources().getDimension(R.dimen.dialog_sound_image);
        // Custom sounds load their image from the custom images directory
        if (Global.isContinuousSound(this, soundName)) {
            File destination = new File(Global.getCustomImagesDir(this), Global.getSoundImagePath(this, soundName));
            Picasso.with(this).load(destination).resize(imageSize, imageSize).into(soundImage);
        } else {
            // Bundled sounds find their image by the drawable field named with a "zz_" prefix on
            // the sound name.
            int resId = Global.getStaticIntField("zz_" + soundName, DrawableRes.class);
            Picasso.with(this).load(resId).resize(imageSize, imageSize).into(soundImage);
        }
        getWindow().setBackgroundDrawable(global.createBackgroundDrawable(this, false, true));
    }

    @Override
    protected void onPause() {
        // Stops the looping test so the sound does not keep playing after the dialog leaves the
        // screen.
        stopTest();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bContCancel:
                stopTest();
                finish();
                break;
            case R.id.bContAdd:
                stopTest();
                Intent result = new Intent();
                result.putExtra("com.calrotia.sleepambience.resultCont",
                        new String[] {soundName, volumeText.getText().toString()});
                setResult(RESULT_OK, result);
                finish();
                break;
            default:
                // Only three views have this listener, so this default branch is the test button,
                // which toggles between starting and stopping.
                if (!isTesting) {
                    global.stopPlayback();
                    if (Global.isContinuousSound(this, soundName)) {
                        File file = new File(Global.getCustomSoundsDir(this), Global.getSoundFilePath(this, soundName));
                        // A missing file ends the click with isTesting still false, so no player
                        // is kept.
                        if (!file.exists()) { Toast.makeText(getApplicationContext(), R.string.this_sound_not_found, Toast.LENGTH_LONG).show(); return; }
                        player = new MediaPlayer();
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            // MediaPlayer no longer needs the descriptor once setDataSource
                            // returns, so the stream is closed straight away.
                            try { player.setDataSource(fis.getFD()); } finally { fis.close(); }
                            player.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The player is released and isTesting stays false, so stopTest will
                            // not touch it again.
                            player.release();
                            Toast.makeText(getApplicationContext(), R.string.this_sound_not_found, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // MediaPlayer.create returns a player that is already prepared, so no
                        // prepare call is needed on this branch.
                        player = MediaPlayer.create(this, AmbiencePlayer.getResourceId(soundName, SoundResources.class));
                    }
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The test starts at the seek bar's current level; later moves reach the
                    // player through onProgressChanged.
                    float volume = (float) (volumeSeekBar.getProgress() / 100.0);
                    player.setVolume(volume, volume);
                    player.setLooping(true);
                    player.start();
                    testButton.setText(R.string.stop);
                    isTesting = true;
                } else {
                    stopTest();
                }
        }
    }

    private void stopTest() {
        // The guard makes repeated calls harmless, for example cancel followed by onPause.
        if (isTesting) {
            testButton.setText(R.string.test);
            player.stop();
            player.release();
            isTesting = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("soundName", soundName);
        // Saves the progress rather than the label, so onCreate can restore it with getInt.
        savedInstanceState.putInt("currentVol", volumeSeekBar.getProgress());
    }
}
