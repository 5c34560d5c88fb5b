// Stand-in for the card-toast library's activity card (the version that Maven Central serves has
// no setOnClickListener and needs a card container in the layout): a card at the bottom of the
// activity's content with a text and a button, shown until it is dismissed.
package com.github.johnpersano.supertoasts;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperCardToast {
    private static final long SHORT_DURATION = 2000;

    private final Activity activity;
    private final LinearLayout card;
    private final TextView text;
    private final Button button;
    private boolean indeterminate;
    private boolean touchToDismiss;

    public SuperCardToast(Activity activity, SuperToast.Type type) {
        this.activity = activity;
        card = new LinearLayout(activity);
        card.setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(activity);
        button = new Button(activity);
        card.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(button);
        card.setOnClickListener(v -> {
            if (touchToDismiss) {
                dismiss();
            }
        });
    }

    /** Background colour. */
    public void setBackground(int background) {
        card.setBackgroundColor(background);
    }

    /** Stays until dismissed rather than for a short time. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setText(String message) {
        text.setText(message);
    }

    public void setTextColor(int textColor) {
        text.setTextColor(textColor);
    }

    /** Text size, px. */
    public void setTextSize(int textSize) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /** Button icon, a drawable resource. */
    public void setButtonIcon(int iconId) {
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    public void setButtonText(String buttonText) {
        button.setText(buttonText);
    }

    public void setButtonTextColor(int buttonTextColor) {
        button.setTextColor(buttonTextColor);
    }

    /** Button text size, px. */
    public void setButtonTextSize(int buttonTextSize) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /** Whether a touch on the card dismisses it. */
    public void setTouchToDismiss(boolean touchToDismiss) {
        this.touchToDismiss = touchToDismiss;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** Shows the card. */
    public void show() {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (!indeterminate) {
            card.postDelayed(this::dismiss, SHORT_DURATION);
        }
    }

    /** Dismisses the card. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) card.getParent();
        if (parent != null) {
            parent.removeView(card);
        }
    }
}
