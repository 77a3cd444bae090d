/*
 * Builds the environment the cloud tests run in: a mosquitto broker process on a free local port,
 * a TulingCloudStandIn connected to it, and system properties that point the app at both. start
 * then clears the app's static singletons and the EventBus default, so each Robolectric test gets
 * fresh instances, opens the main screen with a speaker, and can connect it until the MQTT client
 * is up. stop undoes this in reverse: it disconnects the clients, stops the cloud, clears the
 * properties and ends the broker. until is the polling loop the tests use so that both the main
 * looper and background threads make progress.
 */
package com.quavidex.btsmartaudio.tuling;

import android.support.v7.widget.RecyclerView;

import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.demo.sisyphus.hellorobot.net.TulingClient;
import com.demo.sisyphus.hellorobot.player.SoundPlayer;
import com.demo.sisyphus.hellorobot.voice.RobotSession;
import com.demo.sisyphus.hellorobot.voice.VoiceController;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import tuling.TulingCloudStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Debian's mosquitto on a free 127.0.0.1 port, the Tuling cloud stand-in pointed at it, and the app
 * started with the speaker stand-in (connected or not). A pushed track plays for 20 s; the start's
 * media info serves the rest.
 */
public class CloudRig {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String DEVICE_ID = "ai00001122334455";

    Process mosquitto;
    String broker;
    TulingCloudStandIn cloud;
    MainActivity main;

    /**
     * The README's start: broker and cloud on free ports, the app pointed at them by the settings
     * tuling.host and mqtt.broker; the broker stops with the JVM.
     */
    public static CloudRig startServers() throws Exception {
        final CloudRig rig = new CloudRig().servers();
        // If the JVM exits without stop, the broker process is still destroyed.
        Runtime.getRuntime().addShutdownHook(new Thread(rig.mosquitto::destroy));
        return rig;
    }

    private CloudRig servers() throws Exception {
        int port;
        // Port 0 asks the system for a free port; the socket is closed again so that mosquitto can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        mosquitto = new ProcessBuilder("mosquitto", "-p", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Connects up to 101 times, 50 ms apart (about 5 s), until the broker accepts, and then
        // rethrows the last IOException.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        broker = "tcp://127.0.0.1:" + port;
        cloud = new TulingCloudStandIn(0, broker);
        System.setProperty("tuling.host", cloud.url());
        System.setProperty("mqtt.broker", broker);
        return this;
    }

    /** Starts broker, cloud and the app; with connect, connects the speaker and waits until the push topic is subscribed. */
    CloudRig start(boolean connect) throws Exception {
        servers();
        // the app's singletons outlive a test's application: start them afresh
        for (Class<?> c : new Class<?>[]{VoiceManager.class, VoiceController.class, TulingClient.class,
                SoundPlayer.class, MqttClientManager.class, RobotSession.class, OnlineMediaManager.class}) {
            // Clears each class's static field of its own type, which field() finds, so no
            // instance carries over from an earlier test.
            ReflectionHelpers.setStaticField(c, field(c), null);
        }
        AppConstants.CURRENT_STATE = 0;
        // EventBus delivers to the main looper it first met: a new test has a new one
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppRun.speaker(ADDRESS, "BT Speaker");
        main = AppRun.main();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = AppRun.media(source);
            // Sources whose dataSource contains "/music/" report a 20000 ms duration; every other
            // source takes its info from AppRun.media.
            return ReflectionHelpers.<String>getField(source, "dataSource").contains("/music/")
                    ? new ShadowMediaPlayer.MediaInfo(20000, 0) : info;
        });
        if (connect) {
            // the user taps the speaker's row on the connect page
            RecyclerView speakers = (RecyclerView) main.findViewById(R.id.recyclerview);
            // Clicks row 0 of the speaker list, which is the speaker registered above.
            speakers.getChildAt(0).findViewById(R.id.rl_recycleview_item).performClick();
            until(() -> MqttClientManager.getInstance().isConnected());
            // The extra 500 ms after the MQTT connection gives the push topic time to be
            // subscribed before a test pushes.
            AppRun.idle(500);
        }
        return this;
    }

    /**
     * Returns the first static field whose type is the class itself, and throws naming the class
     * when there is none.
     */
    private static String field(Class<?> c) {
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                return f.getName();
            }
        }
        throw new IllegalStateException(c.getName());
    }

    void stop() throws Exception {
        // The clients disconnect before the cloud and broker stop, so they do not keep talking to
        // servers that are gone.
        MqttClientManager.getInstance().disconnect();
        DeviceController.getInstance().disconnect();
        if (cloud != null) {
            cloud.stop();
        }
        System.clearProperty("tuling.host");
        System.clearProperty("mqtt.broker");
        if (mosquitto != null) {
            mosquitto.destroy();
            // Waiting for the process to exit frees the port before the next test starts its own
            // broker.
            mosquitto.waitFor();
        }
    }

    /** The last http source given to a media player, or null. */
    String lastPlayed() {
        // Searches newest first, skipping non-http sources such as local files.
        for (int i = AppRun.played.size() - 1; i >= 0; i--) {
            if (AppRun.played.get(i).startsWith("http")) {
                return AppRun.played.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper while background threads work, until the condition holds (15 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The check runs only after an idle step, so even a condition that already holds idles the
        // looper once; past 15 s the loop fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            AppRun.idle(10);
            Thread.sleep(10);
        } while (!condition.getAsBoolean());
    }
}
