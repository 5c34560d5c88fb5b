// Stand-in for the tutorial showcase library's view (outside code that can't be had): an overlay on
// the activity's decor view that circles a target view or action item and shows a title, a detail
// text and a button (id showcase_button) as set in h.
package com.b.a.a;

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

public class g extends LinearLayout {
    private final Activity activity;
    private final h config;
    private final Drawable circle;
    private final TextView title;
    private final TextView detail;
    private final Button button;
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private int targetId;
    private View target;

    private g(Activity activity, h config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(config.k);
        setClickable(config.a);
        if (config.f) {
            setOnClickListener(v -> a());
        }
        circle = activity.getResources().getDrawable(config.i);
        title = addText(config.m);
        detail = addText(config.o);
        button = new Button(activity);
        button.setId(R.id.showcase_button);
        button.setText(config.p);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.q);
        button.setTextColor(config.n);
        button.setBackgroundColor(activity.getResources().getColor(config.j));
        addView(button);
    }

    private TextView addText(float size) {
        TextView text = new TextView(activity);
        text.setTextColor(config.n);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        addView(text);
        return text;
    }

    /** Shows a showcase of the view with the given id. */
    public static g a(int viewId, Activity activity, int titleId, int detailId, h config) {
        g showcase = new g(activity, config);
        showcase.targetId = viewId;
        showcase.a(titleId, detailId);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcase);
        return showcase;
    }

    /** Shows a showcase of an action item of the given type; the item's view is found by its id. */
    public static g a(int type, int itemId, Activity activity, int titleId, int detailId, h config) {
        return a(itemId, activity, titleId, detailId, config);
    }

    /** The button's click listener. */
    public void a(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void a(int titleId, int detailId) {
        title.setText(titleId);
        detail.setText(detailId);
    }

    /** Moves the circle to an action item. */
    public void a(int type, int itemId, Activity activity) {
        target = null;
        targetId = itemId;
        invalidate();
    }

    public void setShowcaseView(View view) {
        target = view;
        invalidate();
    }

    /** Hides the showcase. */
    public void a() {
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
            int r = (int) config.g;
            circle.setBounds(x - r, y - r, x + r, y + r);
            circle.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
