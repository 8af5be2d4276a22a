/*
 * Shows one saved bookmark or note passed in by intent extras and lets the user open it in the
 * reader, share its snippet, or delete it. onCreate reads the mode, the item and its database id
 * from the intent, then initLayout fills the views and wires three buttons. Reading writes the
 * item's location into slot 0 of the "prefs" SharedPreferences before starting MainActivity.
 * Deleting goes through a confirmation dialog to DataSource. Back, Up and a confirmed delete all
 * end in finishActivity, which returns to BookmarksActivity with the same mode.
 */
package com.quarotra.orthodox.liturgy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.object.Bookmark;
import com.quarotra.orthodox.liturgy.object.Note;

public class DetailsActivity extends AppCompatActivity {

    /**
     * 0 means a bookmark delivered as a Parcelable; any other value builds a Note from separate
     * extras. The delete button and the dialog act only on 0 and 1.
     */
    private int mode;
    private long id;
    private Bookmark bookmark;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dataSource = DataSource.getInstance(getApplicationContext());

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        if (mode == 0) {
            bookmark = intent.getParcelableExtra("object");
        } else {
            // Notes arrive as loose extras rather than one object. The object's own id is 0 here
            // because deletion uses the separate "id" extra, and bookCount falls back to 1 when
            // that extra is absent.
            bookmark = new Note(0, intent.getStringExtra("file"), intent.getStringExtra("title"), intent.getStringExtra("chapter"),
                    intent.getStringExtra("snippet"), 0, intent.getStringExtra("note"), intent.getStringExtra("bookName"),
                    intent.getIntExtra("bookCount", 1));
        }
        // This is -1 when the caller sends no id, and it is handed unchanged to DataSource on
        // delete.
        id = intent.getLongExtra("id", -1);

        initLayout();
    }

    private void initLayout() {

        ((TextView) findViewById(R.id.tvTitle1)).setText(bookmark.getChapter());
        ((TextView) findViewById(R.id.tvTitle)).setText(bookmark.getTitle());

        // Notes show their note text, while plain bookmarks hide the view so it takes no space.
        if (bookmark instanceof Note) {
            findViewById(R.id.tvNote).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvNote)).setText(((Note) bookmark).getNote());
        } else {
            findViewById(R.id.tvNote).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tvSnippet)).setText(bookmark.getSnippet());

        findViewById(R.id.btnRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader position must be stored before MainActivity starts so that it opens
                // at this file and chapter. CLEAR_TOP removes this screen and any others above an
                // existing MainActivity.
                saveBook(bookmark.getFile(), bookmark.getChapter(), bookmark.getNameofBook(), bookmark.getCountOfBook());
                Intent intent = new Intent(DetailsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, bookmark.getSnippet());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes other than 0 and 1 show no dialog, so for them the button does nothing.
                switch (mode) {
                    case 0:
                        createDialog(getString(R.string.delete_bookmark), mode, id);
                        break;
                    case 1:
                        createDialog(getString(R.string.delete_note), mode, id);
                        break;
                }
            }
        });
    }

    /**
     * Only the positive button deletes. It removes the row matching mode and id, then leaves
     * through finishActivity so the list is shown again without the item.
     */
    public void createDialog(String title, final int mode, final long id) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getString(R.string.delete_question))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (mode) {
                            case 0:
                                dataSource.deleteBookMark(id);
                                break;
                            case 1:
                                dataSource.deleteNote(id);
                                break;
                        }
                        finishActivity();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Always targets page slot 0 and sets cur_page to 0, so the reader switches to that slot with
     * scroll_0 reset to the top. Each of the three edits is applied separately.
     */
    private void saveBook(String file, String chap, String nameofBook, int countOfBook) {
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        settings.edit().putString("page_0", file).putString("chap_0", chap).apply();
        settings.edit().putString("book_name_0", nameofBook).putInt("book_count_0", countOfBook).apply();
        settings.edit().putInt("scroll_0", 0).putInt("cur_page", 0).apply();
    }

    /**
     * Picks the name and count keys from the stored cur_page; a value outside 0 to 3 writes
     * nothing.
     */
    public void saveBookName(String nameofBook, int numOfBooks) {
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (settings.getInt("cur_page", 0)) {
            case 0:
                settings.edit().putString("book_name_0", nameofBook).putInt("book_count_0", numOfBooks).apply();
                break;
            case 1:
                settings.edit().putString("book_name_1", nameofBook).putInt("book_count_1", numOfBooks).apply();
                break;
            case 2:
                settings.edit().putString("book_name_2", nameofBook).putInt("book_count_2", numOfBooks).apply();
                break;
            case 3:
                settings.edit().putString("book_name_3", nameofBook).putInt("book_count_3", numOfBooks).apply();
                break;
        }
    }

    /**
     * Resets only the scroll key for positions 0 to 3; other positions are ignored.
     */
    private void resetScroll(int position) {
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (position) {
            case 0:
                settings.edit().putInt("scroll_0", 0).apply();
                break;
            case 1:
                settings.edit().putInt("scroll_1", 0).apply();
                break;
            case 2:
                settings.edit().putInt("scroll_2", 0).apply();
                break;
            case 3:
                settings.edit().putInt("scroll_3", 0).apply();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish runs first so this screen is not left on the back stack behind the new
     * BookmarksActivity, which receives the same mode.
     */
    public void finishActivity() {
        finish();

        Intent intent = new Intent(this, BookmarksActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }
}
