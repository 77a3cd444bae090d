/*
 * Shared test steps bring the app up with a SpeakerStandIn. start clears global state and points
 * the server host at a port nobody listens on. connected taps the first row of the connect list
 * and waits for DeviceController to report a link, and stop takes the link down again. The static
 * speaker field is what every helper and test reads: start sets it and stop clears it. drag, press
 * and until run the main looper by hand, because the speaker's replies arrive on other threads.
 */
package com.quavidex.btsmartaudio.device;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its start with the stand-in speaker, Bluetooth on, connected from the connect page. */
final class Speakers {
    /**
     * Shared with EqTest's helpers; it is null before start and after stop.
     */
    static SpeakerStandIn speaker;

    /** The app from its start, the speaker bonded, Bluetooth on: the connect page shows. */
    static MainActivity start() throws Exception {
        // Clears the bus and re-enables clicks before anything registers, so a previous test's
        // subscribers can't receive this test's events.
        reset();
        // on connect the app asks the Tuling server for the speaker's client id: no server here
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("tuling.host", "http://127.0.0.1:" + free.getLocalPort());
        }
        speaker = AppRun.speaker("00:11:22:33:44:55", "BT Speaker");
        return AppRun.main();
    }

    /** As start(), then the user taps the speaker's row and the link comes up. */
    static MainActivity connected() throws Exception {
        MainActivity main = start();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        // Taps the first row only, which assumes the bonded speaker is the sole entry in the list.
        list.getChildAt(0).findViewById(R.id.rl_recycleview_item).performClick();
        until(() -> DeviceController.getInstance().isConnected());
        // Extra idle time lets the pages react to the new connection before the caller opens one.
        AppRun.idle(100);
        return main;
    }

    /** Opens a page from the side menu. */
    static <T extends Fragment> T open(MainActivity main, int menuItem, Class<T> page) {
        main.findViewById(menuItem).performClick();
        // 300 ms covers the fragment transaction and the menu closing.
        AppRun.idle(300);
        // The fragment is found by its class name as its tag; if another tag was used, the cast
        // gets null and the caller fails on use.
        return page.cast(main.getSupportFragmentManager().findFragmentByTag(page.getName()));
    }

    /** Taps a view, then waits for the speaker to get there. */
    static void press(View page, int id, Callable<Boolean> done) throws Exception {
        // The short idle lets the click's command go out before the speaker is polled.
        page.findViewById(id).performClick();
        AppRun.idle(10);
        until(done);
        AppRun.idle(100);
    }

    /** A finger drags slowly across the view by dx, dy pixels. */
    static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Example: with dy -120, each of the ten moves adds -12 px, 100 ms apart, reaching y -
            // 120 at 1000 ms; the slow pace keeps it from being read as a fling.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // The UP comes a second after the last move, so the finger rests before lifting.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // 500 ms lets the picker settle on a value and send it.
        AppRun.idle(500);
    }

    /** Runs the main looper until the condition holds (the speaker answers on its own threads), 5 s at most. */
    static void until(Callable<Boolean> condition) throws Exception {
        // The sleep gives the speaker's threads time and the idle runs their posted replies: 500
        // rounds of 10 ms is about 5 s.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails here with the condition still false.
        assertTrue(condition.call());
        // One final idle runs anything the last reply posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller outlives a test: the speaker drops the link; lost() holds the controller's lock. */
    static void stop() throws Exception {
        if (speaker != null) {
            speaker.drop();
            // Waits up to about 5 s for the controller to see the drop.
            for (int i = 0; i < 500 && DeviceController.getInstance().isConnected(); i++) {
                Thread.sleep(10);
            }
            // Taking the controller's lock means speaker is only cleared once lost() has finished
            // with it.
            synchronized (DeviceController.getInstance()) {
                speaker = null;
            }
        }
        // Cleared so a later test without start doesn't aim at the closed port.
        System.clearProperty("tuling.host");
        reset();
    }

    /** Subscribers of earlier tests go; ButterKnife's clicks work again. */
    static void reset() {
        // Nulling defaultInstance makes the next EventBus.getDefault() build a new bus with no
        // subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppRun.enableClicks();
    }
}
