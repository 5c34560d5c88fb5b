/*
 * Shows one sound as a tile with its name, volume, an optional frequency range, a coloured
 * background and a square image. Callers build it with a context whose application object is
 * Global, then push values in through the setters. setSoundName sets the label and also picks the
 * image. setFrequency is the only caller of showFrequency, which makes the frequency views
 * visible.
 */
package com.calrotia.sleepambience.creation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrotia.sleepambience.DrawableRes;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SoundView extends RelativeLayout {

    private Context context;
    private Global app;
    private LinearLayout rootView;
    private TextView soundNameView;
    private TextView volumeView;
    private TextView frequencyView;
    private TextView frequencyLabelView;
    private ImageView soundImageView;

    public SoundView(Context context) {
        super(context);
        // The cast requires the application object to be Global; setSoundName looks up the display
        // name through it.
        app = (Global)context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.sound_view, this);

        this.context = context;

        rootView = (LinearLayout)findViewById(R.id.rootView);
        soundNameView = (TextView)findViewById(R.id.tvSoundName);
        volumeView = (TextView)findViewById(R.id.tvVol);
        frequencyView = (TextView) findViewById(R.id.tvFreq);
        frequencyLabelView = (TextView) findViewById(R.id.tvFreqLabel);
        soundImageView = (ImageView)findViewById(R.id.ivSoundImage);
    }

    /**
     * Nothing in this class hides these views again, so once a frequency is set they stay shown on
     * this instance.
     */
    private void showFrequency() {
        frequencyView.setVisibility(VISIBLE);
        frequencyLabelView.setVisibility(VISIBLE);
    }

    /**
     * Codes 0 to 7 each pick one button drawable; any other value matches no case and leaves the
     * current background unchanged.
     */
    public void setTheBackground(int bgColor) {
        switch (bgColor) {
            case 0:
                rootView.setBackgroundResource(R.drawable.background_button_blue);
                break;

            case 1:
                rootView.setBackgroundResource(R.drawable.background_button_green);
                break;

            case 2:
                rootView.setBackgroundResource(R.drawable.background_button_grey);
                break;

            case 3:
                rootView.setBackgroundResource(R.drawable.background_button_yellow);
                break;

            case 4:
                rootView.setBackgroundResource(R.drawable.background_button_red);
                break;

            case 5:
                rootView.setBackgroundResource(R.drawable.background_button_brown);
                break;

            case 6:
                rootView.setBackgroundResource(R.drawable.background_button_pink);
                break;

            case 7:
                rootView.setBackgroundResource(R.drawable.background_button_custom);
                break;
        }
    }

    public void setSoundName(String soundName) {
        soundNameView.setText(app.getDisplayName(soundName));
        setSoundImage(soundName);
    }

    /**
     * Returns the shown text, which is the result of getDisplayName and may differ from the raw
     * name passed to setSoundName.
     */
    public String getSoundName() {
        return soundNameView.getText().toString();
    }

    public void setVolume(int pct) {
        // A leading space separates the number from its label, so 40 shows as " 40".
        volumeView.setText(" " + String.valueOf(pct));
    }

    public void setFrequency(int min, int max) {
        showFrequency();

        // Shows the range in seconds in the order given: min 5 and max 30 show as " 5-30s".
        frequencyView.setText(" " + String.valueOf(min) + "-" + String.valueOf(max) + "s");
    }

    private void setSoundImage(String soundName) {
        // Both branches resize to this square size, the dimension truncated to whole pixels.
        int scaleSize = (int)getResources().getDimension(R.dimen.sound_view_image_size);

        //  If it's custom, get the custom image
        if (Global.isContinuousSound(context, soundName) || Global.isIntermittentSound(context, soundName)) {
            String imageFileName = Global.getSoundImagePath(context, soundName);
            File imageFile = new File(Global.getCustomImagesDir(context), imageFileName);

            Picasso.with(context).load(imageFile).resize(scaleSize, scaleSize).into(soundImageView);

        } else {  //  Get the built-in image
            // Any other name resolves to a static int on DrawableRes named "zz_" plus the sound
            // name, so a built-in sound needs a matching field there.
            int drawableID = Global.getStaticIntField("zz_" + soundName, DrawableRes.class);

            Picasso.with(context).load(drawableID).resize(scaleSize, scaleSize).into(soundImageView);
        }
    }

}
