// Stand-in for the tutorial showcase library's options (outside code that can't be had): the
// settings callers give a showcase (g).
package com.b.a.a;

public class h {
    /** Blocks touches to the views under the overlay. */
    public boolean a;
    /** Set by callers; has no effect here. */
    public int d;
    /** Hides the showcase on a touch outside its button. */
    public boolean f;
    /** Circle radius, px. */
    public float g;
    /** Circle drawable resource. */
    public int i;
    /** Button background colour resource. */
    public int j;
    /** Overlay colour. */
    public int k;
    /** Title text size, px. */
    public float m;
    /** Text colour. */
    public int n;
    /** Detail text size, px. */
    public float o;
    /** Button text. */
    public String p;
    /** Button text size, px. */
    public float q;
}
