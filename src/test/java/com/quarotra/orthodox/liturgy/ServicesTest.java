/*
 * Drives the app's search, text-to-speech and start-up analytics paths under Robolectric and
 * checks what the user would see. Each test begins from AppTesting.reset and an AsyncTask executor
 * that runs tasks inline, so background work finishes during the call that starts it, and idle()
 * then drains the main looper. Search tests launch SearchActivity with a "search_text" extra and
 * read SearchResult items from the lvSearch adapter. Speech tests feed the voice-data check result
 * into MainActivity and complete the engine's init by hand. Analytics calls are read back from log
 * lines tagged "FlurryAgent".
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.activity.SearchActivity;
import com.quarotra.orthodox.liturgy.object.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() throws Exception {
        AppTesting.reset();
        // Running each paused AsyncTask on the calling thread means search results exist by the
        // time idle() has delivered the main-thread callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows lets
     * queued main-thread work, such as filling the adapter, run before the list is returned.
     */
    private static ListView search(String query) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app(), SearchActivity.class).putExtra("search_text", query)).setup().get();
        idle();
        return activity.findViewById(R.id.lvSearch);
    }

    private static SearchResult result(ListView list, int position) {
        // This relies on the adapter holding SearchResult items; any other item type fails here
        // with a ClassCastException.
        return (SearchResult) list.getAdapter().getItem(position);
    }

    @Test
    public void searchFromTheReaderListsMatchesAndOpensOne() {
        MainActivity main = start();
        click(main, R.id.ibGear);
        click(main, R.id.ibSearch);
        // The search dialog is found by its fragment tag "search", so it must already be showing
        // from the ibSearch click above.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("search");
        ((EditText) dialog.getView().findViewById(R.id.etSearch)).setText("DOVE");
        dialog.getView().findViewById(R.id.btnSearch).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The query reaches SearchActivity unchanged, upper case included.
        assertEquals("DOVE", intent.getStringExtra("search_text"));

        // Seeding page 1 with a scroll of 30 lets the last assertion show that opening a result
        // resets the saved scroll for the current page to 0.
        prefs().edit().putInt("cur_page", 1).putInt("scroll_1", 30).apply();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.lvSearch);
        // The upper-case query still finds the single match in Genesis 8, so matching ignores
        // case.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Genesis 8", result(list, 0).getChapter());
        assertEquals(View.GONE, activity.findViewById(R.id.failed).getVisibility());

        // Tapping a result opens a confirmation dialog; only its positive button starts
        // MainActivity and writes the page_1, chap_1 and scroll_1 preferences keyed by current
        // page 1.
        shadowOf(list).performItemClick(0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("l1c8.txt", prefs().getString("page_1", null));
        assertEquals("Genesis 8", prefs().getString("chap_1", null));
        assertEquals(0, prefs().getInt("scroll_1", -1));
    }

    @Test
    public void searchExcerptsStayInsideTheTextAndMarkTheMatch() {
        ListView list = search("dove");
        SearchResult first = result(list, 0);
        // The match is cut out with a few characters on each side and wrapped in "...".
        assertEquals("...A dove was sent out and ca...", first.getText());
        View row = list.getAdapter().getView(0, null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tvText)).getText();
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // "...A " is 5 characters (three dots, the letter, a space), so the highlight covers
        // "dove" from 5 to 9.
        assertEquals(5, text.getSpanStart(span));
        assertEquals(9, text.getSpanEnd(span));
        assertEquals("Genesis 8", ((TextView) row.findViewById(R.id.tvChapter)).getText().toString());

        SearchResult last = result(search("Dried"), 0);
        // A match near the end of the text keeps the trailing newline and stops there before the
        // closing "...", so the excerpt never runs past the text.
        assertEquals("...down and the ground dried.\n...", last.getText());

        List<String> chapters = new ArrayList<>();
        ListView waters = search("waters");
        for (int i = 0; i < waters.getAdapter().getCount(); i++) {
            chapters.add(result(waters, i).getChapter());
        }
        assertTrue(chapters.contains("Genesis 1"));
        assertTrue(chapters.contains("Genesis 8"));
        // A word found in several chapters yields one entry per matching chapter, and chapters
        // without it are left out.
        assertFalse(chapters.contains("Genesis 2"));
    }

    @Test
    public void searchFoundNowhereShowsFailed() {
        ListView list = search("unicorn");
        assertEquals(0, list.getAdapter().getCount());
        // With no matches the list is empty and the failed view beside it, found through the
        // list's parent, becomes visible.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.failed).getVisibility());
    }

    private static TextToSpeech engine() {
        // The engine must already have been created by the activity; its OnInitListener is fired
        // with SUCCESS by hand because the shadow does not call it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void playSpeaksThePageWhenTheCheckPassedAndStops() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // The check intent was started for a result at start-up; the PASS code is delivered before
        // the init callback below.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = engine();

        click(activity, R.id.ibGear);
        activity.findViewById(R.id.ibPlay).performClick();
        // During speech Play is swapped for Pause and isScroll is cleared.
        assertEquals(page(activity).getText(), shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibPlay).getVisibility());
        assertFalse(activity.isScroll);
        // Idling lets the utterance finish, which swaps the buttons back.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibPause).getVisibility());
        // isScroll only becomes true again after a further three seconds of simulated time.
        idle(Duration.ofSeconds(3));
        assertTrue(activity.isScroll);

        activity.findViewById(R.id.ibPlay).performClick();
        activity.findViewById(R.id.ibPause).performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPlay).getVisibility());
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        // Play then Pause must leave play_clicked and stop_clicked as the last two logged events,
        // in that order.
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("event stop_clicked"));
        assertTrue(events.toString(), events.get(events.size() - 2).startsWith("event play_clicked"));

        // Pausing the activity shuts the speech engine down.
        controller.pause();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void playWithoutAPassedCheckOnlyWarns() {
        MainActivity activity = start();
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        TextToSpeech tts = engine();
        click(activity, R.id.ibGear);
        click(activity, R.id.ibPlay);
        // After a FAIL result, Play only shows the tts_error toast: nothing is spoken and Play
        // stays visible.
        assertEquals(activity.getString(R.string.tts_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPlay).getVisibility());
    }

    @Test
    public void startUpOpensAnalyticsSessionsAndMonitorsTheRatePrompt() {
        // The first launch is taken through destroy so both a session start and a session end are
        // logged before the second launch.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            calls.add(item.msg);
        }
        assertEquals("init", calls.get(0));
        assertTrue(calls.toString(), calls.contains("start session MainActivity"));
        assertTrue(calls.toString(), calls.contains("end session MainActivity"));
        // Each launch is counted by the rate prompt's own preference file, giving 2 here.
        assertEquals(2, app().getSharedPreferences("android_rate_pref_file", 0)
                .getInt("android_rate_launch_times", 0));
        // No dialog appears after two launches, so the rate prompt has not been shown yet.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
