/*
 * Lets the user write a title and note text for a passage passed in through Intent extras (file,
 * chapter, snippet, book name and count), with the snippet shown as context. On confirm, it stores
 * the note through DataSource and closes the screen; on back, it closes without saving.
 */
package com.quarotra.orthodox.liturgy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.db.DataSource;

public class CreateNoteActivity extends AppCompatActivity {

  /**
   * These defaults are replaced in onCreate, and getStringExtra returns null for a missing extra,
   * so the strings can become null, while bookCount falls back to 1.
   */
  private String file = "";
  private String chapter = "";
  private String snippet = "";
  private String bookName = "";
  private int bookCount = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_note);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    // Up, home and title are all turned off so that only the custom toolbar content shows.
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setHomeButtonEnabled(false);

    Intent intent = getIntent();
    file = intent.getStringExtra("file");
    chapter = intent.getStringExtra("chapter");
    snippet = intent.getStringExtra("snippet");
    bookName = intent.getStringExtra("bookName");
    bookCount = intent.getIntExtra("bookCount", 1);

    initLayout();
  }

  private void initLayout() {

    final EditText etTitle = (EditText) findViewById(R.id.etTitle);
    final EditText etNote = (EditText) findViewById(R.id.etNote);
    final TextView tvSnippet = (TextView) findViewById(R.id.tvSnippet);
    tvSnippet.setText(snippet);

    findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    findViewById(R.id.ibOk).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        DataSource dataSource = DataSource.getInstance(getApplicationContext());
        // The argument order differs from createBookmark: the typed note goes between chapter and
        // file, so swapping these strings would store the passage data in the wrong columns.
        dataSource.createNote(
            etTitle.getText().toString(),
            snippet,
            chapter,
            etNote.getText().toString(),
            file,
            bookName,
            bookCount);

        // Both fields are saved as typed, empty strings included, before onBackPressed closes the
        // screen without a result.
        onBackPressed();
      }
    });
  }
}
