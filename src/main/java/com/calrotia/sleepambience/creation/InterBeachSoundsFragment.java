/*
 * Builds the Beach tab of the intermittent-mode picker: a grid filled by a SoundsAdapter set to
 * category 0 and mode 1, with taps forwarded unchanged to the activity. Because SoundsActivity
 * adds it as the sixth page, onSoundSelected resolves the tapped position against the beach
 * intermittent name array and stores track index 0.
 */
package com.calrotia.sleepambience.creation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calrotia.sleepambience.R;

/**
 * Beach grid for mode 1, added by SoundsActivity when getSoundMode is 1. Category 0 equals the
 * Beach track index. Clicks go to the host, which must be a SoundsActivity.
 */
public class InterBeachSoundsFragment extends Fragment {

    LinearLayout rootView;
    GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_sounds, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gvSounds);
        SoundsAdapter soundsAdapter = new SoundsAdapter(getActivity());
        soundsAdapter.setCategory(0);
        // Mode 1 selects the intermittent set, matching the beachInterSoundNames lookup that
        // onSoundSelected uses when getSoundMode is 1.
        soundsAdapter.setMode(1);
        gridView.setAdapter(soundsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                ((SoundsActivity) getActivity()).onSoundSelected(adapterView, item, position, id);
            }
        });

        return rootView;
	}
}
