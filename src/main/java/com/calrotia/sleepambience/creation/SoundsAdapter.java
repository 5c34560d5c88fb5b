/*
 * Supplies grid cells for one sound category in one mode, each cell holding a name and an image
 * loaded through Picasso. setCategory must run before setMode, because setMode reads category to
 * load the name array that getCount and getView index. Categories 0 to 6 use built-in string
 * arrays and images. Category 7 lists names from Global plus a trailing add-sound cell, and fills
 * the per-sound records into sounds the first time such a cell is drawn.
 */
package com.calrotia.sleepambience.creation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundsAdapter extends BaseAdapter {

    private Context context;
    private Global app;

    /**
     * Names for the current category and mode, replaced on each setMode call.
     */
    private String[] soundNames;
    /**
     * Per-sound records used for category 7; getView reads index 4 of a record as the image file
     * name.
     */
    private List<String[]> sounds;

    /**
     * 0 to 6 select a built-in pack in loadSoundNames; 7 switches getView and getCount to the
     * layout with the add-sound cell.
     */
    private int category;
    /**
     * 0 means continuous and any other value intermittent, both in loadSoundNames and in getView.
     */
    private int mode;

    public SoundsAdapter(Context c) {
        super();
        context = c;
        app = (Global)c.getApplicationContext();

        sounds = new ArrayList<>();
    }

    /**
     * Only stores the value; the name list is reloaded only when setMode runs.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * soundNames stays null until this runs, and getCount and getView both need it. The custom
     * list is emptied, so the next custom cell loads it for this mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        soundNames = loadSoundNames();
        sounds = new ArrayList<>();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated for every position and convertView is ignored, so each call also
        // starts a fresh image load.
        View gridView = inflater.inflate(R.layout.sounds_layout, null);

        TextView tv = (TextView)gridView.findViewById(R.id.soundName);
        ImageView imageView = (ImageView)gridView.findViewById(R.id.soundImage);

        int scaleSize = (int)context.getResources().getDimension(R.dimen.sounds_activity_image_size);

        // Built-in cells show the capitalized name and load the image by the resource id from
        // getIdByName, with a placeholder until it arrives.
        if (category != 7) {
            //  Set the sound name
            tv.setText(app.capitalizeName(soundNames[pos]));

            //  Set the sound image
            Picasso.with(context)
                    .load(app.getIdByName(soundNames[pos]))
                    .placeholder(R.drawable.sounds_activity_image_placeholder)
                    .resize(scaleSize, scaleSize)
                    .into(imageView);

        } else {

            // Category 7 has one cell more than there are names, so the last position is the add
            // cell: with 3 names, positions 0 to 2 are sounds and 3 adds one.
            if (pos == soundNames.length) {
                tv.setText(R.string.add_custom_sound);
                imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                Picasso.with(context)
                        .load(R.drawable.zz_add_sound)
                        .placeholder(R.drawable.sounds_activity_image_placeholder)
                        .resize(scaleSize, scaleSize)
                        .into(imageView);

            } else {

                //  See if we've populated the sounds array yet
                if (sounds.size() == 0) {

                    //  Preload the continuous sounds by default
                    if (mode == 0) {
                        // The custom list is loaded on the first custom cell drawn after setMode,
                        // for the same mode as the names. An empty result is fetched again on
                        // every cell.
                        sounds = Global.loadContinuousSounds(context);

                    } else {
                        sounds = Global.loadIntermittentSounds(context);
                    }
                }

                // These names are shown as stored, without the capitalizing that built-in names
                // get.
                tv.setText(soundNames[pos]);

                // The same pos indexes both soundNames and sounds, so the two are read as being in
                // the same order.
                String imageFileName = sounds.get(pos)[4];
                File imageFile = new File(Global.getCustomImagesDir(context), imageFileName);

                Picasso.with(context)
                        .load(imageFile)
                        .placeholder(R.drawable.sounds_activity_image_placeholder)
                        .resize(scaleSize, scaleSize)
                        .into(imageView);

            }
        }

        return gridView;
    }

    public int getCount() {
        // Adds one for the add-sound cell in category 7, so 3 names give 4 cells; other categories
        // give one cell per name.
        return (category == 7) ? soundNames.length + 1 : soundNames.length;
    }

    /**
     * Cells carry no item object and every id is 0, so callers tell cells apart by position only.
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Each of categories 0 to 6 maps to a pair of string arrays, the Cont array for mode 0 and the
     * Inter array otherwise. Category 7, and any other value, takes its names from Global for the
     * same mode.
     */
    private String[] loadSoundNames() {
        String[] names;

        switch (category) {
            case 0:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.beachContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.beachInterSoundNames);
                }
                break;
            case 1:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.forestContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.forestInterSoundNames);
                }
                break;
            case 2:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.cityContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.cityInterSoundNames);
                }
                break;
            case 3:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.houseContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.houseInterSoundNames);
                }
                break;
            case 4:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.meditationContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.meditationInterSoundNames);
                }
                break;
            case 5:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.countryContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.countryInterSoundNames);
                }
                break;
            case 6:
                if (mode == 0) {
                    names = context.getResources().getStringArray(R.array.instrumentalContSoundNames);
                } else {
                    names = context.getResources().getStringArray(R.array.instrumentalInterSoundNames);
                }
                break;
            default:
                names = (mode == 0) ? Global.getContinuousSoundNames(context) : Global.getIntermittentSoundNames(context);
        }

        return names;
    }

}
