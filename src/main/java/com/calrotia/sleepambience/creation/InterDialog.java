/*
 * Dialog for setting up one intermittent sound: it shows the sound's name and image, and lets the
 * user set a volume, a frequency range of 1 to 300 seconds, and play a test. Starting values come
 * from saved instance state, from the sound being edited in Global, or from the launching intent
 * with a default range of 25 to 60. Add returns the sound name, the volume label text and the
 * frequency label text as a string array under the extra "com.calrotia.sleepambience.resultInter".
 * The range fields loFreq and hiFreq are kept by showFrequencyRange and saved along with volume in
 * onSaveInstanceState. Test playback uses player and isTesting, which stopTest and onCompletion
 * release and reset.
 */
package com.calrotia.sleepambience.creation;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AmbiencePlayer;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.DrawableRes;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class InterDialog extends AnalyticsActivity implements OnCompletionListener, OnClickListener, RangeSeekBarListener {

    /**
     * Valid only while isTesting is true; stopTest and onCompletion release it.
     */
    MediaPlayer player;
    Boolean isTesting = false;
    private String soundName = "";
    private SeekBar volumeSeekBar;
    private TextView soundNameText;
    TextView volumeText;
    private TextView freqText;
    private Button addButton;
    private Button cancelButton;
    private Button testButton;
    private ImageView soundImage;
    private RangeSeekBar freqSeekBar;
    /**
     * Saved and restored with the instance state; the seek bar listener does not write to this
     * field.
     */
    int volume;
    int loFreq;
    int hiFreq;
    private Global global;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        global = (Global)getApplicationContext();
        Global.logBreadcrumb(110);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inter_dialog);
        addButton = (Button) findViewById(R.id.bInterAdd);
        addButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.bInterCancel);
        cancelButton.setOnClickListener(this);
        testButton = (Button) findViewById(R.id.bTestInter);
        testButton.setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.sbInterVol);
        volumeText = (TextView) findViewById(R.id.tvInterVol);
        soundNameText = (TextView) findViewById(R.id.tvSoundName);
        soundImage = (ImageView) findViewById(R.id.ivSoundImage);
        freqText = (TextView) findViewById(R.id.tvInterFreq);
        freqSeekBar = (RangeSeekBar) findViewById(R.id.rsbInterFreq);
        // Frequency values are seconds, as the label's "s" suffix shows, and the bar accepts 1 to
        // 300.
        freqSeekBar.setRange(1,300);
        freqSeekBar.setOnRangeSeekBarChangeListener(this);
        // Makes the label update while the thumbs are dragged, not only on release.
        freqSeekBar.setNotifyWhileDragging(true);
        // On recreation, the saved values set below override the edited-sound volume applied just
        // before them.
        if (savedInstanceState != null) {
            if (global.isEditingSound()) {
                volumeText.setText("Vol: " + global.getEditedInterSound(1));
                int newProgress = Integer.parseInt(global.getEditedInterSound(1));
                volumeSeekBar.setProgress(newProgress);
            }
            soundName = savedInstanceState.getString("soundName");
            soundNameText.setText(global.getDisplayName(soundName));
            volume = savedInstanceState.getInt("currentVol");
            loFreq = savedInstanceState.getInt("currentLoFreq");
            hiFreq = savedInstanceState.getInt("currentHiFreq");
            volumeText.setText("Vol: " + volume);
            volumeSeekBar.setProgress(volume);
            showFrequencyRange(loFreq,hiFreq);
            applyRangeToSeekBar();
        } else if (global.isEditingSound()) {
            // The edited sound's entries are used as name (0), volume (1), low frequency (2) and
            // high frequency (3); parseInt throws if one is not numeric.
            soundName = global.getEditedInterSound(0);
            soundNameText.setText(global.getDisplayName(soundName));
            volumeText.setText("Vol: " + global.getEditedInterSound(1));
            int newProgress = Integer.parseInt(global.getEditedInterSound(1));
            volumeSeekBar.setProgress(newProgress);
            volume = newProgress;
            loFreq = Integer.parseInt(global.getEditedInterSound(2));
            hiFreq = Integer.parseInt(global.getEditedInterSound(3));
            // Clamps both ends into the bar's 1 to 300 range. It does not ensure that loFreq is at
            // most hiFreq.
            if (loFreq < 1) { loFreq = 1; }
            if (loFreq > 300) { loFreq = 300; }
            if (hiFreq > 300) { hiFreq = 300; }
            if (hiFreq < 1) { hiFreq = 1; }
            showFrequencyRange(loFreq,hiFreq);
            applyRangeToSeekBar();
        } else {
            // A new sound takes its name from the intent extra; volume keeps its default of 0.
            soundName = getIntent().getStringExtra("com.calrotia.sleepambience.sound");
            soundNameText.setText(global.getDisplayName(soundName));
            showFrequencyRange(25,60);
            applyRangeToSeekBar();
        }
        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                     public void onStartTrackingTouch(SeekBar seekBar) {
                                                     }
                                                     public void onStopTrackingTouch(SeekBar seekBar) {
                                                     }
                                                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                         // Changes reach a running test at once; progress 50
                                                         // becomes 0.5 on both channels. The local volume
                                                         // hides the field of the same name.
                                                         if (isTesting) {
                                                             float volume = (float) (progress / 100.0);
                                                             player.setVolume(volume, volume);
                                                         }
                                                         volumeText.setText("Vol: " + progress);
                                                     }
                                                 }
        );
        int imageSize = (int) getResources().getDimension(R.dimen.dialog_sound_image);
        // When isIntermittentSound is true, the image comes from the custom images directory.
        // Otherwise it is the drawable found under "zz_" plus the sound name in DrawableRes.
        if (Global.isIntermittentSound(this, soundName)) {
            String fileName = Global.getSoundImagePath(this, soundName);
            File destination = new File(Global.getCustomImagesDir(this), fileName);
            Picasso.with(this).load(destination).resize(imageSize, imageSize).into(soundImage);
        } else {
            int resId = Global.getStaticIntField("zz_" + soundName, DrawableRes.class);
            Picasso.with(this).load(resId).resize(imageSize, imageSize).into(soundImage);
        }
        getWindow().setBackgroundDrawable(global.createBackgroundDrawable(this,false,true));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops any test playback when the dialog leaves the foreground.
        stopTest();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        String[] results;
        Map<String, String> articleParams;
        switch(v.getId()) {
            case R.id.bInterCancel:
                Global.logBreadcrumb(114);
                stopTest();
                finish();
                break;
            case R.id.bInterAdd:
                Global.logBreadcrumb(112);
                // The caller receives the label texts as they are, for example "Vol: 50" and
                // "Freq: 25-60s", not numbers.
                String frequency = freqText.getText().toString();
                results = new String[] {
                        soundName,
                        volumeText.getText().toString(),
                        frequency
                };
                stopTest();
                Intent result = new Intent();
                result.putExtra("com.calrotia.sleepambience.resultInter", results);
                setResult(RESULT_OK, result);
                finish();
                // finish() does not end this method, so the analytics event is still logged
                // afterwards.
                articleParams = new HashMap<String, String>();
                articleParams.put("Activity", "InterDialog");
                FlurryAgent.logEvent("Sound added",articleParams);
                break;
            // Only the three buttons register this listener, so the default branch handles the
            // test button and toggles between starting and stopping.
            default:
                Global.logBreadcrumb(116);
                if (!isTesting) {
                    global.stopPlayback();
                    if (Global.isIntermittentSound(this, soundName)) {
                        String fileName = Global.getSoundFilePath(this, soundName);
                        File file = new File(Global.getCustomSoundsDir(this), fileName);
                        // Returns with isTesting still false, so the button stays in its test
                        // state.
                        if (!file.exists()) { Toast.makeText(getApplicationContext(), R.string.this_sound_not_found, Toast.LENGTH_LONG).show(); return; }
                        player = new MediaPlayer();
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            // The player keeps its own reference to the descriptor, so the stream
                            // can be closed once setDataSource returns.
                            try { player.setDataSource(fis.getFD()); } finally { fis.close(); }
                            player.prepare();
                        } catch (Exception e) {
                            // A file that can't be played is shown like a missing one.
                            e.printStackTrace();
                            player.release();
                            Toast.makeText(getApplicationContext(), R.string.this_sound_not_found, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // MediaPlayer.create returns an already prepared player, so prepare is not
                        // called on this branch.
                        player = MediaPlayer.create(this, AmbiencePlayer.getResourceId(soundName, SoundResources.class));
                    }
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    float volume = (float) (volumeSeekBar.getProgress() / 100.0);
                    player.setVolume(volume, volume);
                    // Without looping, playback ends by itself and onCompletion resets the button.
                    player.setLooping(false);
                    player.start();
                    testButton.setText(R.string.stop);
                    isTesting = true;
                    articleParams = new HashMap<String, String>();
                    articleParams.put("Activity", "InterDialog");
                    FlurryAgent.logEvent("Sound tested",articleParams);
                } else {
                    stopTest();
                }
        }
    }

    /**
     * Does nothing unless a test is running, so onPause, cancel and add can call it at any time.
     */
    private void stopTest() {
        if(isTesting) {
            testButton.setText(R.string.test);
            player.stop();
            player.release();
            isTesting = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if  (resultCode == RESULT_OK) {
            String[] results = data.getStringArrayExtra("com.calrotia.sleepambience.resultInter");
            soundName = results[0];
            soundNameText.setText(global.getDisplayName(soundName));
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        testButton.setText(R.string.test);
        player.release();
        isTesting = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("soundName", soundName);
        savedInstanceState.putInt("currentVol", volume);
        savedInstanceState.putInt("currentLoFreq",loFreq);
        savedInstanceState.putInt("currentHiFreq",hiFreq);
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(117);
        super.onStop();
    }

    @Override
    public void onRangeChanged(RangeSeekBar rangeSeekBar, int minValue, int maxValue) {
        showFrequencyRange(minValue,maxValue);
    }

    /**
     * Keeps loFreq and hiFreq in step with the label that Add returns.
     */
    private void showFrequencyRange(int minSeconds, int maxSeconds) {
        freqText.setText("Freq: " + minSeconds + "-" + maxSeconds + "s");
        loFreq = minSeconds;
        hiFreq = maxSeconds;
    }

    /**
     * Must follow showFrequencyRange, so the bar shows the same values as the fields and label.
     */
    private void applyRangeToSeekBar() {
        freqSeekBar.setSelectedMinValue(loFreq);
        freqSeekBar.setSelectedMaxValue(hiFreq);
    }

}
