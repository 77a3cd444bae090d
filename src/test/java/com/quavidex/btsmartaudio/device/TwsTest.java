package com.quavidex.btsmartaudio.device;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.TwsFailDialogActivity;
import com.quavidex.btsmartaudio.fragment.TWSFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: pairing a second speaker (TWS) on a chosen channel. */
@RunWith(RobolectricTestRunner.class)
public class TwsTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void pairsOnTheChosenChannelAfterAFailedTry() throws Exception {
        MainActivity main = Speakers.connected();
        SpeakerStandIn speaker = Speakers.speaker;
        View page = Speakers.open(main, R.id.slide_menu_tws, TWSFragment.class).getView();
        ImageView channel = (ImageView) page.findViewById(R.id.img_channel);
        channel.performClick();
        AppRun.idle(10);
        assertEquals(R.drawable.ic_channel_left, shadowOf(channel.getDrawable()).getCreatedFromResId());

        // no second speaker in reach: after 10 s the failure screen; Retry pairs again
        page.findViewById(R.id.tv_add_follow).performClick();
        AppRun.idle(10000);
        TwsFailDialogActivity failed = failure(main);
        speaker.setFollowerNearby(true);
        failed.findViewById(R.id.tv_done).performClick();
        shadowOf(main).receiveResult(failed.getIntent(), shadowOf(failed).getResultCode(), null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        Speakers.until(() -> speaker.getTwsChannel() == 1 && !waiting.isShowing());
        AppRun.idle(10000);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cancel on the failure screen just comes back to the page
        speaker.setFollowerNearby(false);
        page.findViewById(R.id.tv_add_follow).performClick();
        AppRun.idle(10000);
        failed = failure(main);
        failed.findViewById(R.id.tv_cancel).performClick();
        shadowOf(main).receiveResult(failed.getIntent(), shadowOf(failed).getResultCode(), null);
        AppRun.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(failed.isFinishing());
    }

    private static TwsFailDialogActivity failure(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TwsFailDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TwsFailDialogActivity.class, intent).setup().get();
    }
}
