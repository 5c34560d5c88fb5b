// Stand-in for the card-toast library's card types (outside code that can't be had).
package com.b.b.a;

public enum g {
    /** A card with a text and a button. */
    BUTTON
}
