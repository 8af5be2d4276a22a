package com.quarotra.orthodox.liturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quarotra.orthodox.liturgy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void startShowsFirstChapter() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.pager).findViewById(R.id.etText);
        assertTrue(text.getText().toString().startsWith("In the first light"));
    }
}
