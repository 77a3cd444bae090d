package com.quavidex.btsmartaudio.device;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.fragment.LightFragment;
import com.quavidex.btsmartaudio.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertEquals;

/** Job 8: the speaker's light. */
@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void switchesPicksColoursAndKeepsThem() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        View page = Speakers.open(main, R.id.slide_menu_light, LightFragment.class).getView();
        Speakers.until(() -> "FFFFFF".equals(speaker.getLight()));

        page.findViewById(R.id.tv_red).performClick();
        Speakers.until(() -> "FE0100".equals(speaker.getLight()));
        assertEquals("180,106", AppPrefs.getShoeLightXy());

        // a touch on the disk's right edge is full red
        View disk = page.findViewById(R.id.colorPickerDisk);
        long t = SystemClock.uptimeMillis();
        disk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, disk.getWidth(), disk.getHeight() / 2, 0));
        Speakers.until(() -> "FF0000".equals(speaker.getLight()));
        String point = AppPrefs.getShoeLightXy();

        ((SeekBar) page.findViewById(R.id.seekBar_light)).setProgress(50);
        Speakers.until(() -> "7F0000".equals(speaker.getLight()));
        page.findViewById(R.id.cb_light_on).performClick();
        Speakers.until(() -> "000000".equals(speaker.getLight()));
        page.findViewById(R.id.cb_light_on).performClick();
        Speakers.until(() -> "7F0000".equals(speaker.getLight()));
        page.findViewById(R.id.cb_light_on).performClick();
        Speakers.until(() -> "000000".equals(speaker.getLight()));

        // opened afresh, the page puts back the stored colour and its point on the disk
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reopened = Speakers.open(again, R.id.slide_menu_light, LightFragment.class).getView();
        Speakers.until(() -> "FF0000".equals(speaker.getLight()));
        View disk2 = reopened.findViewById(R.id.colorPickerDisk);
        assertEquals(point, (int) (float) ReflectionHelpers.getField(disk2, "pointX") + ","
                + (int) (float) ReflectionHelpers.getField(disk2, "pointY"));
    }
}
