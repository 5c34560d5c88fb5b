/*
 * Activity where the user builds a new track from continuous ("background") and intermittent
 * sounds, test-plays it through Global, and saves it to TrackDatabase. The track lives in static
 * parallel lists; the sound picker and the ContDialog and InterDialog editors report back through
 * onActivityResult, which changes the lists and then schedules restoreTracks to rebuild both
 * SoundView grids from them. Editing state passes through Global: the edit-pending and editing
 * flags, the edited view id, the sound mode and the edited values. Grid columns can only be set up
 * after the first layout pass, and lists are created or redrawn only at that point. A first-visit
 * tutorial runs in steps, and its level is kept in preferences.
 */
package com.calrotia.sleepambience.creation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.PopupHelper;
import com.calrotia.sleepambience.Preferences;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.ThemeSelector;
import com.calrotia.sleepambience.TrackDatabase;
import com.calrotia.sleepambience.market.SideBySideLinearLayouts;
import com.github.amlcurran.showcaseview.ConfigOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditNew extends AnalyticsActivity implements OnClickListener, OnLongClickListener {

	/**
	 * Unboxes an Integer list into a primitive array in list order, so stored volumes and gaps can
	 * be passed to showContSounds and showInterSounds; an empty list gives an empty array.
	 */
	private int[] toIntArray(List<Integer> list)  {
	  int[] ret = new int[list.size()];
	  int i = 0;
	  for (Integer e : list) { 
	    ret[i++] = e.intValue();
	  }
	  return ret;
	}
	
	// Objects
	SideBySideLinearLayouts contList;
	/**
	 * Two-column containers for SoundViews: contList holds continuous sounds and interList
	 * intermittent ones. Their columns are set up only in the global layout callback in onCreate,
	 * once the width is known.
	 */
	SideBySideLinearLayouts interList;
	EditText nameField;
	private Button saveButton;
	private Button testButton;
	private Button cancelButton;
	private Button backgroundButton;
	private Button intermittentButton;
	/**
	 * Shared by every alert in this activity; each button listener dismisses whatever dialog this
	 * field refers to when it is clicked, so each new alert replaces the reference.
	 */
	AlertDialogBuilder dialog;
	/**
	 * Shown by navCont and navInter while the sound picker starts, and dismissed in onPause once
	 * another activity takes the foreground.
	 */
	private ProgressDialog loadingDialog;
	
	// Showcase stuff
	private ShowcaseView showcaseView;
	private ConfigOptions showcaseConfig;
	/**
	 * True from runShowcase until the tutorial's last step. While it is true, onClick ignores
	 * every view except the showcase button. onSaveInstanceState stores it so that a recreated
	 * activity queues the tutorial instead of restoring tracks.
	 */
	private boolean showcasing = false;
	
	// Track strings
	private String contTrackString;
	/**
	 * Comma-joined track data filled by buildTrackStrings and read by saveTrack and testTrack.
	 */
	private String interTrackString;
	
	// ArrayLists 
	private static ArrayList<String> contNames;
	/**
	 * Parallel lists for the track being built: index i of interNames matches index i of
	 * interVolumes, interMinGaps and interMaxGaps, and the same pairing holds for contNames and
	 * contVolumes. Every add and remove changes all lists of one kind at the same index to keep
	 * them aligned. Being static, they outlive a recreated instance, which lets restoreTracks
	 * redraw from them.
	 */
	private static ArrayList<String> interNames;
	private static ArrayList<Integer> contVolumes;
	private static ArrayList<Integer> interVolumes;
	private static ArrayList<Integer> interMinGaps;
	private static ArrayList<Integer> interMaxGaps;
	/**
	 * List position of the sound opened for editing; onActivityResult re-inserts the edited sound
	 * at this index, so it keeps its place in the track.
	 */
	private static int editIndex;
	
	// Static
	private static boolean testing;
	
	// A reference to the Application to access global variables
	Global app;
	
	// Preferences
	SharedPreferences prefs;
	
	// UI
	MenuItem clearMenuItem;
	RelativeLayout rootView;
	
	// Showcase
	boolean showcasePending = false;
	
	// Create 
	@SuppressLint("WrongViewCast")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		// Global holds the editing flags, the sound mode and playback shared with the dialogs this
		// activity opens.
		app = (Global)getApplicationContext();
		Global.logBreadcrumb(96);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_edit_new);
		// Keeps the soft keyboard hidden on entry even though the screen holds the name field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The same drawable call is repeated by the receiver whenever the background colour
		// changes.
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(EditNew.this, false, false));
		
		backgroundButton = (Button) findViewById(R.id.bBackground);
		intermittentButton = (Button) findViewById(R.id.bIntermittent);
		nameField = (EditText) findViewById(R.id.etName);
		saveButton = (Button) findViewById(R.id.bSaveTrack);
		testButton = (Button) findViewById(R.id.bTestTrack);
		cancelButton = (Button) findViewById(R.id.bCancel);
		
		saveButton.setOnClickListener(this);
		testButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);
		intermittentButton.setOnClickListener(this);
		
		// Setup for two columns
		contList = (SideBySideLinearLayouts) findViewById(R.id.soundListCont);
		interList = (SideBySideLinearLayouts) findViewById(R.id.soundListInter);
		// Minimum column width in pixels, captured by the layout callback below.
		final int minWidth = (int) getResources().getDimension(R.dimen.sound_view_minimum_width);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		// Columns need the measured width, so setup waits for the first global layout pass. The
		// listener removes itself at once, so later layout passes do not rebuild the columns or
		// reload the lists.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Global.logBreadcrumb(174);
				// removeOnGlobalLayoutListener exists only from API 16; older releases only offer
				// removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				} else {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}	
				contList.setupColumns(EditNew.this, minWidth);
				interList.setupColumns(EditNew.this, minWidth);
				
				// On a fresh start the static lists are replaced with empty ones and any leftover
				// editing flag is cleared. On recreation the existing lists are redrawn, unless
				// the tutorial was running, in which case only a showcase is queued for
				// onCreateOptionsMenu.
				if (savedInstanceState != null) {
					if (savedInstanceState.getBoolean("isShowcasing")) {
						showcasePending = true;
					} else {
						restoreTracks();
					}
				} else {
					app.setEditingSound(false);
					initLists();
				}
			}
		});
		
		// If this is the user's first time here
		if (prefs.getBoolean("first_time_edit_new", true) == true) {
			Global.logBreadcrumb(157);
			
			// Remember the user has been here
			Editor editor = prefs.edit();
			editor.putBoolean("first_time_edit_new", false);
			editor.commit();
			showcasePending = true;
		}
		
		// Listens for the local "backgroundColourChanged" broadcast; onDestroy unregisters the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("backgroundColourChanged"));	
		
	} // /onCreate
	
	@Override
	protected void onPause() {
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		// Any test playback is stopped, and the test button label reset, whenever the activity
		// leaves the foreground.
		if (testing) {
			stopTesting();
		}
		
		super.onPause();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		
		super.onStart();
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		
		// testing is static, so it is cleared on every resume; the next press of the test button
		// then starts a test instead of stopping one.
		testing = false;
		
		super.onResume();
	}
	
	/**
	 * Redraws both grids from the static lists, or creates empty lists if either is missing. Each
	 * show method clears its own lists and re-adds entries from the arrays it receives, so the
	 * lists are copied into arrays first; passing them directly would empty them before they are
	 * read. A kind with no sounds is skipped and its grid is left as it is. Clearing the
	 * edit-pending flag at the end lets editContOrInterView accept the next tap.
	 */
	final void restoreTracks() {
		
		// Restore the track if there is one
		if (contNames == null || interNames == null) {
			// Initialise ArrayLists if they don't exist yet
			initLists();
		} else {
			
			String[] contNameArray = new String[contNames.size()];
			contNames.toArray(contNameArray);
			int[] contVolumeArray = toIntArray(contVolumes);
			String[] interNameArray = new String[interNames.size()];
			interNames.toArray(interNameArray);
			int[] interVolumeArray = toIntArray(interVolumes);
			int[] interMinGapArray = toIntArray(interMinGaps);
			int[] interMaxGapArray = toIntArray(interMaxGaps);
			
			if (contNames.size() > 0)
				showContSounds(contNameArray, contVolumeArray);
			if (interNames.size() > 0)
				showInterSounds(interNameArray, interVolumeArray, interMinGapArray, interMaxGapArray);
		}
		
		// Reset the tutorial
		app.setEditPending(false);
		
	}
	
	/**
	 * Replaces all six lists with new empty ones, dropping any earlier track data.
	 */
	final void initLists() {
		contNames = new ArrayList<String>();
		interNames = new ArrayList<String>();
		contVolumes = new ArrayList<Integer>();
		interVolumes = new ArrayList<Integer>();
		interMinGaps = new ArrayList<Integer>();
		interMaxGaps = new ArrayList<Integer>();
	}
	/**
	 * Keeps the list objects and empties them in place; the lists must already exist.
	 */
	final void clearContLists() {
		contNames.clear();
		contVolumes.clear();
	}
	final void clearInterLists() {
		interNames.clear();
		interVolumes.clear();
		interMinGaps.clear();
		interMaxGaps.clear();
	}
	/**
	 * An index of -1 appends. Any other index inserts there and shifts later entries right, e.g.
	 * inserting "x" at 1 into [a, b] gives [a, x, b]. onActivityResult passes editIndex so an
	 * edited sound returns to its old position.
	 */
	private void addContSound(String name, int volume, int index) {
		if (index == -1) {
			contNames.add(name);
			contVolumes.add(volume);
		} else {
			contNames.add(index, name);
			contVolumes.add(index, volume);
		}
		
	}
	private void addInterSound(String name, int volume, int minGap, int maxGap, int index) {
		
		if (index == -1) {
			interNames.add(name);
			interVolumes.add(volume);
			interMinGaps.add(minGap);
			interMaxGaps.add(maxGap);
		} else {
			interNames.add(index, name);
			interVolumes.add(index, volume);
			interMinGaps.add(index, minGap);
			interMaxGaps.add(index, maxGap);
		}
	}
	/**
	 * Removes the entry from both continuous lists; entries after it shift down by one.
	 */
	private void removeContSound(int index) {
		contNames.remove(index);
		contVolumes.remove(index);
	}
	private void removeInterSound(int index) {
		interNames.remove(index);
		interVolumes.remove(index);
		interMinGaps.remove(index);
		interMaxGaps.remove(index);
	}
	
	@Override
	public void onStop() {
		
		Global.logBreadcrumb(97);
		
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		super.onDestroy();
		
	}
	
	/**
	 * Local broadcasts arrive on the main thread, so the window background can be replaced
	 * directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			getWindow().setBackgroundDrawable(app.createBackgroundDrawable(EditNew.this, false, false));
		}
	};
	
	
	// Methods
	
	/**
	 * Clears the continuous sound lists and views, then adds each given sound to the
	 * lists and shows it in the GUI as a SoundView.
	 * <p>
	 * This is used by {@link #restoreTracks()}.
	 */
	public void showContSounds(String[] contSounds, int[] contVolumes) {
		
		clearContLists();
		contList.removeAllViews();
		
		for (int i=0;i<contSounds.length;i++) {
			addContSound(contSounds[i], contVolumes[i], -1);
			// Category mode 0 selects the continuous category, and the result picks the view's
			// background.
			int index = app.getSoundCategoryIndex(EditNew.this, contSounds[i], 0);
			SoundView sv = new SoundView(this);
			// Continuous views get ids 100000+i, e.g. the third sound gets 100002.
			// editContOrInterView and deleteContOrInterView classify a view by this range.
			sv.setId(100000+i);
			sv.setTheBackground(index);
			sv.setSoundName(contSounds[i]);
			sv.setVolume(contVolumes[i]);
			sv.setOnClickListener(this);
			sv.setOnLongClickListener(this);
			contList.addToNextColumn(sv);
		}
	}
	/**
	 * Like {@link #showContSounds(String[], int[])} but shows inter sounds. 
	 */
	public void showInterSounds(String[] interSounds, int[] interVolumes, int[] interMinGaps, int[] interMaxGaps) {

		clearInterLists();
		interList.removeAllViews();
		
		for (int i=0;i<interSounds.length;i++) {
			addInterSound(interSounds[i], interVolumes[i], interMinGaps[i], interMaxGaps[i], -1);
			int index = app.getSoundCategoryIndex(EditNew.this, interSounds[i], 1);
			SoundView iv = new SoundView(this);
			// Intermittent views get ids 200000+i, e.g. the first gets 200000, which keeps them
			// above the continuous range.
			iv.setId(200000+i);
			iv.setTheBackground(index);
			iv.setSoundName(interSounds[i]);
			iv.setVolume(interVolumes[i]);
			iv.setFrequency(interMinGaps[i], interMaxGaps[i]);
			iv.setOnClickListener(this);
			iv.setOnLongClickListener(this);
			interList.addToNextColumn(iv);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Both entries carry the long-pressed view's id as their item id.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Edit");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Remove");
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		// The showcase's own button raises the stored level by one and reruns runShowcase. Level 0
		// to 1 moves the highlight from the background button to the intermittent button; level 2
		// reaches the default case and hides the tutorial.
		if (v.getId() == R.id.showcase_button) {
			
			Global.logBreadcrumb(172);
			
			// Increment the showcase level
			Editor editor = prefs.edit();
			editor.putInt("showcase_level_editnew", prefs.getInt("showcase_level_editnew", 0) + 1);
			editor.commit();
			
			// Run the showcase again
			runShowcase(); 
			
		} else if (!showcasing) {
			
			// Reached only when no tutorial is showing, so all other clicks are ignored during the
			// showcase.
			switch (v.getId()) {
				case R.id.bCancel: // Cancel button
				{
					Global.logBreadcrumb(39);
					
					onBackPressed();
					
					break;
				}	
				case R.id.bTestTrack: { // Test track button
					
					Global.logBreadcrumb(101);
					
					testTrack();
					break;
				}
				case R.id.bSaveTrack: // Save track button
				{
					Global.logBreadcrumb(107);
					
					// Saving needs at least one sound, a name no stored track already uses, and a
					// non-empty name, checked in that order; each failure shows a single-button
					// alert.
					if (contNames.size() == 0 && interNames.size() == 0) {
						dialog = new AlertDialogBuilder(this);
	    				dialog.setMessage(R.string.add_sounds);
	                    dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
	                    	
							public void onClick(View v) {
								dialog.dismiss();
							}
	                    });
	    				dialog.create(EditNew.this).show();
					} else {
						boolean unique = true;
						// Test that the track name is unique
						String[] names = getTrackNames();
						for (int i=0;i<names.length;i++) {
							// The comparison uses the trimmed text and is case-sensitive. The loop
							// stops at the first match, so only one alert is shown.
							if (nameField.getText().toString().trim().equals(names[i])) {
								unique = false;
								dialog = new AlertDialogBuilder(this);
			    				dialog.setMessage(R.string.not_unique);
			                    dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
			                    	
									public void onClick(View v) {
										dialog.dismiss();
									}
			                    });
			    				dialog.create(EditNew.this).show();
			    				break;
							}
						}
						
						if (unique == true) {
							if (nameField.getText().toString().trim().length() == 0) {
								dialog = new AlertDialogBuilder(this);
			    				dialog.setMessage(R.string.input_name);
			                    dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
			                    	
									public void onClick(View v) {
										dialog.dismiss();
									}
			                    });
			    				dialog.create(EditNew.this).show();
							} else {
								saveTrack();
							}
						}
					}
					
					break;
				}
				case R.id.bBackground: { // Add background sound button
					Global.logBreadcrumb(102);
					
					navCont(v);	
					break;
				}
				case R.id.bIntermittent: { // Add intermittent sound button
					Global.logBreadcrumb(103);
					
					navInter(v);
					break;
				}
				// Any other clicked view is a SoundView from one of the grids, so a tap opens its
				// editor.
				default: { 
					editContOrInterView(v);
					break;
				}	
			}
		}
	}
	
	/**
	 * Opens the editor for a tapped SoundView unless an edit is already pending. The view id, the
	 * sound's name and volume (plus min and max gaps for intermittent sounds, as strings in slots
	 * 0 to 3), the sound mode and the category index are handed over through Global. The pending
	 * flag is set at the end even when the tap was ignored, and it stays set until restoreTracks
	 * clears it.
	 */
	public void editContOrInterView(View v) {
		
		if (!app.isEditPending()) {
			app.setEditingSound(true);
			
			// Get the id of the clicked view and store it
			int itemId = v.getId();
			app.setEditedViewId(itemId);
			
			// If the sound is a continuous sound
			if (itemId >= 100000 && itemId < 200000) {
				
				Global.logBreadcrumb(104);
				
				// The list position is looked up by the view's displayed name through
				// indexOfSound.
				editIndex = indexOfSound(contNames, 
						((SoundView)v).getSoundName());
				app.setEditedContSound(contNames.get(editIndex), 0);
				app.setEditedContSound(contVolumes.get(editIndex).toString(), 1);
				// Mode 0 and request code 156 are the same pair navCont uses, so the dialog's
				// result goes through the continuous branch of onActivityResult.
				app.setSoundMode(0);
				
				// Open the sound dialog
				startActivityForResult(new Intent(this, ContDialog.class), 156);
				app.setSelectedTrackIndex(app.getSoundCategoryIndex(EditNew.this, contNames.get(editIndex), 0));
			} 
			
			// If the sound is an intermittent sound
			if (itemId >= 200000) {
				
				Global.logBreadcrumb(105);
				
				editIndex = indexOfSound(interNames, 
						((SoundView)v).getSoundName());
				
				app.setEditedInterSound(interNames.get(editIndex), 0);
				app.setEditedInterSound(interVolumes.get(editIndex).toString(), 1);
				app.setEditedInterSound(interMinGaps.get(editIndex).toString(), 2);
				app.setEditedInterSound(interMaxGaps.get(editIndex).toString(), 3);
				app.setSoundMode(1);
				
				// Request code 157 matches navInter, so the result goes through the intermittent
				// branch.
				startActivityForResult(new Intent(this, InterDialog.class), 157);
				app.setSelectedTrackIndex(app.getSoundCategoryIndex(EditNew.this, 
						interNames.get(editIndex), 1));
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("Activity", "EditNew");
			FlurryAgent.logEvent("Edit sound selected", params);
		}
		
		app.setEditPending(true);
	}
	
	/**
	 * Removes a SoundView from its grid and its entry from the parallel lists, choosing the kind
	 * by id range. The remaining views keep their ids, so ids can stop matching list positions;
	 * the name-based lookup does not depend on them.
	 */
	public void deleteContOrInterView(View v) {
	    // Get the id of the clicked view
		int itemId = v.getId();
		
		int index;
		
		// If the sound is a continuous sound
		if (itemId >= 100000 && itemId < 200000) {
			index = indexOfSound(contNames, ((SoundView) v).getSoundName());
			contList.removeView(v);
			removeContSound(index);
		} 
		
		// If the sound is an intermittent sound
		if (itemId >= 200000) {
			index = indexOfSound(interNames, ((SoundView) v).getSoundName());
			interList.removeView(v);
			removeInterSound(index);
		}	
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Activity", "EditNew");
		// Logs a Flurry analytics event tagged with this activity.
		FlurryAgent.logEvent("Sound deleted", params);
	}
	
	private int indexOfSound(ArrayList<String> sounds, String soundName) {
		
		// Custom sounds show their stored name. Built-in ones are matched in lower case with
		// underscores for spaces, e.g. "Heavy Rain" becomes "heavy_rain". Returns -1 when nothing
		// matches.
		if (!sounds.contains(soundName))
			soundName = soundName.toLowerCase(Locale.US).replace(" ", "_");
		
		for (int i=0; i<sounds.size(); i++) {
			if (sounds.get(i).equals(soundName)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Gets the track's name.
	 * <p>
	 * Builds strings separated by commas with each type of sound's names, volumes, minGaps and
	 * maxGaps, then saves them to the database, broadcasts that the tracks have changed
	 * and closes the activity.
	 */
	public void saveTrack() {
		
		// Trimmed, matching the form that onClick checked for uniqueness and emptiness.
		String trackName = nameField.getText().toString().trim();
		
		TrackDatabase database = new TrackDatabase(this);
		database.openWritable();
		
		// Must run before insertTrack, because it fills contTrackString and interTrackString.
		buildTrackStrings();
		
		database.insertTrack(trackName, contTrackString, interTrackString);
		
		database.close();
		
		// Sends the local "trackAddedOrDeletedOrEdited" broadcast before this activity finishes.
		Intent intent = new Intent("trackAddedOrDeletedOrEdited");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
		overridePendingTransition(0, R.anim.push_down_to_bottom);
		Toast.makeText(getApplicationContext(), 
				R.string.toast_saved, 
				Toast.LENGTH_SHORT).show();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Activity", "EditNew");
		// The lists are static, so the counts can still be read after finish().
		params.put("Number of cont sounds", "" + contNames.size());
		params.put("Number of inter sounds", "" + interNames.size());
		FlurryAgent.logEvent("New track created", params);
		
	}
	/**
	 * Each entry is written with a leading comma, and the first comma is stripped at the end.
	 * Example: continuous [rain 80, wind 50] gives "rain,80,wind,50", and intermittent [bird,
	 * volume 60, gaps 5 and 20] gives "bird,60,5,20". Empty lists give empty strings, and the
	 * length check keeps substring from running on them.
	 */
	public void buildTrackStrings() {
		contTrackString = "";
		for (int i=0; i<contNames.size(); i++) {
			contTrackString = contTrackString.concat(","+contNames.get(i)
					+ ","+String.valueOf(contVolumes.get(i)));
		}
		if (contTrackString.length() > 0)
			contTrackString = contTrackString.substring(1);
		
		interTrackString = "";
		for (int i=0; i<interNames.size(); i++) {
			interTrackString = interTrackString.concat(","+interNames.get(i)
					+","+String.valueOf(interVolumes.get(i))+","+
					String.valueOf(interMinGaps.get(i))+","+
					String.valueOf(interMaxGaps.get(i)));
		}
		if (interTrackString.length() > 0)
			interTrackString = interTrackString.substring(1);
	}
	
	/**
	 * Mode 0 with request code 156 opens the sound picker for a continuous sound. The progress
	 * dialog is indeterminate and not cancelable, and stays until onPause dismisses it.
	 */
	public void navCont(View v) {
		app.setSoundMode(0);
		loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_sounds), true, false);
		startActivityForResult(new Intent(this, SoundsActivity.class), 156);
	}
	/**
	 * Mode 1 with request code 157 does the same for an intermittent sound.
	 */
	public void navInter(View v) {
		app.setSoundMode(1);
		loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_sounds), true, false);
		startActivityForResult(new Intent(this, SoundsActivity.class), 157);
	}
	
	/**
	 * Called when ContDialog or InterDialog returns, saves any changes made to sound
	 * information or adds the new sound to the lists.
	 * 
	 * @see #restoreTracks()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		String[] result;
		String[] nameArray = new String[1];
		int[] volumeArray = new int[1];
		String[] gapsString;
		int[] minGapArray = new int[1];
		int[] maxGapArray = new int[1];
		
        // Volume keeps only its digits, e.g. "75%" becomes 75.
        if (requestCode == 156 && resultCode == RESULT_OK) {
        	result = intent.getStringArrayExtra("com.calrotia.sleepambience.resultCont");
        	nameArray[0] = result[0];
        	
        	// Remove percent sign from volume
        	volumeArray[0] = Integer.parseInt(result[1].replaceAll("\\D+",""));
        	// When editing, the old view and list entry are removed and the new entry is inserted
        	// at editIndex, so the sound keeps its position. Otherwise the sound is appended.
        	if (app.isEditingSound()) {
	        	View alteredView = findViewById(app.getEditedViewId());
				deleteContOrInterView(alteredView);
				addContSound(nameArray[0], volumeArray[0], editIndex);
			} else {
				addContSound(nameArray[0], volumeArray[0], -1);
			}
        	
        	showClearItem();
        }
        if (requestCode == 157 && resultCode == RESULT_OK) {
        	result = intent.getStringArrayExtra("com.calrotia.sleepambience.resultInter");	
        	nameArray[0] = result[0];
        	
        	// Remove percent sign from volume
        	volumeArray[0] = Integer.parseInt(result[1].replaceAll("\\D+",""));
        	
        	// Remove letters from frequency values
        	gapsString = result[2].split("-");
        	// The gap text is split on "-" and each half keeps only its digits, e.g. "10s-30s"
        	// gives a minimum of 10 and a maximum of 30.
        	minGapArray[0] = Integer.parseInt(gapsString[0].replaceAll("\\D+",""));
        	maxGapArray[0] = Integer.parseInt(gapsString[1].replaceAll("\\D+",""));
        	
        	if (app.isEditingSound()) {
        		View alteredView = findViewById(app.getEditedViewId());
				deleteContOrInterView(alteredView);
				addInterSound(nameArray[0], volumeArray[0], minGapArray[0], maxGapArray[0], editIndex);
			} else {
				addInterSound(nameArray[0], volumeArray[0], minGapArray[0], maxGapArray[0], -1);
			}
        	
        	showClearItem();
        }
        
        // Cleared for every result, including cancelled ones and other request codes, which leave
        // the lists unchanged.
        app.setEditingSound(false);
        
        // The views are rebuilt from the updated lists by a short delayed restore rather than
        // edited in place.
        scheduleRestore();
        
	}
	private void showClearItem() {
		// clearMenuItem is null until the options menu has been created
		try 
		{
			clearMenuItem.setVisible(true);
		} 
		catch (NullPointerException npe) 
		{
			npe.printStackTrace();
		}
	}
	/**
	 * Posts restoreTracks to the main thread 5 ms later. If it throws IndexOutOfBoundsException,
	 * another attempt is posted, and this repeats until a restore completes.
	 */
	final void scheduleRestore() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	try {
            		restoreTracks();
            	} catch (IndexOutOfBoundsException e) {
            		scheduleRestore();
            	}
            }
        }, 5);
	}
	
	/**
	 * Toggles test playback: without sounds it shows an alert, a second press stops playback, and
	 * otherwise it starts playback. Only slots 2 and 3 of the array are filled, with the
	 * continuous and intermittent strings; slots 0 and 1 stay null.
	 */
	public void testTrack() {
		if (contNames.size() == 0 && interNames.size() == 0) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.test_track);
            dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
            	
				public void onClick(View v) {
					dialog.dismiss();
				}
            });
			dialog.create(EditNew.this).show();
		} else {
			if (testing) {
			
				testing = false;
				stopTesting();
				
			} else {
				
				testing = true;
				testButton.setText(R.string.stop);
				
				String[] tracks = new String[4];
				buildTrackStrings();
				
				// Build string array to give to Global for testing
				tracks[2] = contTrackString;
				tracks[3] = interTrackString;
				
				app.playTempSounds(tracks);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Activity", "EditNew");
				FlurryAgent.logEvent("Track tested", params);
				
			}
		}
	}
	/**
	 * Resets the static flag and the button label, then stops playback through Global.
	 */
	private void stopTesting() {
		testing = false;
		testButton.setText(R.string.test);
		app.stopPlayback();
	}
	
	public void navSettings(View v) {
		startActivity(new Intent(this, Preferences.class));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_new, menu);
		
		// Remove the review option from the menu if the user has already rated the app
		if (prefs.getBoolean("has_rated", false)) {
			// Accepting the review prompt stores has_rated, so this item is removed the next time
			// the menu is built.
			menu.removeItem(R.id.ab_love_app);
		} 
		
		// Kept so showClearItem and confirmClear can toggle the clear action later.
		clearMenuItem = menu.findItem(R.id.ab_clear);
		
		// A showcase queued in onCreate or by a recreated tutorial starts here, once per queued
		// flag.
		if (showcasePending) {
			runShowcase();
			showcasePending = false;
		}
		
		// The sound lists may not exist yet
		try 
		{
			if (!contNames.isEmpty() || !interNames.isEmpty()) // Show the clear button if there are sounds present
				clearMenuItem.setVisible(true);
		} 
		catch (NullPointerException npe) 
		{
			npe.printStackTrace();
		}
		
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The clear action returns false even though it is handled; unknown ids also return false.
		boolean itemHit = true;
		switch(item.getItemId()) {
			case android.R.id.home: // Home
			{
				Global.logBreadcrumb(209);
				onBackPressed();
				
			} break;
			
			case R.id.ab_clear: // Clear
			{
				Global.logBreadcrumb(100);
				confirmClear();
				itemHit = false;
				
			} break;
			
			
			case R.id.ab_settings: // Settings
			{
				Global.logBreadcrumb(91);
				startActivity(new Intent(this, Preferences.class));
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Activity", "EditNew");
				FlurryAgent.logEvent("Settings selected from menu", params);
				
			} break;
			
			case R.id.ab_love_app: {
			
				Global.logBreadcrumb(240);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Activity", "EditNew");
				FlurryAgent.logEvent("I love this app! selected from menu", params);
				
    			dialog = new AlertDialogBuilder(this);
				dialog.setMessage(R.string.please_review);
				dialog.setLeftButton(R.string.cancel, new OnClickListener() {
	                
					public void onClick(View v) {
						dialog.dismiss();
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("Activity", "EditNew");
						FlurryAgent.logEvent("Declined giving a review", params);
					}
	            });
	            dialog.setRightButton(R.string.dialog_ok, new OnClickListener() {
	                
					public void onClick(View v) {
						dialog.dismiss();
						
						// Opens the store page with an ACTION_VIEW intent, then records that the
						// user has rated.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calrotia.sleepambience")));
						
						Editor editor = prefs.edit();
						editor.putBoolean("has_rated", true);
						editor.commit();
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("Activity", "EditNew");
						FlurryAgent.logEvent("Accepted giving a review", params);
					}
	            });
				dialog.create(EditNew.this).show();
			
			} break;
			
			
			
			case R.id.ab_change_theme: {
				Global.logBreadcrumb(250);
				startActivity(new Intent(this, ThemeSelector.class));
				overridePendingTransition(R.anim.pull_in_from_right, R.anim.stay_still);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Activity", "EditNew");
				FlurryAgent.logEvent("Change theme selected from menu", params);
				
			} break;
			
			
			default: itemHit = false;
		}
		
		return itemHit;
	}
	
	/**
	 * Reads each stored track by position, from 1 to the count, and takes element 1 of each as its
	 * name. An empty database gives an empty array, so the uniqueness check passes.
	 */
	public String[] getTrackNames() {
		TrackDatabase database = new TrackDatabase(this);
		database.openReadable();
		
		int trackCount = (int) database.countTracks();
		String[] trackNames = new String[trackCount];
		
		for (int i=0; i<trackCount; i++) {
			String[] trackDetails = database.getTrack(i+1);
			trackNames[i] = trackDetails[1];
		}
		
		database.close();
		
		return trackNames;
	}
	
	/**
	 * Asks for confirmation. On OK it empties both grids, the name field and all lists, then hides
	 * the clear action, which onCreateOptionsMenu must already have created.
	 */
	private void confirmClear() {
		Global.logBreadcrumb(108);
		
		dialog = new AlertDialogBuilder(this);
		dialog.setMessage(R.string.confirm_clear);
        dialog.setLeftButton(R.string.cancel, new OnClickListener() {
            
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
        dialog.setRightButton(R.string.dialog_ok, new OnClickListener() {
            
			@SuppressLint("NewApi")
			public void onClick(View v) {
				dialog.dismiss();
				contList.removeAllViews();
				interList.removeAllViews();
				
				// Clear the track name
				nameField.setText("");
				
				clearContLists();
				clearInterLists();
				
				// Hide the clear button in the action bar
				clearMenuItem.setVisible(false);
				
				Toast.makeText(getApplicationContext(), R.string.toast_cleared, Toast.LENGTH_SHORT).show();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("Activity", "EditNew");
				FlurryAgent.logEvent("Activity cleared", params);
			}
        });
		dialog.create(EditNew.this).show();
	}
	
	/**
	 * Only the tutorial flag is saved; the sounds survive recreation in the static lists.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedState) {
	  super.onSaveInstanceState(savedState);
	  
	  if (showcasing)
		  savedState.putBoolean("isShowcasing", true);
	}
	
	@Override
	public void onBackPressed() {
		
		Global.logBreadcrumb(109);
		
		// Leaves without prompting when the lists are missing or both are empty; otherwise it asks
		// before the unsaved track is abandoned.
		if (contNames == null || interNames == null || contNames.size() < 1 && interNames.size() < 1) {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.push_down_to_bottom);
		} else {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.leave_without_saving_track);
            dialog.setLeftButton(R.string.cancel, new OnClickListener() {
                
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
            });
            dialog.setRightButton(R.string.dialog_ok, new OnClickListener() {
                
    			public void onClick(View v) {
    				dialog.dismiss();
    				
    				// EditNew.super runs Activity's default back handling directly, so this
    				// override and its prompt are not entered again.
    				EditNew.super.onBackPressed();
    				overridePendingTransition(0, R.anim.push_down_to_bottom);
    			}
            });
			dialog.create(EditNew.this).show();
		}
	}

	/**
	 * Shows a popup with Edit and Remove for the long-pressed SoundView. Each button runs the same
	 * method a tap or a deletion uses, then dismisses the popup.
	 */
	@Override
	public boolean onLongClick(final View v) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_sound,	null);
        
        Button editButton = (Button) layout.findViewById(R.id.popupEdit);
        Button removeButton = (Button) layout.findViewById(R.id.popupRemove);
        
        editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View button) {
				Global.logBreadcrumb(98);
				editContOrInterView(v);
				PopupHelper.dismiss();
			}
		});
        
        removeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View button) {
				Global.logBreadcrumb(99);
				deleteContOrInterView(v);
				PopupHelper.dismiss();
			}
		});
		
        PopupHelper.show(this, v, layout);
        
		// Consumed, so the release does not also open the edit dialog.
		return true;
	}
	
	/**
	 * The stored level selects the step. Level 0 waits delayBeforeShowcase and then highlights the
	 * background button. Level 1 moves an existing showcase to the intermittent button, or creates
	 * one if there is none, as after recreation. Any higher level hides the showcase and ends
	 * showcasing.
	 */
	private void runShowcase() {
		
		Global.logBreadcrumb(150);
		
		showcasing = true;
		
        switch (prefs.getInt("showcase_level_editnew", 0)) {
        	case 0: {
        		
        		new Handler().postDelayed(new Runnable () {

					@Override
					public void run() {
						
						initShowcaseConfig();
						showcaseView = ShowcaseView.insertShowcaseView(R.id.bBackground, EditNew.this, R.string.add_background_sounds, R.string.add_background_sounds_content, showcaseConfig);
						// Routes the showcase button to this activity's onClick, whose
						// showcase_button branch advances the level.
						showcaseView.overrideButtonClick(EditNew.this);
						
						
					}
        		}, getResources().getInteger(R.integer.delayBeforeShowcase));
        		
        		break;
        	}
        	case 1: {
        		
        		if (showcaseView == null) {
        			initShowcaseConfig();
					showcaseView = ShowcaseView.insertShowcaseView(R.id.bIntermittent, EditNew.this, R.string.add_intermittent_sounds, R.string.add_intermittent_sounds_content, showcaseConfig);
					showcaseView.overrideButtonClick(EditNew.this);
        		} else {
        			showcaseView.setShowcaseView(intermittentButton);
        			showcaseView.setText(R.string.add_intermittent_sounds, R.string.add_intermittent_sounds_content);
        		}
        		
        		break;
        	}
        	default: {
        		showcaseView.hide();
        		showcasing = false;
        		
        		// Set the showcase level high to flag that it shouldn't be shown automatically again
    			Editor editor = prefs.edit();
    			editor.putInt("showcase_level_editnew", 50000);
    			editor.commit();
        		
        		break;
        	}
        }
	}
	
	/**
	 * Builds the options passed to each insertShowcaseView call. hideOnClickOutside is false, so
	 * the overlay stays when the user taps elsewhere, and colours, sizes and button text come from
	 * resources.
	 */
	final void initShowcaseConfig() {
		showcaseConfig = new ConfigOptions();
		showcaseConfig.block = true;
		showcaseConfig.hideOnClickOutside = false;
		showcaseConfig.d = 0;
		showcaseConfig.buttonBackgroundColour = R.color.tutorial_background;
		showcaseConfig.buttonText = getResources().getString(R.string.next);
		showcaseConfig.buttonTextSize = getResources().getDimension(R.dimen.showcase_button_text_size);
		showcaseConfig.titleTextSize = getResources().getDimension(R.dimen.showcase_title_text_size);
		showcaseConfig.detailTextSize = getResources().getDimension(R.dimen.showcase_detail_text_size);
		showcaseConfig.circleDrawable = R.drawable.showcase_circle;
		showcaseConfig.overlayColour = getResources().getColor(R.color.tutorial_background);
		showcaseConfig.textColour = getResources().getColor(R.color.white);
		showcaseConfig.circleRadius = getResources().getDimension(R.dimen.showcase_circle_radius_medium);
	}
	
}
