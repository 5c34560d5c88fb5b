// Stand-in for Flurry Analytics' FlurryAgent (outside code that can't be had): sessions and
// events are written to the log; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> timedEvents = new HashMap<>();

    public static void setUseHttps(boolean useHttps) {
        Log.d(TAG, "use https: " + useHttps);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "capture uncaught exceptions: " + capture);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user: " + userId);
    }

    /**
     * The apiKey argument is ignored here, unlike the real FlurryAgent, which uses the key to
     * report the session under the app's analytics project.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }

    public static void logEvent(String event) {
        logEvent(event, null, false);
    }

    public static void logEvent(String event, Map<String, String> params) {
        logEvent(event, params, false);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        if (timed) {
            timedEvents.put(event, System.currentTimeMillis());
        }
        Log.d(TAG, "event: " + event + (params == null ? "" : " " + params) + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        Long start = timedEvents.remove(event);
        Log.d(TAG, "event end: " + event + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
    }
}
