// Stand-in for the tutorial showcase library's view (the versions that Maven Central serves build
// showcases through a Builder, without insertShowcaseView and ConfigOptions): an overlay on
// the activity's decor view that circles a target view or action item and shows a title, a detail
// text and a button (id showcase_button) as set in ConfigOptions.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.sleepambience.R;

public class ShowcaseView extends LinearLayout {
    private final Activity activity;
    private final ConfigOptions config;
    private final Drawable circle;
    private final TextView title;
    private final TextView detail;
    private final Button button;
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private int targetId;
    private View target;

    private ShowcaseView(Activity activity, ConfigOptions config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(config.overlayColour);
        setClickable(config.block);
        if (config.hideOnClickOutside) {
            setOnClickListener(v -> hide());
        }
        circle = activity.getResources().getDrawable(config.circleDrawable);
        title = addText(config.titleTextSize);
        detail = addText(config.detailTextSize);
        button = new Button(activity);
        button.setId(R.id.showcase_button);
        button.setText(config.buttonText);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.buttonTextSize);
        button.setTextColor(config.textColour);
        button.setBackgroundColor(activity.getResources().getColor(config.buttonBackgroundColour));
        addView(button);
    }

    private TextView addText(float size) {
        TextView text = new TextView(activity);
        text.setTextColor(config.textColour);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        addView(text);
        return text;
    }

    /** Shows a showcase of the view with the given id. */
    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, int titleId, int detailId, ConfigOptions config) {
        ShowcaseView showcase = new ShowcaseView(activity, config);
        showcase.targetId = viewId;
        showcase.setText(titleId, detailId);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcase);
        return showcase;
    }

    /** Shows a showcase of an action item of the given type; the item's view is found by its id. */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity, int titleId, int detailId, ConfigOptions config) {
        return insertShowcaseView(itemId, activity, titleId, detailId, config);
    }

    /** The button's click listener. */
    public void overrideButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setText(int titleId, int detailId) {
        title.setText(titleId);
        detail.setText(detailId);
    }

    /** Moves the circle to an action item. */
    public void setShowcaseItem(int type, int itemId, Activity activity) {
        target = null;
        targetId = itemId;
        invalidate();
    }

    public void setShowcaseView(View view) {
        target = view;
        invalidate();
    }

    /** Hides the showcase. */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View view = target != null ? target : activity.getWindow().getDecorView().findViewById(targetId);
        if (view != null) {
            view.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            int x = targetLocation[0] - ownLocation[0] + view.getWidth() / 2;
            int y = targetLocation[1] - ownLocation[1] + view.getHeight() / 2;
            int r = (int) config.circleRadius;
            circle.setBounds(x - r, y - r, x + r, y + r);
            circle.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
