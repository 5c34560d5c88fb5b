// Stand-in for the tutorial showcase library's options (see ShowcaseView): the settings callers
// give a ShowcaseView.
package com.github.amlcurran.showcaseview;

public class ConfigOptions {
    /** Blocks touches to the views under the overlay. */
    public boolean block;
    /** Set by callers; has no effect here. */
    public int d;
    /** Hides the showcase on a touch outside its button. */
    public boolean hideOnClickOutside;
    /** Circle radius, px. */
    public float circleRadius;
    /** Circle drawable resource. */
    public int circleDrawable;
    /** Button background colour resource. */
    public int buttonBackgroundColour;
    /** Overlay colour. */
    public int overlayColour;
    /** Title text size, px. */
    public float titleTextSize;
    /** Text colour. */
    public int textColour;
    /** Detail text size, px. */
    public float detailTextSize;
    /** Button text. */
    public String buttonText;
    /** Button text size, px. */
    public float buttonTextSize;
}
