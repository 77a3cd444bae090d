/*
 * Robolectric tests drive the equaliser from the side-menu EQ page and from the player's EQ
 * activity. They check that preset picks, band slides and resets reach the connected speaker, and
 * that preset 7 ends up saved in the app's preferences. Each test starts from Speakers.connected,
 * and tearDown drops the link so the next test starts fresh. The helpers share one script: adjust
 * picks, slides and resets on a page view, showing reads the sliders' progress, and slide sends
 * one touch. Every wait goes through Speakers.until, because the speaker replies on other threads.
 */
package com.quavidex.btsmartaudio.device;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.EQActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.PlayMusicActivity;
import com.quavidex.btsmartaudio.adapter.CustomViewPagerAdapter;
import com.quavidex.btsmartaudio.fragment.EQFragment;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.RemoteControlFragment;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import speaker.SpeakerStandIn;

import static com.quavidex.btsmartaudio.device.Speakers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the equaliser, on the EQ page and on the player's EQ screen. */
@RunWith(RobolectricTestRunner.class)
public class EqTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so a failed assertion still drops the speaker and clears the
        // EventBus and ButterKnife state.
        Speakers.stop();
    }

    @Test
    public void eqPageShowsAndSetsTheSpeakersBands() throws Exception {
        MainActivity main = Speakers.connected();
        // bands kept from an earlier session give way to the ones the speaker reports
        AppPrefs.saveEqualizer(new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5});
        View page = Speakers.open(main, R.id.slide_menu_eq, EQFragment.class).getView();
        // The speaker reports ten zero bands here, and showing is false until the list has laid
        // out at least one slider.
        until(() -> showing(page, new int[10]));

        adjust(page);
        // Confirm is what writes the current preset, which adjust leaves at 7 (custom), under
        // SP_EQ_KEY.
        page.findViewById(R.id.tv_comfirm).performClick();
        AppRun.idle(100);
        // The -1 default makes a missing key fail the check instead of passing by accident.
        assertEquals(7, main.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE).getInt(AppConstants.SP_EQ_KEY, -1));

        // a reset from another preset still holds once the page is left
        NumberPicker picker = (NumberPicker) page.findViewById(R.id.numberpicker_eq);
        // Dragging 120 px up moves the picker away from 7, so the reset below has a different
        // preset to start from.
        Speakers.drag(picker, 0, -120);
        assertTrue(picker.getValue() != 7);
        // lay_base_left is the reset control; going by the later checks, it returns the speaker to
        // preset 7 with zero bands.
        page.findViewById(R.id.lay_base_left).performClick();
        AppRun.idle(10);
        // Leaving for another page without pressing confirm must still leave 7 stored.
        Speakers.open(main, R.id.slide_menu_remote_control, RemoteControlFragment.class);
        assertEquals(7, main.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE).getInt(AppConstants.SP_EQ_KEY, -1));
    }

    @Test
    public void playersEqScreenSetsTheSpeaker() throws Exception {
        MainActivity main = Speakers.connected();
        Speakers.open(main, R.id.slide_menu_music, MusicRadioStationFragment.class);
        main.findViewById(R.id.lay_play_ui).performClick();
        // The player is built from the intent the music page's play bar started, the way the
        // system would launch it.
        Activity player = Robolectric.buildActivity(PlayMusicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.img_eq).performClick();
        // EQActivity is likewise built from the intent the player's EQ button started.
        EQActivity eq = Robolectric.buildActivity(EQActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        // The decor view holds the whole window, so adjust and showing can find the same ids they
        // find on the fragment page.
        View page = eq.getWindow().getDecorView();

        adjust(page);
        page.findViewById(R.id.tv_comfirm).performClick();
        // On this screen, confirm both sends the settings and closes the activity.
        assertTrue(eq.isFinishing());
    }

    @Test
    public void resetOnThePlayersEqScreenIsKeptOnBack() throws Exception {
        MainActivity main = Speakers.connected();
        // Built without an intent, as a bare launch, while the main activity keeps the link up.
        EQActivity eq = Robolectric.buildActivity(EQActivity.class).setup().get();
        NumberPicker picker = (NumberPicker) eq.findViewById(R.id.numberpicker_eq);
        Speakers.drag(picker, 0, -120);
        // The drag counts only once the speaker's preset equals the picker's new value, not merely
        // when the picker moves.
        until(() -> picker.getValue() != 7 && Speakers.speaker.getEqPreset() == picker.getValue());
        eq.findViewById(R.id.lay_base_left).performClick();
        until(() -> Speakers.speaker.getEqPreset() == 7);
        // Back is the only way out here; the stored preset must still become 7 without a confirm.
        eq.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(eq.isFinishing());
        assertEquals(7, main.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE).getInt(AppConstants.SP_EQ_KEY, -1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void presetRowGivesItsLabelsTheirSpSizes() {
        // The xhdpi qualifier gives a density of 2, so 20sp becomes 40 px and 14sp becomes 28 px
        // at the default font scale.
        Context context = RuntimeEnvironment.getApplication();
        String[] presets = context.getResources().getStringArray(R.array.eq_text);
        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(context, presets);
        RecyclerView row = new RecyclerView(context);
        // Two holders of the same view type are created, so the only difference between them is
        // the position they are bound to.
        RecyclerView.ViewHolder selected = adapter.onCreateViewHolder(row, 0);
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(row, 0);
        // Position 0 is bound as the selected preset and gets the larger size; position 1 gets the
        // smaller size.
        adapter.onBindViewHolder(selected, 0);
        adapter.onBindViewHolder(other, 1);
        // Each label's text comes from eq_text by its position.
        assertEquals(presets[1], ((TextView) other.itemView.findViewById(R.id.tv_text)).getText().toString());
        assertEquals(40f, ((TextView) selected.itemView.findViewById(R.id.tv_text)).getTextSize(), 0.01); // 20sp at density 2
        assertEquals(28f, ((TextView) other.itemView.findViewById(R.id.tv_text)).getTextSize(), 0.01);
    }

    /** Picks a preset, moves two bands, resets: each step reaches the speaker. */
    private static void adjust(View page) throws Exception {
        // The speaker is read once, so all checks below refer to the instance this test connected.
        SpeakerStandIn speaker = Speakers.speaker;
        NumberPicker picker = (NumberPicker) page.findViewById(R.id.numberpicker_eq);
        // Starts from preset 7 on this page, as the checks elsewhere require, and drags the picker
        // up by 120 px in ten 12 px steps.
        Speakers.drag(picker, 0, -120);
        until(() -> picker.getValue() != 7 && speaker.getEqPreset() == picker.getValue());

        // moving a band makes the preset's bands the custom ones (7), with that band changed
        slide(page, 0, true);
        // Example: touching band 0 at its top sets it to 12, and the speaker's preset switches to
        // 7 at the same time.
        until(() -> speaker.getEqPreset() == 7 && speaker.getEqBands()[0] == 12);
        assertEquals(7, picker.getValue());
        // The sliders must now show the speaker's bands, including the other nine copied from the
        // preset picked before.
        assertTrue(showing(page, speaker.getEqBands()));
        slide(page, 1, false);
        // The bottom touch on band 1 takes it to -12, the other end of the range.
        until(() -> speaker.getEqBands()[1] == -12);

        page.findViewById(R.id.lay_base_left).performClick();
        // The reset must bring all ten bands back to zero on the speaker itself.
        until(() -> Arrays.equals(new int[10], speaker.getEqBands()));
        // Gives the views time to redraw after the speaker's reply before the screen is read.
        AppRun.idle(100);
        assertTrue(showing(page, new int[10]));
    }

    /** Whether the band sliders on screen stand at these values. */
    private static boolean showing(View page, int[] bands) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview_horizontal);
        // Only the sliders the RecyclerView has laid out are compared, so a partly scrolled list
        // checks only its visible bands.
        for (int i = 0; i < list.getChildCount(); i++) {
            View bar = list.getChildAt(i).findViewById(R.id.text_custom_seekbar);
            // The slider's tag holds its band index, and its private progress field is read by
            // reflection; the tag must be an Integer for the cast to work.
            if ((int) ReflectionHelpers.getField(bar, "progress") != bands[(int) bar.getTag()]) {
                return false;
            }
        }
        // An empty list counts as not showing, so waiting on this cannot pass before the layout
        // exists.
        return list.getChildCount() > 0;
    }

    /** A touch at the top (+12) or the bottom (-12) of a band's slider. */
    private static void slide(View page, int band, boolean top) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview_horizontal);
        // The touch goes to the first child of the custom seekbar, which is the view that takes
        // touches.
        View slider = ((ViewGroup) list.getChildAt(band).findViewById(R.id.text_custom_seekbar)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A single DOWN at y 0 (top) or at the view's height (bottom), 5 px from the left, is
        // enough to move the band to its end; no UP follows.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, top ? 0 : slider.getHeight(), 0));
        // Lets the main looper handle the band change before the caller starts waiting.
        AppRun.idle(10);
    }
}
