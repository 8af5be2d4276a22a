/*
 * A ScrollView that passes every change of scroll position on to each added listener. The
 * framework handles the change first, then the listeners run in the order they were added.
 */
package com.quarotra.orthodox.liturgy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView that tells its listeners every scroll change.
 */
public class MyScroll extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private ArrayList<OnScrollChangedListener> listeners = new ArrayList<>();

    public MyScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        // Listeners are never removed. A listener added twice is called twice for each change.
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        for (OnScrollChangedListener listener : listeners) {
            listener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
