/*
 * Shows the user's bookmarks, notes and highlights in three tabs, each filled once from the shared
 * DataSource instance, and opens the tab chosen by the "mode" extra. Tapping a bookmark or a note
 * closes this screen and opens DetailsActivity, passing mode 0 with the whole bookmark or mode 1
 * with the note's fields. Tapping a highlight opens HighlghtDialog over the list instead. Tab
 * titles are kept gray except for the current one, which is white.
 */
package com.quarotra.orthodox.liturgy.activity;

import static com.quarotra.orthodox.liturgy.Const.PREFS;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.adapter.BookmarksAdapter;
import com.quarotra.orthodox.liturgy.adapter.HighlightsAdapter;
import com.quarotra.orthodox.liturgy.adapter.NotesAdapter;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.dialog.HighlghtDialog;
import com.quarotra.orthodox.liturgy.object.Bookmark;
import com.quarotra.orthodox.liturgy.object.Highlight;
import com.quarotra.orthodox.liturgy.object.Note;

import java.util.ArrayList;

public class BookmarksActivity extends AppCompatActivity {

  private SharedPreferences prefs;
  private ListView lvBookmarks;
  private ListView lvNotes;
  private ListView lvHighlights;
  private HighlightsAdapter adapterHighlights;
  private BookmarksAdapter adapter;
  private NotesAdapter adapterNotes;
  /**
   * These lists are fetched in onCreate and handed to the adapters; the highlight click handler
   * reads listHighlights by position, which matches the row only while the list and its adapter
   * hold the same items.
   */
  private ArrayList<Bookmark> list;
  private ArrayList<Note> listNotes;
  private ArrayList<Highlight> listHighlights;
  private DataSource dataSource;
  private TabHost tabHost;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bookmarks);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
    dataSource = DataSource.getInstance(getApplicationContext());

    tabHost = (TabHost) findViewById(R.id.tabHost);

    // setup() has to run before any addTab call because this TabHost is found by id rather than
    // hosted by a TabActivity.
    tabHost.setup();

    // The order of these calls fixes the tab indexes that the "mode" extra selects: 0 bookmarks, 1
    // notes, 2 highlights.
    setupTab(R.id.bookmarksLayout, "tab1", getString(R.string.bookmarks));
    setupTab(R.id.notesLayout, "tab2", getString(R.string.notes));
    setupTab(R.id.highlightsLayout, "tab3", getString(R.string.highlights));

    final TabWidget tabWidget = tabHost.getTabWidget();

    // The title views exist only after addTab, so this styling loop must come after the three
    // setupTab calls.
    for (int i = 0; i < tabWidget.getChildCount(); i++) {
      TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(Color.GRAY);
    }

    tabHost.setOnTabChangedListener(
        new TabHost.OnTabChangeListener() {
          @Override
          public void onTabChanged(String tabId) {
            // Every title is reset to gray first and the current one is then made white, so
            // exactly one title is highlighted after each switch.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
              TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
              tv.setTextColor(Color.GRAY);
              tv.setGravity(Gravity.CENTER);
            }

            ((TextView) tabWidget.getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title))
                .setTextColor(Color.WHITE);
          }
        });

    // A missing "mode" extra falls back to 0; mode 2, for example, opens the highlights tab.
    tabHost.setCurrentTab(getIntent().getIntExtra("mode", 0));
    // Choosing tab 0, already current, fires no change, so the current title is made white here.
    ((TextView) tabWidget.getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title))
        .setTextColor(Color.WHITE);

    // The lists are read only here, so they show the data as it was when the screen was created.
    initBookmarks();
    initNotes();
    initHighlights();
  }

  /**
   * Uses an existing child layout, found by id, as the tab's content, with tag as the tab's key
   * and indicator as its label.
   */
  private void setupTab(final int view, final String tag, String indicator) {
    TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
    tabSpec.setIndicator(indicator);
    tabSpec.setContent(view);
    tabHost.addTab(tabSpec);
  }

  private void initBookmarks() {
    lvBookmarks = (ListView) findViewById(R.id.lvBookmarks);
    list = dataSource.getBookmarks();
    adapter = new BookmarksAdapter(getApplicationContext(), list);
    lvBookmarks.setAdapter(adapter);
    lvBookmarks.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BookmarksActivity.this, DetailsActivity.class);
            // Mode 0 tells DetailsActivity that the bookmark arrives as one object under "object";
            // putExtra accepts it only because Bookmark is Serializable or Parcelable.
            intent.putExtra("mode", 0);
            intent.putExtra("object", adapter.getItem(position));
            intent.putExtra("id", adapter.getItem(position).getId());
            // Calling finish() before startActivity removes this screen from the back stack, so
            // pressing Back from the details screen skips this list.
            finish();
            startActivity(intent);
          }
        });
  }

  private void initNotes() {
    lvNotes = (ListView) findViewById(R.id.lvNotes);
    listNotes = dataSource.getNotes();
    adapterNotes = new NotesAdapter(this, listNotes);
    lvNotes.setAdapter(adapterNotes);
    lvNotes.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BookmarksActivity.this, DetailsActivity.class);
            // Mode 1 sends the note field by field under separate keys, not as one object, so
            // DetailsActivity has to read each of these keys.
            intent.putExtra("mode", 1);
            intent.putExtra("chapter", adapterNotes.getItem(position).getChapter());
            intent.putExtra("title", adapterNotes.getItem(position).getTitle());
            intent.putExtra("note", adapterNotes.getItem(position).getNote());
            intent.putExtra("snippet", adapterNotes.getItem(position).getSnippet());
            intent.putExtra("file", adapterNotes.getItem(position).getFile());
            intent.putExtra("bookName", adapterNotes.getItem(position).getNameofBook());
            intent.putExtra("bookCount", adapterNotes.getItem(position).getCountOfBook());
            intent.putExtra("id", adapterNotes.getItem(position).getId());
            finish();
            startActivity(intent);
          }
        });
  }

  public void initHighlights() {
    lvHighlights = (ListView) findViewById(R.id.lvHighlights);
    listHighlights = dataSource.getHighLights();
    adapterHighlights = new HighlightsAdapter(this, listHighlights);
    lvHighlights.setAdapter(adapterHighlights);
    lvHighlights.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final HighlghtDialog dialog = new HighlghtDialog();

            Bundle b = new Bundle();
            // The dialog rebuilds the highlight from this Parcelable argument.
            b.putParcelable("highlight", listHighlights.get(position));
            dialog.setArguments(b);
            // getFragmentManager() returns the platform fragment manager, so this call compiles
            // only because HighlghtDialog is a platform DialogFragment.
            dialog.show(getFragmentManager(), "Highlght_dialog");
          }
        });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();
    // The toolbar's up arrow acts like the back key, and the method still passes the item on to
    // super and returns its result.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
