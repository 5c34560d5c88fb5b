/*
 * Lets the user pick one of the stored tracks for upload and enter a description. loadTracks reads
 * every track from TrackDatabase, keeps all names in id order in trackNames, and fills the spinner
 * with the filtered names sorted case-insensitively. onItemSelected maps the chosen name back to
 * its id and stores that track's details with app.setUploadTrack. upload then checks that track's
 * size before returning the description.
 */
package com.calrotia.sleepambience.market;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.TrackDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick a track and type a description. The description comes back in an extra with
 * RESULT_OK; the chosen track is passed through app.setUploadTrack.
 */
public class TrackUpload extends AnalyticsActivity implements OnItemSelectedListener {
	Global app;
	SharedPreferences prefs;
	Spinner trackSpinner;
	EditText descriptionField;

	/**
	 * Static, so it is shared by every instance and replaced on each loadTracks call; position i
	 * holds the name of track id i + 1.
	 */
	public static ArrayList<String> trackNames;
	
	AlertDialogBuilder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(195);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(TrackUpload.this);
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_track_upload);
		
		trackSpinner = (Spinner) findViewById(R.id.spinner);
		descriptionField = (EditText) findViewById(R.id.etDescription);
		loadTracks();
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
		
		// Comes after loadTracks, which reads the earlier choice to preset the spinner; after this
		// the track is set again only through onItemSelected.
		app.setUploadTrack(null);
	}
	
	public void loadTracks()
	{
		TrackDatabase db = new TrackDatabase(TrackUpload.this);
		db.openReadable();
		
		// Tracks are read by id from 1 to trackCount, so ids must run without gaps from 1.
		final int trackCount = (int) db.countTracks();
		trackNames = new ArrayList<String>();
		final List<String> uploadable = new ArrayList<String>();
		String[] trackDetails;
		for (int i = 0; i < trackCount; i++)
		{
			// Field 1 is the track name; fields 2 and 3 are what the category check and the size
			// limit in upload read.
			trackDetails = db.getTrack(i+1);
			trackNames.add(trackDetails[1]);
			// Tracks that use custom sounds (the last category flag) are left out of the spinner.
			if (!(Global.checkSoundCategories(this, trackDetails[2], trackDetails[3]))[7])
				uploadable.add(trackDetails[1]);
		}
		
		db.close();
		// Only the spinner list is sorted; trackNames keeps id order so onItemSelected can turn a
		// name back into an id.
		Collections.sort(uploadable, String.CASE_INSENSITIVE_ORDER);
		
        ArrayAdapter<String> uploadableAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, uploadable);

        uploadableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackSpinner.setAdapter(uploadableAdapter);
        trackSpinner.setOnItemSelectedListener(this);
        // Spinner popup backgrounds can be set only from API level 16 (Jelly Bean) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        trackSpinner.setPopupBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
        }
        
        // Set the current selection if need be, and if the spinner lists that track
        if (app.isUploadTrackChosen() && uploadable.contains(app.getUploadTrackName())) {
        	trackSpinner.setSelection(uploadable.indexOf(app.getUploadTrackName()));
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Global.logBreadcrumb(196);
		super.onStop();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Global.logBreadcrumb(197);
		
		String item = parent.getItemAtPosition(pos).toString();
		// Looks the name up in the unsorted list, so the name at index 4 belongs to id 5. If two
		// tracks share a name, the first one's id is used.
		int trackId = trackNames.indexOf(item) + 1;
		
		TrackDatabase db = new TrackDatabase(TrackUpload.this);
		db.openReadable();
		String[] trackDetails = db.getTrack(trackId);
		db.close();
		
		app.setUploadTrack(trackDetails);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Finishes without setting a result, so the caller gets RESULT_CANCELED.
	 */
	public void cancel(View view)
	{
		Global.logBreadcrumb(198);
		finish();
	}
	
	public void upload(View view)
	{
		Global.logBreadcrumb(199);
		// Not trimmed, and may be empty.
		String description = descriptionField.getText().toString();
		
	    // Needs a selected track, since getUploadTrack is cleared in onCreate; with an empty list
	    // nothing is uploaded. If field 2 or 3 is 450 characters or longer, the upload is blocked
	    // and the screen stays open.
	    if (app.getUploadTrack() == null) return;
	    if ((app.getUploadTrack()[2].length() >= 450) || (app.getUploadTrack()[3].length() >= 450))
	    {
	    	dialog = new AlertDialogBuilder(TrackUpload.this);
	    	dialog.setMessage(R.string.reduce_size);
	    	dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
	    	});
	    	Dialog d = dialog.create(TrackUpload.this);
	    	d.show();
	    }
	    else {
	    	Intent returnIntent = new Intent();
			returnIntent.putExtra("com.calrotia.sleepambience.description", description);
			setResult(RESULT_OK, returnIntent);
			finish();
	    }
	}
}
