/*
 * Robolectric tests of how the cloud album and track screens page through results from the
 * XmlyServer that setUp starts and tearDown stops. Each test opens a screen with the extras it
 * reads and waits for the first page. It then pulls up for more and checks two things: the rows
 * shown, and the page numbers the fetcher logged, which pagesAsked pulls out of ShadowLog.
 */
package com.quavidex.btsmartaudio.cloud;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btsmartaudio.activity.XmlyTrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import xmly.XmlyServer;

import static org.junit.Assert.assertEquals;

/** Paging rules: albums 10 a page and tracks 20 a page up to the total, one number tag a page. */
@RunWith(RobolectricTestRunner.class)
public class XmlyPagingTest {
    private XmlyServer server;

    @Before
    public void setUp() throws Exception {
        server = Xmly.start();
    }

    @After
    public void tearDown() {
        Xmly.stop(server);
    }

    /** Pages asked for, in order, from the fetcher's log of the request URLs holding part. */
    private static String pagesAsked(String tag, String part) {
        // Joins the page parameter of each matching log line in log order, so requests for page 1
        // and then page 2 give "12". A matching line with no page parameter is appended whole,
        // because the pattern then replaces nothing.
        StringBuilder pages = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("mRequestUrl") && item.msg.contains(part)) {
                pages.append(item.msg.replaceAll(".*[?&]page=(\\d+).*", "$1"));
            }
        }
        return pages.toString();
    }

    @Test
    public void albumsStopAtTheLastPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyCategoryAlbumActivity.class)
                .putExtra("id", 2).putExtra("name", "Music")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("Pop", "Classical")));
        XmlyCategoryAlbumActivity category = Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, intent).setup().get();
        // The pager's fragments are found by a tag built from the pager id and the tab name, so
        // ":Pop" picks the Pop tab from the list extra.
        PullToRefreshListView pop = category.getSupportFragmentManager()
                .findFragmentByTag(R.id.viewpager_content + ":Pop").getView().findViewById(R.id.listview_album);
        ListView albums = pop.getRefreshableView();
        // The first page holds 10 albums, and the pull up adds a second page of 10.
        Xmly.waitFor(() -> albums.getCount() == 10);
        Xmly.pullUp(pop);
        Xmly.waitFor(() -> albums.getCount() == 20);
        // Each idle gives a pull up time to send its request before the next pull, so the two
        // extra pulls would show in the log if they asked for a third page.
        AppRun.idle(200);
        Xmly.pullUp(pop);
        AppRun.idle(200);
        Xmly.pullUp(pop);
        AppRun.idle(200);
        assertEquals(20, albums.getCount());
        assertEquals("Lullabies", ((TextView) albums.getChildAt(albums.getChildCount() - 1).findViewById(R.id.tv_title)).getText());
        // Only pages 1 and 2 were asked for, so the pulls after the second page sent nothing.
        assertEquals("12", pagesAsked("HotAlbums", "tag=Pop&"));
    }

    @Test
    public void trackPagesAndNumberTagsEndAtTheTotal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", 40).putExtra("track_id", 301).putExtra("title", "The Long Case");
        XmlyTrackActivity album = Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup().get();
        PullToRefreshListView list = album.findViewById(R.id.list_track);
        ListView tracks = list.getRefreshableView();
        // At 20 tracks a page, the count extra of 40 makes two pages, so the third pull up must
        // not ask for page 3.
        Xmly.waitFor(() -> tracks.getAdapter().getCount() == 20);
        AppRun.idle(1200);
        Xmly.pullUp(list);
        Xmly.waitFor(() -> tracks.getAdapter().getCount() == 40);
        AppRun.idle(1200);
        Xmly.pullUp(list);
        AppRun.idle(1200);
        assertEquals(40, tracks.getCount());
        assertEquals("12", pagesAsked("TrackAlbums", "/albums/301/"));

        // tv_select shows one number tag per 20 tracks, so 40 tracks give "1-20" and "21-40".
        album.findViewById(R.id.tv_select).performClick();
        AppRun.idle(100);
        GridView numbers = album.findViewById(R.id.gview_tag);
        assertEquals("1-20\n21-40\n", AppRun.texts(numbers));
        // Clicking the second tag loads page 2 alone, 20 tracks starting at Chapter 21. It adds
        // one more request for page 2 to the log, hence "122".
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        Xmly.waitFor(() -> tracks.getAdapter().getCount() == 20);
        AppRun.idle(1200);
        assertEquals("Chapter 21", ((TextView) tracks.getChildAt(0).findViewById(R.id.tv_title)).getText());
        assertEquals("122", pagesAsked("TrackAlbums", "/albums/301/"));
    }
}
