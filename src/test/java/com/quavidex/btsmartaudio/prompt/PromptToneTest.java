/*
 * Drives one prompt-tone session end to end through the main screen: a clip is recorded from fed
 * microphone bytes, named and saved, listed, previewed through the player, sent to the connected
 * speaker as both tones, and an older clip is removed with a swipe. Each step waits on the
 * background work of the step before it, through Phone.waitFor or AppRun.idle. The list-text
 * assertions therefore depend on what the earlier steps saved, so the steps cannot be reordered.
 */
package com.quavidex.btsmartaudio.prompt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.EnterMusicNameActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.OpenRedioDialogActivity;
import com.quavidex.btsmartaudio.activity.OpenSelectDialogActivity;
import com.quavidex.btsmartaudio.activity.SelectAudioActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.StoragePaths;
import com.ringdroid.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import speaker.SpeakerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: prompt tones: record, list, preview, upload as the speaker's tones, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Microphone.class)
public class PromptToneTest {

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void recordedClipIsPlayedAndUploadedAsBothTonesAndAnOldOneDeleted() throws Exception {
        Phone.storage();
        // A one-second clip is saved in the music list before the app starts, so it is listed as
        // "Old tone" and can be deleted at the end.
        File old = Phone.wav(new File(Environment.getExternalStorageDirectory(), "old.wav"),
                Phone.tone(1, 8000, 1, 440), 8000, 1);
        ArrayList<MusicInfo> saved = new ArrayList<>();
        saved.add(new MusicInfo("Old tone", "", old.getPath(), "audio/mpeg", 1, old.length(), 0));
        AppPrefs.saveMusicList(RuntimeEnvironment.getApplication(), saved);
        // The recorded file must be longer than these bytes, and its samples after the header must
        // equal them.
        byte[] voice = Phone.tone(1.1, 44100, 2, 300);
        // The shadowed microphone hands these bytes to the app's recorder in place of real input.
        Phone.Microphone.feed(voice);
        SpeakerStandIn speaker = AppRun.speaker("00:11:22:33:44:55", "BT Speaker");
        Phone.bluetooth();
        MainActivity main = AppRun.main();
        Phone.Media.install();
        Phone.connect(main);
        Phone.tap(main.findViewById(R.id.slide_menu_ok));

        // record: the first tap starts, the next (a second later) stops and opens the editor
        TextView record = main.findViewById(R.id.tv_recorded_music);
        Phone.tap(record);
        // One second of looper time after the first tap moves the record timer to "00:01", which
        // shows that recording has started.
        AppRun.idle(1000);
        assertEquals("00:01", record.getText().toString());
        // Stopping before the microphone has been read could leave the recording empty, so the
        // test waits for that first.
        Phone.waitFor(Phone.Microphone::heard);
        Phone.tap(record);
        File recording = new File(StoragePaths.getDataPath());
        File raw = new File(Environment.getExternalStorageDirectory(), "RawAudio.raw");
        // The saved file is the raw capture plus a 44-byte WAV header, so both conditions together
        // mean the file is complete and not still being written.
        Phone.waitFor(() -> recording.length() > voice.length && recording.length() == raw.length() + 44);
        byte[] wav = Files.readAllBytes(recording.toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        // Checks that the samples directly after the 44-byte header are the fed bytes, in order
        // and unchanged.
        assertArrayEquals(voice, Arrays.copyOfRange(wav, 44, 44 + voice.length));

        // the editor saves the recording under a name
        SelectAudioActivity editor = Phone.next(main, SelectAudioActivity.class);
        WaveformView waveform = editor.findViewById(R.id.waveformView1);
        Phone.waitFor(() -> waveform.e() > 0);
        Phone.tap(editor.findViewById(R.id.tv_save));
        EnterMusicNameActivity name = Phone.next(editor, EnterMusicNameActivity.class);
        ((EditText) name.findViewById(R.id.enter_name)).setText("Doorbell");
        Phone.tap(name.findViewById(R.id.tv_check_ok));
        // The save confirmation is a plain AlertDialog, so it is taken from ShadowDialog and not
        // from a started activity.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.redio_music_issave_system), shadowOf(save).getMessage());
        Phone.tap(save.getButton(DialogInterface.BUTTON_POSITIVE));
        // Hands the name screen's result back to the editor, which then finishes.
        Phone.result(editor, name);
        Phone.waitFor(editor::isFinishing);

        // the list of saved clips
        Phone.tap(main.findViewById(R.id.tv_system_music));
        ListView list = main.findViewById(R.id.lv_system_music);
        // The two fixed tone rows come first and carry their labels while no clip is set; each
        // saved clip is shown with a Delete action.
        assertEquals("Power-on prompt sound\nPower-on prompt\nPower-off prompt sound\nPower-off prompt\n"
                + "Old tone\nDelete\nDoorbell\nDelete\n", AppRun.texts(list));
        // Index 1 is "Doorbell", because the new clip is added after the seeded "Old tone".
        File clip = new File(AppPrefs.getMusicList(main).get(1).getUrl());

        // preview: the play icon comes back when the clip ends; the player reports its progress
        Phone.frame(main);
        ArrayList<Integer> ticks = new ArrayList<>();
        // Records every duration the player reports, to prove that progress events arrive during
        // the preview.
        PlayerManager.getInstance().setOnMusicEventListener((position, duration) -> ticks.add(duration));
        // List position 3 is the "Doorbell" row, after the two fixed rows and "Old tone".
        list.performItemClick(list.getChildAt(3), 3, 3);
        AppRun.idle(100);
        ImageView play = main.findViewById(R.id.img_play);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The recording lasts 1.1 s, so 1.6 s after the click it has ended and the icon has gone
        // back to play.
        AppRun.idle(1500);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(ticks.isEmpty());
        // Keeps the player's underlying MediaPlayer so its state can be checked after the final
        // reset.
        MediaPlayer preview = ReflectionHelpers.getField(PlayerManager.getInstance().getPlayer(), "mediaPlayer");

        // as power-on and power-off tone: the speaker ends up holding the file
        Phone.tap(main.findViewById(R.id.tv_save));
        OpenRedioDialogActivity choice = Phone.next(main, OpenRedioDialogActivity.class);
        // The tv_sometime choice sets the clip as both tones, which is why the speaker must end up
        // with it under 0x81 and under 0x82.
        Phone.tap(choice.findViewById(R.id.tv_sometime));
        Phone.result(main, choice);
        OpenSelectDialogActivity progress = Phone.next(main, OpenSelectDialogActivity.class);
        ProgressBar bar = progress.findViewById(R.id.progressBar1);
        // Seeing progress above zero while the screen is still open shows the bar advances step by
        // step and does not jump to done.
        Phone.waitFor(() -> bar.getProgress() > 0);
        assertFalse(progress.isFinishing());
        Phone.waitFor(progress::isFinishing);
        assertEquals(100, bar.getProgress());
        byte[] file = Files.readAllBytes(clip.toPath());
        // The speaker must hold the clip's exact file bytes under both prompt numbers.
        Phone.waitFor(() -> Arrays.equals(file, speaker.getPrompt(0x81)) && Arrays.equals(file, speaker.getPrompt(0x82)));
        Phone.result(main, progress);
        // Once the clip is set, the fixed rows lose their labels and the "Doorbell" row carries
        // both tone labels.
        assertEquals("Power-on prompt sound\nPower-off prompt sound\n"
                + "Old tone\nDelete\nDoorbell\nPower-on prompt\nPower-off prompt\nDelete\n", AppRun.texts(list));

        // slide the old clip's row open and delete it
        View row = list.getChildAt(2);
        // The drag runs through the row's vertical middle, so every event stays on row 2, the "Old
        // tone" row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 100 px leftward drag in two 50 px moves, 20 ms apart, is enough for the SlideView to
        // open the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, y, 0));
        // Half a second lets the slide animation settle before the row is checked as opened.
        AppRun.idle(500);
        assertTrue(((SlideView) row).isOpened());
        // The Delete holder asks for confirmation; pressing the dialog's positive button removes
        // both the list entry and the file.
        Phone.tap(row.findViewById(R.id.right_holder));
        Phone.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Power-on prompt sound\nPower-off prompt sound\nDoorbell\nPower-on prompt\nPower-off prompt\nDelete\n",
                AppRun.texts(list));
        assertFalse(old.exists());
        // Only "Doorbell" is left in the saved list.
        assertEquals(1, AppPrefs.getMusicList(main).size());

        PlayerManager.getInstance().reset(); // as the main screen does when the app quits
        // After reset, the player used for the preview has been released, so its shadow reports
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }
}
