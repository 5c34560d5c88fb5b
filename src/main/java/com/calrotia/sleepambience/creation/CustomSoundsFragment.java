/*
 * Lists custom sounds in a grid, with names from Global.getContinuousSoundNames and an adapter set
 * to category 7 and mode 0, and lets a long press delete one. The sounds array filled by
 * loadSounds is state shared with the long-click and delete handlers, which index it by grid
 * position. A delete first scans saved tracks with isSoundInUse and is refused if one references
 * the sound. Otherwise SoundDatabase removes it and the grid is rebuilt.
 */
package com.calrotia.sleepambience.creation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.PopupHelper;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundDatabase;
import com.calrotia.sleepambience.TrackDatabase;

public class CustomSoundsFragment extends Fragment implements AdapterView.OnItemLongClickListener {
	
	private Global global;
	private LinearLayout rootView;
	private GridView gvSounds;
	/**
	 * Names in grid order; the handlers assume that grid position i is sounds[i].
	 */
	String[] sounds;
	private SoundsAdapter soundsAdapter;
	/**
	 * Written by isSoundInUse only when it finds a match, and read right after that for the
	 * refusal toast.
	 */
	String lastTrackName;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The cast needs the application class to be Global.
    	global = (Global) getActivity().getApplicationContext();
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_sounds, container, false);
        loadSounds();
        return rootView;
    }
    
    /**
     * On a NullPointerException the lookup is logged and the grid is left unset: a retry would
     * fail the same way.
     */
    private void loadSounds() {
        try {
        	sounds = Global.getContinuousSoundNames(getActivity());
        } catch (NullPointerException e) {
        	Global.logBreadcrumb(162);
            e.printStackTrace();
            return;
        }
        // A new adapter is built on every call, so after a delete the grid reflects the database's
        // new contents.
        gvSounds = (GridView) rootView.findViewById(R.id.gvSounds);
        soundsAdapter = new SoundsAdapter(getActivity());
        soundsAdapter.setCategory(7);
        soundsAdapter.setMode(0);
        gvSounds.setAdapter(soundsAdapter);
        gvSounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		 ((SoundsActivity) getActivity()).onSoundSelected(parent, v, position, id);
        	}
        });
        gvSounds.setLongClickable(true);
        gvSounds.setOnItemLongClickListener(this);
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		boolean result;
		// The position equal to sounds.length lies one past the last name; with 3 names that is
		// position 3. It returns false, so no popup opens and the press counts as not handled.
		if (pos == sounds.length) {
			result = false;
		} else {
			Global.logBreadcrumb(243);
			// Returning true consumes the long press, so the grid does not also treat it as a tap.
			showDeletePopup(v, pos);
			result = true;
		}
		return result;
	}
	
    /**
     * pos is captured, so sounds[pos] is read when the button is pressed, from whatever array is
     * current at that moment.
     */
    private void showDeletePopup(View v, final int pos) {
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_custom_sound, null);
		Button btnDelete = (Button) popupView.findViewById(R.id.popupDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.logBreadcrumb(244);
				// On a match isSoundInUse has just set lastTrackName, so the toast names the
				// blocking track and nothing is deleted.
				if (isSoundInUse(sounds[pos])) {
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.cannot_delete_sound) + " " + lastTrackName, Toast.LENGTH_SHORT).show();
					PopupHelper.dismiss();
					return;
				}
				SoundDatabase sd = new SoundDatabase(getActivity());
				sd.deleteSound(sounds[pos]);
				Toast.makeText(getActivity().getApplicationContext(), R.string.custom_sound_deleted, Toast.LENGTH_SHORT).show();
				PopupHelper.dismiss();
				// The popup is closed before the grid is rebuilt from the shortened name list.
				reload();
			}
		});
	   	PopupHelper.show(getActivity(), v, popupView);
    }
    
    // Returns true if a saved track uses the sound; remembers that track's name.
    final boolean isSoundInUse(String soundName) {
		// Opened read-only and closed on both return paths below.
		TrackDatabase tdb = new TrackDatabase(getActivity());
		tdb.openReadable();
		int count = (int) tdb.countTracks();
		String[] tracks = new String[count];
		for (int i = 0; i < count; i++) {
			// Tracks are fetched by ids 1 to count, so this relies on ids running without gaps
			// from 1.
			String[] trackInfo = tdb.getTrack(i+1);
			// Every second entry of the list is a sound name
			String[] soundInfo = trackInfo[2].split(",");
			// For example, "rain,40,wind,70" gives 4 parts and so 2 names, rain and wind.
			String[] soundNames = new String[soundInfo.length/2];
	    	// An empty string splits into one empty part; 1/2 is 0, so soundNames stays empty and
	    	// nothing can match.
	    	if (!soundInfo[0].equals("")) {
	    		int j = 0;
	    		for (int k = 0; k < soundInfo.length; k = k + 2) {
	    			soundNames[j] = soundInfo[k];
	    			j++;
	    		}
	    	}
	    	for (String s : soundNames) {
	    		if (s.equals(soundName)) {
	    			// The first matching track wins, and its index-1 field is kept for the
	    			// message.
	    			lastTrackName = trackInfo[1];
	    			tdb.close();
	    			return true;
	    		}
	    	}
		}
		// Reached when no track references the name, including when there are 0 tracks.
		tdb.close();
		return false;
	}
    
    /**
     * Runs loadSounds again and replaces the adapter; the delete handler also calls it.
     */
    public void reload() {
        loadSounds();
    }
    
}
