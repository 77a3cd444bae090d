/*
 * Robolectric tests of the local song list, driven through MainActivity and
 * SelectSongModeActivity. Songs seeds the MediaStore and starts playback, and AppRun.idle advances
 * the clock so short tracks end and the play mode's choice of the next track can be seen. The
 * import and remove screens are built from the intent MainActivity started. finish then waits for
 * the screen's background save and hands its result back to MainActivity through receiveResult.
 * Songs.reset runs around every test because the MusicController singleton and the seeded data
 * outlive a test.
 */
package com.quavidex.btsmartaudio.music;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.SelectSongModeActivity;
import com.quavidex.btsmartaudio.fragment.MusicFragment;
import com.quavidex.btsmartaudio.player.MusicController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the local list, its play modes, and importing and removing its songs. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    /**
     * The columns are file name, title, artist and length in seconds, so each of these songs ends
     * after 2 s of idling.
     */
    private static final String[][] SONGS = {{"a.wav", "Alpha", "Ann", "2"}, {"b.wav", "Beta", "Bob", "2"},
            {"c.wav", "Gamma", "Gil", "2"}};

    /**
     * Resetting both before and after means a failed test still leaves clean state for the next
     * one, and the first test starts clean.
     */
    @Before
    @After
    public void reset() throws Exception {
        Songs.reset();
    }

    @Test
    public void localListPlaysAndTheModeDecidesWhatFollows() throws Exception {
        MainActivity main = Songs.playing(SONGS);
        MusicFragment list = (MusicFragment) main.getSupportFragmentManager().findFragmentByTag(MusicFragment.class.getName());
        TextView total = list.getView().findViewById(R.id.tv_total_num);
        TextView mode = list.getView().findViewById(R.id.tv_mode);
        String[] modes = main.getResources().getStringArray(R.array.TEXT_MODE);
        assertEquals(main.getString(R.string.numble_music_fragment, "3"), total.getText().toString());
        assertTrue(MusicController.getInstance().isPlaying());
        assertEquals("Alpha", Songs.current());
        // Idling 2000 ms covers the whole 2 s of Alpha, so in order mode Beta has started.
        AppRun.idle(2000);
        assertEquals("order: the next song follows", "Beta", Songs.current());

        // Each click moves the mode one step, 0 to 1 to 2 and back to 0, and the label is the
        // TEXT_MODE entry at that index.
        list.getView().findViewById(R.id.img_mode).performClick();
        assertEquals(modes[1], mode.getText().toString());
        AppRun.idle(2000);
        // Mode 1 may pick any song, so only membership in the list and continued playback are
        // checked.
        assertTrue(Arrays.asList("Alpha", "Beta", "Gamma").contains(Songs.current()));
        assertTrue(MusicController.getInstance().isPlaying());

        list.getView().findViewById(R.id.img_mode).performClick();
        assertEquals(modes[2], mode.getText().toString());
        // The song is captured before idling, so that single mode can be shown to restart that
        // same song.
        String repeated = Songs.current();
        AppRun.idle(2000);
        assertEquals("single: the song repeats", repeated, Songs.current());
        assertTrue(MusicController.getInstance().isPlaying());

        list.getView().findViewById(R.id.img_mode).performClick();
        assertEquals(modes[0], mode.getText().toString());
        assertEquals(0, MusicController.getInstance().getPlayMode());
    }

    @Test
    public void importsTheCheckedSongsAndRemovesThemAgain() throws Exception {
        // clip.mp4 is left out by the scan, so the picker lists only the two audio songs.
        Songs.mediaStore(new String[][]{SONGS[0], SONGS[1], {"clip.mp4", "Clip", "Cat", "2"}});
        MainActivity main = AppRun.main();
        MusicFragment list = Songs.localTab(main);
        TextView total = list.getView().findViewById(R.id.tv_total_num);
        // Seeding the MediaStore without calling playing leaves the local list empty until songs
        // are imported.
        assertEquals(main.getString(R.string.numble_music_fragment, "0"), total.getText().toString());

        list.getView().findViewById(R.id.add_loc_muisc).performClick();
        SelectSongModeActivity pick = open(main);
        assertEquals(main.getString(R.string.input_location_music), AppRun.texts(pick.findViewById(R.id.include1)).trim());
        String shown = AppRun.texts(pick.findViewById(R.id.listView1));
        // AppRun.texts joins each row's title and artist with line breaks, in list order.
        assertEquals("Alpha\nAnn\nBeta\nBob\n", shown);
        TextView done = pick.findViewById(R.id.tv_over);
        CheckBox all = pick.findViewById(R.id.Choiceall);
        // Done stays disabled while nothing is checked. Check-all toggles both every row and its
        // own label between check_no and check_all.
        assertFalse("nothing checked: import refused", done.isEnabled());
        all.performClick();
        assertTrue(done.isEnabled());
        assertEquals(main.getString(R.string.check_no), all.getText().toString());
        all.performClick();
        assertFalse(done.isEnabled());
        assertEquals(main.getString(R.string.check_all), all.getText().toString());
        // Only row 1, Beta, is checked, so one song is imported and it becomes the list's first
        // item.
        shadowOf((ListView) pick.findViewById(R.id.listView1)).performItemClick(1);
        assertTrue(done.isEnabled());
        finish(main, pick);
        assertEquals(main.getString(R.string.numble_music_fragment, "1"), total.getText().toString());
        assertEquals("Beta", ((com.quavidex.btsmartaudio.base.MusicInfo) list.listAdapter.getItem(0)).getName());

        list.getView().findViewById(R.id.tv_delete).performClick();
        SelectSongModeActivity remove = open(main);
        assertTrue(AppRun.texts(remove.getWindow().getDecorView()).contains("Beta"));
        shadowOf((ListView) remove.findViewById(R.id.listView1)).performItemClick(0);
        remove.findViewById(R.id.ll_linedele).performClick();
        // Idling lets the removal redraw the picker, and an empty text means it has no rows left.
        AppRun.idle(10);
        assertEquals("", AppRun.texts(remove.findViewById(R.id.listView1)));
        finish(main, remove);
        assertEquals(main.getString(R.string.numble_music_fragment, "0"), total.getText().toString());
    }

    @Test
    public void deletingSongsAboveThePlayingOneKeepsItPlaying() throws Exception {
        // 20 s tracks never end during the test, so the current song changes only because of the
        // deletions.
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"},
                {"c.wav", "Gamma", "Gil", "20"}});
        ListView rows = main.findViewById(R.id.lv_location_music);
        // Gamma, at index 2, plays, and then the row above it is swiped away.
        shadowOf(rows).performItemClick(2);
        AppRun.idle(100);
        PlaylistsTest.delete(rows, 0);
        assertEquals("swiped above", "Gamma", Songs.current());

        main.findViewById(R.id.tv_delete).performClick();
        SelectSongModeActivity remove = open(main);
        shadowOf((ListView) remove.findViewById(R.id.listView1)).performItemClick(0);
        remove.findViewById(R.id.ll_linedele).performClick();
        AppRun.idle(10);
        finish(main, remove);
        assertEquals("removed on the delete screen", "Gamma", Songs.current());
        // Removing Alpha and Beta above Gamma moves its index down by one for each removed row,
        // from 2 to 0.
        assertEquals(0, MusicController.getInstance().getCurrentIndex());
        assertTrue(MusicController.getInstance().isPlaying());
        main.findViewById(R.id.lay_play).performClick(); // the mini-bar's play/pause
        AppRun.idle(10);
        assertFalse(MusicController.getInstance().isPlaying());
    }

    private static SelectSongModeActivity open(MainActivity main) {
        // peek leaves the started intent queued, so finish can take it later with
        // getNextStartedActivityForResult for receiveResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectSongModeActivity.class, intent).setup().get();
    }

    /** Done: the screen saves in the background, closes, and the list page gets its result. */
    private static void finish(MainActivity main, SelectSongModeActivity screen) throws Exception {
        screen.findViewById(R.id.tv_over).performClick();
        // The save runs on another thread. The test polls up to 500 times, about 5 s: the sleep
        // gives that thread time, and idle runs the main-looper work that finishes the screen.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            AppRun.idle(10);
        }
        assertTrue(screen.isFinishing());
        // The result code the screen set is delivered to MainActivity as the reply to its request,
        // with no data intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), null);
        // Idling lets the list page reload and update its total.
        AppRun.idle(100);
    }
}
