/*
 * Drives the music player end to end under Robolectric. Each test starts the app with three silent
 * WAV songs already playing through Songs.playing, then moves between screens by clicking views
 * and building each activity from the intent the click recorded on the shadow. The first test goes
 * from the home mini-bar to the player and its queue, jumps to a row, saves the whole queue to a
 * playlist and clears it through a confirm screen. The second drives playback from the home
 * mini-bar, from media-button broadcasts, from audio-focus changes and from a second screen's own
 * mini-bar. Both read state back from the shared MusicController singleton, so the singletons are
 * dropped around every test.
 */
package com.quavidex.btsmartaudio.music;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.MusicPlaylistActivity;
import com.quavidex.btsmartaudio.activity.OpenClearDialogActivity;
import com.quavidex.btsmartaudio.activity.PlayMusicActivity;
import com.quavidex.btsmartaudio.activity.TulingActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: the queue screen; the mini-bars, media keys and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndBarTest {
    /**
     * Rows of file name, title, artist and length in seconds, as Songs.mediaStore reads them;
     * Alpha lasts 20 s and the other two 30 s, which are the maxima the progress bars are checked
     * against.
     */
    private static final String[][] SONGS = {{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "30"},
            {"c.wav", "Gamma", "Gil", "30"}};

    /**
     * Runs both before and after each test, so a test neither inherits nor leaves behind
     * singletons that hold another test's application or database.
     */
    @Before
    @After
    public void reset() throws Exception {
        Songs.reset();
    }

    @Test
    public void queueJumpsFavouritesAllAndClears() throws Exception {
        Songs.phoneStorage();
        MainActivity main = Songs.playing(SONGS);
        // Tapping the mini-bar only records the intent for the player screen; the test takes that
        // intent from main's shadow and builds the activity from it, since Robolectric does not
        // launch it on its own.
        main.findViewById(R.id.lay_play_ui).performClick();
        PlayMusicActivity player = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.img_playlist).performClick();
        MusicPlaylistActivity queue = Robolectric.buildActivity(MusicPlaylistActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        // Lets the queue's list load before its rows are read.
        AppRun.idle(10);
        // Each row gives the title and then the artist after a dash, in import order; the header
        // shows the count through the tf_playlist format.
        assertEquals("Alpha\n-Ann\nBeta\n-Bob\nGamma\n-Gil\n", AppRun.texts(queue.findViewById(R.id.lv_playlist)));
        assertEquals(main.getString(R.string.tf_playlist, "3"), AppRun.texts(queue.findViewById(R.id.tv_playlist)).trim());

        // Position 2 is the third row, Gamma, and the jump must keep playback running.
        shadowOf((ListView) queue.findViewById(R.id.lv_playlist)).performItemClick(2);
        AppRun.idle(100);
        assertEquals("Gamma", Songs.current());
        assertTrue(MusicController.getInstance().isPlaying());

        // Picks the popup's first entry; afterwards playlist 0 holds all three queued songs.
        queue.findViewById(R.id.tv_fav_all).performClick();
        PopupMenu favourite = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(favourite).getOnMenuItemClickListener().onMenuItemClick(favourite.getMenu().getItem(0));
        assertEquals(3, MusicDatabase.loadPlaylistMusic(main, new ArrayList<MusicInfo>(), 0).size());

        AppRun.idle(10);
        // Clearing goes through a confirm screen started for a result: the test builds that
        // screen, taps done and hands its result code back to the queue by hand.
        queue.findViewById(R.id.tv_removeall).performClick();
        Intent ask = shadowOf(queue).getNextStartedActivityForResult().intent;
        OpenClearDialogActivity dialog = Robolectric.buildActivity(OpenClearDialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.tv_done).performClick();
        shadowOf(queue).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        AppRun.idle(100);
        // After clearing, the count reads 0, playback stops and both text lines of the home
        // mini-bar fall back to the same default text.
        assertEquals(main.getString(R.string.tf_playlist, "0"), AppRun.texts(queue.findViewById(R.id.tv_playlist)).trim());
        assertFalse(MusicController.getInstance().isPlaying());
        assertEquals("BT Smart Audio\nBT Smart Audio\n", AppRun.texts(main.findViewById(R.id.lay_play_ui)));
    }

    @Test
    public void miniBarsMediaKeysAndAudioFocusDrivePlayback() throws Exception {
        MainActivity main = Songs.playing(SONGS);
        // After 3 s of looper time the bar reads 3 against a maximum of 20, so progress is counted
        // in seconds of Alpha's 20 s.
        AppRun.idle(3000);
        ProgressBar progress = main.findViewById(R.id.progressBar1);
        assertEquals("Alpha\nAnn\n", AppRun.texts(main.findViewById(R.id.lay_play_ui)));
        assertEquals(20, progress.getMax());
        assertEquals(3, progress.getProgress());
        // The play area toggles: the first tap pauses and the second resumes.
        main.findViewById(R.id.lay_play).performClick();
        AppRun.idle(10);
        assertFalse(MusicController.getInstance().isPlaying());
        main.findViewById(R.id.lay_play).performClick();
        AppRun.idle(10);
        assertTrue(MusicController.getInstance().isPlaying());
        main.findViewById(R.id.lay_next).performClick();
        AppRun.idle(100);
        assertEquals("Beta\nBob\n", AppRun.texts(main.findViewById(R.id.lay_play_ui)));

        // Media keys reach the app as ACTION_MEDIA_BUTTON broadcasts, which are handled while
        // mediaKey idles the looper.
        mediaKey(main, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MusicController.getInstance().isPlaying());
        mediaKey(main, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(MusicController.getInstance().isPlaying());
        // From Beta, next reaches Gamma and previous comes back to Beta.
        mediaKey(main, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Gamma", Songs.current());
        mediaKey(main, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Beta", Songs.current());

        // The listener comes from the last focus request the app made, so a transient loss pauses
        // the player and regaining focus resumes it.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(main.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(MusicController.getInstance().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MusicController.getInstance().isPlaying());

        // The cloud tab lists other screens; row 0 starts TulingActivity, whose own mini-bar must
        // follow the shared player.
        main.findViewById(R.id.tv_cloud).performClick();
        AppRun.idle(100);
        shadowOf((ListView) main.findViewById(R.id.lv_other_app)).performItemClick(0);
        TulingActivity other = Robolectric.buildActivity(TulingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle(2000);
        assertEquals("Beta\nBob\n", AppRun.texts(other.findViewById(R.id.lay_play_ui)));
        ProgressBar otherProgress = other.findViewById(R.id.progressBar1);
        // Beta is still the current song, so the maximum is its 30 s, and 2 s of idling have moved
        // the bar past zero.
        assertEquals(30, otherProgress.getMax());
        assertTrue(otherProgress.getProgress() > 0);
        other.findViewById(R.id.lay_next).performClick();
        AppRun.idle(100);
        assertEquals("Gamma\nGil\n", AppRun.texts(other.findViewById(R.id.lay_play_ui)));
        // No idle follows the tap, so the pause is checked straight after the click.
        other.findViewById(R.id.lay_play).performClick();
        assertFalse(MusicController.getInstance().isPlaying());
    }

    /**
     * Sends only the key-up event for the given key code, then gives the receiver 100 ms of looper
     * time.
     */
    private static void mediaKey(MainActivity main, int key) {
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        AppRun.idle(100);
    }
}
