/*
 * Shows the sounds of adapter category 6 in mode 0 in a grid and forwards taps to the hosting
 * activity. InstrumentalInterSoundsFragment uses the same category with mode 1, and the views are
 * rebuilt each time onCreateView runs.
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

public class InstrumentalContSoundsFragment extends Fragment {
	
	LinearLayout rootView;
	GridView gvSounds;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_sounds, container, false);
        gvSounds = (GridView) rootView.findViewById(R.id.gvSounds);
        SoundsAdapter soundsAdapter = new SoundsAdapter(getActivity());
        soundsAdapter.setCategory(6);
        soundsAdapter.setMode(0);
        gvSounds.setAdapter(soundsAdapter);
        // Positions reach SoundsActivity.onSoundSelected unchanged, so it must interpret them for
        // category 6.
        gvSounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		 ((SoundsActivity) getActivity()).onSoundSelected(parent, v, position, id);
        	}
        });
        return rootView;
    }
    
}
