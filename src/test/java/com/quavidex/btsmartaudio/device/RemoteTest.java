package com.quavidex.btsmartaudio.device;

import android.view.View;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.RemoteControlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import speaker.SpeakerStandIn;

/** Job 5: each key of the remote changes the speaker. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void eachKeyChangesTheSpeaker() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        speaker.addTrack(5, "One", 200);
        speaker.addTrack(5, "Two", 180);
        // the TF card plays, so the track keys have something to act on
        Speakers.open(main, R.id.slide_menu_music, MusicRadioStationFragment.class)
                .getView().findViewById(R.id.tv_tfcard).performClick();
        Speakers.until(speaker::isPlaying);
        View remote = Speakers.open(main, R.id.slide_menu_remote_control, RemoteControlFragment.class).getView();
        int volume = speaker.getVolume();

        press(remote, R.id.volume_add, () -> speaker.getVolume() == volume + 1);
        press(remote, R.id.volume_sub, () -> speaker.getVolume() == volume);
        press(remote, R.id.mute, speaker::isMuted);
        press(remote, R.id.play_state, () -> !speaker.isPlaying());
        press(remote, R.id.next, () -> "Two".equals(speaker.getTrackName()));
        press(remote, R.id.pre, () -> "One".equals(speaker.getTrackName()));
        press(remote, R.id.menu_eq, () -> speaker.getEqPreset() == 0);
        press(remote, R.id.volume_add, () -> speaker.getVolume() == volume + 1);
        press(remote, R.id.reset, () -> speaker.getVolume() == volume && !speaker.isMuted() && speaker.getEqPreset() == 7);
        press(remote, R.id.power, () -> !speaker.isPowerOn());
    }

    private static void press(View page, int key, Callable<Boolean> done) throws Exception {
        page.findViewById(key).performClick();
        AppRun.idle(10);
        Speakers.until(done);
    }
}
