/*
 * Hosts a tabbed ViewPager of eight sound grids for the mode that global.getSoundMode() returns,
 * and turns a tapped grid item into a sound name. The pager index and the mode pick a name array,
 * or the stored custom names on the last tab, and a track index is written to Global. When
 * global.isEditingSound() is true the name goes straight back to the caller. Otherwise a
 * ContDialog or InterDialog is started as request 9984, and its string-array result is passed
 * back. Requests 6754 and 9985 cover the premium purchase and adding a custom sound, and the last
 * tab used in each mode is kept in shared preferences.
 */
package com.calrotia.sleepambience.creation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsFragmentActivity;
import com.calrotia.sleepambience.BillingPurchaseHelper;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Shows built-in and custom sounds in tabs for the current mode, which is getSoundMode 0 or 1.
 * In loop mode a choice is returned to the caller directly. Otherwise it is returned after the
 * ContDialog or InterDialog step.
 */
public class SoundsActivity extends AnalyticsFragmentActivity {

	//Tab Strip
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Built in initTabs from the fragments list, so getItem(7) is the custom tab that is reloaded
	 * when request 9985 returns.
	 */
	private SoundsPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Filled in tab order; the positions must match the switch in onSoundSelected, which maps
	 * pager index to name array and track index.
	 */
	private List<Fragment> fragments;
	//

    //Shared Preferences
    SharedPreferences prefs;

    //Global variables
    Global global;

	/**
	 * global is set before super.onCreate, and initTabs needs both global and prefs, so it has to
	 * run after they are assigned.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        global = ((Global) getApplicationContext());
        Global.logBreadcrumb(77);
		super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sounds);

		initTabs();

        getWindow().setBackgroundDrawable(global.createBackgroundDrawable(this, false, false));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the dialogs and screens started here.
		Global.refreshSoundData(this);
	}

	/**
	 * Initializes the tabs.
	 */
	private void initTabs() {
        // Titles are positional and must line up with the fragments added below in both modes.
        String[] titles = new String[] { "Country", "House", "City", "Forest", "Meditation", "Beach", "Instrumental", "Custom" };

		this.fragments = new Vector<Fragment>();
		this.tabStrip = ((PagerSlidingTabStrip) findViewById(R.id.tabs));
		this.viewPager = ((ViewPager) super.findViewById(R.id.pager));

        // A mode other than 0 or 1 adds no fragments, which leaves the pager empty.
        switch (global.getSoundMode()) {
            case 0:
                fragments.add(Fragment.instantiate(this, CountryContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, HouseContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, ContCitySoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, ForestContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, MeditationContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, BeachContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, InstrumentalContSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, CustomSoundsFragment.class.getName()));
                break;
            case 1:
                fragments.add(Fragment.instantiate(this, CountryInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, HouseInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, CityInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, ForestInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, MeditationInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, InterBeachSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, InstrumentalInterSoundsFragment.class.getName()));
                fragments.add(Fragment.instantiate(this, CustomSoundsFragmentAlt.class.getName()));
                break;
        }

		this.pagerAdapter = new SoundsPagerAdapter(this, super.getSupportFragmentManager(), fragments, titles);
		this.viewPager.setAdapter(this.pagerAdapter);
        switch (global.getSoundMode()) {
            case 0:
                // Reopens on the last tab used in this mode; the first time it defaults to 3,
                // which is Forest.
                viewPager.setCurrentItem(prefs.getInt("cont_last_tab", 3));
                break;
            case 1:
                viewPager.setCurrentItem(prefs.getInt("inter_last_tab", 3));
                break;
        }

		//Keep one page loaded on each side of the current one
		this.viewPager.setOffscreenPageLimit(1);

		this.tabStrip.setViewPager(this.viewPager);

        this.tabStrip.setIndicatorColorResource(R.color.view_pager_indicator);
        this.tabStrip.setUnderlineColorResource(R.color.view_pager_divider);
        this.tabStrip.setDividerColorResource(R.color.view_pager_divider);
		this.tabStrip.setIndicatorHeight(Global.dpToPx(6));
        this.tabStrip.setTextColorResource(R.color.white);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 9984 is the ContDialog or InterDialog step started in onSoundSelected. Its array
                // is forwarded under the current mode's key, and this activity then closes.
                case 9984:
                    Intent returnIntent = new Intent();
                    switch(global.getSoundMode()) {
                        case 0:
                            returnIntent.putExtra("com.calrotia.sleepambience.resultCont", data.getStringArrayExtra("com.calrotia.sleepambience.resultCont"));
                            break;
                        case 1:
                            returnIntent.putExtra("com.calrotia.sleepambience.resultInter", data.getStringArrayExtra("com.calrotia.sleepambience.resultInter"));
                            break;
                    }
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
                case 6754:
                    // 6754 is the purchase started from showPremiumPrompt; on success the static
                    // flag lets the next custom-tab tap go to CustomSoundAdd.
                    Global.ambienceEnabled = true;
                    Toast.makeText(getApplicationContext(), R.string.premium_upgrade_activated, Toast.LENGTH_LONG).show();
                    break;
                // 9985 returns from CustomSoundAdd. The custom tab at index 7 is reloaded, cast to
                // the fragment class that this mode added.
                case 9985:
                    switch(global.getSoundMode()) {
                        case 0:
                            ((CustomSoundsFragment) pagerAdapter.getItem(7)).reload();
                            break;
                        case 1:
                            ((CustomSoundsFragmentAlt) pagerAdapter.getItem(7)).reload();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(78);
        // The current tab is stored under a per-mode key, and commit writes it synchronously
        // before the activity stops.
        SharedPreferences.Editor editor = prefs.edit();
        switch (global.getSoundMode()) {
            case 0:
                editor.putInt("cont_last_tab", viewPager.getCurrentItem());
                break;
            case 1:
                editor.putInt("inter_last_tab", viewPager.getCurrentItem());
                break;
        }
        editor.commit();
        super.onStop();
    }


    /**
     * Each grid fragment calls this with the tapped position. The current pager item, not the
     * calling fragment, decides which list the position indexes.
     */
    public void onSoundSelected(AdapterView<?> adapterView, View item, int position, long id) {
        Global.logBreadcrumb(79);
        // Stays empty when the mode is neither 0 nor 1.
        String savePosName = "";

        switch (viewPager.getCurrentItem()) {
            case 0: //Country
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.countryContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.countryInterSoundNames)[position];
                }
                // Track indices do not follow tab order (Country 5, House 3, City 2, Forest 1,
                // Meditation 4, Beach 0, Instrumental 6, Custom 7); City 2 and Beach 0 match the
                // categories the City and Beach grid fragments pass to SoundsAdapter.
                global.setSelectedTrackIndex(5);
                break;
            case 1: //House
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.houseContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.houseInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(3);
                break;
            case 2: //City
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.cityContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.cityInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(2);
                break;
            case 3: //Forest
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.forestContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.forestInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(1);
                break;
            case 4: //Meditation
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.meditationContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.meditationInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(4);
                break;
            case 5: //Beach
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.beachContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.beachInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(0);
                break;
            case 6: //Instrumental
                if (global.getSoundMode() == 0) {
                    savePosName = getResources().getStringArray(R.array.instrumentalContSoundNames)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = getResources().getStringArray(R.array.instrumentalInterSoundNames)[position];
                }
                global.setSelectedTrackIndex(6);
                break;
            default: //Custom
                int premiumUpButtonPosition = 0;
                // On the custom tab the item just past the stored sounds is the extra entry. For
                // example, with three continuous custom sounds, position 3 opens the premium
                // prompt instead of selecting a sound.
                if (global.getSoundMode() == 0) premiumUpButtonPosition = Global.loadContinuousSounds(this).size();
                else if (global.getSoundMode() == 1) premiumUpButtonPosition = Global.loadIntermittentSounds(this).size();

                if (position == premiumUpButtonPosition) {
                    //Prompt for premium upgrade
                    showPremiumPrompt();
                    // Returns without selecting anything; the prompt's outcome arrives later
                    // through onActivityResult.
                    return;
                }
                if (global.getSoundMode() == 0) {
                    savePosName = Global.getContinuousSoundNames(this)[position];
                } else if (global.getSoundMode() == 1) {
                    savePosName = Global.getIntermittentSoundNames(this)[position];
                }

                global.setSelectedTrackIndex(7);
                break;
        }

        String rawName;
        // Built-in names become lower-case keys with underscores, so "Light Rain" becomes
        // "light_rain"; Locale.ENGLISH avoids locale-specific case rules. Custom names pass
        // through as stored.
        if (global.getSelectedTrackIndex() != 7) rawName = savePosName.replace(" ", "_").toLowerCase(Locale.ENGLISH);
        else rawName = savePosName;

        // When editing, the name goes back as a one-element array under the same mode key that the
        // 9984 path forwards.
        if (global.isEditingSound()) {
            String[] trackName = new String[1];
            trackName[0] = rawName;
            Intent returnIntent = new Intent();
            if (global.getSoundMode() == 0) returnIntent.putExtra("com.calrotia.sleepambience.resultCont", trackName);
            else if (global.getSoundMode() == 1) returnIntent.putExtra("com.calrotia.sleepambience.resultInter", trackName);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Intent intent = null;
            // The dialog class follows the mode; the chosen key travels as the sound extra, and
            // the dialog's result comes back as request 9984.
            if (global.getSoundMode() == 0) intent = new Intent(this, ContDialog.class);
            else if (global.getSoundMode() == 1) intent = new Intent(this, InterDialog.class);


            intent.putExtra("com.calrotia.sleepambience.sound", rawName);
            startActivityForResult(intent, 9984);
        }
    }

    private void showPremiumPrompt() {
        Global.logBreadcrumb(253);
        // Without premium, a two-button dialog offers the purchase; with premium, the tap goes
        // straight to CustomSoundAdd.
        if (!Global.ambienceEnabled) {
            final AlertDialogBuilder noPremiumDialog = new AlertDialogBuilder(this);
            noPremiumDialog.setMessage(R.string.custom_sound_requires_premium);
            noPremiumDialog.setLeftButton(R.string.not_now, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.logBreadcrumb(254);
                    noPremiumDialog.dismiss();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Activity", "SoundsActivity");
                    // The decline is logged to Flurry with the originating activity as a
                    // parameter.
                    FlurryAgent.logEvent("Declined purchasing premium", params);
                }
            });
            noPremiumDialog.setRightButton(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.logBreadcrumb(255);
                    noPremiumDialog.dismiss();
                    Intent intent = new Intent(SoundsActivity.this, BillingPurchaseHelper.class);
                    // The purchase result is handled as request 6754 in onActivityResult.
                    startActivityForResult(intent, 6754);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Activity", "SoundsActivity");
                    FlurryAgent.logEvent("Accepted purchasing premium", params);
                }
            });

            noPremiumDialog.createDialog(this, false).show();
        } else {
            Intent addSoundIntent = new Intent(SoundsActivity.this, CustomSoundAdd.class);
            // A successful result arrives as 9985 and reloads the custom tab.
            startActivityForResult(addSoundIntent, 9985);
        }
    }
}
