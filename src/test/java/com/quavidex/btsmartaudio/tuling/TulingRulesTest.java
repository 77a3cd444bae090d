/*
 * Feeds hand-built recognizer replies to VoiceManager.onMessage and checks the results through the
 * CloudRig harness: the clip URL last added to AppRun.played, OnlineMediaManager's play state and
 * current URL, the music stream volume and the latest toast. Each test starts the rig and may have
 * its fake cloud push a track for DEVICE_ID. It then calls reply, which idles the main looper so
 * posted work has run before the assertions. AppRun.played keeps its entries across calls, so a
 * test that expects nothing new to play compares its size before and after instead of reading the
 * last entry. tearDown stops the rig after every test.
 */
package com.quavidex.btsmartaudio.tuling;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.demo.sisyphus.hellorobot.voice.VoiceManager;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavidex.btsmartaudio.tuling.CloudRig.DEVICE_ID;
import static com.quavidex.btsmartaudio.tuling.CloudRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules a Tuling reply is handled by, and how pushed music messages are routed. */
@RunWith(RobolectricTestRunner.class)
public class TulingRulesTest {
    /**
     * A fresh rig per test instance; tearDown stops it, so one test's fake cloud and players do
     * not leak into the next.
     */
    private final CloudRig rig = new CloudRig();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /** Hands a reply to the voice manager as the recognizer does; returns the last clip played then. */
    private String reply(String json) {
        // The 100 ms idle lets work that onMessage posts reach the players before the result is
        // read. If nothing new plays, rig.lastPlayed() still returns the clip from an earlier
        // call, so a repeated value alone does not prove a new clip played.
        VoiceManager.getInstance(app).onMessage(json);
        AppRun.idle(100);
        return rig.lastPlayed();
    }

    /**
     * A reply carrying only an intent code and no results; error(40004) gives
     * {"intent":{"code":40004},"results":[]}.
     */
    private static String error(int code) {
        return "{\"intent\":{\"code\":" + code + "},\"results\":[]}";
    }

    /**
     * A code 100302 reply whose action emotion is "quavidex_music_" plus the argument;
     * music("pause") carries "quavidex_music_pause".
     */
    private static String music(String emotion) {
        return "{\"intent\":{\"code\":100302},\"results\":[{\"values\":{\"action\":{\"emotion\":\"quavidex_music_" + emotion + "\"}}}]}";
    }

    /**
     * The URL a prompt is expected at on the fake cloud: rig.cloud.url() + "/tts/tts-jietong-" +
     * id + ".mp3".
     */
    private String clip(String id) {
        return rig.cloud.url() + "/tts/tts-jietong-" + id + ".mp3";
    }

    private boolean playing() {
        return OnlineMediaManager.getInstance().isPlaying();
    }

    @Test
    public void errorsPlayTheirPromptsAndNoNetworkOnlyTellsTheUser() throws Exception {
        rig.start(false);
        // Code 40004 has a prompt of its own; the four codes below share a second prompt, and the
        // three after them a third.
        assertEquals(clip("a9276b250e954bfcbdb1c11e2b7a27da"), reply(error(40004)));
        for (int code : new int[]{40007, 40008, 40010, 40011}) {
            assertEquals(clip("863d4c9a5bfd464289c3c53a2311a1ec"), reply(error(code)));
        }
        for (int code : new int[]{40001, 40002, 40005}) {
            assertEquals(clip("fd4e8fa252804ba58886ee848668b640"), reply(error(code)));
        }
        // results with nothing to say: a missing text plays the fallback, a plain text nothing
        assertEquals(clip("863d4c9a5bfd464289c3c53a2311a1ec"),
                reply("{\"intent\":{\"code\":100000,\"asrs\":[\"x\"]},\"results\":[{\"values\":{}}]}"));
        // Counted because reply would return the previous fallback clip even when this plain-text
        // reply plays nothing.
        int before = AppRun.played.size();
        reply("{\"intent\":{\"code\":100000,\"asrs\":[\"x\"]},\"results\":[{\"values\":{\"text\":\"x\"}}]}");
        assertEquals(before, AppRun.played.size());

        rig.cloud.down(503); // the user speaks while the cloud answers with an error status
        // With the cloud answering 503, speaking utterance 1 and clicking the voice button must
        // end in a fourth, distinct prompt.
        TulingJobsTest.say(TulingJobsTest.utterance(1));
        rig.main.findViewById(R.id.slide_titile_voice).performClick();
        until(() -> clip("d196246339e1456b924c4260e4937025").equals(rig.lastPlayed()));
        // Taken after that prompt, so the check at the end counts only what the offline click
        // plays.
        before = AppRun.played.size();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network disconnected through the Robolectric shadow; the next click
        // must then only raise the network toast.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        rig.main.findViewById(R.id.slide_titile_voice).performClick();
        AppRun.idle(100);
        assertEquals(app.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppRun.played.size()); // no start sound: nothing records
    }

    @Test
    public void emotionsAndVolumeCodesActOnThePlayers() throws Exception {
        rig.start(true);
        // Track 1 is pushed in play state 1. The last test shows that state 2 pauses, so 1 here
        // means play.
        rig.cloud.push(DEVICE_ID, 1, 1);
        until(this::playing);
        reply(music("pause"));
        assertFalse(playing());
        reply(music("play"));
        assertTrue(playing());
        // With track 1 current, "pre" must end on trackUrl(6), and the player must also be playing
        // again.
        reply(music("pre")); // the cloud is asked for the track before the first: the last
        until(() -> rig.cloud.trackUrl(6).equals(OnlineMediaManager.getInstance().getCurrentUrl()) && playing());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division: with a maximum of 15, the step is 1.
        int step = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10;
        // With operateState 11010, setting_level 1 raises the volume by one step and level 0
        // leaves it as it is. With 11011 and level 1, it drops by one step, back to the starting
        // volume.
        String louder = "{\"intent\":{\"code\":100000,\"operateState\":11010,\"parameters\":{\"setting_level\":%d}},\"results\":[{\"values\":{\"text\":\"x\"}}]}";
        reply(String.format(louder, 1));
        assertEquals(volume + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        reply(String.format(louder, 0));
        assertEquals(volume + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        reply(String.format(louder.replace("11010", "11011"), 1));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void replyClipsPlayInQueueOrderWhileTheMusicWaits() throws Exception {
        rig.start(true);
        // Track 2 starts playing before the reply, so the test can see the music pause for the
        // clips and resume after them.
        rig.cloud.push(DEVICE_ID, 2, 1);
        until(this::playing);
        String tts = rig.cloud.url() + "/tts/";
        int before = AppRun.played.size();
        // Two results: the first carries a voice URL and two ttsUrl entries, the second one
        // ttsUrl. The expected order is voice first, then each ttsUrl in order, across results.
        reply("{\"intent\":{\"code\":100000,\"asrs\":[\"q\"]},\"results\":["
                + "{\"values\":{\"text\":\"a\",\"voice\":\"" + tts + "v\",\"ttsUrl\":[\"" + tts + "t1\",\"" + tts + "t2\"]}},"
                + "{\"values\":{\"text\":\"b\",\"ttsUrl\":[\"" + tts + "t3\"]}}]}");
        assertFalse(playing());
        AppRun.idle(4500); // each clip lasts a second
        // Copied because subList is only a view of the shared list.
        List<String> clips = new ArrayList<>(AppRun.played.subList(before, AppRun.played.size()));
        assertEquals(Arrays.asList(tts + "v", tts + "t1", tts + "t2", tts + "t3"), clips);
        // The music resumes once the last clip is done.
        assertTrue(playing());
    }

    @Test
    public void pushesForTheLoadedTrackPauseAndResumeItOthersReplaceIt() throws Exception {
        rig.start(true);
        rig.cloud.push(DEVICE_ID, 3, 1);
        // Waits for both the local player and the cloud's "play" status for this device, so the
        // app must also report its state back.
        until(() -> playing() && rig.cloud.status(DEVICE_ID).get("play").getAsInt() == 1);
        rig.cloud.push(DEVICE_ID, 3, 2);
        until(() -> !playing() && rig.cloud.status(DEVICE_ID).get("play").getAsInt() == 2);
        rig.cloud.push(DEVICE_ID, 3, 1);
        until(() -> playing() && rig.cloud.status(DEVICE_ID).get("play").getAsInt() == 1);
        // Track 3's URL was played only once, so the resume push continued the loaded track
        // instead of loading it again.
        assertEquals(1, AppRun.played.stream().filter(rig.cloud.trackUrl(3)::equals).count()); // not loaded again

        // A push for a different track replaces the current one. The list must hold only track 5,
        // and tv_name must show its name.
        rig.cloud.push(DEVICE_ID, 5, 1);
        until(() -> rig.cloud.trackUrl(5).equals(OnlineMediaManager.getInstance().getCurrentUrl()) && playing());
        assertEquals(1, OnlineMediaManager.getInstance().getMusicList().size());
        assertEquals(rig.cloud.trackName(5), ((android.widget.TextView) rig.main.findViewById(R.id.tv_name)).getText().toString());
    }
}
