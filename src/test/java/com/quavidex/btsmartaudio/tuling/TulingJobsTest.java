/*
 * Exercises the cloud features against a CloudRig with the speaker connected. It covers voice
 * commands given through a shadowed AudioRecord, the device's content page in a WebView with its
 * loading, error and retry states, and music pushed from the cloud, which is played, reported back
 * and stepped from the mini-bar. Each test gets a fresh rig in setUp and stops it in tearDown. The
 * tests wait with until, because the broker, the cloud and the app's network threads run outside
 * the main looper.
 */
package com.quavidex.btsmartaudio.tuling;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.PlayMusicActivity;
import com.quavidex.btsmartaudio.activity.TulingActivity;
import com.quavidex.btsmartaudio.fragment.MyFragment;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import static com.quavidex.btsmartaudio.tuling.CloudRig.DEVICE_ID;
import static com.quavidex.btsmartaudio.tuling.CloudRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The Tuling jobs from the app's start with the speaker connected: content page, voice assistant, pushed music. */
@RunWith(RobolectricTestRunner.class)
public class TulingJobsTest {
    private final CloudRig rig = new CloudRig();

    @Before
    public void setUp() throws Exception {
        rig.start(true);
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /** 16 kHz PCM: 300 ms of quiet, then the given number of 300 ms tones each followed by 300 ms of quiet. */
    static byte[] utterance(int sounds) {
        // Holds 1 + 2n segments of 4800 samples each (300 ms at 16 kHz), at 2 bytes per sample;
        // for example, 3 sounds give 7 * 4800 * 2 = 67200 bytes.
        byte[] pcm = new byte[(1 + 2 * sounds) * 4800 * 2];
        for (int s = 0; s < sounds; s++) {
            for (int i = 0; i < 4800; i++) {
                // Sound s fills segment 1 + 2s, so the even segments stay silent, which separates
                // the sounds.
                int at = ((1 + 2 * s) * 4800 + i) * 2;
                // A 440 Hz sine at amplitude 8000, stored little-endian with the low byte first.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    static void say(final byte[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The read position persists across calls, so successive reads continue through the
            // utterance.
            int at;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Past the end it supplies silence and always reports the full size, so the
                    // recorder never sees the input run out.
                    buffer[offset + i] = at < pcm.length ? pcm[at++] : 0;
                }
                return size;
            }
        });
    }

    /** The user says the utterance to the voice menu item; waits until the online music plays, or stops, as given. */
    private void speak(int sounds, boolean playing) throws Exception {
        say(utterance(sounds));
        rig.main.findViewById(R.id.slide_titile_voice).performClick();
        until(() -> OnlineMediaManager.getInstance().isPlaying() == playing);
    }

    @Test
    public void voiceStepsPausesAndPlaysTheOnlineMusic() throws Exception {
        until(() -> rig.cloud.isBound(DEVICE_ID)); // bound on connect as "ai00" + address
        // The push must be accepted for the device bound above, and the app then starts the online
        // music.
        assertTrue(rig.cloud.push(DEVICE_ID, 1, 1));
        until(() -> OnlineMediaManager.getInstance().isPlaying());

        say(utterance(3)); // three sounds: the stand-in hears 'next'
        rig.main.findViewById(R.id.slide_titile_voice).performClick();
        // The reply must both switch to track 2 and play it; the spoken answer shows up as a
        // /tts/reply- source.
        until(() -> rig.cloud.trackUrl(2).equals(OnlineMediaManager.getInstance().getCurrentUrl())
                && OnlineMediaManager.getInstance().isPlaying());
        assertEquals(rig.cloud.trackName(2), OnlineMediaManager.getInstance().getCurrentMusic().getName());
        assertTrue(AppRun.played.toString(), AppRun.played.toString().contains(rig.cloud.url() + "/tts/reply-"));
        AppRun.idle(1500); // its spoken reply

        speak(2, false); // 'pause'
        speak(1, true); // 'play'
        speak(2, false); // 'pause', after a spoken 'play'
        // Pausing and playing never changed the track, so track 2 is still current.
        assertEquals(rig.cloud.trackUrl(2), OnlineMediaManager.getInstance().getCurrentUrl());
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int visibility(MyFragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    @Test
    public void contentPageLoadsThisDevicesPageAndRetries() throws Exception {
        rig.main.findViewById(R.id.slide_menu_music).performClick();
        AppRun.idle(500);
        ListView cloudList = rig.main.findViewById(R.id.lv_other_app);
        // Item 0 of the cloud list starts TulingActivity; the activity is built by hand from the
        // captured intent.
        cloudList.performItemClick(null, 0, 0);
        Intent started = shadowOf(rig.main).getNextStartedActivity();
        TulingActivity tuling = Robolectric.buildActivity(TulingActivity.class, started).setup().get();
        MyFragment page = (MyFragment) tuling.getSupportFragmentManager().findFragmentById(R.id.tuling_content);
        WebView web = page.getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is built from the cloud host, the device id as uid, and the android client.
        assertEquals(rig.cloud.url() + "/jump/app/source?apiKey=test&uid=" + DEVICE_ID + "&client=android", url);
        assertTrue(fetch(url).contains("<h1>" + DEVICE_ID + "</h1>"));

        // Only the page start is reported, with no finish, so after 15 s the fragment shows its
        // network error and hides the WebView.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, visibility(page, R.id.img_loading));
        AppRun.idle(15000); // the page never finishes
        assertEquals(View.VISIBLE, visibility(page, R.id.rl_neterror));
        assertEquals(View.GONE, web.getVisibility());

        // Refresh swaps in a new fragment that loads the same URL, which is why the fragment is
        // looked up again.
        page.getView().findViewById(R.id.img_refresh).performClick();
        AppRun.idle(100);
        MyFragment retry = (MyFragment) tuling.getSupportFragmentManager().findFragmentById(R.id.tuling_content);
        assertTrue(retry != page);
        assertEquals(url, shadowOf(retry.getWebView()).getLastLoadedUrl());
        shadowOf(retry.getWebView()).getWebViewClient().onPageStarted(retry.getWebView(), url, null);
        shadowOf(retry.getWebView()).getWebViewClient().onPageFinished(retry.getWebView(), url);
        // A start followed by a finish hides the error layout and shows the WebView again.
        assertEquals(View.INVISIBLE, visibility(retry, R.id.rl_neterror));
        assertEquals(View.VISIBLE, retry.getWebView().getVisibility());

        System.clearProperty("tuling.host"); // a link off the Tuling pages brings back this device's page, over https by default
        shadowOf(retry.getWebView()).getWebViewClient().shouldOverrideUrlLoading(retry.getWebView(), "http://example.com/");
        assertEquals("https://iot-ai.tuling123.com/jump/app/source?apiKey=test&uid=" + DEVICE_ID + "&client=android",
                shadowOf(retry.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void pushedMusicPlaysReportsAndSteps() throws Exception {
        rig.main.findViewById(R.id.slide_menu_music).performClick(); // the page with the mini-bar
        AppRun.idle(500);
        // the user taps a track on the device's content page
        fetch(rig.cloud.url() + "/jump/tuling/play?uid=" + DEVICE_ID + "&id=3");
        until(() -> rig.cloud.status(DEVICE_ID) != null && rig.cloud.status(DEVICE_ID).get("play").getAsInt() == 1);
        assertTrue(OnlineMediaManager.getInstance().isPlaying());
        assertEquals(3, rig.cloud.status(DEVICE_ID).get("mediaId").getAsInt());
        assertEquals(rig.cloud.trackName(3), ((TextView) rig.main.findViewById(R.id.tv_name)).getText().toString());
        // The pushed track is also stored as the most recent online music.
        assertEquals(rig.cloud.trackUrl(3), AppPrefs.getRecentOnlineMusic().getMessage().getUrl());

        rig.main.findViewById(R.id.lay_play).performClick();
        // Pausing from the mini-bar is reported to the cloud as play 2.
        until(() -> rig.cloud.status(DEVICE_ID).get("play").getAsInt() == 2);
        assertTrue(!OnlineMediaManager.getInstance().isPlaying());

        rig.main.findViewById(R.id.lay_next).performClick();
        // Next moves to track 4, which must both play and be reported.
        until(() -> OnlineMediaManager.getInstance().isPlaying()
                && rig.cloud.status(DEVICE_ID).get("mediaId").getAsInt() == 4);
        assertEquals(rig.cloud.trackUrl(4), OnlineMediaManager.getInstance().getCurrentUrl());

        rig.main.findViewById(R.id.lay_play_ui).performClick();
        // lay_play_ui starts PlayMusicActivity; that screen must show the current track's name.
        PlayMusicActivity player = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(rig.main).getNextStartedActivity()).setup().get();
        AppRun.idle(100);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains(rig.cloud.trackName(4)));
    }
}
