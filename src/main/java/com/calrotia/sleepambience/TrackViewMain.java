/*
 * A LinearLayout that holds a track's details as a string array and returns element 1 of it as the
 * track name.
 */
package com.calrotia.sleepambience;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * View showing a track on the main screen
 *
 */
public class TrackViewMain extends LinearLayout {

    String[] trackDetails;
    Context context;

    public TrackViewMain(Context context) {
        super(context);
    }

    public TrackViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor inflates track_view_main into the view. The array argument is not
     * kept, so setTrackDetails must be called before getTrackName, which needs at least two
     * elements.
     */
    public TrackViewMain(Context context, AttributeSet attrs, String[] trackDetails) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.track_view_main, this);
        this.context = context;
    }

    public String getTrackName() {
        return trackDetails[1];
    }

    public void setTrackDetails(String[] trackDetails) { this.trackDetails = trackDetails; }

    public String[] getTrackDetails() { return trackDetails; }
}
