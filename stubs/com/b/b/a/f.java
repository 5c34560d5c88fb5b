// Stand-in for the card-toast library's card backgrounds (outside code that can't be had): the one
// background callers use.
package com.b.b.a;

public final class f {
    /** Dark grey. */
    public static final int l = 0xEE333333;
}
