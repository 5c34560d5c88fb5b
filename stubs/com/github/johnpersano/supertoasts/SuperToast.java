// Stand-in for the card-toast library's card backgrounds and card types (see SuperCardToast): the
// one background and the one type callers use.
package com.github.johnpersano.supertoasts;

public final class SuperToast {
    public static final class Background {
        /** Dark grey. */
        public static final int GRAY = 0xEE333333;
    }

    public enum Type {
        /** A card with a text and a button. */
        BUTTON
    }
}
