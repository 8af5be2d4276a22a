/*
 * Runs the reading screen: a pager of slide fragments where each page position maps to a slot that
 * the switch statements handle as 0 to 3, and each slot keeps its own book, chapter file and
 * scroll in the "prefs" file under keys ending in the slot number. The saved "cur_page" value is
 * the state most methods share: onPageSelected writes it, and saveBookName, setBook,
 * saveHighlight, getListChapters and getCurrentChapter read it to pick their keys. Picking a book
 * in the drawer lists that book's chapter files from the assets, and picking a chapter writes the
 * slot's keys and redraws the current fragment. Panels for speech, sharing, night mode, search,
 * text size, fonts, fullscreen, bookmarks, notes and highlights act on the fragment at the pager's
 * current item. Back closes one open panel at a time and exits only on a second press within two
 * seconds.
 */
package com.quarotra.orthodox.liturgy.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.flurry.android.FlurryAgent;
import com.quarotra.orthodox.liturgy.R;
import com.quarotra.orthodox.liturgy.adapter.ChaptersAdapter;
import com.quarotra.orthodox.liturgy.adapter.SlidePagerAdapter;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.dialog.SearchDialog;
import com.quarotra.orthodox.liturgy.fragment.SlideFragment;
import com.quarotra.orthodox.liturgy.object.Chapter;
import com.quarotra.orthodox.liturgy.util.Animator;
import com.quarotra.orthodox.liturgy.util.Decryptor;
import com.quarotra.orthodox.liturgy.util.FlurryHelper;
import com.quarotra.orthodox.liturgy.util.MyViewPager;
import com.quarotra.orthodox.liturgy.util.Player;
import com.quarotra.orthodox.liturgy.util.Utils;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only by enableFullScreen and disableFullScreen; it stops enableFullScreen from running
     * twice and makes onBackPressed leave fullscreen first.
     */
    private boolean isFullscreen = false;
    /**
     * ibLeft and ibRight move the pager only while this is true; starting playback clears it for
     * three seconds.
     */
    public boolean isScroll = true;
    /**
     * Stays false until onActivityResult reports that speech data passed the check, so a play tap
     * before that result shows the error toast.
     */
    private boolean hasTts = false;
    /**
     * True means the next back press runs the exit logic. Opening a panel (drawer, chapter list,
     * more tools, fullscreen) sets it false, and the next back press sets it true again while
     * closing one panel.
     */
    private boolean closeApp = true;
    /**
     * Marks that back was pressed once; a timer clears it after 2000 ms.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private int curPosition;
    private int x;
    /**
     * Slot index of the page on screen; it is set from "cur_page" in initLayout and from
     * onPageSelected, and saveChapter uses it to clear that slot's scroll.
     */
    private int curPage;

    private View chapters;
    private View layoutNavigationBtns;
    private LinearLayout more;
    /**
     * Assigned on each onResume from Player.getInstance; the play, stop, arrow and chapter
     * handlers call it without a null check.
     */
    private Player player;

    private MyViewPager pager;
    private Context context;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ImageButton ibCloseFull;
    private ActionBarDrawerToggle drawerToggle;
    private Decryptor decryptor;
    private SlidePagerAdapter pagerAdapter;
    /**
     * The "prefs" file; several methods fetch the same file again into a local variable, so both
     * names reach the same values.
     */
    private SharedPreferences prefs;

    private TextView textViewNextChapter, textViewPreviousChapter;
    private ImageView ivBtnBackChapter, ivBtnNextChapter;

    private boolean isAppRateShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        more = (LinearLayout) findViewById(R.id.moreTools);
        textViewNextChapter = (TextView) findViewById(R.id.textViewNextChapter);
        textViewPreviousChapter = (TextView) findViewById(R.id.textViewPreviousChapter);
        ibCloseFull = (ImageButton) findViewById(R.id.ibCloseFull);
        chapters = findViewById(R.id.chapters);
        // Has to be loaded before initDrawer and setTextButtonsColor, whose code reads this field.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before initDrawer, which hands it to the
        // drawer toggle and then calls getSupportActionBar.
        setSupportActionBar(toolbar);
        initDrawer();
        initLayout();
        initNavigationButtons();

        // Asks the speech engine to check its data with request code 0; onActivityResult sets
        // hasTts from the answer. When no activity can take the intent, hasTts stays false and
        // play shows the error toast.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        try {
            startActivityForResult(checkIntent, 0);
        } catch (ActivityNotFoundException anf) {
            hasTts = false;
        }
        setTextButtonsColor();
        // Opens the analytics session that onStop closes.
        FlurryAgent.onStartSession(context);
        initTextTools();

        initAppRateDialog();
    }

    /**
     * Sets the rate prompt thresholds: zero days after install, ten launches, and two days before
     * reminding after "later". monitor() lets the library count this launch, and the show call
     * returns whether the dialog was actually displayed, which is kept in isAppRateShown until a
     * dialog button resets it.
     */
    private void initAppRateDialog() {
        AppRate.with(this)
                .setTitle(R.string.app_rate_dialog_title)
                .setMessage(R.string.app_rate_dialog_message)
                .setTextLater(R.string.app_rate_dialog_cancel)
                .setTextNever(R.string.app_rate_dialog_no)
                .setTextRateNow(R.string.app_rate_dialog_ok)
                .setInstallDays(0)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        isAppRateShown = false;
                    }
                })
                .monitor();
        isAppRateShown = AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void onResume() {
        // initLayout runs again here, so each resume builds a new adapter on the same pager and
        // reapplies the saved slot and click handlers. The redraw only happens when the adapter
        // already holds a fragment for the current item.
        super.onResume();
        initLayout();
        if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
            pagerAdapter.getFragment(pager.getCurrentItem()).redrawText(false);
            Log.d("getCurrentItem", "" + pagerAdapter.getFragment(pager.getCurrentItem()));
        }
        // Puts the play/pause buttons back into the play state before the player is fetched again,
        // since onPause finished the previous one.
        playerFinished();
        player = Player.getInstance(this);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the page fully visible behind the open drawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                 toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Clearing closeApp makes the next back press close the drawer instead of counting
                // toward exit.
                closeApp = false;
                // Bringing the drawer to the front and asking for layout keeps it drawn above the
                // pager.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);

        String[] titles = getResources().getStringArray(R.array.titles);
        // List positions are 0-based while book numbers start at 1, so the third title is book 3
        // and getFiles then keeps asset files containing "l3c".
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String bookName = adapter.getItem(position);
                // Stores the chosen book in the current slot before the chapter list opens, so a
                // chapter picked next is paired with that book.
                saveBookName(bookName, position + 1);
                initChaptersList(getFiles(bookName, position + 1));
                // Hides the reader, more and text panels while the chapter list is shown; choosing
                // a chapter or cancel brings readerTools back.
                findViewById(R.id.readerTools).setVisibility(View.GONE);
                findViewById(R.id.moreTools).setVisibility(View.GONE);
                findViewById(R.id.textTools).setVisibility(View.GONE);
                drawerLayout.closeDrawers();
                // The page text is about to change, so playback stops and the play button comes
                // back; player is null only before the first resume.
                if (player != null) {
                    player.stop();
                    playerFinished();
                }
            }
        });
        // getSupportActionBar can return null, and the NullPointerException is caught so the
        // drawer still works without the home indicator.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_drawer));
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the book title and its 1-based number under the keys of the slot in "cur_page", for
     * example book_name_2 and book_count_2 when the slot is 2. A slot outside 0 to 3 matches no
     * case and nothing is written.
     */
    public void saveBookName(String bookName,int count) {
        switch (prefs.getInt("cur_page", 0)) {
            case 0:
                prefs.edit().putString("book_name_0", bookName).putInt("book_count_0", count).apply();
                break;
            case 1:
                prefs.edit().putString("book_name_1", bookName).putInt("book_count_1", count).apply();
                break;
            case 2:
                prefs.edit().putString("book_name_2", bookName).putInt("book_count_2", count).apply();
                break;
            case 3:
                prefs.edit().putString("book_name_3", bookName).putInt("book_count_3", count).apply();
                break;
        }
    }

    private void initLayout() {
        final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        pager = (MyViewPager) findViewById(R.id.pager);
        // A fresh adapter each call means fragments are looked up through this new instance
        // afterwards.
        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through ibLeft, ibRight or code that calls
        // setCurrentItem.
        pager.setPagingEnabled(false);
        pager.setPageTransformer(false, new CubeOutTransformer());
        curPage = prefs.getInt("cur_page", 0);
        pager.setScrollDurationFactor(4);
        // The pager opens on the saved slot plus 100, so slot 2 opens item 102. The offset leaves
        // items to the left, so ibLeft can move back from slot 0. onPageSelected turns the item
        // index back into a slot with SlideFragment.recount. setAdapter on a laid-out pager has
        // already made pages from item 0, which moved BEGIN, so the count starts again at 100.
        SlidePagerAdapter.BEGIN = 100;
        pager.setCurrentItem(prefs.getInt("cur_page", 0) + 100, false);
        // initLayout runs on each resume on the same pager, so the last listener is dropped first.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Turns the pager item back into a slot and saves it at once, because the saving
                // and loading helpers all read "cur_page" from prefs. The new fragment then
                // restores its scroll for that slot, and the adapter's last page is told its
                // scroll finished.
                curPage = SlideFragment.recount(i);
                Log.d("curPage", curPage + "");
                prefs.edit().putInt("cur_page", curPage).apply();
                if (pagerAdapter.getFragment(i) != null) {
                    pagerAdapter.getFragment(i).restoreScroll(curPage, false);
                }
                if (pagerAdapter.getLastPage() != null) {
                    pagerAdapter.getLastPage().scrollFinished();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Each toolbar button first calls disableButtons, so a second tap within one second is
        // ignored.
        findViewById(R.id.ibUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                startActivity(new Intent(context, BookmarksActivity.class));
            }
        });
        findViewById(R.id.ibBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        findViewById(R.id.ibGear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                // The more panel toggles; closeApp follows it, and closing it also hides the text
                // tools that sit inside its flow.
                if (more.getVisibility() == View.GONE) {
                    more.setVisibility(View.VISIBLE);
                    closeApp = false;
                } else {
                    closeApp = true;
                    more.setVisibility(View.GONE);
                    findViewById(R.id.textTools).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.ibFull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                enableFullScreen();
            }
        });
        findViewById(R.id.ibCloseFull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                disableFullScreen();
            }
        });
        Log.d("Set page", prefs.getInt("cur_page", 0) + 100 + "");
        initToolBarButtons();
        initColorButtons();
        initMoreTools();
        // Returning false lets the pager keep handling the touch after it is logged.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch", event.getX() + "");
                return false;
            }
        });
        findViewById(R.id.ibLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                // Playback is stopped before moving, so the old page's text does not keep playing
                // over the new one. Moving by one item fires onPageSelected, which saves the new
                // slot.
                if (isScroll) {
                    if (player.isPlaying()) {
                        player.stop();
                        playerFinished();
                    }
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                }
            }
        });
        findViewById(R.id.ibRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                if (isScroll) {
                    if (player.isPlaying()) {
                        player.stop();
                        playerFinished();
                    }
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    /**
     * Disables all seven navigation and panel buttons and re-enables them after 1000 ms on the
     * main thread. Each call posts its own re-enable, so with taps at 0 ms and 500 ms (the second
     * one reaching a button that is still enabled) the buttons come back at 1000 ms, from the
     * first timer.
     */
    private void disableButtons() {
        findViewById(R.id.ibLeft).setEnabled(false);
        findViewById(R.id.ibRight).setEnabled(false);
        findViewById(R.id.ibBook).setEnabled(false);
        findViewById(R.id.ibGear).setEnabled(false);
        findViewById(R.id.ibUser).setEnabled(false);
        findViewById(R.id.ibFull).setEnabled(false);
        findViewById(R.id.ibCloseFull).setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ibLeft).setEnabled(true);
                findViewById(R.id.ibRight).setEnabled(true);
                findViewById(R.id.ibBook).setEnabled(true);
                findViewById(R.id.ibGear).setEnabled(true);
                findViewById(R.id.ibUser).setEnabled(true);
                findViewById(R.id.ibFull).setEnabled(true);
                findViewById(R.id.ibCloseFull).setEnabled(true);
            }
        }, 1000l);
    }

    public void enableFullScreen() {
        // Running only when not already fullscreen keeps the drawer lock and panel changes from
        // repeating.
        if (!isFullscreen) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.textTools).setVisibility(View.GONE);
            findViewById(R.id.moreTools).setVisibility(View.GONE);
            Log.d("Toolbar", findViewById(R.id.readerTools).getVisibility() + "");
            findViewById(R.id.readerTools).setVisibility(View.GONE);
            Log.d("Toolbar", findViewById(R.id.readerTools).getVisibility() + "");
            ibCloseFull.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams) pager.getLayoutParams()).setMargins(0, 0, 0, 0);
            // After the layout change the current fragment restores its saved scroll for this
            // slot.
            pagerAdapter.getFragment(pager.getCurrentItem()).restoreScroll(curPage, false);
            isFullscreen = true;
            // A back press now leaves fullscreen instead of counting toward exit.
            closeApp = false;
        }
    }

    public void disableFullScreen() {
        // Undoes enableFullScreen without checking isFullscreen, so calling it when not in
        // fullscreen just unlocks the drawer and shows the toolbar again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        findViewById(R.id.ibCloseFull).setVisibility(View.GONE);
        Log.d("Toolbar", findViewById(R.id.readerTools).getVisibility() + "");
        findViewById(R.id.readerTools).setVisibility(View.VISIBLE);
        Log.d("Toolbar", findViewById(R.id.readerTools).getVisibility() + "");
        ((FrameLayout.LayoutParams) pager.getLayoutParams()).setMargins(dpToPix(10), 0, dpToPix(10), 0);
        pagerAdapter.getFragment(pager.getCurrentItem()).restoreScroll(curPage, false);
        isFullscreen = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only logs the touch position; handling is left to the superclass.
        Log.d("Touch", event.getX() + "");
        return super.onTouchEvent(event);
    }

    private void leftSwipe(int position) {
        int distance = 500;
        long timeNow = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;

        for (int i = distance; i > 50; i -= 5) {
            MotionEvent motionEvent = MotionEvent.obtain(
                    timeNow,
                    eventTime,
                    MotionEvent.ACTION_MOVE,
                    position,
                    0,
                    0);
            pager.dispatchTouchEvent( motionEvent );
        }
    }

    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        // сохранить текущую настройку кэширования отрисовки
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // сбросить цвет фона кэша; если он был задан,
        // старый кэш уничтожается
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            view.destroyDrawingCache();
        }

        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();

        if (cacheBitmap == null) {
            Log.e("Error", "failed getViewBitmap(" + view + ")", new RuntimeException());
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Play shows a progress dialog, takes the text of the current fragment (empty when none exists
     * yet) and reports the tap with whether speech is available. With speech, the text goes to the
     * player and play is swapped for pause; page moves are blocked and the dialog stays up for
     * 3000 ms. Without speech, a toast appears and the dialog closes at once.
     */
    private void initMoreTools() {
        final ImageButton play = (ImageButton) findViewById(R.id.ibPlay);
        final ImageButton stop = (ImageButton) findViewById(R.id.ibPause);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(MainActivity.this);
                String text = "";
                if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
                    text = pagerAdapter.getFragment(pager.getCurrentItem()).getText();
                }
                FlurryHelper.playClicked(hasTts, text);
                if (hasTts) {
                    player.setText(text);
                    player.play();
                    play.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                    isScroll = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScroll = true;
                            Utils.hideProgressDialog();
                        }
                    }, 3000l);
                } else {
                    Toast.makeText(context, getString(R.string.tts_error), Toast.LENGTH_SHORT).show();
                    Utils.hideProgressDialog();
                }
            }
        });
        // Stop reports the tap, stops the player and swaps the pause button back to play.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.stopClicked(hasTts);
                player.stop();
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ibText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.textTools).getVisibility() == View.GONE) {
                    findViewById(R.id.textTools).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.textTools).setVisibility(View.GONE);
                }
            }
        });
        // Sends the current page text as plain text through the system chooser; when no fragment
        // exists for the item the shared text is empty.
        findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";

                if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
                    text = pagerAdapter.getFragment(pager.getCurrentItem()).getText();
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
            }
        });
        // Flips "night_mode" and sets the chapter navigation labels to white for night and black
        // for day, the same mapping setTextButtonsColor uses at start, then redraws the current
        // fragment.
        findViewById(R.id.ibMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("night_mode", false)) {
                    prefs.edit().putBoolean("night_mode", false).apply();
                    textViewNextChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                    textViewPreviousChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                } else {
                    prefs.edit().putBoolean("night_mode", true).apply();
                    textViewNextChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
                    textViewPreviousChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
                }
                pagerAdapter.getFragment(pager.getCurrentItem()).redrawText(false);
            }
        });
        findViewById(R.id.ibSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog searchDialog = new SearchDialog();
                // Shown through the framework fragment manager, not the support one the pager
                // adapter uses.
                searchDialog.show(getFragmentManager(), "search");
            }
        });

    }

    /**
     * Applies the saved night mode to the two chapter labels at start. In day mode it also writes
     * false, so the key exists after the first run.
     */
    public void setTextButtonsColor() {
        if (prefs.getBoolean("night_mode", false)) {
            textViewNextChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
            textViewPreviousChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));
        } else {
            prefs.edit().putBoolean("night_mode", false).apply();
            textViewNextChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
            textViewPreviousChapter.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        }
    }

    /**
     * Resets the speech controls to the play state: play shown, pause hidden.
     */
    public void playerFinished() {
        findViewById(R.id.ibPlay).setVisibility(View.VISIBLE);
        findViewById(R.id.ibPause).setVisibility(View.GONE);
    }

    /**
     * Text size is kept as sp-like units with an offset of 6: the stored default 20 gives progress
     * 14, and progress 0 means size 6. Sizes apply to the current fragment while dragging and are
     * saved only when the drag ends.
     */
    private void initTextTools() {
        final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(prefs.getInt("text_size", 20) - 6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
                    pagerAdapter.getFragment(pager.getCurrentItem()).setSize(progress + 6);
                }
                Log.d("ProgressgetCurrentItem", progress + ", " + pagerAdapter.getFragment(pager.getCurrentItem()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs.edit().putInt("text_size", seekBar.getProgress() + 6).apply();
            }
        });
        initFonts();
    }

    /**
     * Builds four font tabs with gray 9 dp titles. On a change every title goes gray, the selected
     * one white, and the lowercased title is saved as "text_font" with its index as "cur_font"
     * before the current fragment redraws.
     */
    private void initFonts() {
        final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        final TabHost tabHost = (TabHost) findViewById(R.id.tabFonts);
        tabHost.setup();
        final TabWidget tabWidget = tabHost.getTabWidget();
        setupTab(tabHost, R.id.font1, "tab1", getString(R.string.font1));
        setupTab(tabHost, R.id.font2, "tab2", getString(R.string.font2));
        setupTab(tabHost, R.id.font3, "tab2", getString(R.string.font3));
        setupTab(tabHost, R.id.font4, "tab2", getString(R.string.font4));

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.GRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.GRAY);
                }
                TextView tv = (TextView) tabWidget.getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE);
                prefs.edit().putString("text_font", tv.getText().toString().toLowerCase()).apply();
                prefs.edit().putInt("cur_font", tabHost.getCurrentTab()).apply();
                if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
                    pagerAdapter.getFragment(pager.getCurrentItem()).redrawText(false);
                }
            }
        });
        // The listener is attached before the saved tab is selected, so restoring a tab other than
        // the first goes through the same highlight and save path.
        tabHost.setCurrentTab(prefs.getInt("cur_font", 0));
    }

    /**
     * Adds one tab whose label is head and whose content is the view with layoutId already in the
     * layout.
     */
    private void setupTab(TabHost tabHost, int layoutId, String tag, String head) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(head);
        tabSpec.setContent(layoutId);
        tabHost.addTab(tabSpec);
    }

    @Override
    protected void onPause() {
        // Finishes the player on every pause; onResume fetches it again with getInstance.
        super.onPause();
        player.finish();
    }

    /**
     * Builds the view's drawing cache and copies it into a new bitmap, so the result stays valid
     * after the cache is switched off again.
     */
    public Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        v.getDrawingCache();

        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());

        v.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Converts dp to pixels with densityDpi / 160; at 480 dpi, 10 dp gives 30 px, and the cast
     * drops any fraction.
     */
    private int dpToPix(int dpValue) {
        return (int) (dpValue * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Collects the asset files under "text" whose names contain "l<bookCount>c" and wraps each
     * with the book name as a Chapter. On an IOException from listing the assets, the list comes
     * back empty.
     */
    private ArrayList<Chapter> getFiles(String bookName, int bookCount) {
        ArrayList<Chapter> files = new ArrayList<>();
        // For book 2 the pattern is "l2c"; "l12c" does not contain it, so book 12's files are not
        // mixed in.
        String compareStr = "l" + bookCount + "c";
        try {
            String[] list = getAssets().list("text");
            ArrayList<String> sortedFiles = new ArrayList<>();
            for (String fileName : list) {
                if (fileName.contains(compareStr)) {
                    sortedFiles.add(fileName);
                }
            }

            // Shorter names sort first and equal lengths sort by text, so "l2c9.txt" comes before
            // "l2c10.txt" and list order follows chapter number.
            Collections.sort(sortedFiles, new Comparator<String>() {
                @Override
                public int compare(String str1, String str2) {

                    if (str1.length() != str2.length())
                        return str1.length() - str2.length();
                    else
                        return str1.compareTo(str2);
                }
            });

            for (String fileName : sortedFiles) {
                if (fileName.contains(compareStr)) {

                    files.add(new Chapter(bookName, fileName));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    private void initChaptersList(final ArrayList<Chapter> files) {
        // The open chapter list is one of the panels a back press closes before exit.
        closeApp = false;
        chapters.setVisibility(View.VISIBLE);
        ListView lv = (ListView) findViewById(R.id.lvChapters);
        final ChaptersAdapter adapter = new ChaptersAdapter(context, files);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapters.setVisibility(View.GONE);
                // Saves the chosen chapter into the current slot, then saveChapter clears that
                // slot's scroll and redraws the fragment from the top.
                setBook(adapter.getItem(position).getFile(), adapter.getItem(position).getName());
                saveChapter(true);
                findViewById(R.id.readerTools).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapters.setVisibility(View.GONE);
                findViewById(R.id.readerTools).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the chapter file and its name under the current slot's keys, for example page_1 and
     * chap_1 for slot 1; other slots write nothing.
     */
    private void setBook(String filePath, String chapterName) {
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (prefs.getInt("cur_page", 0)) {
            case 0:
                prefs.edit().putString("page_0", filePath).putString("chap_0", chapterName).apply();
                break;
            case 1:
                prefs.edit().putString("page_1", filePath).putString("chap_1", chapterName).apply();
                break;
            case 2:
                prefs.edit().putString("page_2", filePath).putString("chap_2", chapterName).apply();
                break;
            case 3:
                prefs.edit().putString("page_3", filePath).putString("chap_3", chapterName).apply();
                break;
        }
    }

    /**
     * Sets the given slot's saved scroll to 0 so the next draw starts at the top of the chapter.
     */
    private void resetScroll(int page) {
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (page) {
            case 0:
                prefs.edit().putInt("scroll_0", 0).apply();
                break;
            case 1:
                prefs.edit().putInt("scroll_1", 0).apply();
                break;
            case 2:
                prefs.edit().putInt("scroll_2", 0).apply();
                break;
            case 3:
                prefs.edit().putInt("scroll_3", 0).apply();
                break;
        }
    }

    /* Tool bar logic */
    private void initToolBarButtons() {
        // Bookmark and note creation both pass the current fragment's chapter, file and selected
        // snippet, plus the stored book name and number, to their own activity.
        findViewById(R.id.ibBookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
                Intent intent = new Intent(context, CreateBookmarkActivity.class);
                intent.putExtra("chapter", fragment.getChapter());
                intent.putExtra("file", fragment.getFile());
                intent.putExtra("snippet", fragment.getSelection());
                intent.putExtra("bookName", Utils.getBookName(prefs, MainActivity.this));
                Log.d("getCountOfBook", Utils.getCountOfBook(prefs) + "");
                intent.putExtra("bookCount", Utils.getCountOfBook(prefs));
                startActivity(intent);
            }
        });
        findViewById(R.id.ibNotes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
                Intent intent = new Intent(context, CreateNoteActivity.class);
                intent.putExtra("chapter", fragment.getChapter());
                intent.putExtra("file", fragment.getFile());
                intent.putExtra("snippet", fragment.getSelection());
                intent.putExtra("bookName", Utils.getBookName(prefs, MainActivity.this));
                intent.putExtra("bookCount", Utils.getCountOfBook(prefs));
                startActivity(intent);
            }
        });
        // Swaps the floating toolbar for the color picker; each color button then saves a
        // highlight and hides the picker.
        findViewById(R.id.ibColors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorToolbar();
                hideToolbar();
            }
        });
        findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideToolbar();
            }
        });
    }

    /**
     * Color buttons pass indices 0 to 3 in the order red, yellow, blue, green; saveHighlight
     * stores that index unchanged.
     */
    private void initColorButtons() {
        findViewById(R.id.ibRed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHighlight(0);
                hideColorToolbar();
            }
        });
        findViewById(R.id.ibYellow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHighlight(1);
                hideColorToolbar();
            }
        });
        findViewById(R.id.ibBlue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHighlight(2);
                hideColorToolbar();
            }
        });
        findViewById(R.id.ibGreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHighlight(3);
                hideColorToolbar();
            }
        });
    }

    /**
     * The visibility checks in the four show and hide helpers keep a fade from restarting on a
     * panel already in that state.
     */
    public void showToolbar() {
        if (findViewById(R.id.floatingToolbar).getVisibility() == View.GONE) {
            Animator.fadeIn(findViewById(R.id.floatingToolbar));
        }
    }

    public void hideToolbar() {
        if (findViewById(R.id.floatingToolbar).getVisibility() == View.VISIBLE) {
            Animator.fadeOut(findViewById(R.id.floatingToolbar));
        }
    }

    public void showColorToolbar() {
        if (findViewById(R.id.colorToolbar).getVisibility() == View.GONE) {
            Animator.fadeIn(findViewById(R.id.colorToolbar));
        }
    }

    public void hideColorToolbar() {
        if (findViewById(R.id.colorToolbar).getVisibility() == View.VISIBLE) {
            Animator.fadeOut(findViewById(R.id.colorToolbar));
        }
    }

    /**
     * Reads the current slot's chapter file, with "l1c1.txt" when none was saved. The name stays
     * empty only when "cur_page" is outside 0 to 3, and then nothing is stored.
     */
    private void saveHighlight(int color) {
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        String fileName = "";
        switch (prefs.getInt("cur_page", 0)) {
            case 0:
                fileName = prefs.getString("page_0", "l1c1.txt");
                break;
            case 1:
                fileName = prefs.getString("page_1", "l1c1.txt");
                break;
            case 2:
                fileName = prefs.getString("page_2", "l1c1.txt");
                break;
            case 3:
                fileName = prefs.getString("page_3", "l1c1.txt");
                break;
        }
        if (!fileName.isEmpty()) {
            Log.d("Saving H", fileName + "  " + color);
            SlideFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
            if (fragment != null) {
                // The highlight records the color index, file, chapter, selected text and book;
                // the redraw that follows lets the new highlight appear.
                DataSource.getInstance(context).createHighlight(color, fileName, fragment.getChapter(), fragment.getSelection(), Utils.getBookName(prefs, this), Utils.getCountOfBook(prefs));
                fragment.redrawText(false);
            }
        }
    }

    private void encryptFiles() {
        decryptor = new Decryptor();
        try {
            String[] list = getAssets().list("text");
            for (String fileName : list) {
                encrypt(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void encrypt(String fileName) {
        try {
            InputStream fis = getAssets().open("text/" + fileName);
            Log.d("Encrypting", fileName);
            decryptor.encryptFile(fileName, fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the speech data check started in onCreate; any result other than
        // a pass leaves speech unavailable.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                hasTts = true;
            } else {
                hasTts = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onCreate.
        FlurryAgent.onEndSession(context);
    }

    /**
     * Each arrow disables itself until setButtonsEnable runs at the end of previousChapter or
     * nextChapter, and stops playback first so the next chapter does not play over the old text.
     */
    public void initNavigationButtons() {
        layoutNavigationBtns = findViewById(R.id.layoutNavigationBtns);
        ivBtnBackChapter = (ImageView) findViewById(R.id.ivBtnBackChapter);
        ivBtnNextChapter = (ImageView) findViewById(R.id.ivBtnNextChapter);

        ivBtnBackChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivBtnBackChapter.setEnabled(false);
                if (player.isPlaying()) {
                    player.stop();
                    playerFinished();
                }
                previousChapter();
            }
        });

        ivBtnNextChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivBtnNextChapter.setEnabled(false);
                if (player.isPlaying()) {
                    player.stop();
                    playerFinished();
                }
                nextChapter();
            }
        });
    }

    public void setButtonsEnable() {
        ivBtnBackChapter.setEnabled(true);
        ivBtnNextChapter.setEnabled(true);
    }

    /**
     * Gets the current book's number, its sorted chapter list and the 1-based chapter number from
     * the saved file name. Because the number is 1-based, listChapters.get(chapterNumber) is the
     * following chapter: at chapter 3 of 5, index 3 is the fourth. At the last chapter of the last
     * book only a toast is shown and nothing moves.
     */
    public void nextChapter() {
        int bookCountCurrent = Utils.getCountOfBook(prefs);
        ArrayList<Chapter> listChapters = getListChapters(bookCountCurrent);
        int chapterNumber = getCurrentChapter();
        int listSize = listChapters.size();

        String[] titles = getResources().getStringArray(R.array.titles);
        Log.d("Size", titles.length + "");

        if (chapterNumber == listSize && titles.length == bookCountCurrent) {
            Toast.makeText(this, R.string.finish_book, Toast.LENGTH_SHORT).show();
        }

        if (chapterNumber == listSize && titles.length != bookCountCurrent) {
            // Titles are 0-based and book numbers 1-based, so titles[bookCountCurrent] is the next
            // book: from book 2, titles[2] is the third title, saved as book 3, and its first
            // chapter opens.
            saveBookName(titles[bookCountCurrent], bookCountCurrent + 1);
            ArrayList<Chapter> listChaptersNext = getListChapters(bookCountCurrent + 1);
            Chapter chapter = listChaptersNext.get(0);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        } else if (chapterNumber != listSize && titles.length != bookCountCurrent) {
            Chapter chapter = listChapters.get(chapterNumber);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        } else if (chapterNumber != listSize && titles.length == bookCountCurrent) {
            Chapter chapter = listChapters.get(chapterNumber);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        }

        setButtonsEnable();
        Log.d("nextChapter", "bookCountCurrent: " + bookCountCurrent + ", chapterNumber: " +
                chapterNumber + ", listSize: " + listSize);
    }

    /**
     * Lists the chapter files for bookCount, paired with the book name saved for the current slot,
     * or the first title when none is saved. A slot outside 0 to 3 gives an empty list.
     */
    public ArrayList<Chapter> getListChapters(int bookCount) {
        ArrayList<Chapter> listChapters = new ArrayList<Chapter>();
        int curPage = prefs.getInt("cur_page", 0);
        String[] titles = getResources().getStringArray(R.array.titles);

        switch (curPage) {
            case 0:
                listChapters = getFiles(prefs.getString("book_name_0", titles[0]),bookCount);
                break;
            case 1:
                listChapters = getFiles(prefs.getString("book_name_1", titles[0]),bookCount);
                break;
            case 2:
                listChapters = getFiles(prefs.getString("book_name_2", titles[0]),bookCount);
                break;
            case 3:
                listChapters = getFiles(prefs.getString("book_name_3", titles[0]),bookCount);
                break;
        }
        return listChapters;
    }

    /**
     * Takes the current slot's file name and returns the number between the first "c" and the
     * following ".": "l1c1.txt" splits on "c" into "l1" and "1.txt", then "1.txt" splits on "."
     * into "1", giving 1. An unknown slot falls back to slot 0's key.
     */
    public int getCurrentChapter() {
        String currentChapter = "";
        int curPage = prefs.getInt("cur_page", 0);

        switch (curPage) {
            case 1:
                currentChapter = prefs.getString("page_1", "l1c1.txt");
                break;
            case 2:
                currentChapter = prefs.getString("page_2", "l1c1.txt");
                break;
            case 3:
                currentChapter = prefs.getString("page_3", "l1c1.txt");
                break;
            case 0:
            default:
                currentChapter = prefs.getString("page_0", "l1c1.txt");
                break;
        }

        Log.d("currentChapter", currentChapter);
        String[] digits = currentChapter.split("c");
        digits = digits[1].split("\\.");

        Log.d("currentChapter", currentChapter + ", " + digits[0]);

        return Integer.parseInt(digits[0]);
    }

    /**
     * At the first chapter of book 1 only a toast is shown. At chapter 1 of a later book,
     * titles[bookCountCurrent - 2] is the previous book (book 3 gives titles[1], saved as book 2)
     * and its last chapter opens. Otherwise index chapterNumber - 2 is the chapter before: at
     * chapter 4 it is index 2, the third chapter.
     */
    public void previousChapter() {
        int bookCountCurrent = Utils.getCountOfBook(prefs);
        ArrayList<Chapter> listChapters = getListChapters(bookCountCurrent);
        int chapterNumber = getCurrentChapter();
        int listSize = listChapters.size();

        String[] titles = getResources().getStringArray(R.array.titles);

        if (bookCountCurrent==1&&chapterNumber == 1) {
            Toast.makeText(this, R.string.start_book, Toast.LENGTH_SHORT).show();
        } else if (bookCountCurrent > 1 && chapterNumber == 1) {
            saveBookName(titles[bookCountCurrent-2], bookCountCurrent - 1);
            ArrayList<Chapter> listChaptersFinish = getListChapters(bookCountCurrent - 1);
            Chapter chapter = listChaptersFinish.get(listChaptersFinish.size() - 1);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        } else if (bookCountCurrent > 1 && chapterNumber > 1) {
            Chapter chapter = listChapters.get(chapterNumber -2);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        } else if (bookCountCurrent == 1 && chapterNumber > 1) {
            Chapter chapter = listChapters.get(chapterNumber - 2);
            setBook(chapter.getFile(), chapter.getName());
            saveChapter(true);
        }
        setButtonsEnable();
        Log.d("nextChapter", "bookCountCurrent: " + bookCountCurrent + ", chapterNumber: " +
                chapterNumber + ", listSize: " + listSize);
    }


    /**
     * Shows or hides the chapter navigation row with a 200 ms animation, only when it is not
     * already in the target state.
     */
    public void setLayoutVisible() {
        if(layoutNavigationBtns.getVisibility() == View.GONE) {
            Animator.showView(layoutNavigationBtns, 200);
        }
    }

    public void setLayoutUnvisible() {
        if(layoutNavigationBtns.getVisibility() == View.VISIBLE) {
            Animator.hideView(layoutNavigationBtns, 200);
        }
    }


    /**
     * Clears the saved scroll of the slot in curPage and redraws the current fragment, if one
     * exists, passing the flag through.
     */
    public void saveChapter(boolean isRedraw) {
        resetScroll(curPage);
        if (pagerAdapter.getFragment(pager.getCurrentItem()) != null) {
            pagerAdapter.getFragment(pager.getCurrentItem()).redrawText(isRedraw);
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing is open, the first press shows a hint and sets the flag, and a second press
        // within 2000 ms finishes the activity. The timer thread only clears the flag.
        if (closeApp) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.click_back), Toast.LENGTH_SHORT).show();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            };
            new Timer().schedule(task, 2000);
        } else {
            // Back resets closeApp and closes the first open item in the order fullscreen, chapter
            // list, drawer, more tools; one press closes one item.
            closeApp = true;
            if (isFullscreen) {
                disableFullScreen();
            } else if (chapters.getVisibility() == View.VISIBLE) {
                chapters.setVisibility(View.GONE);
                findViewById(R.id.readerTools).setVisibility(View.VISIBLE);
            } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (more.getVisibility() == View.VISIBLE) {
                more.setVisibility(View.GONE);
                if (findViewById(R.id.textTools).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.textTools).setVisibility(View.GONE);
                }
            }
        }
    }



}
