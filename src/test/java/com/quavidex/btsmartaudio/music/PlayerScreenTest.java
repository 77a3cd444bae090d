/*
 * Drives PlayMusicActivity, opened from the mini-bar, with songs of 20 and 30 s: pause and resume,
 * seeking, next and previous, play mode, the circular volume control and the favourite button.
 * Alpha's lyrics come from an LRC file in the phone's lyrics folder. Beta's are served by a
 * LyricsServer whose URL reaches the app through the lyrics.server system property. The test
 * checks that the download was saved and that the server was sent the MD5 of the track's bytes.
 * tearDown stops the server and clears the property so later tests cannot reach it.
 */
package com.quavidex.btsmartaudio.music;

import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.PlayMusicActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.ui.CircleSeekBar;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.zlm.hp.lyrics.widget.ManyLyricsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;

import lyrics.LyricsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the full-screen player opened from the mini-bar, with local and downloaded lyrics. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private static final String LINE = " 0, a line of its lyrics";
    private LyricsServer server;

    @Before
    public void reset() throws Exception {
        Songs.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("lyrics.server");
        Songs.reset();
    }

    /** An LRC file of 60 timed lines, one a second: over the 1 KiB below which the app takes a download as none. */
    private static void lrc(File file, String title) throws Exception {
        StringBuilder text = new StringBuilder("[ti:" + title + "]\n");
        for (int i = 0; i < 60; i++) {
            // For example, i = 5 with the title Alpha writes "[00:05.00]Alpha 5, a line of its
            // lyrics".
            text.append(String.format("[00:%02d.00]%s%s\n", i, title, LINE.replace(" 0", " " + i)));
        }
        // Creating the parent folders lets the file go into lyrics/ or served/ even when the
        // folder is new.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
    }

    @Test
    public void playerControlsAndLyrics() throws Exception {
        File storage = Songs.phoneStorage();
        lrc(new File(storage, "lyrics/Ann - Alpha.lrc"), "Alpha");
        // served sits beside storage, not inside it, so Beta's file can only arrive through the
        // server.
        File served = new File(storage.getParentFile(), "served");
        lrc(new File(served, "Bob - Beta.lrc"), "Beta");
        server = new LyricsServer(served, 0);
        System.setProperty("lyrics.server", server.url());
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "30"}});

        // The mini-bar starts the player, and its intent is used to build the activity under test.
        main.findViewById(R.id.lay_play_ui).performClick();
        PlayMusicActivity player = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ManyLyricsView lyrics = player.findViewById(R.id.manyLineLyricsView);
        assertEquals("Alpha" + LINE, lyric(lyrics, "Alpha" + LINE));
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("Local music\nAlpha\nAnn\n"));
        // The end time is formatted from Alpha's 20 s length.
        assertEquals("00:20", ((android.widget.TextView) player.findViewById(R.id.tv_endtime)).getText().toString());

        // img_star toggles between pause and play.
        click(player, R.id.img_star);
        assertFalse(MusicController.getInstance().isPlaying());
        click(player, R.id.img_star);
        assertTrue(MusicController.getInstance().isPlaying());

        SeekBar seek = player.findViewById(R.id.seekBar1);
        seek.setProgress(10);
        // setProgress does not simulate a drag, so the end-of-drag callback is called by hand to
        // seek to second 10.
        player.onStopTrackingTouch(seek);
        AppRun.idle(50);
        assertEquals(10, MusicController.getInstance().getCurrentSecond());

        // Moving to Beta makes the app look for Beta's lyrics, which it only finds on the server.
        click(player, R.id.img_next);
        assertEquals("Beta", Songs.current());
        assertEquals("Beta" + LINE, lyric(lyrics, "Beta" + LINE));
        assertTrue(new File(storage, "lyrics/Bob - Beta.krc").isFile());
        byte[] track = Files.readAllBytes(new File(MusicController.getInstance().getCurrentUrl()).toPath());
        // %032x writes the digest as 32 lower-case hex digits with leading zeros, to match what
        // the server recorded.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(track))), server.lastHash);
        click(player, R.id.img_pre);
        assertEquals("Alpha", Songs.current());

        // One click moves the play mode from 0 to 1.
        click(player, R.id.img_mode);
        assertEquals(1, MusicController.getInstance().getPlayMode());

        CircleSeekBar volume = player.findViewById(R.id.circleSeekBar);
        long t = SystemClock.uptimeMillis();
        // A press and release at the right edge, at mid height, should set the music volume to a
        // quarter of its maximum by integer division: a maximum of 15 expects 3.
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, volume.getWidth(), volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, volume.getWidth(), volume.getHeight() / 2f, 0));
        AudioManager audio = player.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After img_pre the current song is Alpha, and the favourite button puts it into playlist
        // 0.
        click(player, R.id.img_favor);
        ArrayList<MusicInfo> favourites = new ArrayList<>();
        MusicDatabase.loadPlaylistMusic(player, favourites, 0);
        assertEquals("Alpha", favourites.get(0).getName());
    }

    private static void click(PlayMusicActivity player, int id) {
        player.findViewById(id).performClick();
        AppRun.idle(50);
    }

    /** Waits (bounded) for LyricsManager's background lookup to hand the view its lines. */
    private static String lyric(ManyLyricsView view, String expected) throws Exception {
        // Polls up to 500 times, about 5 s. Sleeping gives the lookup thread time, and idling
        // delivers its result on the main looper.
        for (int i = 0; i < 500 && !expected.equals(firstLine(view)); i++) {
            Thread.sleep(10);
            AppRun.idle(10);
        }
        // The last line seen, or null, is returned so a failed assertion shows what the view held.
        return firstLine(view);
    }

    private static String firstLine(ManyLyricsView view) {
        // Returns null unless the view is in its LRC state with parsed lines.
        return view.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC ? view.getLyricsReader().getLines().get(0).text : null;
    }
}
