// Stand-in for the crash reporter (outside code that can't be had): keeps its keys, user fields
// and logged exceptions in memory; nothing is sent.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Crashlytics {
    static final Map<String, String> keys = new HashMap<>();
    static final List<Throwable> exceptions = new ArrayList<>();
    static String userId, userName, userEmail;

    /** Start: everything stays in memory, so there is nothing to set up. */
    public static void start(Context context) {
    }

    /** Sets a key shown with later reports. */
    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    /** Logs a caught exception. */
    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static void setUserIdentifier(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
