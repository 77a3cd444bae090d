/*
 * Exercises playlists and favourites through the UI. A song row's add button opens a popup whose
 * rows are a new playlist, the favourites, and then each playlist. The slide menu's playlist page
 * lists the favourites as row 0 and the playlists after it, and LikeMusicActivity shows the one
 * tapped. delete performs the swipe that reveals a row's delete button and confirms the dialog;
 * LocalMusicTest uses it too. MusicDatabase calls check what was stored, with id 0 as the
 * favourites and -1 as the local list. Each test starts with two 20 s songs playing.
 */
package com.quavidex.btsmartaudio.music;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.AddPlaylistActivity;
import com.quavidex.btsmartaudio.activity.LikeMusicActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.fragment.SongSheetFragment;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a new playlist, songs added from the list's row menu, the playlists page and its rows. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Before
    @After
    public void reset() throws Exception {
        Songs.reset();
    }

    @Test
    public void playlistsAndFavouritesFromTheRowMenu() throws Exception {
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"}});
        ListView songs = main.findViewById(R.id.lv_location_music);

        // Menu row 0 starts AddPlaylistActivity for a new playlist.
        ListView menu = rowMenu(songs, 0);
        menu.getChildAt(0).performClick();
        AddPlaylistActivity add = Robolectric.buildActivity(AddPlaylistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.ed_write_name)).setText("  ");
        // The OK handler is called directly. A name of blanks only is refused with a toast, and
        // the screen stays open.
        add.btuok(null);
        assertEquals(main.getString(R.string.play_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.ed_write_name)).setText("Road's mix");
        add.btuok(null);
        assertTrue(add.isFinishing());

        // Menu row 1 adds Alpha to the favourites.
        rowMenu(songs, 0).getChildAt(1).performClick();
        // The menu reopened for Beta now lists the new playlist at position 2, after the two fixed
        // rows.
        menu = rowMenu(songs, 1);
        assertTrue(AppRun.texts(menu).contains("Road's mix"));
        shadowOf(menu).performItemClick(2);

        main.openMenu();
        main.findViewById(R.id.slide_menu_playlist).performClick();
        AppRun.idle(100);
        ListView sheet = main.findViewById(R.id.lv_profile);
        // Each row shows its name and song count: one favourite and one song in the playlist.
        assertEquals("My favourites\n1 songs\nRoad's mix\n1 songs\nDelete\n", AppRun.texts(sheet));

        sheet.getChildAt(0).performClick();
        LikeMusicActivity favourites = Robolectric.buildActivity(LikeMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.texts(favourites.getWindow().getDecorView()).contains("My favourites"));
        assertTrue(AppRun.texts(favourites.findViewById(R.id.lv_location_music)).startsWith("Alpha\nAnn"));

        // Row 1 is the playlist and opens its own song list.
        shadowOf(sheet).performItemClick(1);
        LikeMusicActivity mix = Robolectric.buildActivity(LikeMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.texts(mix.getWindow().getDecorView()).startsWith("Road's mix"));
        // Tapping a song in the playlist plays it, which makes Beta current.
        shadowOf((ListView) mix.findViewById(R.id.lv_location_music)).performItemClick(0);
        AppRun.idle(100);
        assertEquals("Beta", Songs.current());

        // Deleting the playlist row leaves only the favourites.
        delete(sheet, 1);
        assertEquals("My favourites\n1 songs\n", AppRun.texts(sheet));
    }

    @Test
    public void deletingThePlayingSongFromAReopenedPlaylistMovesOn() throws Exception {
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"}});
        // Beta is added first and Alpha second, so row 0 of the favourites is Beta.
        LikeMusicActivity favourites = favourites(main, 1, 0);
        shadowOf((ListView) favourites.findViewById(R.id.lv_location_music)).performItemClick(0);
        AppRun.idle(100);
        assertEquals("Beta", Songs.current());
        // The favourites screen is closed and opened again from the playlists page, which is still
        // showing.
        favourites.finish();

        ((ListView) main.findViewById(R.id.lv_profile)).getChildAt(0).performClick();
        LikeMusicActivity again = Robolectric.buildActivity(LikeMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Deleting the playing Beta moves playback on to Alpha, now the only row.
        delete(again.findViewById(R.id.lv_location_music), 0);
        assertEquals("Alpha", Songs.current());
        assertTrue(MusicController.getInstance().isPlaying());
        // AppRun.played records the paths handed to the player, so this proves the audio changed
        // and not only the title.
        assertTrue(AppRun.played.get(AppRun.played.size() - 1).endsWith("/a.wav")); // what sounds now
        assertEquals("Alpha", MusicDatabase.loadPlaylistMusic(again, new ArrayList<MusicInfo>(), 0).get(0).getName());
        assertEquals(1, MusicDatabase.loadPlaylistMusic(again, new ArrayList<MusicInfo>(), 0).size());
    }

    @Test
    public void deletingAPlaylistDropsItsOwnSongs() throws Exception {
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"}});
        LinkedHashMap<Integer, MusicInfo> songs = new LinkedHashMap<>();
        // The map holds one song per key, and reusing key 0 means playlist 5 gets Alpha and
        // playlist 6 gets only Beta.
        songs.put(0, MusicController.getInstance().getMusicList().get(0));
        MusicDatabase.addPlaylist(main, 5, "Road");
        MusicDatabase.savePlaylistMusic(main, songs, 5);
        songs.put(0, MusicController.getInstance().getMusicList().get(1));
        MusicDatabase.addPlaylist(main, 6, "Home");
        MusicDatabase.savePlaylistMusic(main, songs, 6);
        main.openMenu();
        main.findViewById(R.id.slide_menu_playlist).performClick();
        AppRun.idle(100);
        ListView sheet = main.findViewById(R.id.lv_profile);

        // Only playlist 5's songs are dropped; Home's song stays under id 6.
        delete(sheet, 1); // "Road", while "Home" was the last row drawn
        assertEquals("My favourites\n0 songs\nHome\n1 songs\nDelete\n", AppRun.texts(sheet));
        assertEquals(0, MusicDatabase.loadPlaylistMusic(main, new ArrayList<MusicInfo>(), 5).size());
        assertEquals(1, MusicDatabase.loadPlaylistMusic(main, new ArrayList<MusicInfo>(), 6).size());
    }

    @Test
    public void deletingAFavouriteAboveThePlayingOneKeepsItPlaying() throws Exception {
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"}});
        // Alpha goes into the favourites and then Beta, so Beta is row 1. It plays, and deleting
        // row 0 moves its index from 1 to 0.
        ListView rows = favourites(main, 0, 1).findViewById(R.id.lv_location_music);
        shadowOf(rows).performItemClick(1);
        AppRun.idle(100);
        delete(rows, 0);
        assertEquals("Beta", Songs.current());
        assertEquals(0, MusicController.getInstance().getCurrentIndex());
        assertTrue(MusicController.getInstance().isPlaying());
    }

    @Test
    public void deletingASongJustAddedToAPlaylistLeavesItThere() throws Exception {
        MainActivity main = Songs.playing(new String[][]{{"a.wav", "Alpha", "Ann", "20"}, {"b.wav", "Beta", "Bob", "20"}});
        MusicDatabase.addPlaylist(main, 2, "Road Trip");
        ListView songs = main.findViewById(R.id.lv_location_music);
        // Item 2 is the only playlist, Road Trip, so Beta is saved there before it is deleted from
        // the local list.
        shadowOf(rowMenu(songs, 1)).performItemClick(2);
        delete(songs, 1);
        // Id -1 loads the local list, which has lost Beta, while the playlist still holds it.
        List<MusicInfo> local = MusicDatabase.loadPlaylistMusic(main, new ArrayList<MusicInfo>(), -1);
        assertEquals(1, local.size());
        assertEquals("Alpha", local.get(0).getName());
        assertEquals("Beta", MusicDatabase.loadPlaylistMusic(main, new ArrayList<MusicInfo>(), 2).get(0).getName());
    }

    /** Adds the local list's rows to the favourites in the order given, then opens the favourites from the playlists page. */
    private static LikeMusicActivity favourites(MainActivity main, int... rows) {
        for (int row : rows) {
            rowMenu((ListView) main.findViewById(R.id.lv_location_music), row).getChildAt(1).performClick();
        }
        main.openMenu();
        main.findViewById(R.id.slide_menu_playlist).performClick();
        AppRun.idle(100);
        ((ListView) main.findViewById(R.id.lv_profile)).getChildAt(0).performClick();
        return Robolectric.buildActivity(LikeMusicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Swipes the list's row to the left and confirms its delete button. */
    static void delete(ListView list, int index) {
        // getChildAt counts visible rows, so index must refer to a row that is on screen.
        View row = list.getChildAt(index);
        // The gesture runs along the vertical middle of the row.
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 260, y, 0)); // left of a song row's add button
        // Twelve moves from 240 to 20 in steps of 20 make a leftward drag of 240 px from the down
        // point.
        for (int x = 240; x >= 20; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, y, 0));
        // Idling lets the row's slide settle, and a positive scrollX shows its delete button has
        // been revealed.
        AppRun.idle(1000);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.right_holder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
    }

    /** The "add" button of a song row opens the menu: new playlist, favourites, then the playlists. */
    private static ListView rowMenu(ListView songs, int row) {
        // getChildAt counts visible rows, so the row must be on screen.
        songs.getChildAt(row).findViewById(R.id.img_add_music).performClick();
        AppRun.idle(10);
        // The menu is the newest popup the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.lv_addplay);
    }
}

