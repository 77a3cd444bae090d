package com.quavidex.btsmartaudio.cloud;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.TulingActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the cloud tab lists the music sources and opens each one. */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {

    @Test
    public void sourcesOpenTheirScreensTheirAppOrItsDownloadPage() {
        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(spotify);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(spotify, launcher);

        MainActivity main = AppRun.main();
        ListView list = Xmly.cloudList(main);
        String[] names = main.getResources().getStringArray(R.array.tv_name);
        assertEquals(names.length, list.getCount());
        assertTrue(AppRun.texts(list).startsWith("Turing music\nXimalaya\nAmazon Music\nDownload\n"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(TulingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(XmlyMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView spotifyAction = list.getChildAt(5).findViewById(R.id.tv_open_down);
        assertEquals("Spotify", ((TextView) list.getChildAt(5).findViewById(R.id.tv_clou_name)).getText());
        assertEquals(main.getString(R.string.open), spotifyAction.getText());
        spotifyAction.performClick();
        assertEquals(spotify, shadowOf(main).getNextStartedActivity().getComponent());

        TextView amazonAction = list.getChildAt(2).findViewById(R.id.tv_open_down);
        assertEquals(View.VISIBLE, amazonAction.getVisibility());
        amazonAction.performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(main.getResources().getStringArray(R.array.downloadurl)[2], download.getDataString());
    }
}
