/*
 * Runs MainActivity's start-up update check against a local JDK HttpServer. The update check reads
 * the description URL from the autoupdate.url system property, which startWith points at this
 * server. The server answers /V.json with a description of version V for any V, but holds only
 * /2.0.apk. It counts every finished request in served, which startWith and the assertions use to
 * tell whether a description was fetched. The check, the download and their callbacks cross
 * threads, so await alternates sleeps with main-looper idling. The tests cover an offer that
 * downloads and installs, and a check that opens nothing. They also cover a cancel, and a download
 * that fails on a missing APK.
 */
package com.quavidex.btsmartaudio.update;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.TestUpdateDialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the update check MainActivity runs at start, and the update screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * 3 << 20 is 3,145,728 bytes; the dialog is expected to show this as "3.00MB".
     */
    private static final int SIZE = 3 << 20;
    private HttpServer server;
    /**
     * Incremented only after a response is written and closed, so a rise means one request fully
     * completed.
     */
    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();

    /** GET /V.json describes version V with the APK /V.apk; only 2.0.apk is there. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; startWith reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path between the leading slash and the last dot: "/2.0.json" and "/2.0.apk" both
            // give "2.0".
            String version = path.substring(1, path.lastIndexOf('.'));
            // Every description reports versionCode 2 and the relative APK name "V.apk", which the
            // check resolves against the description URL. Only /2.0.apk has a body: SIZE zero
            // bytes. Any other path gets null and then a 404.
            byte[] body = path.endsWith(".json") ? ("{\"versionName\":\"" + version + "\",\"versionCode\":2,\"size\":"
                    + SIZE + ",\"apk\":\"" + version + ".apk\"}").getBytes(StandardCharsets.UTF_8)
                    : path.equals("/2.0.apk") ? new byte[SIZE] : null;
            // A length of -1 sends no body, which the 404 case needs; a 200 sends exactly
            // body.length bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
            served.incrementAndGet();
        });
        server.start();
        // A static flag, so each test sets it before starting the app. The second test sets it
        // again before its second check.
        BTAudioAplication.UPDATE_IS_UPDATE = true; // as in a freshly started app
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so a later test without a URL makes the check log and return instead of reaching
        // a stopped server.
        System.clearProperty("autoupdate.url");
    }

    /** Starts the app with the given update description, once the check has read it. */
    private MainActivity startWith(String description) throws Exception {
        System.setProperty("autoupdate.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + description);
        // Waiting for served to pass this count means the check's description request has
        // finished, not just started.
        int before = served.get();
        MainActivity main = AppRun.main();
        await(() -> served.get() > before);
        return main;
    }

    /** The update screen that MainActivity opens. */
    private Intent offer(String description) throws Exception {
        MainActivity main = startWith(description);
        // peek leaves the intent in place so the next line can take it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Idles the main looper while background threads work, until done (at most about 20 s). */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 2000 rounds of a 10 ms sleep and a 1 ms idle, about 20 s. The sleep lets
        // background threads progress, and the idle runs the callbacks they posted to the main
        // looper.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            AppRun.idle(1);
        }
        // One more round after done turns true, so callbacks posted right after the condition
        // changed have run before the caller asserts.
        Thread.sleep(10);
        AppRun.idle(1);
        assertTrue("still waiting", done.call());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Intent next = offer("2.0.json");
        assertEquals(TestUpdateDialogActivity.class.getName(), next.getComponent().getClassName());
        // The dialog is built from the offer intent, which carries the description the check read.
        TestUpdateDialogActivity dialog = Robolectric.buildActivity(TestUpdateDialogActivity.class, next).setup().get();
        assertEquals("3.00MB", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        // Starts the download of /2.0.apk; the test then waits for the install intent the dialog
        // opens when it is done.
        dialog.findViewById(R.id.tv_done).performClick();
        await(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_update)).getProgress());
        assertEquals(dialog.getString(R.string.tip_downloaded),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named by the install intent must hold all SIZE bytes the server sent.
        assertEquals(SIZE, new java.io.File(install.getData().getPath()).length());
    }

    @Test
    public void sameVersionOrASecondStartOpenNothingAndCancelOrAFailedDownloadEndTheOffer() throws Exception {
        MainActivity main = startWith("1.0.json");
        // A second start without resetting UPDATE_IS_UPDATE, which the test expects to skip the
        // check.
        MainActivity again = AppRun.main(); // the check runs once per start of the app
        // await(() -> true) skips its loop but still does the final 10 ms sleep and idle. Fifty
        // calls therefore give about half a second for any stray check or activity start to show.
        for (int i = 0; i < 50; i++) {
            await(() -> true);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());
        // Only the first start's description was fetched.
        assertEquals(1, served.get());

        BTAudioAplication.UPDATE_IS_UPDATE = true;
        // Version 3.0 is offered, but the server has no /3.0.apk, so its download gets a 404.
        Intent offer = offer("3.0.json");
        TestUpdateDialogActivity cancelled = Robolectric.buildActivity(TestUpdateDialogActivity.class, offer).setup().get();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        // The same offer intent builds a second dialog, this time for the failing download.
        TestUpdateDialogActivity failing = Robolectric.buildActivity(TestUpdateDialogActivity.class, offer).setup().get();
        failing.findViewById(R.id.tv_done).performClick();
        // The 404 fails the download on its background thread; the failure toast appears once the
        // main looper runs the posted callback.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failing.getString(R.string.update_load_fail), ShadowToast.getTextOfLatestToast());
        // No install intent follows a failed download.
        assertNull(shadowOf(failing).getNextStartedActivity());
    }
}
