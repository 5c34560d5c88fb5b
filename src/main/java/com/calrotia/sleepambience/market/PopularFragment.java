/*
 * Shows the popular market tracks in a scroll view whose track list takes each track into its next
 * column. onCreateView keeps the list, the progress layout and a detached load-more view, and a
 * caller then adds tracks one at a time and toggles progress and load-more through the public
 * methods.
 */
package com.calrotia.sleepambience.market;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

public class PopularFragment extends Fragment {

    // Variable Declarations
    Global app;
    FrameLayout root;
    LinearLayout progressLayout;
    LinearLayout loadMoreLayout;
    SpecialScrollView scrollView;
    SideBySideLinearLayouts trackList;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        app = (Global) getActivity().getApplicationContext();

        root = (FrameLayout) inflater.inflate(R.layout.fragment_market_popular, container, false);
        scrollView = (SpecialScrollView) root.findViewById(R.id.svTracksPopular);
        trackList = (SideBySideLinearLayouts) root.findViewById(R.id.trackList);
        progressLayout = (LinearLayout) root.findViewById(R.id.llProgress);
        // Inflated but not attached, so it only appears once showLoadMore hands it to the track
        // list.
        loadMoreLayout = (LinearLayout) inflater.inflate(R.layout.load_more_layout, container, false);


        return root;
    }

    /**
     * Every track gets full column width and a 4dp margin on each side. A NullPointerException,
     * such as one from a null trackList before onCreateView, is printed and the track is skipped.
     */
    public void addTrackView(TrackView track) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int layoutMargin = Global.dpToPx(4);
        params.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
        track.setLayoutParams(params);
        try {
            trackList.addToNextColumn(track);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No null check, so this needs onCreateView to have run; resetTrackList and hideProgress, by
     * contrast, do nothing when called early.
     */
    public void removeTracks() {
        trackList.removeAllViews();
    }

    public void showLoadMore() {
        trackList.showEmptyView(loadMoreLayout);
    }

    public void resetTrackList() {
        if (trackList != null)
            trackList.hideEmptyView();
    }

    public void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * Re-posts itself every 5 ms on the calling thread's Looper while progressLayout is still
     * null, so the progress view appears as soon as onCreateView has set the field.
     */
    public void showProgressDelayed() {
        // Show the progress layout after a short delay, retrying while it is not available yet
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    progressLayout.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    showProgressDelayed();
                }
            }
        }, 5);
    }

    public SpecialScrollView getScrollView() {
        return scrollView;
    }

    public SideBySideLinearLayouts getTrackList() {
        return trackList;
    }

    public void setupColumns(int minColumnWidth) {
        trackList.setupColumns(getActivity(), minColumnWidth);
    }

    /**
     * Needs only the new minimum column width, unlike setupColumns, which also passes the hosting
     * activity.
     */
    public void resetColumns(int minColumnWidth) {
        trackList.resetColumns(minColumnWidth);
    }
}
