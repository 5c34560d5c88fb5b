package com.parse;

/** Host setup: every test's Global.onCreate initializes Parse again in the same class loader. */
public final class ParseReset {
    public static void destroy() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}
