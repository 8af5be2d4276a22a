/*
 * Lets the user give a title to a bookmark for a passage passed in through Intent extras (file,
 * chapter, snippet, book name and count), showing the snippet as context. On confirm, it stores
 * the bookmark through DataSource and closes the screen; on back, it closes without saving.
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

public class CreateBookmarkActivity extends AppCompatActivity {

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

    setContentView(R.layout.activity_create_bookmark);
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
        // The title is saved exactly as typed, an empty string included, and the write runs
        // synchronously on the click thread before the screen closes.
        DataSource dataSource = DataSource.getInstance(getApplicationContext());
        dataSource.createBookmark(
            etTitle.getText().toString(), snippet, chapter, file, bookName, bookCount);

        // Closing through onBackPressed returns to the calling screen without setting a result.
        onBackPressed();
      }
    });
  }
}
