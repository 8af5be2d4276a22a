/*
 * Test helpers built on Robolectric. reset clears the app's static singletons and puts the pager's
 * BEGIN offset back before each test. start runs MainActivity through its whole setup. click and
 * idle run the main thread's posted work, so views can be checked right after an action. settle
 * draws frames so that drawer animations can finish.
 */
package com.quarotra.orthodox.liturgy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.adapter.SlidePagerAdapter;
import com.quarotra.orthodox.liturgy.db.DataSource;
import com.quarotra.orthodox.liturgy.fragment.SlideFragment;
import com.quarotra.orthodox.liturgy.util.Player;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Drives the app as a user would: starts screens, clicks views and lets the main thread run. */
final class AppTesting {

    private AppTesting() {
    }

    /** Robolectric gives each test a new application; the app's singletons must not outlive it. */
    static void reset() throws Exception {
        // Once the static field is cleared, the next getInstance builds a new object against this
        // test's application instead of reusing one from an earlier test.
        clear(DataSource.class, "instance");
        clear(Player.class, "instance");
        clear(AppRate.class, "singleton");
        // BEGIN is a mutable static. Setting it back to 100 gives each test the same starting
        // pager position.
        SlidePagerAdapter.BEGIN = 100;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible. The idle that follows drains
        // any work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static SlideFragment page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The fragment for the pager's current item is the page on screen.
        return ((SlidePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a second of frames; the drawer moves only while it is drawn. */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas matches the size of the decor view, so the window must already be laid out.
        // createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by 960 ms, with a draw after each step.
        for (int frame = 0; frame < 60; frame++) {
            idle(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        idle();
    }

    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
