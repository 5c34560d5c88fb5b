package com.calrotia.sleepambience.market;

import android.os.AsyncTask;

import com.calrotia.sleepambience.R;
import com.parse.ParseUser;

/**
 * Builds one TrackView in the background, then adds it to the fragment of its tab on the UI
 * thread.
 */
public class TrackLoadTask extends AsyncTask {

    final TrackMarket market;
    int tabIndex;
    MarketTrack track;
    int trackIndex;
    TrackView trackView = null;

    public TrackLoadTask(TrackMarket market) {
        super();
        this.market = market;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        return loadTrackView(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showTrackView((Void) result);
    }


    /**
     * data must be {Integer tab index, MarketTrack, Integer position in the list}, in that order;
     * any other order makes the casts throw.
     */
    protected Void loadTrackView(Object... data) {
        tabIndex = (int) data[0];
        track = (MarketTrack) data[1];
        trackIndex = (int) data[2];

        // Build the TrackView in the background

        if (market.app.getSchemaVersion() >= track.getMinVersion()) {
            trackView = new TrackView(market, null, track);
            // The remove action appears when the logged-in user's username equals the track's
            // submitter.
            if (ParseUser.getCurrentUser() != null && track.getSubmitter().equals(ParseUser.getCurrentUser().getUsername()))
                trackView.showRemoveTrack();
        } else {
            String title = market.getResources().getString(R.string.track_incompatible);
            String description = market.getResources().getString(R.string.please_update);
            String backgroundString = market.getResources().getString(R.string.update_to_latest_version);

            // Placeholder shown when the schema version is too old: localized update messages, the
            // track's own background and intermittent values, zero downloads and no packs.
            MarketTrack dummyTrack = new MarketTrack(title, track.getContDetails(), track.getInterDetails(),
                    description, backgroundString, 0, false,
                    false, false, false, false,
                    false, false);
            trackView = new TrackView(market, null, dummyTrack);
            trackView.showDummyActions();
        }
        // market handles clicks for every card, placeholders included.
        trackView.setOnClickListener(market);

        // After executing in the background the onPostExecute bit will call showTrackView
        return null;
    }


    /**
     * Runs on the UI thread. market.fragments must hold Recent, Popular and Filter at indexes 0, 1
     * and 2; any other tab index adds nothing.
     */
    protected void showTrackView(Void result) {

        switch (tabIndex) {

            case 0: // 0 Recent
                ((RecentFragment) market.fragments.get(0)).addTrackView(this.trackView);

                // After the 40th track, bind the scroll listeners, show the load more view and fetch more tracks
                if (trackIndex == 39) {
                    market.bindScrollListeners();
                    ((RecentFragment) market.fragments.get(0)).showLoadMore();
                    // Because of the else below, loadMoreTracks(0) runs once here even when
                    // recentCount is 40.
                    market.loadMoreTracks(0);
                    market.recentReady = false;
                } else if (trackIndex == market.recentCount - 1) // Start fetching more tracks for the next round
                    market.loadMoreTracks(0);

                // The progress view is hidden on the first track of an initial load; during a
                // load-more round it is left as it is.
                if (!market.recentLoadMore && trackIndex == 0)
                    ((RecentFragment) market.fragments.get(0)).hideProgress();

                break;

            case 1: // 1 Popular
                ((PopularFragment) market.fragments.get(1)).addTrackView(this.trackView);

                // After the 40th track, bind the scroll listeners, show the load more view and fetch more tracks
                if (trackIndex == 39) {
                    market.bindScrollListeners();
                    ((PopularFragment) market.fragments.get(1)).showLoadMore();
                    market.loadMoreTracks(1);
                    market.popularReady = false;
                } else if (trackIndex == market.popularCount - 1) // Start fetching more tracks for the next round
                    market.loadMoreTracks(1);

                if (!market.popularLoadMore && trackIndex == 0)
                    ((PopularFragment) market.fragments.get(1)).hideProgress();

                break;

            case 2: // 2 Filter
                ((FilterFragment) market.fragments.get(2)).addTrackView(this.trackView);

                // After the 40th track, bind the scroll listeners, show the load more view and fetch more tracks
                if (trackIndex == 39) {
                    market.bindScrollListeners();
                    ((FilterFragment) market.fragments.get(2)).showLoadMore();
                    market.loadMoreTracks(2);
                    market.filterReady = false;
                } else if (trackIndex == market.filterCount - 1) // Start fetching more tracks for the next round
                    market.loadMoreTracks(2);

                if (!market.filterLoadMore && trackIndex == 0)
                    ((FilterFragment) market.fragments.get(2)).hideProgress();
                break;
        }

        super.onPostExecute(result);
    }
}
