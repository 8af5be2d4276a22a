/*
 * Searches every asset under text/ for the string passed as the "search_text" extra and lists the
 * matches with surrounding context. onCreate sets up the list and starts SearchTask on the thread
 * pool. The task reads and decodes each file in the background and publishes a result for each
 * file containing the text, plus progress updates between them, which the UI thread adds to the
 * adapter and the progress bar. Tapping a result asks for confirmation. setBook then stores the
 * file and its chapter in the "prefs" slot named by cur_page and opens MainActivity.
 */
package com.quarotra.orthodox.liturgy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.adapter.SearchesAdapter;
import com.quarotra.orthodox.liturgy.object.SearchResult;
import com.quarotra.orthodox.liturgy.util.Decryptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    private String search;
    private Decryptor decryptor;
    private SearchesAdapter adapter;
    private ProgressBar pb;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        decryptor = new Decryptor();
        Intent intent = getIntent();
        search = intent.getStringExtra("search_text");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.tvTitle1)).setText(getString(R.string.searching, "\"" + search + "\""));
        pb = (ProgressBar) findViewById(R.id.pb);
        // The list starts empty, and rows are appended from onProgressUpdate as the background
        // task finds matches.
        adapter = new SearchesAdapter(getBaseContext(), new ArrayList<SearchResult>());
        ListView lv = (ListView) findViewById(R.id.lvSearch);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                builder.setMessage(getString(R.string.read_full) + "?")
                        .setCancelable(true)
                        .setPositiveButton(R.string.read, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // position is captured from the tapped row, so the file read here
                                // is the one at that index in the adapter.
                                setBook(adapter.getItem(position).getFile());
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // THREAD_POOL_EXECUTOR lets the search run alongside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * The file and chapter go into the slot of the current page, 0 to 3. Any other cur_page skips
     * the write, and resetScroll then does nothing as well, but MainActivity still opens.
     */
    private void setBook(String file) {
        String chap = getChapter(file);
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (settings.getInt("cur_page", 0)) {
            case 0:
                settings.edit().putString("page_0", file).putString("chap_0", chap).apply();
                break;
            case 1:
                settings.edit().putString("page_1", file).putString("chap_1", chap).apply();
                break;
            case 2:
                settings.edit().putString("page_2", file).putString("chap_2", chap).apply();
                break;
            case 3:
                settings.edit().putString("page_3", file).putString("chap_3", chap).apply();
                break;
        }
        // Zeroing the scroll for the chosen slot makes the reader start the new file at its top.
        resetScroll(settings.getInt("cur_page", 0));
        Intent i = new Intent(SearchActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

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

    private class SearchTask extends AsyncTask<String, SearchResult, Void> {

        /**
         * Holds the last progress percent sent without a match, so percent-only updates are
         * published at most once per value. Match results bypass this check and carry their own
         * progress.
         */
        private int prev = -1;

        @Override
        protected Void doInBackground(String... strings) {
            String[] files = getFiles();
            int total = files.length;
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                // If a file fails to open or read, the builder stays empty or partial and the loop
                // goes on to the next file.
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    InputStream inputStream = getAssets().open("text/" + file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String response = stringBuilder.toString();
                String decrypted = decryptor.flip3(response);

                // Lower-casing both sides makes the match case-insensitive, and only the first
                // occurrence in each file is reported.
                int startIndex = decrypted.toLowerCase().indexOf(search.toLowerCase());
                // This is the percent of files done before this one: with 150 files, i = 75 gives
                // 50, and the last file, i = 149, gives 99.
                int progress = i * 100 / total;
                if (startIndex != -1) {
                    // The snippet spans up to 20 characters on either side of the match, clamped
                    // to the text.
                    publishProgress(new SearchResult(getChapter(file), search,
                            decrypted.substring(calcBegin(startIndex),
                                    calcEnd(startIndex, search.length(), decrypted.length())), file, progress));
                    Log.d("Progress", progress + " " + i);
                } else if (progress > prev) {
                    prev = progress;
                    // A result with a null file carries progress only, and onProgressUpdate uses
                    // the null file to skip adding it to the list.
                    publishProgress(new SearchResult(null, null, null, null, progress));
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(SearchResult... results) {
            super.onProgressUpdate(results);
            // publishProgress is always called with exactly one result, so only the first element
            // is read.
            SearchResult result = results[0];
            if (result.getFile() != null) {
                adapter.addItem(result);
            }
            pb.setProgress(result.getProgress());
            // The bar is hidden at 99, the most that the last file reaches; with fewer than 100
            // files onPostExecute hides it.
            if (result.getProgress() >= 99) {
                pb.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pb.setVisibility(View.GONE);
            // The empty-result message is shown only after every file has been scanned.
            if (adapter.getCount() < 1) {
                findViewById(R.id.failed).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For example, a match at index 5 gives 5 - 20 = -15, which is clamped to 0.
     */
    private int calcBegin(int startIndex) {
        int begin = startIndex - 20;
        if (begin < 0) {
            return 0;
        } else {
            return begin;
        }
    }

    /**
     * For example, a match at 5 of length 4 in 30 characters gives 29, which is kept. In 25
     * characters the end is clamped to 25, the substring end limit.
     */
    private int calcEnd(int startIndex, int length, int full) {
        int end = startIndex + length + 20;
        if (end <= full) {
            return end;
        } else {
            return full;
        }
    }

    // Asset names carry the book number after the first character and the chapter between 'c' and '.'.
    private String getChapter(String fname) {
        String[] titles;
        titles = getResources().getStringArray(R.array.titles);
        // For "x2c15.txt" this parses 2, uses titles[1] and returns that title followed by " 15".
        // Book numbers past the array map to its last title.
        int ind = Integer.parseInt(fname.substring(1, fname.indexOf("c"))) - 1;
        if (ind >= titles.length) {
            ind = titles.length - 1;
        }
        return titles[ind] + " " + fname.substring(fname.indexOf("c") + 1, fname.indexOf("."));
    }

    /**
     * Reads the named asset line by line, restoring the newlines, and returns it after flip3. A
     * read failure yields the text read so far, which may be empty.
     */
    private String checkFile(String fileName) {
        BufferedReader reader;
        StringBuilder buf = new StringBuilder();
        try {
            InputStream inputStream = getAssets().open("text/" + fileName);
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            String str;
            while ((str = reader.readLine()) != null) {
                buf.append(str).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String file = buf.toString();

        return decryptor.flip3(file);
    }

    /**
     * Returns the asset names under text/, or null if listing throws. decryptor is replaced before
     * each file is passed through checkFile.
     */
    private String[] getFiles() {
        decryptor = new Decryptor();
        String[] list = null;
        try {
            list = getAssets().list("text");
            for (String s : list) {
                checkFile(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the previous screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
