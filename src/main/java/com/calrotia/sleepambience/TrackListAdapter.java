package com.calrotia.sleepambience;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.sleepambience.animation.AnimationFactory;
import com.calrotia.sleepambience.specialviewflipper.SpecialViewFlipper;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * This is the adapter that renders each of the views in the GridView using the
 * TrackViewMain
 */
class TrackListAdapter extends ArrayAdapter<String> {

	final MainActivity activity;
	private Context context;

	public TrackListAdapter(MainActivity activity, Context context, ArrayList<String> tracks) {
		super(tracks);
		this.activity = activity;
		this.context = context;
	}

	@Override
	public long getItemId(int position) {
		// Equal track strings produce equal ids, and distinct strings may share a hash.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Assumes every recycled view was inflated from track_view_main.
		TrackViewMain view = (TrackViewMain) convertView;

		// New view
		if (convertView == null) {
			view = (TrackViewMain) LayoutInflater.from(context).inflate(R.layout.track_view_main, parent, false);
			// The holder is kept on the activity as well as in the tag, so trackStore always
			// refers to the view bound last.
			activity.trackStore = new TrackViewHolder(activity);
			activity.trackStore.trackNameLeft = (TextView) view.findViewById(R.id.tvTrackNameLeft);
			activity.trackStore.trackNameRight = (TextView) view.findViewById(R.id.tvTrackNameRight);
			activity.trackStore.overflowLeft = (ImageView) view.findViewById(R.id.icMiniOverflowLeft);
			activity.trackStore.overflowRight = (ImageView) view.findViewById(R.id.icMiniOverflowRight);
			activity.trackStore.imageFlipper = (SpecialViewFlipper) view.findViewById(R.id.specialViewFlipper);
			view.setTag(activity.trackStore);
		}

		// Reused view
		else {
			activity.trackStore = (TrackViewHolder) convertView.getTag();
		}

		// Set track details
		view.setId(position);
		view.setOnClickListener(activity);
		view.setTrackDetails(activity.trackRows[position]);

		// Even rows show the track name on the right, odd rows on the left
		int row = (int) Math.floor(position / activity.trackGrid.getNumColumns());
		boolean isRowEven = row % 2 == 0;

		TextView tvRight = activity.trackStore.trackNameRight;
		ImageView imgRight = activity.trackStore.overflowRight;
		TextView tvLeft = activity.trackStore.trackNameLeft;
		ImageView imgLeft = activity.trackStore.overflowLeft;

		// Choose which track name and overflow buttons we'll be showing
		TextView tvToShow = tvLeft;
		ImageView imgToShow = imgLeft;
		// Each pass hides one side explicitly, because a recycled view may still show the other
		// side.
		if (isRowEven) {
			tvLeft.setVisibility(View.GONE);
			tvToShow = tvRight;
			imgLeft.setVisibility(View.GONE);
			imgToShow = imgRight;
		} else {
			tvRight.setVisibility(View.GONE);
			imgRight.setVisibility(View.GONE);
		}

		final ImageView overflowToShow = imgToShow;
		overflowToShow.setVisibility(View.VISIBLE);
		overflowToShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.showTrackPopup(overflowToShow, position);
			}
		});

		tvToShow.setVisibility(View.VISIBLE);
		tvToShow.setText(view.getTrackName());
		tvToShow.setSelected(true);
		tvToShow.setSingleLine(true);

		// Long track names scroll for the currently selected item so the title
		// is fully readable
		if (activity.prefs.getBoolean("keyScrollLongTrackNames", false)) {
			tvToShow.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else {
			tvToShow.setEllipsize(TextUtils.TruncateAt.END);
		}

		// Recycled flippers still hold the previous track's images, so they are cleared before new
		// ones are added.
		activity.trackStore.imageFlipper.removeAllViews();

		// Add image views to the flipper based on the images array
		if (activity.prefs.getBoolean("keyShowImages", true)) {
			activity.trackStore.imageFlipper.setVisibility(View.VISIBLE);
			for (String imagePath : activity.trackImages[position]) {
				ImageView imageView = new ImageView(activity);

				int albumArtSize = (int) activity.getResources().getDimension(R.dimen.main_activity_view_flipper);

				// Picasso to the rescue
				// If the image path starts with zz_ we know
				// it isn't a file
				if (imagePath.startsWith("zz_")) {
					// Paths starting with "zz_" are looked up by name as a DrawableRes field. All
					// other paths are loaded as files.
					Picasso.with(activity).load(Global.getStaticIntField(imagePath, DrawableRes.class))
							.resize(albumArtSize, albumArtSize).into(imageView);
				} else {
					File file = new File(imagePath);
					Picasso.with(activity).load(file).resize(albumArtSize, albumArtSize).into(imageView);
				}

				activity.trackStore.imageFlipper.addView(imageView);
			}

			// If we have more than one image, we cycle through them
			if (activity.trackImages[position].length > 1 && activity.prefs.getBoolean("keyCycleImages", true)) {
				activity.trackStore.imageFlipper.setInAnimation(AnimationFactory.createInAnimation(2000L, 0L));
				activity.trackStore.imageFlipper.setOutAnimation(AnimationFactory.createOutAnimation(2000L, 0L));
				activity.trackStore.imageFlipper.setFlipIntervals(6000, 12000, 1000, 20000);
				activity.trackStore.imageFlipper.setAutoStart(true);
			} else {
				// Just show one image with no cycling
				activity.trackStore.imageFlipper.stopCycling();
			}

		}

		return view;
	}
}
