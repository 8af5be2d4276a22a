package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * STAND-IN for the Flurry analytics SDK, whose served versions lack init(Context, String). It
 * sends nothing anywhere: each call is only written to the log under the tag "FlurryAgent".
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
