package com.calrotia.sleepambience;

import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.sleepambience.specialviewflipper.SpecialViewFlipper;

/**
 * A view holder for track views to prevent multiple lookups.
 */
public class TrackViewHolder {

	final MainActivity activity;

	/**
	 * Holds the child views of one track_view_main view, and is stored as that view's tag.
	 */
	public TrackViewHolder(MainActivity activity) {
		this.activity = activity;
	}

	TextView trackNameLeft;
	TextView trackNameRight;
	ImageView overflowLeft;
	ImageView overflowRight;
	SpecialViewFlipper imageFlipper;

}
