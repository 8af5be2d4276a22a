/*
 * Makes the text selectable as soon as the view is built. Each selection change goes to the
 * listeners, which can be added or removed at any time. The list of listeners is created on the
 * first add.
 */
package com.quarotra.orthodox.liturgy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Read-only text whose selection can be made, and whose selection changes reach its listeners.
 */
public class MyTextView extends TextView {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * Null until the first addOnSelectionListener call, which is why onSelectionChanged checks it
     * before looping.
     */
    private ArrayList<OnSelectionChangedListener> listeners;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }

    public void addOnSelectionListener(OnSelectionChangedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeOnSelectionListener(OnSelectionChangedListener listener) {
        if (listeners != null) {
            // ArrayList.remove takes out only the first copy of a listener that was added more
            // than once. A listener that was never added is ignored.
            listeners.remove(listener);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // TextView's constructor already reports a selection, before this class's fields exist.
        if (listeners != null) {
            for (OnSelectionChangedListener listener : listeners) {
                listener.onSelectionChanged(selStart, selEnd);
            }
        }
    }
}
