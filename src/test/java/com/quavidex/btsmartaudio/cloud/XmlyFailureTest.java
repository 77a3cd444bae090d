package com.quavidex.btsmartaudio.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;
import com.quavidex.btsmartaudio.activity.XmlyTrackActivity;
import com.quavidex.btsmartaudio.network.AlbumTrackFetcher;
import com.quavidex.btsmartaudio.network.CategoryFetcher;
import com.quavidex.btsmartaudio.network.CategoryTagFetcher;
import com.quavidex.btsmartaudio.network.HotAlbumFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xmly.XmlyServer;

import static org.junit.Assert.assertEquals;

/** The fetchers' failure messages, and the screens' network-error text with the server down. */
@RunWith(RobolectricTestRunner.class)
public class XmlyFailureTest {
    private final List<Integer> codes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    /** Asks for unknown ids, a bad page size and known ids; returns the codes in order. */
    private List<Integer> fetchAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        codes.clear();
        CategoryTagFetcher.getInstance(context, handler).fetchTags(99);
        Xmly.waitFor(() -> codes.size() == 1);
        new HotAlbumFetcher(context, handler).fetchHotAlbums(99, "Pop", 1, 10);
        Xmly.waitFor(() -> codes.size() == 2);
        AlbumTrackFetcher.getInstance(context, handler).fetchTracks(999, 1, 20);
        Xmly.waitFor(() -> codes.size() == 3);
        AlbumTrackFetcher.getInstance(context, handler).fetchTracks(301, 1, 0);
        Xmly.waitFor(() -> codes.size() == 4);
        CategoryFetcher.getInstance(context, handler).fetchCategories();
        Xmly.waitFor(() -> codes.size() == 5);
        CategoryTagFetcher.getInstance(context, handler).fetchTags(2);
        Xmly.waitFor(() -> codes.size() == 6);
        new HotAlbumFetcher(context, handler).fetchHotAlbums(2, "Pop", 1, 10);
        Xmly.waitFor(() -> codes.size() == 7);
        AlbumTrackFetcher.getInstance(context, handler).fetchTracks(301, 1, 20);
        Xmly.waitFor(() -> codes.size() == 8);
        return new ArrayList<>(codes);
    }

    @After
    public void tearDown() {
        System.clearProperty("xmly.host");
    }

    /** A base URL on a loopback port that nothing listens on. */
    private static String downHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void fetchersReportFailureForRefusalsAndForADownServer() throws Exception {
        XmlyServer server = Xmly.start();
        assertEquals(Arrays.asList(20041, 20051, 20061, 20061, 20000, 20040, 20050, 20060), fetchAll());
        Xmly.stop(server);
        System.setProperty("xmly.host", downHost());
        assertEquals(Arrays.asList(20041, 20051, 20061, 20061, 20001, 20041, 20051, 20061), fetchAll());
    }

    @Test
    public void screensShowNetworkErrorWithTheServerDown() throws Exception {
        System.setProperty("xmly.host", downHost());
        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        XmlyMainActivity home = Xmly.openXimalaya(AppRun.main());
        Xmly.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) home.findViewById(R.id.gview_category)).getCount());

        Intent albums = new Intent(home, XmlyCategoryAlbumActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("Pop")));
        XmlyCategoryAlbumActivity category = Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, albums).setup().get();
        Xmly.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, category.findViewById(R.id.tv_loadinghint).getVisibility());

        Intent tracks = new Intent(home, XmlyTrackActivity.class).putExtra("count", 3).putExtra("track_id", 201);
        Robolectric.buildActivity(XmlyTrackActivity.class, tracks).setup();
        Xmly.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
