package com.quavidex.btsmartaudio.cloud;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import xmly.XmlyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the Ximalaya tests: the server stand-in on a free port, waits for replies, user steps. */
class Xmly {

    static XmlyServer start() throws Exception {
        XmlyServer server = new XmlyServer();
        System.setProperty("xmly.host", server.start(0));
        return server;
    }

    static void stop(XmlyServer server) {
        server.stop();
        System.clearProperty("xmly.host");
    }

    /** Runs the main looper until done holds (replies come from Volley's threads), at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppRun.idle(0);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Builds the activity that "from" started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Menu, music, the cloud tab, then the list's row. */
    static ListView cloudList(MainActivity main) {
        main.findViewById(R.id.slide_menu_music).performClick();
        AppRun.idle(100);
        main.findViewById(R.id.tv_cloud).performClick();
        AppRun.idle(100);
        return main.findViewById(R.id.lv_other_app);
    }

    static XmlyMainActivity openXimalaya(MainActivity main) {
        ListView list = cloudList(main);
        list.performItemClick(list.getChildAt(1), 1, 0);
        return next(main, XmlyMainActivity.class);
    }

    /** Scrolls to the last row and starts a drag there, as a pull up does. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        AppRun.idle(200);
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }
}
