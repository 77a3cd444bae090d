/*
 * Checks below the UI that the music features depend on: which track a PlayerController picks
 * after a track ends or on a button press in each play mode, the MusicDatabase playlist and
 * favourite queries with quote-laden names, the MediaStore scan's filtering and order, and the
 * lyrics file helpers. The first test drives a PlayerController of its own, fed with the scanned
 * list. The database and the MediaStore rows seeded by Songs are shared, so Songs.reset runs
 * before and after each test.
 */
package com.quavidex.btsmartaudio.music;

import android.content.Context;
import android.os.Environment;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.PlayerController;
import com.quavidex.btsmartaudio.ui.LrcView;
import com.quavidex.btsmartaudio.util.Md5Utils;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.quavidex.btsmartaudio.util.ResourceFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the music jobs rest on: what follows a track, the playlist SQL, the MediaStore scan. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    /**
     * The application context serves every MusicDatabase call here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        Songs.reset();
    }

    @Test
    public void playModeDecidesTheTrackAfterTheEndAndTheButtons() throws Exception {
        // Three 1 s tracks, so idling 1050 ms passes exactly one track end.
        Songs.mediaStore(new String[][]{{"a.wav", "A", "", "1"}, {"b.wav", "B", "", "1"}, {"c.wav", "C", "", "1"}});
        PlayerController player = new PlayerController();
        // The scan sorts by title, so indices 0, 1 and 2 are A, B and C.
        player.setPlaylist((ArrayList<MusicInfo>) MusicDatabase.loadLocalMusic(app, new ArrayList<MusicInfo>()));
        // Starting on the last track makes the first track end test wrapping.
        player.setCurrentIndex(2);
        player.loadCurrent();
        AppRun.idle(1050);
        assertEquals("order wraps from the last track to the first", 0, player.getCurrentIndex());
        assertTrue(player.isPlaying());
        // previous from index 0 goes to the last index, 2.
        player.previous();
        assertEquals("previous wraps from the first to the last", 2, player.getCurrentIndex());

        // Mode 2 replays the current track, index 2, when it ends.
        player.setPlayMode(2);
        AppRun.idle(1050);
        assertEquals("single repeats at the end", 2, player.getCurrentIndex());
        assertTrue(player.isPlaying());
        // The next button ignores single mode and moves on, wrapping from 2 to 0.
        player.next();
        assertEquals("single still moves on the next button", 0, player.getCurrentIndex());

        player.setPlayMode(1);
        AppRun.idle(500); // then each check falls mid-track: each track plays 1 s
        // The checks land at 1510, 2520 and so on, each in the middle of a track, drifting 10 ms a
        // round. Random choice is only bounded to the three indices.
        for (int i = 0; i < 5; i++) {
            AppRun.idle(1010);
            assertTrue(player.getCurrentIndex() >= 0 && player.getCurrentIndex() < 3);
            assertTrue(player.isPlaying());
        }
    }

    @Test
    public void playlistAndFavouriteSqlTakesNamesAndUrlsAsValues() throws Exception {
        // An apostrophe and double quotes in the name make it round-trip only if it goes into the
        // query as a bound value.
        assertTrue(MusicDatabase.addPlaylist(app, 7, "Road's \"mix\""));
        // The duplicate is refused by name even though its id, 8, is new, and the count stays 1.
        assertFalse("a second playlist of that name is refused", MusicDatabase.addPlaylist(app, 8, "Road's \"mix\""));
        assertEquals(1, MusicDatabase.loadPlaylists(app).size());
        assertEquals("Road's \"mix\"", MusicDatabase.getPlaylistName(7));

        // Going by the count check below, the song belongs to playlist 7. Its title, artist and
        // path all contain quotes.
        MusicInfo song = new MusicInfo("Don't", "O'Neil", "/music/don't.wav", 1000, 3, 4, 7);
        MusicDatabase.insertPlaylistMusic(app, song);
        // Inserting and adding twice still leaves a single row, so duplicates are ignored.
        MusicDatabase.insertPlaylistMusic(app, song);
        MusicDatabase.addMusicIfMissing(app, song);
        MusicDatabase.addMusicIfMissing(app, song);
        assertTrue(MusicDatabase.isFavorite(app, song));
        // Playlist id 0 holds the favourites.
        List<MusicInfo> favourites = MusicDatabase.loadPlaylistMusic(app, new ArrayList<MusicInfo>(), 0);
        assertEquals("once in favourites, whatever playlist the song came from", 1, favourites.size());
        assertEquals("O'Neil", favourites.get(0).getArtist());
        assertEquals(1, MusicDatabase.loadPlaylistMusic(app, new ArrayList<MusicInfo>(), 7).size());

        // Removing with id 0 affects only the favourites and leaves the song in playlist 7.
        MusicDatabase.removeMusic(app, "/music/don't.wav", 0);
        assertFalse(MusicDatabase.isFavorite(app, song));
        assertEquals("only favourites lose it", 1, MusicDatabase.loadPlaylistMusic(app, new ArrayList<MusicInfo>(), 7).size());
        MusicDatabase.removePlaylist(app, 7);
        // Once the playlist is removed, looking up its name returns null.
        assertNull(MusicDatabase.getPlaylistName(7));
    }

    @Test
    public void scanSkipsMp4AndSortsByTitle() throws Exception {
        // The mp4 is dropped, and Bravo comes before Zulu whatever the insertion order.
        Songs.mediaStore(new String[][]{{"z.wav", "Zulu", "", "1"}, {"film.mp4", "Film", "", "1"},
                {"b.mp3", "Bravo", "", "1"}});
        List<MusicInfo> found = MusicDatabase.loadLocalMusic(app, new ArrayList<MusicInfo>());
        assertEquals(2, found.size());
        assertEquals("Bravo", found.get(0).getName());
        assertEquals("Zulu", found.get(1).getName());
    }

    @Test
    public void lyricsHelpersFindTheFolderHashInFullAndReadMilliseconds() throws Exception {
        // with no storage volume found, the lyrics folder is on the phone's storage
        File folder = new File(Environment.getExternalStorageDirectory(), "lyrics");
        // The returned path ends with a slash, and the call creates the folder.
        assertEquals(folder.getPath() + "/", ResourceFileUtil.getResourcePath(app, "lyrics", null));
        assertTrue(folder.isDirectory());
        // the file hash keeps its leading zero
        File lrc = new File(folder, "a.lrc");
        Files.write(lrc.toPath(), "a".getBytes("UTF-8"));
        // All 32 hex digits are expected, including a leading zero that number-based formatting
        // would drop.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.getFileMd5(lrc));

        // three-digit fractions are milliseconds; the highlight has its own colour
        Files.write(lrc.toPath(), "[00:01.500]one\n[00:02.25]two\n".getBytes("UTF-8"));
        // Plain text is white and the highlight is red, so the highlight colour must come from
        // textColorHighlight.
        LrcView view = new LrcView(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ffffff")
                .addAttribute(android.R.attr.textColorHighlight, "#ff0000").build());
        final List<Long> seeks = new ArrayList<>();
        // The listener collects the time, in milliseconds, that each selected line asks to seek
        // to.
        view.setListener(seeks::add);
        view.setLrcPath(lrc.getPath());
        // Passing true makes selectLine notify the listener. A two-digit fraction is hundredths,
        // so 02.25 gives 2250 ms, while 01.500 gives 1500 ms.
        view.selectLine(0, true);
        view.selectLine(1, true);
        assertEquals(Arrays.asList(1500L, 2250L), seeks);
        // The field is private, so it is read by reflection.
        Field highlight = LrcView.class.getDeclaredField("highlightColor");
        highlight.setAccessible(true);
        // 0xffff0000 is opaque red, as parsed from "#ff0000".
        assertEquals(0xffff0000, highlight.getInt(view));
    }
}
