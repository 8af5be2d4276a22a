package com.quarotra.orthodox.liturgy.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.quarotra.orthodox.liturgy.R;

/**
 * Helpers shared by the screens: the progress dialog, the current slot's book and the age of a
 * saved item.
 */
public class Utils {

    /**
     * At most one dialog is kept, and showing a new one dismisses the old one first.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        // The dialog is indeterminate and has no title.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wait), true);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The book name saved for the current slot, by default the first title.
     */
    public static String getBookName(SharedPreferences prefs, Context context) {
        // Keys carry the slot number: slot 2 reads "book_name_2". When cur_page is unset, slot 0
        // is used.
        return prefs.getString("book_name_" + prefs.getInt("cur_page", 0),
                context.getResources().getStringArray(R.array.titles)[0]);
    }

    /**
     * The 1-based number of the book saved for the current slot, by default 1.
     */
    public static int getCountOfBook(SharedPreferences prefs) {
        return prefs.getInt("book_count_" + prefs.getInt("cur_page", 0), 1);
    }

    /**
     * Whole hours passed since the given time in milliseconds, as text.
     */
    public static String countHours(long time, Context context) {
        // Integer division rounds toward zero. For example, 90 minutes gives 1, and a time up to
        // an hour in the future gives 0.
        long hours = (System.currentTimeMillis() - time) / (60 * 60 * 1000);
        return context.getString(R.string.hours_ago, hours);
    }
}
