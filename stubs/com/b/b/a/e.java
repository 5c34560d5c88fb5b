// Stand-in for the card-toast library's activity card (outside code that can't be had): a card at
// the bottom of the activity's content with a text and a button, shown until it is dismissed.
package com.b.b.a;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class e {
    private static final long SHORT_DURATION = 2000;

    private final Activity activity;
    private final LinearLayout card;
    private final TextView text;
    private final Button button;
    private boolean indeterminate;
    private boolean touchToDismiss;

    public e(Activity activity, g type) {
        this.activity = activity;
        card = new LinearLayout(activity);
        card.setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(activity);
        button = new Button(activity);
        card.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(button);
        card.setOnClickListener(v -> {
            if (touchToDismiss) {
                c();
            }
        });
    }

    /** Background colour. */
    public void c(int background) {
        card.setBackgroundColor(background);
    }

    /** Stays until dismissed rather than for a short time. */
    public void a(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void a(String message) {
        text.setText(message);
    }

    public void a(int textColor) {
        text.setTextColor(textColor);
    }

    /** Text size, px. */
    public void b(int textSize) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /** Button icon, a drawable resource. */
    public void d(int iconId) {
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    public void b(String buttonText) {
        button.setText(buttonText);
    }

    public void e(int buttonTextColor) {
        button.setTextColor(buttonTextColor);
    }

    /** Button text size, px. */
    public void f(int buttonTextSize) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /** Whether a touch on the card dismisses it. */
    public void b(boolean touchToDismiss) {
        this.touchToDismiss = touchToDismiss;
    }

    public void a(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** Shows the card. */
    public void a() {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (!indeterminate) {
            card.postDelayed(this::c, SHORT_DURATION);
        }
    }

    /** Dismisses the card. */
    public void c() {
        ViewGroup parent = (ViewGroup) card.getParent();
        if (parent != null) {
            parent.removeView(card);
        }
    }
}
