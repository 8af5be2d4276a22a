/*
 * Shows one page of a looped pager of four text slots. It maps the pager position to a slot, reads
 * that slot's text asset and lays stored highlights over it as background spans. It also saves and
 * restores the slot's scroll offset in shared preferences. Preferences hold per-slot file names,
 * chapter titles, scroll offsets, text size, font and night mode, so the hosting activity changes
 * them and then calls redrawText, setFont or setSize to refresh. Scrolling near the top or bottom
 * shows MainActivity's layout, and text selection drives its toolbars and the static selection
 * fields in DataSource.
 */
package com.quarotra.orthodox.liturgy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quarotra.orthodox.liturgy.Const;
import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.adapter.SlidePagerAdapter;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.object.Highlight;
import com.quarotra.orthodox.liturgy.util.Decryptor;
import com.quarotra.orthodox.liturgy.util.MyScroll;
import com.quarotra.orthodox.liturgy.util.MyTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SlideFragment extends Fragment {

    /**
     * Number of page slots the pager cycles through; recount maps positions into this range, and
     * the per-slot preference keys exist only for slots 0 to 3.
     */
    private static final int loop = 4;
    /**
     * Slot index after recount; it selects which page_, chap_ and scroll_ preference keys this
     * fragment reads and writes.
     */
    private int position = 0;
    /**
     * Raw pager position as passed in the arguments, before recount.
     */
    private int real = 0;
    MyScroll scroll;
    private View view;
    MyTextView etText;
    private SharedPreferences prefs;
    private boolean shouldRestore = false;
    private Spannable spann;
    private Decryptor decryptor;
    private String selectedText = "";
    private String file = "";
    private MyTextView.OnSelectionChangedListener selectionListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page, container, false);
        decryptor = new Decryptor();

        this.view = v;
        prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The adapter must store the position under this exact key, spelling included.
        position = getArguments().getInt("curent_position");
        real = position;
        // recount may also move the static SlidePagerAdapter.BEGIN, so this call changes how later
        // fragments map their positions.
        position = recount(position);
        ((TextView) v.findViewById(R.id.tvPage)).setText("" + position);

        scroll = (MyScroll) view.findViewById(R.id.scroll);

        etText = (MyTextView) view.findViewById(R.id.etText);

        // Needs prefs and view assigned above, since setFont reads night_mode and colours the root
        // view.
        setFont();
        setSize(prefs.getInt("text_size", 20));

        scroll.addOnScrollChangedListener(new MyScroll.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                Log.d("Scroll listener", y + "  " + oldy);

                // Distance in pixels from the bottom of the visible area to the bottom of the
                // scroll content; it reaches 0 when fully scrolled down.
                int bottomScroll = scroll.getChildAt(scroll.getChildCount() - 1).getBottom()
                    - (scroll.getHeight() + scroll.getScrollY());

                // Scroll events can arrive after the fragment is detached, when getActivity()
                // returns null.
                if (getActivity() != null) {
                    // Within 20 pixels of either end the activity's layout is shown; anywhere in
                    // between it is hidden.
                    if (y <= 20) {
                        Log.d("Scroll listener", "top");
                        ((MainActivity)getActivity()).setLayoutVisible();
                    } else if (bottomScroll < 20) {
                        Log.d("Scroll listener", "bottom");
                        ((MainActivity)getActivity()).setLayoutVisible();
                    } else {
                        ((MainActivity)getActivity()).setLayoutUnvisible();
                    }
                }

                // Saved on every scroll event, keyed by slot, so restoreScroll can return to it
                // later.
                saveScroll(position, y);
            }
        });

        // getFilename also records the file name, so getFile reflects this slot after creation.
        setHighlights(readString(position), getFilename(position));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and removed again in onPause.
        etText.addOnSelectionListener(selectionListener = new MyTextView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                // The callback arguments are replaced with the view's current selection; Android
                // reports -1 when there is none, which is clamped to 0 below.
                selStart = etText.getSelectionStart();
                selEnd = etText.getSelectionEnd();

                if (selStart < 0) selStart = 0;
                if (selEnd < 0) selEnd = 0;

                // Published statically so other code can read the current range without a
                // reference to this fragment.
                DataSource.selectionStart = selStart;
                DataSource.selectionEnd = selEnd;

                setSelection(selStart, selEnd);

                // Only a non-empty range updates selectedText, so getSelection keeps the last
                // non-empty selection after the selection collapses.
                if (selEnd - selStart > 0) {
                    selectedText = etText.getText().toString().substring(selStart, selEnd);
                    ((MainActivity) getActivity()).showToolbar();
                } else {
                    ((MainActivity) getActivity()).hideToolbar();
                    ((MainActivity) getActivity()).hideColorToolbar();
                }
            }
        });
    }

    private void setSelection(int s, int e) {

    }

    public void restoreScroll(final int page, final boolean top) {
        // Focus is turned off while the scroll offset is applied and turned back on 500 ms later
        // by the delayed runnable.
        etText.setFocusable(false);
        etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("text_size", 20));
        // Posted so the scroll runs after the pending layout pass, when the content height is
        // known; top=true ignores the saved offset and goes to the start.
        scroll.post(new Runnable() {
            public void run() {
                if (top) {
                    scroll.scrollTo(1, 0);
                } else {
                    scroll.scrollTo(1, getScroll(page));
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            public void run() {
                etText.setFocusableInTouchMode(true);
                etText.setFocusable(true);
            }
        }, 500);

        setFont();
    }

    public void scrollFinished() {

    }

    @Override
    public void onPause() {
        super.onPause();
        etText.setFocusable(false);
        etText.removeOnSelectionListener(selectionListener);
    }


    /**
     * Only slots 0 to 3 are stored; any other page value is ignored.
     */
    private void saveScroll(int page, int scrollY) {
        switch (page) {
            case 0:
                prefs.edit().putInt("scroll_0", scrollY).apply();
                break;
            case 1:
                prefs.edit().putInt("scroll_1", scrollY).apply();
                break;
            case 2:
                prefs.edit().putInt("scroll_2", scrollY).apply();
                break;
            case 3:
                prefs.edit().putInt("scroll_3", scrollY).apply();
                break;
        }
    }

    private int getScroll(int page) {
        // Slots 0 to 3 default to 0 when nothing was saved; any other page falls through and
        // returns 1.
        int sc = 1;
        switch (page) {
            case 0:
                sc = prefs.getInt("scroll_0", 0);
                break;
            case 1:
                sc = prefs.getInt("scroll_1", 0);
                break;
            case 2:
                sc = prefs.getInt("scroll_2", 0);
                break;
            case 3:
                sc = prefs.getInt("scroll_3", 0);
                break;
        }

        Log.d("Scroll to", sc + "");
        return sc;
    }


    public String getText() {
        return etText.getText().toString();
    }

    private void setHighlights(String text, String file) {
        // Highlights are looked up by the file name, so they belong to the file, not to the slot.
        ArrayList<Highlight> highLights = DataSource.getInstance(getContext()).getHighLights(file);
        spann = new SpannableString(text);
        for (Highlight hl : highLights) {
            // Each highlight's start and end are character offsets into text; setSpan throws
            // IndexOutOfBoundsException if one lies outside the string.
            spann.setSpan(new BackgroundColorSpan(getColor(hl.getColor())), hl.getStart(), hl.getEnd(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        etText.setText(spann);
    }

    /**
     * Rereads the slot's file, so a change to page_N or to the stored highlights appears; top=true
     * scrolls to the start instead of the saved offset.
     */
    public void redrawText(boolean top) {
        setHighlights(readString(position), getFilename(position));
        restoreScroll(position, top);
        setFont();
    }

    public void setSize(int size) {
        etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setFont() {
        // The root background and the text colour flip together between black on white and white
        // on black.
        if (prefs.getBoolean("night_mode", false)) {
            view.setBackgroundColor(0xFF000000);
            etText.setTextColor(0xFFFFFFFF);
        } else {
            view.setBackgroundColor(0xFFFFFFFF);
            etText.setTextColor(0xFF000000);
        }

        String font = prefs.getString("text_font", "nyala");
        // The font name from preferences becomes the asset path, e.g. "nyala" loads
        // font/nyala.ttf.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/" + font + ".ttf");
        etText.setTypeface(tf);
    }

    private int getColor(int color) {
        // color is an index into Const.colors, whose colour resource is resolved against the
        // current context.
        return ContextCompat.getColor(getContext(), Const.colors[color]);
    }

    private String readString(int page) {
        String file = getFilename(page);
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        BufferedReader bf = null;
        try {
            // Asset path is text/ plus the slot's file name, e.g. text/l1c1.txt by default.
            fIn = getActivity().getAssets().open("text/" + file);
            Log.d("Reading", file);
            bf = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
            String line = null;
            // readLine drops line terminators, so every line, including the last, ends up followed
            // by a single "\n".
            while ((line = bf.readLine()) != null) {
                returnString.append(line + "\n");
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = returnString.toString();
        // The raw asset text is passed through flip3 before it is displayed.
        return decryptor.flip3(text);
    }

    private String getFilename(int page) {
        String file = "";
        // Slots 0 to 3 map to keys page_0 to page_3 with default l1c1.txt; any other value yields
        // an empty name.
        switch (page) {
            case 0:
                file = prefs.getString("page_0", "l1c1.txt");
                break;
            case 1:
                file = prefs.getString("page_1", "l1c1.txt");
                break;
            case 2:
                file = prefs.getString("page_2", "l1c1.txt");
                break;
            case 3:
                file = prefs.getString("page_3", "l1c1.txt");
                break;
        }
        // Side effect: getFile returns whichever name was looked up last.
        this.file = file;
        return file;
    }

    // Maps a pager position onto one of the looped page slots, moving BEGIN when it wraps
    public static int recount(int position) {
        // Trace with BEGIN=100: 102 gives 2, 98 gives 4-2=2, 100 gives 0, and 104 gives 4, which
        // wraps to 0.
        int pos = 0;
        if (position < SlidePagerAdapter.BEGIN) {
            pos = loop - (SlidePagerAdapter.BEGIN - position);
        } else if (position == SlidePagerAdapter.BEGIN) {
            pos = 0;
        } else if (position > SlidePagerAdapter.BEGIN) {
            pos = position - SlidePagerAdapter.BEGIN;
            if (pos == loop) {
                pos = 0;
            }
        }
        // A result of 0 or less, or of loop or more, re-anchors BEGIN at this position (104 in the
        // trace above), so the mapping depends on the order of calls.
        if (pos <= 0 || pos >= loop) {
            SlidePagerAdapter.BEGIN = position;
        }
        return pos;
    }

    /**
     * Text of the last non-empty selection, or an empty string before any.
     */
    public String getSelection() {
        return selectedText;
    }

    public String getFile() {
        return file;
    }

    /**
     * Title comes from chap_N for the current slot, default "Genesis 1"; a slot outside 0 to 3
     * gives an empty string.
     */
    public String getChapter() {
        String title = "";
        switch (position) {
            case 0:
                title = prefs.getString("chap_0", "Genesis 1");
                break;
            case 1:
                title = prefs.getString("chap_1", "Genesis 1");
                break;
            case 2:
                title = prefs.getString("chap_2", "Genesis 1");
                break;
            case 3:
                title = prefs.getString("chap_3", "Genesis 1");
                break;
        }
        return title;
    }
}
