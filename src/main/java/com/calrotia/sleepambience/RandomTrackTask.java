/*
 * Picks a random track in the background from the track screen's filter settings, then plays it.
 * Three checks run in order: premium is required when a filter is active without ambience enabled,
 * the minimum-downloads text must parse as an integer, and at least one pack filter must be set.
 * Each failed check posts a dialog or toast runnable to the main looper and yields null. If all
 * checks pass, the filters are saved to preferences before a track is picked, and the result is
 * played on the main thread.
 */
package com.calrotia.sleepambience;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import com.calrotia.sleepambience.market.MarketTrack;

@SuppressWarnings("unchecked")
public class RandomTrackTask extends AsyncTask {

    final RandomTrack track;

    public RandomTrackTask(RandomTrack track) {
        this.track = track;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFilteredPack();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground returns only a MarketTrack or null.
        onPackLoaded((MarketTrack) result);
    }

    protected MarketTrack loadFilteredPack(Void... params) {
        String minDownloadsText;
        MarketTrack picked;

        // This check comes first, so the premium prompt takes priority over input errors. UI work
        // is posted to the main looper because this method runs on the background thread.
        if (track.hasActiveFilter() && !Global.ambienceEnabled) {
            Handler threadHandler = new Handler(Looper.getMainLooper());
            threadHandler.post(new ShowPremiumDialog(this));
            picked = null;
        } else {
            minDownloadsText = track.minDownloadsInput.getText().toString().trim();

            if (minDownloadsText.length() < 1) {
                Handler threadHandler = new Handler(Looper.getMainLooper());
                threadHandler.post(new ShowMinDownloadsToast(this));
                picked = null;
            } else {
                // Text that is not an integer, or lies outside int range, is rejected like blank
                // text.
                int minDownloads;
                try {
                    minDownloads = Integer.parseInt(minDownloadsText);
                } catch (NumberFormatException e) {
                    new Handler(Looper.getMainLooper()).post(new ShowMinDownloadsToast(this));
                    return null;
                }

                // Negative counts are clamped, so "-5" is stored as 0.
                if (minDownloads < 0) {
                    minDownloads = 0;
                }
                // When all seven pack flags are false, no pick is made and the user is asked to
                // select a pack.
                if (!track.beachFilter && !track.cityFilter && !track.forestFilter
                        && !track.houseFilter && !track.meditationFilter
                        && !track.countryFilter && !track.instrumentalFilter) {
                    Handler threadHandler = new Handler(Looper.getMainLooper());
                    threadHandler.post(new ShowSelectPackDialog(this));
                    picked = null;
                } else {
                    SharedPreferences.Editor filterEditor = track.preferences.edit();
                    filterEditor.putBoolean("filter_house_random", track.houseFilter);
                    filterEditor.putBoolean("filter_city_random", track.cityFilter);
                    filterEditor.putBoolean("filter_forest_random", track.forestFilter);
                    filterEditor.putBoolean("filter_meditation_random", track.meditationFilter);
                    filterEditor.putBoolean("filter_beach_random", track.beachFilter);
                    filterEditor.putBoolean("filter_country_random", track.countryFilter);
                    filterEditor.putBoolean("filter_instrumental_random", track.instrumentalFilter);
                    filterEditor.putInt("filter_min_downloads_random", minDownloads);
                    // commit writes synchronously, so the saved filters are in place before
                    // pickRandomTrack runs.
                    filterEditor.commit();
                    picked = track.pickRandomTrack();
                }
            }
        }

        return picked;
    }

    /**
     * A null result means a check failed and its message was already posted, so nothing is played.
     */
    protected void onPackLoaded(MarketTrack result) {
        if (result != null) {
            track.playTrack(result);
        }

        super.onPostExecute(result);
    }
}
