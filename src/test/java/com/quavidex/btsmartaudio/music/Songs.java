/*
 * Builds the music tests' starting state. Silent WAV files are written to the app cache and listed
 * through Phone.Media, the in-memory media store; they are then saved as the app's local list, and
 * the first row is played. mediaStore must run before importAll, and importAll before the app
 * starts, because the local tab reads what was saved. reset clears static singleton fields by
 * reflection so each Robolectric test starts from fresh instances, and current reads the name of
 * the song the shared MusicController holds.
 */
package com.quavidex.btsmartaudio.music;

import android.content.ContentValues;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.demo.sisyphus.hellorobot.player.SoundPlayer;
import com.demo.sisyphus.hellorobot.voice.VoiceController;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;
import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.fragment.MusicFragment;
import com.quavidex.btsmartaudio.db.AudioDatabaseHelper;
import com.quavidex.btsmartaudio.prompt.Phone;
import com.quavidex.btsmartaudio.player.LyricsManager;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.AudioFocusManager;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.quavidex.btsmartaudio.util.ResourceFileUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import static org.robolectric.Shadows.shadowOf;

/** Short WAV files in the phone's MediaStore, which the music jobs start from. */
public class Songs {

    /** Sets the media store up with one WAV file of the given seconds for each title, and the media player as the start does. */
    public static void mediaStore(String[][] songs) throws Exception {
        // The media store provider must be installed before add runs, because add inserts into it
        // through the content resolver.
        AppRun.media();
        Phone.Media.install();
        for (String[] s : songs) {
            add(s[0], s[1], s[2], Integer.parseInt(s[3]));
        }
    }

    /** Writes seconds of 8 kHz mono silence to file name and lists it in MediaStore. */
    public static String add(String name, String title, String artist, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Data bytes at 8000 samples a second of 2 bytes each: 20 s gives 320000 bytes, which
        // follow a 44-byte header.
        int data = 8000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field counts everything after its first 8 bytes (36 + data). A 16-byte PCM
        // fmt chunk follows for mono, 8000 Hz, 16000 bytes a second, 2-byte frames and 16 bits.
        // The newly allocated buffer is all zeros, so the samples are silence.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("_data", file.getPath());
        // MediaStore durations are in milliseconds, so 20 s is stored as 20000.
        v.put("duration", seconds * 1000);
        v.put("album_id", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    /** The songs in MediaStore become the app's local list (playlist -1), as its import screen saves them. */
    public static void importAll() {
        // The keys are the songs' positions (0, 1, 2) in load order, and the linked map keeps that
        // order for the save.
        LinkedHashMap<Integer, MusicInfo> all = new LinkedHashMap<>();
        for (MusicInfo m : MusicDatabase.loadLocalMusic(RuntimeEnvironment.getApplication(), new ArrayList<MusicInfo>())) {
            all.put(all.size(), m);
        }
        MusicDatabase.savePlaylistMusic(RuntimeEnvironment.getApplication(), all, -1L);
    }

    /** The phone's own (not removable) storage, where the app keeps its lyrics folder. */
    public static File phoneStorage() {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        // The directory must exist for the mounted volume to point at it.
        root.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Phone", UserHandle.of(0), "mounted").build());
        return root;
    }

    /** Opens the menu's music page and its local tab. */
    public static MusicFragment localTab(MainActivity main) {
        // Each tap is followed by idling so the fragment switch is committed before the next view
        // is looked up.
        main.findViewById(R.id.slide_menu_music).performClick();
        AppRun.idle(100);
        main.findViewById(R.id.tv_location).performClick();
        AppRun.idle(100);
        // The fragment is found by a tag equal to its class name.
        return (MusicFragment) main.getSupportFragmentManager().findFragmentByTag(MusicFragment.class.getName());
    }

    /** Starts the app on the imported songs and plays the local list's first row. */
    public static MainActivity playing(String[][] songs) throws Exception {
        mediaStore(songs);
        importAll();
        MainActivity main = AppRun.main();
        // Row 0 is the first song given in songs, so playback starts there.
        shadowOf((ListView) localTab(main).getView().findViewById(R.id.lv_location_music)).performItemClick(0);
        AppRun.idle(100);
        return main;
    }

    /** Drops the singletons that hold the last test's application, as a new process would. */
    public static void reset() throws Exception {
        // The helper's database is closed before its instance field is cleared, so the next test
        // opens a new one.
        AudioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        for (Class<?> c : new Class<?>[]{AudioDatabaseHelper.class, ResourceFileUtil.class, AudioFocusManager.class, LyricsManager.class,
                VoiceManager.class, VoiceController.class, SoundPlayer.class}) {
            // ResourceFileUtil and SoundPlayer keep their static state in currentRootDir and
            // player, and the rest keep it in a field named instance; all are static, hence the
            // null target in set.
            Field field = c.getDeclaredField(c == ResourceFileUtil.class ? "currentRootDir" : c == SoundPlayer.class ? "player" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static String current() {
        // Returns the name of the song the shared controller holds, which the tests compare with
        // the titles they imported.
        return MusicController.getInstance().getCurrentMusic().getName();
    }
}
