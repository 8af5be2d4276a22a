/*
 * Checks the reading screen end to end, driving MainActivity through AppTesting. It covers which
 * chapter opens, picking a book and chapter from the drawer, stepping through chapters across
 * books, the four looping page slots, the text tools, full screen and back handling. Results are
 * read from views and from the "prefs" keys the screen writes: cur_page, page_N, book_name_N,
 * book_count_N, chap_N and scroll_N, where N is the slot.
 */
package com.quarotra.orthodox.liturgy;

import static com.quarotra.orthodox.liturgy.AppTesting.click;
import static com.quarotra.orthodox.liturgy.AppTesting.idle;
import static com.quarotra.orthodox.liturgy.AppTesting.page;
import static com.quarotra.orthodox.liturgy.AppTesting.prefs;
import static com.quarotra.orthodox.liturgy.AppTesting.settle;
import static com.quarotra.orthodox.liturgy.AppTesting.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.adapter.SlidePagerAdapter;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.fragment.SlideFragment;
import com.quarotra.orthodox.liturgy.object.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        // Without reset, a DataSource or Player built for an earlier test's application would be
        // reused here.
        AppTesting.reset();
    }

    @Test
    public void startShowsFirstChapter() {
        MainActivity activity = start();
        // With empty preferences, slot 0 opens l1c1.txt, the first chapter of the first book.
        assertTrue(page(activity).getText().startsWith("In the first light"));
    }

    @Test
    public void startOpensSavedSlotWithHighlightsSizeAndNightColours() {
        // createHighlight takes its range from these static fields, so they are set before the
        // call. Here the highlight covers characters 3 to 9.
        DataSource.selectionStart = 3;
        DataSource.selectionEnd = 9;
        // Saves colour index 2 for l2c2.txt. The check below expects it to be drawn with
        // R.color.blue.
        DataSource.getInstance(AppTesting.app())
                .createHighlight(2, "l2c2.txt", "Exodus 2", "child", "Exodus", 2);
        // Makes slot 2 current with l2c2.txt, night mode and size 30. start has to apply all of
        // these when the screen opens.
        prefs().edit().putInt("cur_page", 2).putString("page_2", "l2c2.txt")
                .putBoolean("night_mode", true).putInt("text_size", 30).apply();

        MainActivity activity = start();
        SlideFragment page = page(activity);
        TextView text = page.getView().findViewById(R.id.etText);
        assertTrue(page.getText().startsWith("A child was hidden"));
        // getSpans returns spans that overlap characters 0 to 20, and the single highlight at 3 to
        // 9 falls inside that range.
        BackgroundColorSpan[] spans = ((Spanned) text.getText()).getSpans(0, 20, BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, ((Spanned) text.getText()).getSpanStart(spans[0]));
        assertEquals(ContextCompat.getColor(activity, R.color.blue), spans[0].getBackgroundColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) page.getView().getBackground()).getColor());
        // text_size is stored in sp while getTextSize reports pixels, so 30 is multiplied by
        // scaledDensity. The 0.1 margin allows for float rounding.
        assertEquals(30f * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.1f);
    }

    @Test
    public void pickBookAndChapterFromDrawerInFileOrder() {
        MainActivity activity = start();
        click(activity, R.id.ibBook);
        // The drawer slides only while frames are drawn, so settle must run before isDrawerOpen
        // can be true.
        settle(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        // Row 0 is the first book, and its chapter list is expected to hold 11 chapters.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        settle(activity);
        ListView chapters = activity.findViewById(R.id.lvChapters);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chapters).getVisibility());
        assertEquals(11, chapters.getAdapter().getCount());
        // The expected order is numeric: l1c10 and l1c11 come after l1c9. A plain string sort
        // would place them right after l1c1.
        String[] order = {"l1c1.txt", "l1c2.txt", "l1c3.txt", "l1c4.txt", "l1c5.txt", "l1c6.txt",
            "l1c7.txt", "l1c8.txt", "l1c9.txt", "l1c10.txt", "l1c11.txt"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((Chapter) chapters.getAdapter().getItem(i)).getFile());
        }
        // Cancel hides the chapter list and brings the reader tools back.
        click(activity, R.id.btnCancel);
        assertEquals(View.GONE, activity.findViewById(R.id.chapters).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readerTools).getVisibility());

        click(activity, R.id.ibBook);
        settle(activity);
        // Picks the second book (row 1), then its third chapter (row 2), which is l2c3.txt.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        settle(activity);
        shadowOf(chapters).performItemClick(2);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.chapters).getVisibility());
        assertTrue(page(activity).getText().startsWith("On the mountain a bush burned"));
        // Picking a chapter writes the file, the book's name, its 1-based number (2 for the second
        // book) and a scroll of 0, all for slot 0.
        assertEquals("l2c3.txt", prefs().getString("page_0", null));
        assertEquals("Exodus", prefs().getString("book_name_0", null));
        assertEquals(2, prefs().getInt("book_count_0", 0));
        assertEquals(0, prefs().getInt("scroll_0", -1));
    }

    @Test
    public void nextAndPreviousCrossBooksAndStopAtBothEnds() {
        // Slot 0 starts at l1c11.txt, the last chapter of the first book, so the next click has to
        // cross into the second book.
        prefs().edit().putString("page_0", "l1c11.txt").apply();
        MainActivity activity = start();
        click(activity, R.id.ivBtnNextChapter);
        assertTrue(page(activity).getText().startsWith("A new king arose"));
        assertEquals("Exodus", prefs().getString("book_name_0", null));
        assertEquals(2, prefs().getInt("book_count_0", 0));
        // chap_0 is expected to hold the book's name as well.
        assertEquals("Exodus", prefs().getString("chap_0", null));
        click(activity, R.id.ivBtnNextChapter);
        // The second click stays inside the second book and moves from l2c1 to l2c2.
        assertEquals("l2c2.txt", prefs().getString("page_0", null));

        click(activity, R.id.ivBtnBackChapter);
        // Two back clicks go from l2c2 to l2c1 and then to l1c11, crossing back into the first
        // book with its name and number 1.
        click(activity, R.id.ivBtnBackChapter);
        assertEquals("l1c11.txt", prefs().getString("page_0", null));
        assertEquals("Genesis", prefs().getString("book_name_0", null));
        assertEquals(1, prefs().getInt("book_count_0", 0));
        assertEquals("Genesis", prefs().getString("chap_0", null));
        click(activity, R.id.ivBtnBackChapter);
        assertEquals("l1c10.txt", prefs().getString("page_0", null));

        // Writing page_0 directly moves slot 0 to the first chapter without a click. The next back
        // click is expected to start from there.
        prefs().edit().putString("page_0", "l1c1.txt").apply();
        // At the first chapter, back only shows the start_book toast and leaves the file
        // unchanged.
        click(activity, R.id.ivBtnBackChapter);
        assertEquals(activity.getString(R.string.start_book), ShadowToast.getTextOfLatestToast());
        assertEquals("l1c1.txt", prefs().getString("page_0", null));

        // Puts slot 0 on l3c2.txt of the third book. There, next is expected to show finish_book
        // and stay on the same chapter.
        prefs().edit().putString("page_0", "l3c2.txt").putString("book_name_0", "Leviticus")
                .putInt("book_count_0", 3).apply();
        click(activity, R.id.ivBtnNextChapter);
        assertEquals(activity.getString(R.string.finish_book), ShadowToast.getTextOfLatestToast());
        assertEquals("l3c2.txt", prefs().getString("page_0", null));
    }

    @Test
    public void slotsLoopAndKeepTheirOwnChapterWhenTheScreenComesBack() {
        // Presets chapters for slots 1 and 3 only. Slot 0 falls back to l1c1.txt.
        prefs().edit().putString("page_1", "l2c1.txt").putString("page_3", "l3c1.txt").apply();
        // The controller is kept so the same activity can be stopped and restarted later in the
        // test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.ibRight);
        assertEquals(1, prefs().getInt("cur_page", -1));
        assertTrue(page(activity).getText().startsWith("A new king arose"));
        // Lets the page move and its timers run out before the next arrow click.
        idle(Duration.ofSeconds(2));
        click(activity, R.id.ibLeft);
        idle(Duration.ofSeconds(2));
        // Two left clicks from slot 1 go to 0 and then wrap to 3, which opens the l3c1.txt preset
        // for slot 3.
        click(activity, R.id.ibLeft);
        assertEquals(3, prefs().getInt("cur_page", -1));
        assertTrue(page(activity).getText().startsWith("The offering was brought"));
        idle(Duration.ofSeconds(2));
        // Right from slot 3 wraps to slot 0.
        click(activity, R.id.ibRight);
        assertEquals(0, prefs().getInt("cur_page", -1));
        assertTrue(page(activity).getText().startsWith("In the first light"));
        idle(Duration.ofSeconds(2));
        click(activity, R.id.ibLeft);

        // After stop and restart, the screen has to come back on slot 3 with slot 3's chapter, not
        // slot 0's.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(3, prefs().getInt("cur_page", -1));
        assertTrue(page(activity).getText().startsWith("The offering was brought"));
    }

    @Test
    public void recountWrapsSlotsInBothDirections() {
        // With BEGIN at 100, a pager position maps to the slot (position − 100) mod 4. For
        // example, 104 gives 0 and 105 gives 1.
        SlidePagerAdapter.BEGIN = 100;
        int[] right = {1, 2, 3, 0, 1};
        for (int i = 0; i < right.length; i++) {
            assertEquals(right[i], SlideFragment.recount(101 + i));
        }
        SlidePagerAdapter.BEGIN = 100;
        // Positions below BEGIN wrap the same way: 99 gives 3, 96 gives 0 and 95 gives 3 again.
        int[] left = {3, 2, 1, 0, 3};
        for (int i = 0; i < left.length; i++) {
            assertEquals(left[i], SlideFragment.recount(99 - i));
        }
    }

    @Test
    public void textToolsResizeChangeFontNightModeAndShare() {
        MainActivity activity = start();
        // The gear shows the extra tools, and the text button then shows the text tools.
        click(activity, R.id.ibGear);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreTools).getVisibility());
        click(activity, R.id.ibText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textTools).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // setProgress does not end a touch, so onStopTrackingTouch is called by hand. Progress 20
        // must then become a size of 26 sp and be saved.
        seekBar.setProgress(20);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TextView text = page(activity).getView().findViewById(R.id.etText);
        assertEquals(26f * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.1f);
        assertEquals(26, prefs().getInt("text_size", 0));

        android.graphics.Typeface before = text.getTypeface();
        ((TabHost) activity.findViewById(R.id.tabFonts)).setCurrentTab(2);
        assertEquals("mono", prefs().getString("text_font", null));
        assertNotEquals(before, text.getTypeface());

        // Night mode turns both the page text and the next-chapter label white. A second click
        // turns night mode off and makes the text black again.
        click(activity, R.id.ibMode);
        assertTrue(prefs().getBoolean("night_mode", false));
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.textViewNextChapter)).getCurrentTextColor());
        click(activity, R.id.ibMode);
        assertFalse(prefs().getBoolean("night_mode", true));
        assertEquals(Color.BLACK, text.getCurrentTextColor());

        // Share sends the page's whole text as an ACTION_SEND intent wrapped in a chooser.
        click(activity, R.id.ibShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page(activity).getText(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenHidesToolsAndLocksDrawerUntilClosed() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Full screen hides the reader tools, shows the close button and locks the drawer closed.
        click(activity, R.id.ibFull);
        assertEquals(View.GONE, activity.findViewById(R.id.readerTools).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibCloseFull).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(activity.findViewById(R.id.left_drawer)));
        click(activity, R.id.ibCloseFull);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readerTools).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibCloseFull).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(activity.findViewById(R.id.left_drawer)));

        // Lets the earlier fade-outs finish before full screen is entered again.
        idle(Duration.ofSeconds(2));
        click(activity, R.id.ibFull);
        // Back is expected to leave full screen the same way the close button does.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readerTools).getVisibility());
    }

    @Test
    public void backClosesListDrawerAndToolsThenNeedsTwoPresses() {
        // Back closes things one at a time: the chapter list, then the drawer, then the extra
        // tools. Only after that does it show the exit toast.
        MainActivity activity = start();
        click(activity, R.id.ibBook);
        settle(activity);
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        settle(activity);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.chapters).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readerTools).getVisibility());

        click(activity, R.id.ibBook);
        settle(activity);
        activity.onBackPressed();
        settle(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        click(activity, R.id.ibGear);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.moreTools).getVisibility());

        // With nothing open, the first back only shows the click_back toast. The second back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
