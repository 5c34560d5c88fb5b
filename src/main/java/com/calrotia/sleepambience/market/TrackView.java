/*
 * Draws one market track as a card built by inflating track_view into this layout and filling it
 * from a MarketTrack: name, submitter, download count, description, the names pulled from the
 * background and intermittent detail strings, and one icon per pack used. An expansion section
 * slides open and shut through expandView and collapseView, by default at one dp per millisecond,
 * and the expanded flag mirrors the last call. Action helpers switch the test icon, enable or
 * disable download, reveal a remove button for the user's own track, or swap the actions for a
 * placeholder row.
 */
package com.calrotia.sleepambience.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.sleepambience.R;

import org.apache.commons.lang3.text.WordUtils;

public class TrackView extends LinearLayout {

    // Variable Declarations

    private boolean expanded = false;
    private boolean usersTrack = false;
    Context context;

    // Main TrackView Info
    TextView nameText;
    TextView submitterText;
    TextView downloadsText;

    // Expansion Layout
    LinearLayout expansionLayout;
    TextView descriptionText;
    TextView descriptionLabel;
    TextView backgroundText;
    TextView intermittentText;
    ImageView testIcon;
    TextView testText;

    // Activity Buttons
    LinearLayout downloadLayout;

    // Included Packs Icons
    ImageView beachIcon;
    ImageView cityIcon;
    ImageView forestIcon;
    ImageView houseIcon;
    ImageView meditationIcon;
    ImageView countryIcon;
    ImageView instrumentalIcon;

    // Other
    LinearLayout actionsLayout;
    LinearLayout dummyLayout;
    GridLayout iconGrid;
    private MarketTrack track;

    /**
     * Inflating into this makes the card its own root, so every findViewById below searches the
     * card's children. The track must be non-null and carry non-null detail strings and a pack
     * array of at least seven entries.
     */
    public TrackView(Context context, AttributeSet attrs, MarketTrack track) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.track_view, this);
        this.context = context;

        expansionLayout = (LinearLayout) findViewById(R.id.llExpansion);

        // Main TrackView Info
        nameText = (TextView) findViewById(R.id.tvTrackName);
        submitterText = (TextView) findViewById(R.id.tvSubmitter);
        downloadsText = (TextView) findViewById(R.id.tvNumberDownloads);

        // Expansion Layout
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        descriptionLabel = (TextView) findViewById(R.id.tvDescriptionLabel);
        backgroundText = (TextView) findViewById(R.id.tvBackground);
        intermittentText = (TextView) findViewById(R.id.tvIntermittent);
        testIcon = (ImageView) findViewById(R.id.ivTest);
        testText = (TextView) findViewById(R.id.tvTest);

        // Activity Buttons
        downloadLayout = (LinearLayout) findViewById(R.id.llDownload);

        // Included Packs Icons
        beachIcon = (ImageView) findViewById(R.id.icon_beach);
        cityIcon = (ImageView) findViewById(R.id.icon_city);
        forestIcon = (ImageView) findViewById(R.id.icon_forest);
        houseIcon = (ImageView) findViewById(R.id.icon_house);
        meditationIcon = (ImageView) findViewById(R.id.icon_meditation);
        countryIcon = (ImageView) findViewById(R.id.icon_country);
        instrumentalIcon = (ImageView) findViewById(R.id.icon_instrumental);

        // Other
        actionsLayout = (LinearLayout) findViewById(R.id.llActions);
        dummyLayout = (LinearLayout) findViewById(R.id.llDummy);
        iconGrid = (GridLayout) findViewById(R.id.iconGrid);

        // Set values for the text views and pack icons
        this.track = track;
        nameText.setText(track.getTrackName());
        submitterText.setText(track.getSubmitter());
        setNumberDownloads(track.getDownloads());
        setDescriptionText(track.getDescription());
        setBackgroundText(track.getContDetails());
        setIntermittentText(track.getInterDetails());
        setPacksUsed(track.getPacksUsed());
    }

    public MarketTrack getTrack() {
        return track;
    }

    /**
     * The flag changes at once, before the animation ends; -1 picks the speed-based duration.
     */
    public void expand() {
        expandView(expansionLayout, -1);
        expanded = true;
    }

    public void collapse() {
        collapseView(expansionLayout, -1);
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTrackName() {
        return nameText.getText().toString();
    }

    /**
     * Only exactly 1 takes the singular string; for example 5 gives "  |  5 " followed by the
     * plural string, and 0 also uses the plural.
     */
    public void setNumberDownloads(int num) {
        if (num == 1)
            downloadsText.setText("  |  " + num + " " + this.getResources().getString(R.string.download_lowercase));
        else
            downloadsText.setText("  |  " + num + " " + this.getResources().getString(R.string.downloads_lowercase));
    }

    /**
     * An empty description hides only the label and leaves the description view as inflated; a
     * null argument throws on equals.
     */
    public void setDescriptionText(String description) {
        if (description.equals(""))
            descriptionLabel.setVisibility(View.GONE);
        else
            descriptionText.setText(description);
    }

    /**
     * Reads names from comma-separated pairs, taking each even-index item. For example
     * "rain,50,ocean_waves,30" gives "Rain" and "Ocean waves", each followed by a line separator;
     * capitalize only acts after whitespace, so the underscore is replaced afterwards. The item
     * count must be even, since the array holds half of it. An empty string splits to one empty
     * item, so the array is empty and the text is cleared.
     */
    public void setBackgroundText(String details) {
        String[] items = details.split(",");
        String[] backgroundNames = new String[items.length / 2];
        if (!items[0].equals(""))
            for (int i = 0, b = 0; i < items.length; i += 2) {
                backgroundNames[b] = items[i];
                b++;
            }

        String finalString = "";
        for (int i = 0; i < backgroundNames.length; i++)
            finalString += backgroundNames[i] + System.getProperty("line.separator");
        finalString = WordUtils.capitalize(finalString).replace("_", " ");
        backgroundText.setText(finalString);
    }

    /**
     * Same as setBackgroundText but with groups of four items, keeping the first of each; for
     * example "birds,1,2,3" gives "Birds". The item count must be a multiple of four, and an empty
     * string yields empty text.
     */
    public void setIntermittentText(String details) {
        String[] items = details.split(",");
        String[] intermittentNames = new String[items.length / 4];
        if (!items[0].equals(""))
            for (int i = 0, b = 0; i < items.length; i += 4) {
                intermittentNames[b] = items[i];
                b++;
            }

        String finalString = "";
        for (int i = 0; i < intermittentNames.length; i++)
            finalString += intermittentNames[i] + System.getProperty("line.separator");
        finalString = WordUtils.capitalize(finalString).replace("_", " ");
        intermittentText.setText(finalString);
    }

    /**
     * Fixed four-slot layout: the first two slots stay null and only the detail strings fill slots
     * 2 and 3.
     */
    public String[] getDetailsForTest() {
        String[] details = new String[4];
        details[0] = null;
        details[1] = null;
        details[2] = track.getContDetails();
        details[3] = track.getInterDetails();
        return details;
    }

    public void showStopIcon() {
        testIcon.setImageResource(R.drawable.icon_stop);
        testText.setText(this.getResources().getString(R.string.stop));
    }

    public void showPlayIcon() {
        testIcon.setImageResource(R.drawable.icon_play);
        testText.setText(this.getResources().getString(R.string.test));
    }

    public void disableDownload() {
        downloadLayout.setEnabled(false);
    }

    public void enableDownload() {
        downloadLayout.setEnabled(true);
    }

    /**
     * Index order is beach, city, forest, house, meditation, country, instrumental. Unused icons
     * are removed from the grid, not hidden, so the rest reflow; removal is permanent for this
     * card, and a later call with true will not restore them.
     */
    public void setPacksUsed(boolean[] packsUsed) {
        if (!packsUsed[0]) iconGrid.removeView(beachIcon);
        if (!packsUsed[1]) iconGrid.removeView(cityIcon);
        if (!packsUsed[2]) iconGrid.removeView(forestIcon);
        if (!packsUsed[3]) iconGrid.removeView(houseIcon);
        if (!packsUsed[4]) iconGrid.removeView(meditationIcon);
        if (!packsUsed[5]) iconGrid.removeView(countryIcon);
        if (!packsUsed[6]) iconGrid.removeView(instrumentalIcon);
    }

    /**
     * Marks the card as the current user's, which getIsUsersTrack reports from then on.
     */
    public void showRemoveTrack() {
        View removeDivider = (View) this.findViewById(R.id.dividerRemove);
        LinearLayout removeButton = (LinearLayout) this.findViewById(R.id.llRemoveTrack);
        removeDivider.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
        usersTrack = true;
    }

    public boolean getIsUsersTrack() {
        return usersTrack;
    }

    public void showDummyActions() {
        actionsLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the view attached, since the parent's width and the grandparent are used. The height
     * is set to 0 and the view made visible before animating, so it grows from nothing.
     */
    public void expandView(final View view, int duration) {

        // The parent's width and an unbounded height, so wrapped lines count in the target height
        view.measure(MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame WRAP_CONTENT replaces the fixed pixel height, so later
                // content changes can still resize the section.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);

                view.requestLayout();

                // Ask the grandparent to bring the expanding view into sight
                view.getParent().getParent().requestChildFocus(view, view);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        if (duration < 0) {
            // Pixels divided by density give dp, one millisecond each: a 300 px target at density
            // 2 runs 150 ms.
            animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        } else {
            animation.setDuration(duration);
        }
        view.startAnimation(animation);
    }

    public void collapseView(final View view, int duration) {

        // Uses the last measured height, so the view must have been laid out; for 300 px, half way
        // through gives 150 px.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden and its height is left at the last frame's value;
                // expandView resets it to 0 before reopening.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        if (duration < 0) {
            // Same one dp per millisecond rule as expandView, based on the starting height.
            animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        } else {
            animation.setDuration(duration);
        }
        view.startAnimation(animation);
    }

}
