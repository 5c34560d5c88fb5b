/*
 * Screen for editing a saved track's sounds. After the first layout it reads the track's row from
 * TrackDatabase, splits its comma-separated strings into static parallel lists and draws one
 * SoundView per sound, with continuous ones using ids from 100000 and intermittent ones from
 * 200000. Picking or editing a sound goes through a child activity whose result updates the lists,
 * after which scheduleRestore redraws the views from them. Saving joins the lists back into
 * strings, updates the row and broadcasts the change, and an edit-pending flag in Global blocks a
 * second edit until the redraw.
 */
package com.calrotia.sleepambience.creation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.MainActivity;
import com.calrotia.sleepambience.Preferences;
import com.calrotia.sleepambience.PopupHelper;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.ThemeSelector;
import com.calrotia.sleepambience.TrackDatabase;
import com.calrotia.sleepambience.market.SideBySideLinearLayouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "WorldWriteableFiles", "InlinedApi" })
public class Edit extends AnalyticsActivity implements OnClickListener,
		OnLongClickListener {
	// Application object cast in onCreate; it holds the edit-pending and editing flags, the edited
	// sound values, the edited view id and the sound mode shared with the child screens.
	Global globalState;
	// Most recently built dialog. Each listener class dismisses owner.dialog, so it closes
	// whichever dialog was assigned last.
	AlertDialogBuilder dialog;
	// 1-based database row of the track, set by loadTrack as its position in
	// MainActivity.trackNames plus one.
	public static int trackIndex;
	// List position of the sound opened for editing; onActivityResult inserts the returned values
	// there so the sound keeps its place.
	private static int selectedIndex;
	// Name of the track when editing started. It is compared with the trimmed name field to detect
	// a rename, and it is passed to updateTrack next to the new name.
	public static String trackName = "";
	// True while testTrack's playback runs; testTrack toggles it and onPause stops playback while
	// it is set.
	private static boolean testing;
	// Set by deletions and accepted dialog results; onBackPressed asks before leaving while it is
	// true.
	private Boolean hasChanges;

	private ProgressDialog loadingDialog;

	private EditText nameField;
	private Button saveButton;
	private Button testButton;
	private Button cancelButton;
	private Button backgroundButton;
	private Button interButton;

	// Scratch strings filled by buildTrackStrings.
	private String contSoundsText;
	private String interSoundsText;

	// Output of buildTrackStrings, read by saveTrack and testTrack; it only reflects the lists as
	// of the last buildTrackStrings call.
	private String contTrackData;
	private String interTrackData;

	SideBySideLinearLayouts contLayout;
	SideBySideLinearLayouts interLayout;
	// Parallel lists: entry i of contSoundNames and contVolumes is one continuous sound, and entry
	// i of the four intermittent lists is one intermittent sound. The add, remove and clear
	// helpers change all lists of a kind together so they stay the same length. Being static, they
	// outlive this activity instance, and restoreSoundViews redraws from them.
	private static ArrayList<String> contSoundNames;
	private static ArrayList<String> interSoundNames;
	private static ArrayList<Integer> contVolumes;
	private static ArrayList<Integer> interVolumes;
	private static ArrayList<Integer> interMinGaps;
	private static ArrayList<Integer> interMaxGaps;

	RelativeLayout rootView;
	SharedPreferences prefs;

	// Registered for "backgroundColourChanged" in onCreate and unregistered in onDestroy.
	private BroadcastReceiver themeReceiver = new BackgroundColourReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		globalState = (Global) getApplicationContext();
		Global.logBreadcrumb(80);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit);

		android.app.ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hasChanges = false;

		getWindow().setBackgroundDrawable(globalState.createBackgroundDrawable(this, false, false));

		nameField = (EditText) this.findViewById(R.id.etName);
		// Shows the stored name at once; on a fresh start loadTrack replaces it with the name read
		// from the database.
		nameField.setText(trackName);

		backgroundButton = (Button) this.findViewById(R.id.bBackground);
		interButton = (Button) this.findViewById(R.id.bIntermittent);
		saveButton = (Button) this.findViewById(R.id.bSaveTrack);
		testButton = (Button) this.findViewById(R.id.bTestTrack);
		cancelButton = (Button) this.findViewById(R.id.bCancel);

		saveButton.setOnClickListener(this);
		testButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);
		interButton.setOnClickListener(this);

		contLayout = (SideBySideLinearLayouts) findViewById(R.id.soundListCont);
		interLayout = (SideBySideLinearLayouts) findViewById(R.id.soundListInter);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        int minWidth = (int) getResources().getDimension(R.dimen.sound_view_minimum_width);

        // Sound views are laid out once the root view knows its size
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, minWidth, savedInstanceState));

        // Local broadcasts only; BackgroundColourReceiver repaints the window when this one
        // arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("backgroundColourChanged"));
    }

	@Override
	protected void onPause() {
		// Closes the loading dialog that navCont and navInter show while the sounds screen opens
		// over this one.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Test playback stops whenever the screen is left.
		if (testing)
			stopTrack();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Clears the flag so the next Test press starts playback.
		testing = false;
		super.onResume();
	}

	// Redraws both layouts from the static lists, or creates empty lists when none exist yet.
	// Clearing the edit-pending flag at the end lets sound views be tapped again.
	final void restoreSoundViews() {
		if (contSoundNames != null && interSoundNames != null) {
			// The lists are copied to arrays first because showContSounds and showInterSounds
			// clear and refill those same lists.
			String[] continuousNames = new String[contSoundNames.size()];
			continuousNames = contSoundNames.toArray(continuousNames);
			int[] continuousVolumes = toIntArray(contVolumes);

			String[] intermittentNames = new String[interSoundNames.size()];
			intermittentNames = interSoundNames.toArray(intermittentNames);
			int[] intermittentVolumes = toIntArray(interVolumes);
			int[] intermittentMinGaps = toIntArray(interMinGaps);
			int[] intermittentMaxGaps = toIntArray(interMaxGaps);

			// An empty list skips the redraw, so its layout keeps whatever views it already has.
			if (contSoundNames.size() > 0)
				showContSounds(continuousNames, continuousVolumes);
			if (interSoundNames.size() > 0)
				showInterSounds(intermittentNames, intermittentVolumes,
						intermittentMinGaps, intermittentMaxGaps);
		} else {
			initSoundLists();
		}
		globalState.setEditPending(false);
	}

	private void initSoundLists() {
		contSoundNames = new ArrayList<String>();
		interSoundNames = new ArrayList<String>();
		contVolumes = new ArrayList<Integer>();
		interVolumes = new ArrayList<Integer>();
		interMinGaps = new ArrayList<Integer>();
		interMaxGaps = new ArrayList<Integer>();
	}

	private void clearContLists() {
		contSoundNames.clear();
		contVolumes.clear();
	}

	private void clearInterLists() {
		interSoundNames.clear();
		interVolumes.clear();
		interMinGaps.clear();
		interMaxGaps.clear();
	}

	// An index of -1 appends; any other index inserts and shifts later entries right, e.g.
	// inserting at 1 into [rain, wind] gives [rain, new, wind].
	private void addContSound(String soundName, int volume, int index) {
		if (index == -1) {
			contSoundNames.add(soundName);
			contVolumes.add(volume);
		} else {
			contSoundNames.add(index, soundName);
			contVolumes.add(index, volume);
		}
	}

	private void addInterSound(String soundName, int volume, int minGap,
			int maxGap, int index) {
		if (index == -1) {
			interSoundNames.add(soundName);
			interVolumes.add(volume);
			interMinGaps.add(minGap);
			interMaxGaps.add(maxGap);
		} else {
			interSoundNames.add(index, soundName);
			interVolumes.add(index, volume);
			interMinGaps.add(index, minGap);
			interMaxGaps.add(index, maxGap);
		}
	}

	// contVolumes.remove(index) resolves to the remove(int) overload, so it drops by position, not
	// by value.
	private void removeContSound(int index) {
		contSoundNames.remove(index);
		contVolumes.remove(index);
	}

	private void removeInterSound(int index) {
		interSoundNames.remove(index);
		interVolumes.remove(index);
		interMinGaps.remove(index);
		interMaxGaps.remove(index);
	}

	@Override
	public void onStop() {
		Global.logBreadcrumb(81);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
		super.onDestroy();
	}

	// Fills the name field and both layouts from the track's database row. getTrack's array holds
	// the name at [1], the continuous string at [2] and the intermittent string at [3].
	public void loadTrack() {
		initSoundLists();
		// indexOf gives a 0-based position, so adding 1 makes the 1-based row; a name not in the
		// list gives 0.
		trackIndex = MainActivity.trackNames.indexOf(trackName) + 1;

		TrackDatabase tdb = new TrackDatabase(this);
		tdb.openReadable();
		String[] trackDets = tdb.getTrack(trackIndex);
		tdb.close();

		nameField.setText(trackDets[1]);

		String continuousString = trackDets[2];
		String intermittentString = trackDets[3];

		// Splitting an empty string yields one empty element, so an empty field gives length 1,
		// the sizes below come out as 0, and the empty checks skip parsing. Example:
		// "rain,80,wind,50" splits into 4 parts, giving 2 sounds.
		String[] continuousSplit = continuousString.split(",");
		String[] intermittentSplit = intermittentString.split(",");

		int continuousLength = continuousSplit.length;
		int intermittentLength = intermittentSplit.length;

		String[] continuousSoundNames = new String[continuousLength / 2];
		int[] continuousVolumes = new int[continuousLength / 2];
		String[] intermittentSoundNames = new String[intermittentLength / 4];
		int[] intermittentVolumes = new int[intermittentLength / 4];
		int[] intermittentMinGaps = new int[intermittentLength / 4];
		int[] intermittentMaxGaps = new int[intermittentLength / 4];

		// Stored as "name,volume,..." pairs
		if (!continuousSplit[0].equals("")) {
			int m = 0;
			for (int i = 0; i < continuousLength; i += 2) {
				continuousSoundNames[m] = continuousSplit[i];
				// A volume that is not a number makes parseInt throw NumberFormatException.
				continuousVolumes[m] = Integer.parseInt(continuousSplit[i + 1]);
				m += 1;
			}
		}

		// Stored as "name,volume,minGap,maxGap,..." groups of four
		if (!intermittentSplit[0].equals("")) {
			int p = 0;
			for (int i = 0; i < intermittentLength; i += 4) {
				intermittentSoundNames[p] = intermittentSplit[i];
				intermittentVolumes[p] = Integer.parseInt(intermittentSplit[i + 1]);
				intermittentMinGaps[p] = Integer
						.parseInt(intermittentSplit[i + 2]);
				intermittentMaxGaps[p] = Integer
						.parseInt(intermittentSplit[i + 3]);
				p += 1;
			}
		}

		if (continuousSoundNames.length > 0)
			showContSounds(continuousSoundNames, continuousVolumes);
		if (intermittentSoundNames.length > 0)
			showInterSounds(intermittentSoundNames, intermittentVolumes,
					intermittentMinGaps, intermittentMaxGaps);
	}

	// Rebuilds the continuous list and layout together, so list position i matches the view with
	// id 100000 + i at build time.
	public void showContSounds(String[] continuousSoundNames,
			int[] continuousVolumes) {
		clearContLists();
		contLayout.removeAllViews();
		for (int i = 0; i < continuousSoundNames.length; i++) {
			addContSound(continuousSoundNames[i], continuousVolumes[i], -1);
			// The third argument is the same 0/1 kind used for setSoundMode, 0 here for continuous
			// sounds.
			int iconIndex = globalState.getSoundCategoryIndex(this, continuousSoundNames[i], 0);
			SoundView sv = new SoundView(this);
			// Background sound views use ids from 100000
			sv.setId(100000 + i);
			sv.setTheBackground(iconIndex);
			sv.setSoundName(continuousSoundNames[i]);
			sv.setVolume(continuousVolumes[i]);
			sv.setOnClickListener(this);
			sv.setOnLongClickListener(this);
			// LayoutReadyListener calls setupColumns before the first fill, so the columns exist
			// when views are added.
			contLayout.addToNextColumn(sv);
		}
	}

	// Same as showContSounds for intermittent sounds, with ids from 200000 and the gap range set
	// on each view.
	public void showInterSounds(String[] intermittentSoundNames,
			int[] intermittentVolumes, int[] intermittentMinGaps,
			int[] intermittentMaxGaps) {

		clearInterLists();
		interLayout.removeAllViews();
		for (int i = 0; i < intermittentSoundNames.length; i++) {
			addInterSound(intermittentSoundNames[i], intermittentVolumes[i],
					intermittentMinGaps[i], intermittentMaxGaps[i], -1);
			int iconIndex = globalState.getSoundCategoryIndex(this, intermittentSoundNames[i], 1);
			SoundView sv = new SoundView(this);
			// Intermittent sound views use ids from 200000
			sv.setId(200000 + i);
			sv.setTheBackground(iconIndex);
			sv.setSoundName(intermittentSoundNames[i]);
			sv.setVolume(intermittentVolumes[i]);
			sv.setFrequency(intermittentMinGaps[i], intermittentMaxGaps[i]);
			sv.setOnClickListener(this);
			sv.setOnLongClickListener(this);
			interLayout.addToNextColumn(sv);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items carry the view's id as their item id, so only their titles tell them apart.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Edit");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Remove");
	}

	@Override
	public void onClick(View v) {
		// Fixed buttons are matched by resource id; any other clicked view is a sound tile and
		// goes to editContOrInterView.
		switch (v.getId()) {
		case R.id.bBackground:
			Global.logBreadcrumb(87);
			navCont(v);
			break;
		case R.id.bIntermittent:
			Global.logBreadcrumb(88);
			navInter(v);
			break;
		case R.id.bSaveTrack:
            Global.logBreadcrumb(94);
			// Saving a track with no sounds only shows a warning.
			if (contSoundNames.size() == 0 && interSoundNames.size() == 0) {
				dialog = new AlertDialogBuilder(this);
				dialog.setMessage(R.string.add_sounds);
				dialog.setMiddleButton(R.string.dialog_ok, new AddSoundsOkListener(this));
				dialog.create(this).show();
			} else {
				boolean isNotUnique = false;
				String[] nameArray = getTrackNames();

				// Uniqueness is checked only on a rename, so keeping the old name does not clash
				// with the track's own row. Inside the loop, trackName is the loop variable, not
				// the static field.
				if (!trackName.equals(nameField.getText().toString().trim())) {
					for (String trackName : nameArray) {
						if (nameField.getText().toString().trim()
								.equals(trackName)) {
							dialog = new AlertDialogBuilder(this);
							dialog.setMessage(R.string.not_unique);
							dialog.setMiddleButton(R.string.dialog_ok, new NotUniqueOkListener(this));
							dialog.create(this).show();
							isNotUnique = true;
							break;
						}
					}
				}
				if (!isNotUnique) {
					// A name of only spaces trims to length 0 and is refused.
					if (nameField.getText().toString().trim().length() == 0) {
						dialog = new AlertDialogBuilder(this);
						dialog.setMessage(R.string.input_name);
						dialog.setMiddleButton(R.string.dialog_ok, new InputNameOkListener(this));
						dialog.create(this).show();
					} else {
						saveTrack();
					}
				}
			}
			break;
		case R.id.bTestTrack:
			Global.logBreadcrumb(84);
			testTrack();
			break;
		case R.id.bCancel:
			Global.logBreadcrumb(40);
            onBackPressed();
			break;
		default:
			editContOrInterView(v);
		}
	}

	// Returns every track name in row order: rows 1 to countTracks are read, and element [1] of
	// each row is its name.
	public String[] getTrackNames() {
		TrackDatabase tdb = new TrackDatabase(this);
		tdb.openReadable();
		int count = (int) tdb.countTracks();
		String[] outArray = new String[count];
		for (int i = 0; i < count; i++) {
			outArray[i] = tdb.getTrack(i + 1)[1];
		}
		tdb.close();
		return outArray;
	}

	// Opens the editor dialog for a tapped sound view. The edit-pending flag is set after every
	// call and cleared only by restoreSoundViews, so further taps are ignored until the views are
	// rebuilt.
	public void editContOrInterView(View soundView) {
		if (!globalState.isEditPending()) {
			// Marks the coming result as a replacement. onActivityResult reads the stored view id
			// back with getEditedViewId.
			globalState.setEditingSound(true);
			int viewId = soundView.getId();
			globalState.setEditedViewId(viewId);

			// The id range picks the list: 100000 to 199999 is continuous, 200000 and up is
			// intermittent.
			if (viewId >= 100000 && viewId < 200000) {
				Global.logBreadcrumb(89);
				String soundName = ((SoundView) soundView).getSoundName();
				// The view shows a display name, so the list position is found through
				// indexOfSound.
				int index = indexOfSound(contSoundNames, soundName);
				selectedIndex = index;

				// Slot 0 holds the name and slot 1 the volume as text, for the dialog to read.
				globalState.setEditedContSound(contSoundNames.get(index), 0);
				globalState.setEditedContSound(contVolumes.get(index).toString(), 1);
				globalState.setSoundMode(0);

				Intent intent = new Intent(this, ContDialog.class);
				// Request code 156 is also used by navCont; the editing flag set above makes
				// onActivityResult replace the sound instead of appending it.
				startActivityForResult(intent, 156);
				globalState.setSelectedTrackIndex(globalState
						.getSoundCategoryIndex(this,
								contSoundNames.get(index), 0));
			}
			if (viewId >= 200000) {
                Global.logBreadcrumb(90);
				String soundName = ((SoundView) soundView).getSoundName();
				int index = indexOfSound(interSoundNames, soundName);
				selectedIndex = index;

				// Slots 0 to 3 hold the name, volume, minimum gap and maximum gap as text.
				globalState.setEditedInterSound(interSoundNames.get(index), 0);
				globalState.setEditedInterSound(interVolumes.get(index).toString(), 1);
				globalState.setEditedInterSound(interMinGaps.get(index).toString(), 2);
				globalState.setEditedInterSound(interMaxGaps.get(index).toString(), 3);

				globalState.setSoundMode(1);

				Intent intent = new Intent(this, InterDialog.class);
				// Request code 157 is shared with navInter in the same way.
				startActivityForResult(intent, 157);
				globalState.setSelectedTrackIndex(globalState
						.getSoundCategoryIndex(this,
								interSoundNames.get(index), 1));
			}

			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Activity", "Edit");
			FlurryAgent.logEvent("Edit sound selected", flurryParams);
		}
		globalState.setEditPending(true);
	}

	// Removes a sound's view and its list entries. The position comes from the name, since view
	// ids keep their build-time values while list positions shift after each removal.
	public void deleteContOrInterView(View soundView) {
		hasChanges = true;
		int viewId = soundView.getId();

		if (viewId >= 100000 && viewId < 200000) {
			String soundName = ((SoundView) soundView).getSoundName();
			int index = indexOfSound(contSoundNames, soundName);
			contLayout.removeView(soundView);
			removeContSound(index);
		}
		if (viewId >= 200000) {
			String soundName = ((SoundView) soundView).getSoundName();
			int index = indexOfSound(interSoundNames, soundName);
			interLayout.removeView(soundView);
			removeInterSound(index);
		}

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Activity", "Edit");
		FlurryAgent.logEvent("Sound deleted", flurryParams);
	}

	// Display names are matched against stored names, e.g. "Light Rain" -> "light_rain"; custom
	// sounds show their stored name
	private int indexOfSound(ArrayList<String> searchTarget, String soundName) {
		// An exact match is tried first; only when it fails is the name lowercased with spaces
		// turned into underscores.
		if (!searchTarget.contains(soundName))
			soundName = soundName.toLowerCase(Locale.US).replace(" ", "_");
		for (int i = 0; i < searchTarget.size(); i++) {
			if (searchTarget.get(i).equals(soundName)) {
				return i;
			}
		}
		// -1 means neither form matched.
		return -1;
	}

	// Writes the edited track over its row and closes the screen. The local trackName is the new
	// trimmed name, while Edit.trackName is the name the track had before editing.
	public void saveTrack() {
		String trackName = nameField.getText().toString().trim();
		TrackDatabase tdb = new TrackDatabase(this);
		tdb.openWritable();

		// Must run before updateTrack so contTrackData and interTrackData reflect the current
		// lists.
		buildTrackStrings();

		tdb.updateTrack(trackName, Edit.trackName, contTrackData,
				interTrackData);
		tdb.close();

		// Local broadcast announcing the change to any screen listening for it.
		Intent intent = new Intent("trackAddedOrDeletedOrEdited");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
		// Uses the slide-down exit animation in place of the default, as the other exits of this
		// screen do.
		this.overridePendingTransition(0, R.anim.push_down_to_bottom);
		Toast.makeText(getApplicationContext(), R.string.toast_saved, Toast.LENGTH_SHORT).show();

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Activity", "Edit");
		flurryParams.put("Number of cont sounds", "" + contSoundNames.size());
		flurryParams.put("Number of inter sounds", "" + interSoundNames.size());
		FlurryAgent.logEvent("Track saved", flurryParams);
	}

	// Builds the comma-separated strings that loadTrack parses. Each entry is prefixed with a
	// comma, and the first comma is then cut off. Example: rain at 80 and wind at 50 give
	// "rain,80,wind,50". Intermittent entries add the gap range, e.g. "owl,60,5,10". No
	// sounds give "".
	public void buildTrackStrings() {
		contSoundsText = "";
		interSoundsText = "";
		for (int i = 0; i < contSoundNames.size(); i++) {
			contSoundsText = contSoundsText.concat("," + contSoundNames.get(i)
					+ "," + String.valueOf(contVolumes.get(i)));
		}
		if (contSoundsText.length() > 0)
			contSoundsText = contSoundsText.substring(1);
		contTrackData = contSoundsText;

		for (int i = 0; i < interSoundNames.size(); i++) {
			interSoundsText = interSoundsText.concat(","
					+ interSoundNames.get(i) + ","
					+ String.valueOf(interVolumes.get(i)) + ","
					+ String.valueOf(interMinGaps.get(i)) + ","
					+ String.valueOf(interMaxGaps.get(i)));
		}
		if (interSoundsText.length() > 0)
			interSoundsText = interSoundsText.substring(1);
		interTrackData = interSoundsText;
	}

	// Opens the sound picker for continuous sounds with mode 0 and request 156. The loading dialog
	// stays up until onPause closes it.
	public void navCont(View view) {
		globalState.setSoundMode(0);
		loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_sounds), true, false);
		Intent intent = new Intent(this, SoundsActivity.class);
		startActivityForResult(intent, 156);
	}

	// Intermittent counterpart of navCont, with mode 1 and request 157.
	public void navInter(View view) {
		globalState.setSoundMode(1);
		loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_sounds), true, false);
		Intent intent = new Intent(this, SoundsActivity.class);
		startActivityForResult(intent, 157);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// One-element arrays are only holders for the parsed values.
		String[] returnArray = new String[1];
		int[] returnStart = new int[1];
		int[] returnEnd = new int[1];
		int[] returnVol = new int[1];

		if (requestCode == 156 && resultCode == RESULT_OK) {
			hasChanges = true;
			returnArray = data.getStringArrayExtra("com.calrotia.sleepambience.resultCont");
			// Every non-digit is stripped before parsing, e.g. "80%" becomes 80; text with no
			// digits makes parseInt throw NumberFormatException.
			returnVol[0] = Integer.parseInt(returnArray[1].replaceAll("\\D+", ""));

			if (globalState.isEditingSound()) {
				// An existing sound was edited: replace it in place
				int renewViewId = globalState.getEditedViewId();
				View renewView = findViewById(renewViewId);
				// This removes the old view and list entries and sets hasChanges; the insert at
				// selectedIndex then puts the new values at the old position.
				deleteContOrInterView(renewView);
				addContSound(returnArray[0], returnVol[0], selectedIndex);
			} else {
				addContSound(returnArray[0], returnVol[0], -1);
			}
		}

		if (requestCode == 157 && resultCode == RESULT_OK) {
			hasChanges = true;
			returnArray = data.getStringArrayExtra("com.calrotia.sleepambience.resultInter");

			returnVol[0] = Integer.parseInt(returnArray[1].replaceAll("\\D+", ""));

			// The gap text is split at "-", e.g. "5s - 10s" gives "5s " and " 10s", which parse as
			// 5 and 10 once non-digits are stripped.
			String seconds = returnArray[2];
			String[] splitStart = seconds.split("-");
			String start = splitStart[0];
			String end = splitStart[1];
			returnStart[0] = Integer.parseInt(start.replaceAll("\\D+", ""));
			returnEnd[0] = Integer.parseInt(end.replaceAll("\\D+", ""));

			if (globalState.isEditingSound()) {
				// An existing sound was edited: replace it in place
				int renewViewId = globalState.getEditedViewId();
				View renewView = findViewById(renewViewId);
				deleteContOrInterView(renewView);
				addInterSound(returnArray[0], returnVol[0], returnStart[0],
						returnEnd[0], selectedIndex);
			} else {
				addInterSound(returnArray[0], returnVol[0], returnStart[0],
						returnEnd[0], -1);
			}
		}

		// Cleared so the next picker result is appended rather than treated as a replacement.
		globalState.setEditingSound(false);
		// Runs even when nothing changed, which also clears the edit-pending guard.
		scheduleRestore();
	}

	// Posts the redraw 5 ms later on the calling thread's looper; DeferredRestoreRunnable posts
	// again through this method if the redraw throws IndexOutOfBoundsException.
	final void scheduleRestore() {
		new Handler().postDelayed(new DeferredRestoreRunnable(this), 5);
	}

	// Starts or stops a preview of the unsaved track. A second press while testing stops playback.
	public void testTrack() {
		if (contSoundNames.size() == 0 && interSoundNames.size() == 0) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.test_track);
			dialog.setMiddleButton(R.string.dialog_ok, new TestTrackOkListener(this));
			dialog.create(this).show();
		} else {
			if (testing) {
				testing = false;
				stopTrack();
			} else {
				testing = true;
				testButton.setText(R.string.stop);

				// Only slots 2 and 3 are filled, matching the continuous and intermittent
				// positions of a stored row; slots 0 and 1 stay null.
				String[] tempSounds = new String[4];

				buildTrackStrings();

				tempSounds[2] = contTrackData;
				tempSounds[3] = interTrackData;

				globalState.playTempSounds(tempSounds);

				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("Activity", "Edit");
				FlurryAgent.logEvent("Track tested", flurryParams);
			}
		}
	}

	// Resets the flag and the button label along with stopping playback, so both onPause and
	// testTrack can call it.
	private void stopTrack() {
		testing = false;
		testButton.setText(R.string.test);
		globalState.stopPlayback();
	}

	public void navSettings(View view) {
		Intent intent = new Intent(this, Preferences.class);
		startActivity(intent);
	}

	// Unboxes each element in list order.
	private int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e.intValue();
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit, menu);
		// has_rated is set by ReviewAcceptListener, after which the love item is hidden.
		if (prefs.getBoolean("has_rated", false))
			menu.removeItem(R.id.ab_love_app);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
            Global.logBreadcrumb(208);
            onBackPressed();
			break;
		case R.id.ab_change_theme:
            Global.logBreadcrumb(251);
            startActivity(new Intent(this, ThemeSelector.class));
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.stay_still);

			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Activity", "Edit");
			FlurryAgent.logEvent("Change theme selected from menu", flurryParams);
			break;
		case R.id.ab_delete_track:
			Global.logBreadcrumb(85);
			dialog = new AlertDialogBuilder(this);
			// The message is the confirm_delete text followed by the track name and a closing
			// quote mark.
			dialog.setMessage(getText(R.string.confirm_delete) + trackName + "\"?");
			dialog.setLeftButton(R.string.cancel, new DeleteCancelClickListener(this));
			// The track is deleted only when DeleteConfirmClickListener runs on the right button.
			dialog.setRightButton(R.string.delete, new DeleteConfirmClickListener(this));
			dialog.create(this).show();
			handled = false;
			break;
		case R.id.ab_settings:
            Global.logBreadcrumb(92);
			navSettings(null);

			Map<String, String> flurryParams2 = new HashMap<String, String>();
			flurryParams2.put("Activity", "Edit");
			FlurryAgent.logEvent("Settings selected from menu", flurryParams2);
			break;
		case R.id.ab_love_app:
            Global.logBreadcrumb(239);

			Map<String, String> flurryParams3 = new HashMap<String, String>();
			flurryParams3.put("Activity", "Edit");
			FlurryAgent.logEvent("I love this app! selected from menu", flurryParams3);

			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.please_review);
			dialog.setLeftButton(R.string.cancel, new ReviewCancelListener(this));
			dialog.setRightButton(R.string.dialog_ok, new ReviewAcceptListener(this));
			dialog.create(this).show();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	// Stores nothing extra, but a non-null bundle on recreation makes LayoutReadyListener redraw
	// from the static lists instead of reloading from the database.
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onBackPressed() {
		Global.logBreadcrumb(95);
		// Prompts when sounds changed or the trimmed name differs from the starting name;
		// otherwise it leaves at once with the slide-down animation.
		if (hasChanges || !trackName.equals(nameField.getText().toString().trim())) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.leave_without_saving_track);
			dialog.setLeftButton(R.string.cancel, new LeaveCancelClickListener(this));
			dialog.setRightButton(R.string.dialog_ok, new LeaveConfirmClickListener(this));
			dialog.create(this).show();
		} else {
			super.onBackPressed();
			this.overridePendingTransition(0, R.anim.push_down_to_bottom);
		}
	}

	// Leaves the screen without the unsaved-changes prompt of onBackPressed()
	void superOnBackPressed() {
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onLongClick(View v) {
		// Builds a popup with Edit and Remove buttons, each bound to the long-pressed view v.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_sound, null);

		Button popupEdit = (Button) layout.findViewById(R.id.popupEdit);
		Button popupDelete = (Button) layout.findViewById(R.id.popupRemove);

		popupEdit.setOnClickListener(new EditSoundClickListener(this, v));
		popupDelete.setOnClickListener(new DeleteSoundClickListener(this, v));

		PopupHelper.show(this, v, layout);

		// Consumed, so the release does not also open the edit dialog.
		return true;
	}
}
