/*
 * Checks highlights, bookmarks and notes from the selection toolbar through DataSource to the
 * saved-items screens. It covers creating each kind, reading them back newest first, passing them
 * through a Parcel, listing them in three tabs, and opening a detail screen to read, share or
 * delete. Deletes are checked with and without confirmation. It also upgrades a version-1
 * database. Every test first resets the app's singletons, then takes a DataSource for its own
 * application.
 */
package com.quarotra.orthodox.liturgy;

import static com.quarotra.orthodox.liturgy.AppTesting.app;
import static com.quarotra.orthodox.liturgy.AppTesting.click;
import static com.quarotra.orthodox.liturgy.AppTesting.idle;
import static com.quarotra.orthodox.liturgy.AppTesting.page;
import static com.quarotra.orthodox.liturgy.AppTesting.prefs;
import static com.quarotra.orthodox.liturgy.AppTesting.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarotra.orthodox.liturgy.activity.BookmarksActivity;
import com.quarotra.orthodox.liturgy.activity.CreateBookmarkActivity;
import com.quarotra.orthodox.liturgy.activity.CreateNoteActivity;
import com.quarotra.orthodox.liturgy.activity.DetailsActivity;
import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.object.Bookmark;
import com.quarotra.orthodox.liturgy.object.Highlight;
import com.quarotra.orthodox.liturgy.object.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

    /**
     * Taken after reset, so it is built for this test's application and not reused from an earlier
     * test.
     */
    private DataSource data;

    @Before
    public void setUp() throws Exception {
        AppTesting.reset();
        data = DataSource.getInstance(app());
    }

    /**
     * Sets the selection on the page's text as a drag would. It then runs a second of main-thread
     * time so the work that follows a selection change can happen.
     */
    private static void select(MainActivity activity, int start, int end) {
        TextView text = page(activity).getView().findViewById(R.id.etText);
        Selection.setSelection((Spannable) text.getText(), start, end);
        idle(Duration.ofSeconds(1));
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void selectionSavesAColouredHighlightDrawnAtOnce() {
        MainActivity activity = start();
        // In "In the first light", characters 7 to 12 are the word "first".
        select(activity, 7, 12);
        assertEquals(View.VISIBLE, visibility(activity, R.id.floatingToolbar));
        // The colour button swaps the floating toolbar for the colour toolbar.
        click(activity, R.id.ibColors);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(activity, R.id.colorToolbar));
        assertEquals(View.GONE, visibility(activity, R.id.floatingToolbar));
        // Yellow is expected to be saved as colour index 1, with the selection's range, the word
        // "first" and the book. A yellow span must be drawn at once, without reopening the page.
        click(activity, R.id.ibYellow);
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(activity, R.id.colorToolbar));

        ArrayList<Highlight> saved = data.getHighLights("l1c1.txt");
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getColor());
        assertEquals(7, saved.get(0).getStart());
        assertEquals(12, saved.get(0).getEnd());
        assertEquals("first", saved.get(0).getSnippet());
        assertEquals("Genesis", saved.get(0).getBookName());
        Spanned text = (Spanned) ((TextView) page(activity).getView().findViewById(R.id.etText)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(7, text.getSpanStart(spans[0]));
        assertEquals(ContextCompat.getColor(activity, R.color.yellow), spans[0].getBackgroundColor());

        // An empty selection (5 to 5) hides the toolbar, so clicking red afterwards must not save
        // a second highlight.
        select(activity, 5, 5);
        assertEquals(View.GONE, visibility(activity, R.id.floatingToolbar));
        click(activity, R.id.ibRed);
        assertEquals(1, data.getHighLights().size());

        // Close hides the toolbar even while text is still selected.
        select(activity, 0, 2);
        click(activity, R.id.ibClose);
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(activity, R.id.floatingToolbar));
    }

    @Test
    public void highlightNeedsSelectionAndIsReadBackPerFile() {
        // When start equals end, nothing is selected, so createHighlight saves nothing.
        DataSource.selectionStart = 4;
        DataSource.selectionEnd = 4;
        data.createHighlight(0, "l1c1.txt", "Genesis 1", "", "Genesis", 1);
        assertTrue(data.getHighLights().isEmpty());
        // Only the end moves, giving the range 4 to 9.
        DataSource.selectionEnd = 9;
        data.createHighlight(0, "l1c1.txt", "Genesis 1", "first", "Genesis", 1);
        data.createHighlight(3, "l1c2.txt", "Genesis 2", "garden", "Genesis", 1);
        // getHighLights with a file returns only that file's highlights: one each for l1c1 and
        // l1c2, with colour 3 read back for l1c2.
        assertEquals(1, data.getHighLights("l1c1.txt").size());
        assertEquals("garden", data.getHighLights("l1c2.txt").get(0).getSnippet());
        assertEquals(3, data.getHighLights("l1c2.txt").get(0).getColor());
    }

    @Test
    public void createBookmarkSavesTitleWithThePageAndBackSavesNothing() {
        MainActivity activity = start();
        select(activity, 7, 12);
        // The bookmark button starts CreateBookmarkActivity with the file and the selected words
        // as extras.
        click(activity, R.id.ibBookmark);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateBookmarkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("l1c1.txt", intent.getStringExtra("file"));
        assertEquals("first", intent.getStringExtra("snippet"));

        // The same intent builds two screens. This first one is left through the back button and
        // must save nothing.
        CreateBookmarkActivity back = Robolectric.buildActivity(CreateBookmarkActivity.class, intent).setup().get();
        click(back, R.id.ibBack);
        assertTrue(back.isFinishing());
        assertTrue(data.getBookmarks().isEmpty());

        CreateBookmarkActivity create = Robolectric.buildActivity(CreateBookmarkActivity.class, intent).setup().get();
        assertEquals("first", ((TextView) create.findViewById(R.id.tvSnippet)).getText().toString());
        ((EditText) create.findViewById(R.id.etTitle)).setText("Light");
        // OK saves the typed title together with the chapter, file, book name and book number that
        // came from the reader.
        click(create, R.id.ibOk);
        assertTrue(create.isFinishing());
        Bookmark saved = data.getBookmarks().get(0);
        assertEquals("Light", saved.getTitle());
        assertEquals("first", saved.getSnippet());
        assertEquals("Genesis 1", saved.getChapter());
        assertEquals("l1c1.txt", saved.getFile());
        assertEquals("Genesis", saved.getNameofBook());
        assertEquals(1, saved.getCountOfBook());
    }

    @Test
    public void createNoteSavesTitleAndNote() {
        MainActivity activity = start();
        select(activity, 7, 12);
        // The notes intent goes straight into CreateNoteActivity and is not inspected here.
        click(activity, R.id.ibNotes);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Morning");
        ((EditText) create.findViewById(R.id.etNote)).setText("Read again");
        click(create, R.id.ibOk);
        Note saved = data.getNotes().get(0);
        assertEquals("Morning", saved.getTitle());
        assertEquals("Read again", saved.getNote());
        assertEquals("first", saved.getSnippet());
        assertEquals("l1c1.txt", saved.getFile());
    }

    @Test
    public void bookmarksAndNotesComeBackNewestFirstWithEachColumnInPlace() {
        data.createBookmark("old", "snip1", "Genesis 1", "l1c1.txt", "Genesis", 1);
        data.createBookmark("new", "snip2", "Exodus 2", "l2c2.txt", "Exodus", 2);
        data.createNote("n1", "snip3", "Genesis 3", "note1", "l1c3.txt", "Genesis", 1);
        data.createNote("n2", "snip4", "Leviticus 1", "note2", "l3c1.txt", "Leviticus", 3);

        // The item created last comes first. Every column is checked, so a value read back into
        // the wrong field would show up.
        Bookmark bookmark = data.getBookmarks().get(0);
        assertEquals("new", bookmark.getTitle());
        assertEquals("snip2", bookmark.getSnippet());
        assertEquals("Exodus 2", bookmark.getChapter());
        assertEquals("l2c2.txt", bookmark.getFile());
        assertEquals("Exodus", bookmark.getNameofBook());
        assertEquals(2, bookmark.getCountOfBook());
        assertEquals("old", data.getBookmarks().get(1).getTitle());

        Note note = data.getNotes().get(0);
        assertEquals("n2", note.getTitle());
        assertEquals("snip4", note.getSnippet());
        assertEquals("Leviticus 1", note.getChapter());
        assertEquals("note2", note.getNote());
        assertEquals("l3c1.txt", note.getFile());
        assertEquals("Leviticus", note.getNameofBook());
        assertEquals(3, note.getCountOfBook());
    }

    @Test
    public void bookmarkAndNoteSurviveTheParcel() {
        Parcel parcel = Parcel.obtain();
        // Arguments: id 7, file, title, snippet, chapter, timestamp 5, book name and book number
        // 2. The assertions below depend on this order.
        new Bookmark(7, "l2c1.txt", "t", "s", "Exodus 1", 5, "Exodus", 2).writeToParcel(parcel, 0);
        // The data position is set back to 0 so CREATOR reads from the first written value. Any
        // mismatch between write order and read order shows up as a wrong field.
        parcel.setDataPosition(0);
        Bookmark bookmark = Bookmark.CREATOR.createFromParcel(parcel);
        assertEquals(7, bookmark.getId());
        assertEquals("l2c1.txt", bookmark.getFile());
        assertEquals("t", bookmark.getTitle());
        assertEquals("s", bookmark.getSnippet());
        assertEquals("Exodus 1", bookmark.getChapter());
        assertEquals("Exodus", bookmark.getNameofBook());
        assertEquals(2, bookmark.getCountOfBook());
        assertEquals(5, bookmark.getTimestamp());

        parcel = Parcel.obtain();
        // Arguments: id 8, file, title, chapter, snippet, timestamp 5, note, book name and book
        // number 3.
        new Note(8, "l3c2.txt", "t", "Leviticus 2", "s", 5, "n", "Leviticus", 3).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Note note = Note.CREATOR.createFromParcel(parcel);
        assertEquals("Leviticus 2", note.getChapter());
        assertEquals("s", note.getSnippet());
        assertEquals("n", note.getNote());
        assertEquals(5, note.getTimestamp());
        assertEquals(3, note.getCountOfBook());

        parcel = Parcel.obtain();
        new Highlight(9, 5, 2, 3, 8, "s", "l1c2.txt", "Genesis 2", "Genesis", 1).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // For the highlight, only the id, colour, end, file and book name are checked.
        Highlight highlight = Highlight.CREATOR.createFromParcel(parcel);
        assertEquals(9, highlight.getId());
        assertEquals(2, highlight.getColor());
        assertEquals(8, highlight.getEnd());
        assertEquals("l1c2.txt", highlight.getFile());
        assertEquals("Genesis", highlight.getBookName());
    }

    @Test
    public void savedItemsListThreeTabsNewestFirstWithElapsedTime() {
        data.createBookmark("b", "snip", "Genesis 1", "l1c1.txt", "Genesis", 1);
        data.createNote("n1", "s", "Genesis 2", "first note", "l1c2.txt", "Genesis", 1);
        data.createNote("n2", "s", "Genesis 3", "second note", "l1c3.txt", "Genesis", 1);
        DataSource.selectionStart = 0;
        DataSource.selectionEnd = 4;
        // Highlights the first four characters of l1c1.txt in colour 3. After five seconds of
        // looper time, l1c2.txt gets colour 0, so the two creation times differ.
        data.createHighlight(3, "l1c1.txt", "Genesis 1", "In t", "Genesis", 1);
        idle(Duration.ofSeconds(5));
        data.createHighlight(0, "l1c2.txt", "Genesis 2", "A ga", "Genesis", 1);

        MainActivity main = start();
        // The user button starts BookmarksActivity.
        click(main, R.id.ibUser);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), started.getComponent().getClassName());

        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class,
                started.putExtra("mode", 1)).setup().get();
        assertEquals(1, ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentTab());
        ListView bookmarks = activity.findViewById(R.id.lvBookmarks);
        ListView notes = activity.findViewById(R.id.lvNotes);
        ListView highlights = activity.findViewById(R.id.lvHighlights);
        assertEquals(1, bookmarks.getAdapter().getCount());
        View row = notes.getAdapter().getView(0, null, notes);
        assertEquals("second note", ((TextView) row.findViewById(R.id.tvSnippet)).getText().toString());
        // Elapsed time is counted in whole hours, so a note only moments old shows 0 hours.
        assertEquals(activity.getString(R.string.hours_ago, 0L),
                ((TextView) row.findViewById(R.id.tvElapsed)).getText().toString());
        row = highlights.getAdapter().getView(0, null, highlights);
        assertEquals("A ga", ((TextView) row.findViewById(R.id.tvSnippet)).getText().toString());
        // The newer highlight (colour index 0) leads the list, and its row is tinted t_red.
        assertEquals(ContextCompat.getColor(activity, R.color.t_red), ((ColorDrawable) row.getBackground()).getColor());
    }

    /**
     * Opens the saved-items screen on the given tab and clicks the first row. It expects that
     * screen to finish, then builds DetailsActivity from the intent it started.
     */
    private DetailsActivity openDetails(int tab, int listId) {
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(app(), BookmarksActivity.class).putExtra("mode", tab)).setup().get();
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    @Test
    public void bookmarkDetailsReadShareAndDeleteAfterConfirmation() {
        data.createBookmark("Light", "the waters", "Exodus 2", "l2c2.txt", "Exodus", 2);
        DetailsActivity details = openDetails(0, R.id.lvBookmarks);
        // For a bookmark, the first title shows the chapter, the second shows the bookmark's
        // title, and the note field is hidden.
        assertEquals("Exodus 2", ((TextView) details.findViewById(R.id.tvTitle1)).getText().toString());
        assertEquals("Light", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.tvNote).getVisibility());

        click(details, R.id.btnShare);
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the waters", send.getStringExtra(Intent.EXTRA_TEXT));

        // Puts the reader on slot 2 with slot 0 scrolled to 40. Read has to switch to slot 0, put
        // l2c2.txt there and reset its scroll to 0.
        prefs().edit().putInt("cur_page", 2).putInt("scroll_0", 40).apply();
        click(details, R.id.btnRead);
        Intent read = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("l2c2.txt", prefs().getString("page_0", null));
        assertEquals("Exodus", prefs().getString("book_name_0", null));
        assertEquals(0, prefs().getInt("cur_page", -1));
        assertEquals(0, prefs().getInt("scroll_0", -1));
        // A reader built from Read's intent has to show l2c2.txt.
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        idle();
        assertTrue(page(reader).getText().startsWith("A child was hidden"));

        details = openDetails(0, R.id.lvBookmarks);
        click(details, R.id.btnDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation keeps the bookmark. Confirming deletes it and returns to
        // BookmarksActivity on tab 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, data.getBookmarks().size());
        click(details, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(data.getBookmarks().isEmpty());
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("mode", -1));
    }

    @Test
    public void noteDetailsShowTheNoteAndDeleteReturnsToTheNotesTab() {
        data.createNote("Morning", "the waters", "Genesis 1", "read again", "l1c1.txt", "Genesis", 1);
        DetailsActivity details = openDetails(1, R.id.lvNotes);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvNote).getVisibility());
        assertEquals("read again", ((TextView) details.findViewById(R.id.tvNote)).getText().toString());
        assertEquals("the waters", ((TextView) details.findViewById(R.id.tvSnippet)).getText().toString());
        click(details, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(data.getNotes().isEmpty());
        // Deleting a note returns to the notes tab, "mode" 1.
        assertEquals(1, shadowOf(details).getNextStartedActivity().getIntExtra("mode", -1));
    }

    @Test
    public void highlightDialogDeletesOrOpensTheReader() {
        DataSource.selectionStart = 0;
        DataSource.selectionEnd = 4;
        // The Genesis highlight is saved last, so it is row 0 and gets deleted. The remaining
        // Exodus highlight, l2c3.txt, then becomes row 0 and is the one Read opens.
        data.createHighlight(3, "l2c3.txt", "Exodus 3", "On t", "Exodus", 2);
        data.createHighlight(1, "l1c1.txt", "Genesis 1", "In t", "Genesis", 1);
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvHighlights);
        shadowOf(list).performItemClick(0);
        idle();
        // The dialog is found by its tag, spelled as the app spells it.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Highlght_dialog");
        dialog.getView().findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(1, data.getHighLights().size());
        // The list is looked up again after the delete before its rows are counted.
        list = activity.findViewById(R.id.lvHighlights);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        idle();
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Highlght_dialog");
        dialog.getView().findViewById(R.id.btnRead).performClick();
        idle();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("l2c3.txt", prefs().getString("page_0", null));
        assertEquals("Exodus", prefs().getString("book_name_0", null));
        assertEquals(2, prefs().getInt("book_count_0", 0));
        // Read stores the Exodus file, name and number 2 in slot 0 and finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeFromVersionOneRebuildsHighlightsAndKeepsBookmarksAndNotes() {
        // Builds a version-1 bible.db by hand in the app's database path. The first query below is
        // where DataSource is expected to upgrade it.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("bible.db"), null);
        // The version-1 Highlights table has no chapter or snippet column, which newer highlights
        // need.
        db.execSQL("CREATE TABLE Highlights (id INTEGER, date TEXT, file TEXT, color INTEGER, start INTEGER, end INTEGER, PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE Bookmarks (id INTEGER, date TEXT, file TEXT, title TEXT, chapter TEXT, snippet TEXT, book_name TEXT, book_count INTEGER, PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE Notes (id INTEGER, date TEXT, file TEXT, title TEXT, chapter TEXT, snippet TEXT, note TEXT, book_name TEXT, book_count INTEGER, PRIMARY KEY (id))");
        ContentValues old = new ContentValues();
        old.put("file", "l1c1.txt");
        old.put("color", 1);
        db.insert("Highlights", null, old);
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "kept");
        db.insert("Bookmarks", null, bookmark);
        ContentValues note = new ContentValues();
        note.put("note", "kept too");
        db.insert("Notes", null, note);
        db.setVersion(1);
        db.close();

        // After the upgrade, the old highlight is gone while the bookmark and the note remain.
        assertTrue(data.getHighLights().isEmpty());
        assertEquals("kept", data.getBookmarks().get(0).getTitle());
        assertEquals("kept too", data.getNotes().get(0).getNote());
        DataSource.selectionStart = 0;
        DataSource.selectionEnd = 2;
        data.createHighlight(2, "l1c1.txt", "Genesis 1", "In", "Genesis", 1);
        // The chapter is read back from a highlight saved after the upgrade, which shows the
        // Highlights table was rebuilt with the newer columns.
        assertEquals("Genesis 1", data.getHighLights("l1c1.txt").get(0).getChapter());
        assertFalse(data.getHighLights().isEmpty());
    }
}
