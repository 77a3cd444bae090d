package com.quavidex.btsmartaudio;

import android.app.Activity;

import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: Robolectric launches SplashActivity as a phone does, with a bonded speaker
 * (the stand-in), the Ximalaya and Tuling stand-ins and an MQTT broker, and lets it go on to MainActivity; prints what each screen shows and writes a PNG
 * of it under target/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.speaker("00:11:22:33:44:55", "BT Speaker");
        System.setProperty("xmly.host", new xmly.XmlyServer().start(0));
        System.setProperty("ringdroid.host", System.getProperty("xmly.host"));
        com.quavidex.btsmartaudio.tuling.CloudRig.startServers();
        SplashActivity splash = AppRun.splash().get();
        show(splash, "start-splash");
        MainActivity main = AppRun.main();
        show(main, "start-main");
        main.toggleMenu();
        AppRun.idle(500);
        show(main, "start-menu");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + AppRun.snapshot(activity, name) + ")");
        System.out.print(AppRun.texts(activity.getWindow().getDecorView()));
    }
}
