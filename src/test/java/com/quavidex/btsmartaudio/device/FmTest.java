package com.quavidex.btsmartaudio.device;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.fragment.FmFragment;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the FM page with the speaker's radio. */
@RunWith(RobolectricTestRunner.class)
public class FmTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void tunesSeeksAndKeepsFavourites() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        speaker.addStation(91.2f);
        speaker.addStation(98.5f);
        View page = Speakers.open(main, R.id.slide_menu_fm, FmFragment.class).getView();
        // the page switches the radio on
        Speakers.until(speaker::isFmOn);

        // seek forward twice, keeping each station the dial shows
        press(page, R.id.img_search_next, () -> speaker.getFrequency() == 91.2f);
        press(page, R.id.img_favor_cannel, () -> true);
        press(page, R.id.img_search_next, () -> speaker.getFrequency() == 98.5f);
        press(page, R.id.img_favor_cannel, () -> true);
        assertEquals("91.2\nMHz\n98.5\nMHz\n", AppRun.texts(page.findViewById(R.id.lv_fm)));
        press(page, R.id.img_search_pra, () -> speaker.getFrequency() == 91.2f);

        // step through the favourites: the speaker tunes to each
        press(page, R.id.img_farcannel_next, () -> speaker.getFrequency() == 98.5f);
        press(page, R.id.img_farcannel_next, () -> speaker.getFrequency() == 91.2f);
        press(page, R.id.img_favcannel_pre, () -> speaker.getFrequency() == 98.5f);

        // drag the dial: the speaker tunes to where it stops, one 0.1 MHz tick for 6 dp
        drag(page.findViewById(R.id.recyc), -60);
        Speakers.until(() -> speaker.getFrequency() > 99f && speaker.getFrequency() < 99.6f);
        press(page, R.id.img_refresh, () -> true);
        press(page, R.id.img_favor_cannel, () -> true);
        assertTrue(AppRun.texts(page.findViewById(R.id.lv_fm)).endsWith("\n" + speaker.getFrequency() + "\nMHz\n"));

        // the favourites go into the channel table when the page pauses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ArrayList<String> channels = new ArrayList<>();
        MusicDatabase.loadChannels(main, channels);
        assertEquals(Arrays.asList("91.2", "98.5", "" + speaker.getFrequency()), channels);

        press(page, R.id.img_base_right, () -> !speaker.isFmOn() && speaker.getMode() == 6);
    }

    private static void press(View page, int id, Callable<Boolean> done) throws Exception {
        page.findViewById(id).performClick();
        AppRun.idle(10);
        Speakers.until(done);
        AppRun.idle(100);
    }

    /** A finger drags the view slowly sideways by dx pixels. */
    private static void drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppRun.idle(100);
    }
}
