package com.quavidex.btsmartaudio.cloud;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.activity.PlayMusicActivity;
import com.quavidex.btsmartaudio.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;
import com.quavidex.btsmartaudio.activity.XmlyTrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xmly.XmlyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: Ximalaya categories, a category's albums by tag, an album's tracks, playing them. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {
    private XmlyServer server;

    @Before
    public void setUp() throws Exception {
        server = Xmly.start();
    }

    @After
    public void tearDown() {
        Xmly.stop(server);
    }

    @Test
    public void categoryAlbumTrackPlays() throws Exception {
        XmlyMainActivity home = Xmly.openXimalaya(AppRun.main());
        GridView categories = home.findViewById(R.id.gview_category);
        Xmly.waitFor(() -> categories.getCount() == 2);
        AppRun.idle(100);
        assertEquals("History\nComedy\n", AppRun.texts(categories));
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Xmly.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        XmlyCategoryAlbumActivity category = Xmly.next(home, XmlyCategoryAlbumActivity.class);
        assertTrue(AppRun.texts(category.findViewById(R.id.PagerTab_tag)).startsWith("Ancient\nModern\n"));
        View page = category.getSupportFragmentManager().findFragmentByTag(R.id.viewpager_content + ":Ancient").getView();
        ListView albums = ((PullToRefreshListView) page.findViewById(R.id.listview_album)).getRefreshableView();
        Xmly.waitFor(() -> albums.getCount() == 1);
        AppRun.idle(200);
        assertEquals("Rivers of Empire\nCities on rivers\nTracks: 2\nPlays: 3000\n", AppRun.texts(albums));
        albums.performItemClick(albums.getChildAt(0), 0, 0);

        XmlyTrackActivity album = Xmly.next(category, XmlyTrackActivity.class);
        ListView tracks = ((PullToRefreshListView) album.findViewById(R.id.list_track)).getRefreshableView();
        Xmly.waitFor(() -> tracks.getAdapter().getCount() == 2);
        AppRun.idle(1200);
        assertEquals("2 episodes in total", ((TextView) album.findViewById(R.id.tv_trackcount)).getText().toString());
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        AppRun.idle(300);
        assertEquals("The Tigris", ((TextView) album.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, tracks.getChildAt(1).findViewById(R.id.img_playing).getVisibility());
        assertEquals(View.VISIBLE, tracks.getChildAt(0).findViewById(R.id.tv_number).getVisibility());

        album.findViewById(R.id.lay_play_ui).performClick();
        PlayMusicActivity player = Xmly.next(album, PlayMusicActivity.class);
        AppRun.idle(300);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("Ximalaya\nThe Tigris\nHugo\n"));

        album.findViewById(R.id.layout_playall).performClick();
        AppRun.idle(300);
        assertEquals("The Nile", ((TextView) album.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, tracks.getChildAt(0).findViewById(R.id.img_playing).getVisibility());

        // the current track again, from play-all and from its row: it pauses, then plays on
        album.findViewById(R.id.layout_playall).performClick();
        AppRun.idle(100);
        assertFalse(MusicController.getInstance().isPlaying());
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        AppRun.idle(100);
        assertTrue(MusicController.getInstance().isPlaying());
        assertEquals("The Nile", MusicController.getInstance().getCurrentMusic().getName());
    }
}
