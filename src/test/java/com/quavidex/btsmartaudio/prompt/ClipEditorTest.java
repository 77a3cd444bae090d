/*
 * Drives the clip editor under Robolectric and checks both its screen labels and the audio it
 * writes. The first test makes a real 20 s MP3 with the ffmpeg command-line tool, lists it in
 * Phone.Media and picks it on the song screen. It then moves the selection, raises the pitch,
 * fades in and previews, saves with a blank name and reads back the stored clip. The second test
 * opens the editor directly on a 30 s WAV and checks that dragging either handle or the lower
 * window keeps a 10 s selection. The third drives RangeSeekBar and RangeSeekBarLine alone on an
 * ldpi screen, while the helpers send one-step drags and measure written WAV data by sample count,
 * zero crossings and loudness.
 */
package com.quavidex.btsmartaudio.prompt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.EnterMusicNameActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.SelectAudioActivity;
import com.quavidex.btsmartaudio.activity.SelectMusicActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.ui.RangeSeekBar;
import com.quavidex.btsmartaudio.ui.RangeSeekBarLine;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.ExternalCacheDir;
import com.ringdroid.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the clip editor, from a song on the phone; and its 10 s cap. */
@RunWith(RobolectricTestRunner.class)
public class ClipEditorTest {

    @Test
    public void songClipIsCutPitchedFadedPreviewedAndSavedUnderItsTitleWhenTheNameIsEmpty() throws Exception {
        Phone.storage();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/sea.mp3");
        song.getParentFile().mkdirs();
        // Needs ffmpeg on the path to write a 20 s 440 Hz sine as two-channel MP3; a zero exit
        // code shows the file was made.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=20", "-ac", "2", song.getPath()).inheritIO().start().waitFor());
        // Robolectric's retriever returns only what is registered for a path, so the title and
        // artist are set here for the editor to read.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Sea Song");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        MainActivity main = AppRun.main();
        // The row is added straight to the provider's table after the app is up, and the song
        // screen then reads it through MediaStore.
        Phone.Media.install().add("Sea Song", "Band", song.getPath(), 20000);
        Phone.tap(main.findViewById(R.id.slide_menu_ok));
        Phone.tap(main.findViewById(R.id.tv_select_audio));
        SelectMusicActivity songs = Phone.next(main, SelectMusicActivity.class);
        ListView list = songs.findViewById(R.id.listView_Redio);
        assertEquals("Sea Song\nBand\n", AppRun.texts(list));
        // Clicking row 0 opens the editor for that song.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // the waveform, with the first 10 s of 20 selected
        SelectAudioActivity editor = Phone.next(songs, SelectAudioActivity.class);
        WaveformView waveform = editor.findViewById(R.id.waveformView1);
        // Decoding runs in the background, so the test waits until e() is positive and the
        // total-time label shows the song's 20 s.
        Phone.waitFor(() -> waveform.e() > 0 && text(editor, R.id.tv_alltime).equals("00:00/00:20"));
        assertEquals(200, waveform.e());
        assertEquals("Band-Sea Song", text(editor, R.id.tv_artist_song));
        assertEquals("00:10:00", text(editor, R.id.tv_end_time));

        // the range moved on: the end handle (10 s of 20, at 160 on the 288 px track) dragged to
        // 240 takes the start along, to end at 224 / 288 of 20 s; pitch up two semitones, fade in,
        // preview
        drag(bar(editor), 160, 240);
        // 224 / 288 of 20 s is about 15.56 s for the end, and 10 s less, about 5.56 s, for the
        // start; the labels show these as 00:15:50 and 00:05:50.
        assertEquals("00:05:50", text(editor, R.id.tv_start_time));
        assertEquals("00:15:50", text(editor, R.id.tv_end_time));
        Phone.tap(editor.findViewById(R.id.img_tone_up));
        Phone.tap(editor.findViewById(R.id.img_tone_up));
        assertEquals("Pitch +2", text(editor, R.id.tv_tone));
        Phone.tap(editor.findViewById(R.id.tv_fade_in));
        Phone.tap(editor.findViewById(R.id.img_play));
        // The preview is rendered to this file in the external cache dir, and the test waits until
        // AppRun.played contains its path.
        File faded = new File(ExternalCacheDir.getCacheDir(editor), "fade_audio.wav");
        Phone.waitFor(() -> AppRun.played.contains(faded.getPath()));
        AppRun.idle(100);
        ImageView play = editor.findViewById(R.id.img_play);
        // While the preview plays, the play button shows the pause drawable.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        short[] preview = samples(faded);
        // About 10 s at 44100 samples a second, within a tenth of a second (4410 samples).
        assertEquals(10 * 44100, preview.length, 4410);
        // 440 Hz two semitones up is 494 Hz: 988 zero crossings a second
        assertEquals(988, crossings(preview, 5 * 44100, 6 * 44100), 15);
        // Fade-in check: by RMS, the first 0.1 s must be more than ten times quieter than the last
        // second.
        assertTrue(rms(preview, 0, 4410) * 10 < rms(preview, 9 * 44100, 10 * 44100));

        // an empty name is not taken: the clip keeps the song's title
        Phone.tap(editor.findViewById(R.id.tv_save));
        EnterMusicNameActivity name = Phone.next(editor, EnterMusicNameActivity.class);
        // The name field is prefilled with the same artist-title text as the editor's label.
        assertEquals("Band-Sea Song", ((EditText) name.findViewById(R.id.enter_name)).getText().toString());
        ((EditText) name.findViewById(R.id.enter_name)).setText("  ");
        Phone.tap(name.findViewById(R.id.tv_check_ok));
        // A confirm dialog follows, and its positive button accepts.
        Phone.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Results are passed back by hand, first from the name screen to the editor and then from
        // the editor to the song screen, and both screens then finish.
        Phone.result(editor, name);
        Phone.waitFor(editor::isFinishing);
        Phone.result(songs, editor);
        assertTrue(songs.isFinishing());
        // The saved clip comes first in the stored list. It carries the song's title rather than
        // the prefilled text, lasts 10 s, and is an MP3 file that starts with an ID3 tag.
        MusicInfo clip = AppPrefs.getMusicList(main).get(0);
        assertEquals("Sea Song", clip.getName());
        assertEquals(10, clip.getDuration());
        byte[] mp3 = Files.readAllBytes(new File(clip.getUrl()).toPath());
        assertEquals("ID3", new String(mp3, 0, 3));
        // The system music tab lists the new clip.
        Phone.tap(main.findViewById(R.id.tv_system_music));
        assertTrue(AppRun.texts(main.findViewById(R.id.lv_system_music)).contains("Sea Song\n"));
    }

    @Test
    public void aCutIsAtMostTenSeconds() throws Exception {
        Phone.storage();
        File song = Phone.wav(new File(Environment.getExternalStorageDirectory(), "long.wav"),
                Phone.tone(30, 8000, 1, 440), 8000, 1);
        // An ACTION_EDIT intent with the file path as its data opens the editor directly, without
        // the song screen.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath()));
        edit.setClassName(AppConstants.packageName, SelectAudioActivity.class.getName());
        SelectAudioActivity editor = Robolectric.buildActivity(SelectAudioActivity.class, edit).setup().get();
        WaveformView waveform = editor.findViewById(R.id.waveformView1);
        Phone.waitFor(() -> waveform.e() > 0 && text(editor, R.id.tv_alltime).equals("00:00/00:30"));
        // the end handle (at 10 s of 30; the 32 px thumbs end the track 16 px in) dragged to the far
        // end takes the start along
        View bar = bar(editor);
        // The track is the width between the two 16 px half-thumbs; a third of it marks 10 s of
        // the 30.
        int track = bar.getWidth() - 32;
        drag(bar, 16 + track / 3f, bar.getWidth());
        assertEquals("00:20:00", text(editor, R.id.tv_start_time));
        assertEquals("00:30:00", text(editor, R.id.tv_end_time));
        // and the start handle dragged back to the beginning takes the end along
        drag(bar, 16 + track * 2 / 3f, 0);
        assertEquals("00:00:00", text(editor, R.id.tv_start_time));
        assertEquals("00:10:00", text(editor, R.id.tv_end_time));
        // the window on the 320 px line below, [0, 100], moved 150 px in one step keeps its 10 s
        drag(((ViewGroup) editor.findViewById(R.id.layout2)).getChildAt(0), 50, 200);
        assertEquals("00:15:00", text(editor, R.id.tv_start_time));
        assertEquals("00:25:00", text(editor, R.id.tv_end_time));
        Phone.tap(editor.findViewById(R.id.img_play));
        // Playing the cut writes this temporary WAV, which is checked to hold 10 s at 8000 mono
        // samples a second, within 1024 samples.
        File cut = new File(ExternalCacheDir.getCacheDir(editor), "tmpClipMedia.wav");
        Phone.waitFor(cut::exists);
        assertEquals(10 * 8000, samples(cut).length, 1024);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void barsKeepMinAtMostMaxWhenTheDurationGrowsOnALowDensityScreen() {
        // 10 dp is 8 px here: the bar spans 80 units in full; its min thumb dragged to the middle
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 80, RuntimeEnvironment.getApplication());
        // Laid out 300 px wide so touch positions map onto its range.
        bar.layout(0, 0, 300, 20);
        drag(bar, 0, 150);
        // After the duration grows to 320, both selected values read 80, so the min dragged to the
        // middle does not end above the max.
        bar.setDuration(320);
        assertEquals(80, (int) bar.getSelectedMaxValue());
        assertEquals(80, (int) bar.getSelectedMinValue());
        // a 30 s line of 300 units, its 80-unit window moved 110 in two steps, then 60 s long
        RangeSeekBarLine<Integer> line = new RangeSeekBarLine<>(0, 300, 30000, RuntimeEnvironment.getApplication());
        line.layout(0, 0, 300, 20);
        long t = SystemClock.uptimeMillis();
        // Down at 40, then moves to 100 and 150: 60 + 50 = 110 units of shift, read from the min.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 10, 0));
        assertEquals(110, (int) line.getSelectedMinValue());
        // After the duration doubles to 60 s, both ends read 80, with the min again not above the
        // max.
        line.setDuration(60000);
        assertEquals(80, (int) line.getSelectedMaxValue());
        assertEquals(80, (int) line.getSelectedMinValue());
    }

    private static String text(SelectAudioActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * The range bar is the last child of R.id.layout, so it is found by position rather than by
     * id.
     */
    private static View bar(SelectAudioActivity editor) {
        ViewGroup layout = editor.findViewById(R.id.layout);
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    /**
     * Presses at from, moves to to and lifts there, at the view's vertical centre and 20 ms apart;
     * the single move makes the whole distance one step.
     */
    private static void drag(View bar, float from, float to) {
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The 16-bit samples of a WAV file's data chunk. */
    private static short[] samples(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // ISO-8859-1 maps each byte to one char, so the index of "data" is a byte offset, and 8
        // more skips the tag and its length field.
        int data = new String(bytes, "ISO-8859-1").indexOf("data") + 8;
        // An odd trailing byte is dropped.
        short[] out = new short[(bytes.length - data) / 2];
        ByteBuffer.wrap(bytes, data, out.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    private static int crossings(short[] s, int from, int to) {
        int n = 0;
        for (int i = from + 1; i < to; i++) {
            // A crossing is a change of sign between neighbouring samples, and zero counts as
            // positive.
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    private static double rms(short[] s, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) s[i] * s[i];
        }
        // Root mean square over [from, to), so the range must not be empty.
        return Math.sqrt(sum / (to - from));
    }
}
