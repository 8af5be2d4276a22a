package com.quarotra.orthodox.liturgy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.quarotra.orthodox.liturgy.activity.MainActivity;

/**
 * Reads the page aloud with the system's text-to-speech engine and tells MainActivity when it has
 * finished. finish shuts the engine down, and the next getInstance starts a new one.
 */
public class Player implements TextToSpeech.OnInitListener {

    private static final String UTTERANCE = "page";
    /**
     * One engine is shared by every caller until finish clears it.
     */
    private static Player instance;

    private final Context context;
    private final TextToSpeech tts;
    private String text = "";
    private boolean ready = false;
    private boolean playing = false;

    public static Player getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept until finish. Contexts passed later are ignored.
            instance = new Player(context);
        }
        return instance;
    }

    private Player(Context context) {
        this.context = context;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished();
            }

            @Override
            public void onError(String utteranceId) {
                finished();
            }
        });
    }

    @Override
    public void onInit(int status) {
        // If init fails, ready stays false, and play then only marks the text as playing without
        // speaking it.
        ready = status == TextToSpeech.SUCCESS;
        // play may come before the engine is ready; the speech starts as soon as it is.
        if (playing) {
            play();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void play() {
        playing = true;
        if (ready) {
            // QUEUE_FLUSH cuts off whatever was being said. The utterance id is what lets the
            // progress listener receive onDone and onError.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE);
        }
    }

    public void stop() {
        playing = false;
        tts.stop();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void finish() {
        stop();
        tts.shutdown();
        // After shutdown this engine cannot speak again, so getInstance has to build a new one.
        instance = null;
    }

    private void finished() {
        // playing is already false on the engine's thread before the main thread hears of it.
        playing = false;
        // The engine calls back on its own thread; the screen is changed on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a MainActivity context is told. Any other context gets no call back.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).playerFinished();
                }
            }
        });
    }
}
