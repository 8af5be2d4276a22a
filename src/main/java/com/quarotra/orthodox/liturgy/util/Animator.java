package com.quarotra.orthodox.liturgy.util;

import android.view.View;

/**
 * Fades views in and out; a view that fades out ends GONE.
 */
public class Animator {

    private static final int FADE_MS = 300;

    public static void fadeIn(View view) {
        showView(view, FADE_MS);
    }

    public static void fadeOut(View view) {
        hideView(view, FADE_MS);
    }

    public static void showView(View view, int ms) {
        // Cancelling a running fade-out also drops its end action, so the view stays shown.
        view.animate().cancel();
        // Starting from fully transparent makes the fade show even when the view was already
        // visible.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(ms);
    }

    public static void hideView(final View view, int ms) {
        // During the fade the view stays VISIBLE, only more transparent. It turns GONE when the
        // fade ends, unless showView cancels the fade first.
        view.animate().alpha(0f).setDuration(ms).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
