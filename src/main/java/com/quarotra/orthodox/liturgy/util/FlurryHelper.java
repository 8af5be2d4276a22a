/*
 * Logs each press of the read-aloud buttons as an analytics event. A play press also sends whether
 * a speech engine is present and the length of the text. A stop press sends only the engine flag.
 */
package com.quarotra.orthodox.liturgy.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the read-aloud buttons.
 */
public class FlurryHelper {

    public static void playClicked(boolean hasTts, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("has_tts", String.valueOf(hasTts));
        params.put("text_length", String.valueOf(text.length()));
        FlurryAgent.logEvent("play_clicked", params);
    }

    public static void stopClicked(boolean hasTts) {
        Map<String, String> params = new HashMap<>();
        params.put("has_tts", String.valueOf(hasTts));
        FlurryAgent.logEvent("stop_clicked", params);
    }
}
