/*
 * Shows the market tracks that match a chosen filter, inside a scroll view whose track list takes
 * each track into its next column, next to a row of filter icons and a downloads range. A caller
 * stores the active packs and range with setFilters, then applies them with updateFilterViews.
 * onCreateView makes that call once, so filters stored before the view exists appear as soon as it
 * is built. Tracks arrive one at a time through addTrackView. The caller toggles the progress,
 * message and load-more views.
 */
package com.calrotia.sleepambience.market;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

public class FilterFragment extends Fragment {

    // Variable Declarations
    Global app;
    FrameLayout root;
    LinearLayout progressLayout;
    LinearLayout messageLayout;
    LinearLayout loadMoreLayout;
    SpecialScrollView scrollView;
    SideBySideLinearLayouts trackList;

    // Filter Icons
    ImageView beachIcon;
    ImageView cityIcon;
    ImageView forestIcon;
    ImageView houseIcon;
    ImageView meditationIcon;
    ImageView countryIcon;
    ImageView instrumentalIcon;
    TextView downloadsText;

    // Filter Variables
    boolean beachVisible;
    boolean cityVisible;
    boolean forestVisible;
    boolean houseVisible;
    boolean meditationVisible;
    boolean countryVisible;
    boolean instrumentalVisible;
    int downloadsMin;
    int downloadsMax;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        app = (Global) getActivity().getApplicationContext();

        root = (FrameLayout) inflater.inflate(R.layout.fragment_market_filter, container, false);
        scrollView = (SpecialScrollView) root.findViewById(R.id.svTracksFilter);
        trackList = (SideBySideLinearLayouts) root.findViewById(R.id.trackList);
        progressLayout = (LinearLayout) root.findViewById(R.id.llProgress);
        // Inflated without being attached to a parent, so it stays off screen until showLoadMore
        // hands it to the track list.
        loadMoreLayout = (LinearLayout) inflater.inflate(R.layout.load_more_layout, container, false);

        beachIcon = (ImageView) root.findViewById(R.id.ivBeach);
        cityIcon = (ImageView) root.findViewById(R.id.ivCity);
        forestIcon = (ImageView) root.findViewById(R.id.ivForest);
        houseIcon = (ImageView) root.findViewById(R.id.ivHouse);
        meditationIcon = (ImageView) root.findViewById(R.id.ivMeditation);
        countryIcon = (ImageView) root.findViewById(R.id.ivCountry);
        instrumentalIcon = (ImageView) root.findViewById(R.id.ivInstrumental);
        downloadsText = (TextView) root.findViewById(R.id.tvDownloadsFilter);

        messageLayout = (LinearLayout) root.findViewById(R.id.llFilterMessage);

        // Applies whatever setFilters stored before the view existed; before any setFilters call
        // every icon is hidden and the range reads "0 - 0".
        updateFilterViews();

        return root;
    }

    /**
     * Every track gets full column width, its own height and a 4dp margin on all four sides, so
     * neighbouring cards sit 8dp apart.
     */
    public void addTrackView(TrackView track) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int layoutMargin = Global.dpToPx(4);
        params.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
        track.setLayoutParams(params);
        // A NullPointerException, for example from trackList still being null before onCreateView,
        // is printed rather than thrown, so a failed add is skipped and the caller continues.
        try {
            trackList.addToNextColumn(track);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No null check here, unlike resetTrackList, so this must only run after onCreateView has set
     * trackList.
     */
    public void removeTracks() {
        trackList.removeAllViews();
    }

    public void showLoadMore() {
        trackList.showEmptyView(loadMoreLayout);
    }

    /**
     * The null check lets this be called before the view is built, when it does nothing.
     */
    public void resetTrackList() {
        if (trackList != null)
            trackList.hideEmptyView();
    }

    public void hideFilterMessage() {
        messageLayout.setVisibility(View.GONE);
    }

    public void showFilterMessage() {
        messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Safe before onCreateView: with no layout yet this does nothing.
     */
    public void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * Each attempt runs 5 ms later on a Handler bound to the calling thread's Looper. While
     * progressLayout is still null, the NullPointerException schedules another attempt, so the
     * call keeps polling every 5 ms until onCreateView has set the field.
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

    /**
     * Only stores the values; nothing on screen changes until updateFilterViews runs next.
     */
    public void setFilters(boolean beach, boolean city, boolean forest, boolean house, boolean meditation,
                           boolean country, boolean instrumental, int min, int max) {
        beachVisible = beach;
        cityVisible = city;
        forestVisible = forest;
        houseVisible = house;
        meditationVisible = meditation;
        countryVisible = country;
        instrumentalVisible = instrumental;
        downloadsMin = min;
        downloadsMax = max;
    }

    // Shows only the icons of the active filters and the downloads range
    public void updateFilterViews() {

        // GONE rather than INVISIBLE, so hidden icons take no space and the remaining ones close
        // up. Needs onCreateView to have set the icon fields first.
        if (beachVisible) beachIcon.setVisibility(View.VISIBLE);
        else beachIcon.setVisibility(View.GONE);
        if (cityVisible) cityIcon.setVisibility(View.VISIBLE);
        else cityIcon.setVisibility(View.GONE);
        if (forestVisible) forestIcon.setVisibility(View.VISIBLE);
        else forestIcon.setVisibility(View.GONE);
        if (houseVisible) houseIcon.setVisibility(View.VISIBLE);
        else houseIcon.setVisibility(View.GONE);
        if (meditationVisible) meditationIcon.setVisibility(View.VISIBLE);
        else meditationIcon.setVisibility(View.GONE);
        if (countryVisible) countryIcon.setVisibility(View.VISIBLE);
        else countryIcon.setVisibility(View.GONE);
        if (instrumentalVisible) instrumentalIcon.setVisibility(View.VISIBLE);
        else instrumentalIcon.setVisibility(View.GONE);

        // For example min 10 and max 500 give "10 - 500".
        downloadsText.setText(downloadsMin + " - " + downloadsMax);
    }

    /**
     * Passes the hosting activity, so call only while the fragment is attached and after
     * onCreateView.
     */
    public void setupColumns(int minColumnWidth) {
        trackList.setupColumns(getActivity(), minColumnWidth);
    }

    /**
     * Unlike setupColumns this needs no activity, only the new minimum column width.
     */
    public void resetColumns(int minColumnWidth) {
        trackList.resetColumns(minColumnWidth);
    }
}
