package com.quavidex.btsmartaudio.device;

import android.view.View;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.TfCardFragment;
import com.quavidex.btsmartaudio.fragment.UsbFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertTrue;

/** Job 9: the music page's TF, USB and AUX tabs switch the speaker's source. */
@RunWith(RobolectricTestRunner.class)
public class SourceTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void tabsSwitchTheSpeakersSource() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        speaker.addTrack(5, "Card song", 200);
        speaker.addTrack(4, "Stick song", 150);
        speaker.addTrack(4, "Stick two", 90);
        View music = Speakers.open(main, R.id.slide_menu_music, MusicRadioStationFragment.class).getView();

        music.findViewById(R.id.tv_tfcard).performClick();
        View tf = page(main, TfCardFragment.class);
        Speakers.until(() -> speaker.getMode() == 5 && text(tf, R.id.name).startsWith("歌曲名称:Card song"));
        Speakers.until(() -> text(tf, R.id.text).startsWith("播放\n"));
        assertTrue(text(tf, R.id.text).endsWith("03:20 总长秒数\n当前播放曲号:1\n 总曲号:1\n"));

        AppRun.idle(100);
        music.findViewById(R.id.tv_usb).performClick();
        View usb = page(main, UsbFragment.class);
        Speakers.until(() -> speaker.getMode() == 4 && text(usb, R.id.name).startsWith("歌曲名称:Stick song\nStick song\n"));
        Speakers.until(() -> text(usb, R.id.text).endsWith("02:30 总长秒数\n当前播放曲号:1\n 总曲号:2\n"));

        AppRun.idle(100);
        music.findViewById(R.id.tv_aux).performClick();
        Speakers.until(() -> speaker.getMode() == 7 && !speaker.isPlaying());
    }

    private static View page(MainActivity main, Class<?> page) {
        AppRun.idle(100);
        return main.getSupportFragmentManager().findFragmentByTag(page.getName()).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
