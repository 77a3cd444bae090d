package com.quavidex.btsmartaudio.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.TwsFailDialogActivity;
import com.quavidex.btsmartaudio.fragment.AuxFragment;
import com.quavidex.btsmartaudio.fragment.FmFragment;
import com.quavidex.btsmartaudio.fragment.LightFragment;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.RemoteControlFragment;
import com.quavidex.btsmartaudio.fragment.TWSFragment;
import com.quavidex.btsmartaudio.fragment.TfCardFragment;
import com.quavidex.btsmartaudio.fragment.UsbFragment;
import com.quavidex.btsmartaudio.music.Songs;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import speaker.SpeakerStandIn;

import static com.quavidex.btsmartaudio.device.Speakers.press;
import static com.quavidex.btsmartaudio.device.Speakers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 8, 9 and 10: the remote, FM, the light, the source tabs and TWS pairing. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void remoteKeysChangeTheSpeaker() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        speaker.addTrack(5, "One", 200);
        speaker.addTrack(5, "Two", 180);
        // the TF card plays, so the track keys have something to act on
        View music = Speakers.open(main, R.id.slide_menu_music, MusicRadioStationFragment.class).getView();
        press(music, R.id.tv_tfcard, speaker::isPlaying);
        View remote = Speakers.open(main, R.id.slide_menu_remote_control, RemoteControlFragment.class).getView();
        int volume = speaker.getVolume();

        press(remote, R.id.volume_add, () -> speaker.getVolume() == volume + 1);
        press(remote, R.id.volume_sub, () -> speaker.getVolume() == volume);
        press(remote, R.id.mute, speaker::isMuted);
        press(remote, R.id.play_state, () -> !speaker.isPlaying());
        // From One, next reaches Two and pre goes back to One.
        press(remote, R.id.next, () -> "Two".equals(speaker.getTrackName()));
        press(remote, R.id.pre, () -> "One".equals(speaker.getTrackName()));
        // menu_eq sets preset 0. After a raised volume, reset brings back the starting volume,
        // unmutes and sets preset 7 all at once.
        press(remote, R.id.menu_eq, () -> speaker.getEqPreset() == 0);
        press(remote, R.id.volume_add, () -> speaker.getVolume() == volume + 1);
        press(remote, R.id.reset, () -> speaker.getVolume() == volume && !speaker.isMuted() && speaker.getEqPreset() == 7);
        press(remote, R.id.power, () -> !speaker.isPowerOn());
    }

    @Test
    public void lightSwitchesTakesColoursAndKeepsThem() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        View page = Speakers.open(main, R.id.slide_menu_light, LightFragment.class).getView();
        // Opening the page sends "FFFFFF" before any touch.
        until(() -> "FFFFFF".equals(speaker.getLight()));
        press(page, R.id.tv_red, () -> "FE0100".equals(speaker.getLight()));
        // The red button also stores its point on the disk, "180,106", in AppPrefs.
        assertEquals("180,106", AppPrefs.getShoeLightXy());

        // a touch on the disk's right edge is full red
        View disk = page.findViewById(R.id.colorPickerDisk);
        long t = SystemClock.uptimeMillis();
        disk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, disk.getWidth(), disk.getHeight() / 2, 0));
        until(() -> "FF0000".equals(speaker.getLight()));
        // The disk touch stores its own point, kept here to compare with the reopened page.
        String point = AppPrefs.getShoeLightXy();
        ((SeekBar) page.findViewById(R.id.seekBar_light)).setProgress(50);
        until(() -> "7F0000".equals(speaker.getLight()));
        press(page, R.id.cb_light_on, () -> "000000".equals(speaker.getLight()));
        press(page, R.id.cb_light_on, () -> "7F0000".equals(speaker.getLight()));
        press(page, R.id.cb_light_on, () -> "000000".equals(speaker.getLight()));

        // opened afresh, the page puts back the stored colour and its point on the disk
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reopened = Speakers.open(again, R.id.slide_menu_light, LightFragment.class).getView();
        until(() -> "FF0000".equals(speaker.getLight()));
        View disk2 = reopened.findViewById(R.id.colorPickerDisk);
        // pointX and pointY are floats cut to ints, so they compare with the stored "x,y" text.
        assertEquals(point, (int) (float) ReflectionHelpers.getField(disk2, "pointX") + ","
                + (int) (float) ReflectionHelpers.getField(disk2, "pointY"));
    }

    @Test
    public void sourceTabsSwitchTheSpeaker() throws Exception {
        // One phone song is put in the media store and imported before the page opens, so the
        // local tab has a row to tap.
        Songs.reset();
        Songs.mediaStore(new String[][]{{"a.wav", "Alpha", "Ann", "20"}});
        Songs.importAll();
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        // addTrack's first argument is the mode the track belongs to, as the getMode checks of 5
        // for the TF card and 4 for USB show.
        speaker.addTrack(5, "Card song", 200);
        speaker.addTrack(4, "Stick song", 150);
        speaker.addTrack(4, "Stick two", 90);
        View music = Speakers.open(main, R.id.slide_menu_music, MusicRadioStationFragment.class).getView();

        press(music, R.id.tv_tfcard, () -> speaker.getMode() == 5);
        View tf = main.getSupportFragmentManager().findFragmentByTag(TfCardFragment.class.getName()).getView();
        // The TF card page shows the name and the play state. The 200-second track shows as 03:20,
        // and the single card track as track 1 of 1.
        until(() -> text(tf, R.id.name).startsWith("歌曲名称:Card song") && text(tf, R.id.text).startsWith("播放\n"));
        assertTrue(text(tf, R.id.text).endsWith("03:20 总长秒数\n当前播放曲号:1\n 总曲号:1\n"));
        // a song of the phone's: the speaker leaves its card for the phone's Bluetooth music
        shadowOf((ListView) Songs.localTab(main).getView().findViewById(R.id.lv_location_music)).performItemClick(0);
        // Tapping the phone's song moves the speaker to mode 6 and stops its card playback.
        until(() -> speaker.getMode() == 6 && !speaker.isPlaying());

        press(music, R.id.tv_usb, () -> speaker.getMode() == 4);
        View usb = main.getSupportFragmentManager().findFragmentByTag(UsbFragment.class.getName()).getView();
        // The USB page shows the first stick track, whose 150 seconds show as 02:30, as track 1 of
        // 2.
        until(() -> text(usb, R.id.name).startsWith("歌曲名称:Stick song\nStick song\n")
                && text(usb, R.id.text).endsWith("02:30 总长秒数\n当前播放曲号:1\n 总曲号:2\n"));

        // The AUX tab sets mode 7, and playback stops.
        press(music, R.id.tv_aux, () -> speaker.getMode() == 7 && !speaker.isPlaying());
        // a pager may mark the page visible before its view exists
        new AuxFragment().setUserVisibleHint(true);
    }

    @Test
    public void twsPairsOnTheChosenChannelAfterAFailedTry() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        TWSFragment tws = Speakers.open(main, R.id.slide_menu_tws, TWSFragment.class);
        View page = tws.getView();
        ImageView channel = (ImageView) page.findViewById(R.id.img_channel);
        // The condition is always true; the drawable check below is what counts.
        press(page, R.id.img_channel, () -> true);
        assertEquals(R.drawable.ic_channel_left, shadowOf(channel.getDrawable()).getCreatedFromResId());

        // no second speaker in reach: after 10 s the failure screen; Retry pairs again
        page.findViewById(R.id.tv_add_follow).performClick();
        // Idling 10 s runs out the pairing timeout, after which MainActivity must have started
        // TwsFailDialogActivity.
        AppRun.idle(10000);
        TwsFailDialogActivity failed = failure(main);
        speaker.setFollowerNearby(true);
        failed.findViewById(R.id.tv_done).performClick();
        // Retry's result code goes to MainActivity, which pairs again behind a waiting dialog.
        // With a follower nearby, the speaker pairs on channel 1, the channel picked as left
        // above, and the dialog closes.
        shadowOf(main).receiveResult(failed.getIntent(), shadowOf(failed).getResultCode(), null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        until(() -> speaker.getTwsChannel() == 1 && !waiting.isShowing());
        AppRun.idle(10000);
        // Another 10 s starts no failure screen, so a successful pairing stops the timeout.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cancel on the failure screen just comes back to the page
        speaker.setFollowerNearby(false);
        page.findViewById(R.id.tv_add_follow).performClick();
        AppRun.idle(10000);
        failed = failure(main);
        failed.findViewById(R.id.tv_cancel).performClick();
        shadowOf(main).receiveResult(failed.getIntent(), shadowOf(failed).getResultCode(), null);
        AppRun.idle(100);
        // Cancel leaves no dialog showing and finishes the failure screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(failed.isFinishing());

        // the app closed while pairing: neither the timeout nor events reach the page
        page.findViewById(R.id.tv_add_follow).performClick();
        // MainActivity is destroyed while the pairing timeout is pending. After the timeout has
        // passed, the fragment must be off the EventBus.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        AppRun.idle(10000);
        assertFalse(EventBus.getDefault().isRegistered(tws));
    }

    @Test
    public void tunesSeeksAndKeepsFavourites() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        // Two stations give the seeks something to find; the dial starts at 87.5.
        speaker.addStation(91.2f);
        speaker.addStation(98.5f);
        FmFragment fm = Speakers.open(main, R.id.slide_menu_fm, FmFragment.class);
        View page = fm.getView();
        // the page switches the radio on; the dial shows what the speaker reports
        until(() -> speaker.isFmOn() && tuned(fm, 87.5f));

        // seek forward twice, keeping each station
        press(page, R.id.img_search_next, () -> tuned(fm, 91.2f));
        press(page, R.id.img_favor_cannel, () -> true);
        press(page, R.id.img_search_next, () -> tuned(fm, 98.5f));
        press(page, R.id.img_favor_cannel, () -> true);
        assertEquals("91.2\nMHz\n98.5\nMHz\n", AppRun.texts(page.findViewById(R.id.lv_fm)));
        // Seeking back from 98.5 finds 91.2.
        press(page, R.id.img_search_pra, () -> tuned(fm, 91.2f));

        // step through the favourites: the speaker tunes to each
        press(page, R.id.img_farcannel_next, () -> tuned(fm, 98.5f));
        press(page, R.id.img_farcannel_next, () -> tuned(fm, 91.2f));
        press(page, R.id.img_favcannel_pre, () -> tuned(fm, 98.5f));

        // drag the dial: the speaker tunes to where it stops, one 0.1 MHz tick for 6 dp
        Speakers.drag(page.findViewById(R.id.recyc), -60, 0);
        until(() -> speaker.getFrequency() > 99f && speaker.getFrequency() < 99.6f && tuned(fm, speaker.getFrequency()));
        // refresh: the speaker's answer ends with its stations, which the page logs; the dial taps below wait for it
        ShadowLog.clear();
        press(page, R.id.img_refresh, () -> !ShadowLog.getLogsForTag("FmFragment").isEmpty());
        press(page, R.id.img_favor_cannel, () -> true);
        // Float.toString of the frequency is the same form that the favourites list and tuned use.
        String kept = "" + speaker.getFrequency(); // the dial moves on below
        assertTrue(AppRun.texts(page.findViewById(R.id.lv_fm)).endsWith("\n" + kept + "\nMHz\n"));
        // a favourite tapped again after the dial moved away tunes again, and so does the dial moved back
        for (int i = 0; i < 2; i++) {
            // Row 1 is 98.5, the second favourite.
            shadowOf((ListView) page.findViewById(R.id.lv_fm)).performItemClick(1);
            until(() -> tuned(fm, 98.5f));
            Speakers.drag(page.findViewById(R.id.recyc), -60, 0);
        }

        // the favourites go into the channel table when the page pauses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ArrayList<String> channels = new ArrayList<>();
        // The channel table keeps the favourites in the order they were added.
        MusicDatabase.loadChannels(main, channels);
        assertEquals(Arrays.asList("91.2", "98.5", kept), channels);

        // img_base_right turns FM off, leaving mode 6, and turns it on again, back to mode 2.
        press(page, R.id.img_base_right, () -> !speaker.isFmOn() && speaker.getMode() == 6);
        press(page, R.id.img_base_right, () -> speaker.isFmOn() && speaker.getMode() == 2);
    }

    /** The speaker is on this frequency and the page's dial stands at it. */
    private static boolean tuned(FmFragment page, float mhz) {
        // Compares exact float values and the string form of the page's currentFreq field, so the
        // page must hold the frequency as Float.toString gives it, for example "91.2".
        return Speakers.speaker.getFrequency() == mhz && ("" + mhz).equals(ReflectionHelpers.getField(page, "currentFreq"));
    }

    private static TwsFailDialogActivity failure(MainActivity main) {
        // The next started activity must be the failure screen; building it from that intent lets
        // receiveResult match its result to the request.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TwsFailDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TwsFailDialogActivity.class, intent).setup().get();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
