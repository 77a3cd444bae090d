/*
 * Supplies the phone and user actions the prompt-tone tests need. Static helpers mount storage,
 * prepare Bluetooth before the app starts, tap views, and pass started activities and their
 * results along. next only peeks at a started intent, so result can still take it afterwards, and
 * waitFor runs the main looper until a condition holds. tone and wav make PCM and WAV input.
 * Microphone is a Robolectric shadow of AudioRecord fed with PCM across threads, and Media is a
 * content provider serving an in-memory audio table under the MediaStore authority.
 */
package com.quavidex.btsmartaudio.prompt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.device.DeviceController;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the prompt-tone jobs need of the phone (storage, microphone, media store) and of a user. */
public class Phone {

    /** Storage mounted; the media player as the start sets it. */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.media();
    }

    /** Drops the link and the subscribers this test's screens left on the event bus. */
    public static void reset() {
        DeviceController.getInstance().disconnect();
        // Clearing defaultInstance makes the next EventBus.getDefault build a new bus with no
        // subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Bluetooth on, before the app starts. On connecting the app asks the Tuling server for the
     * speaker's id: that goes to a free port of this machine. An earlier test's link and event bus
     * go first: the bus hands the reader thread's posts to the main looper one Handler message at a
     * time, and a message dropped with an earlier test's looper queue leaves it waiting for good.
     */
    public static void bluetooth() throws Exception {
        reset();
        // Port 0 asks the system for a free port; the socket is closed at the end of the block, so
        // only its number is kept.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("tuling.host", "http://127.0.0.1:" + free.getLocalPort());
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The user taps the bonded speaker on the connect page and the link comes up. */
    public static void connect(MainActivity main) throws Exception {
        RecyclerView speakers = main.findViewById(R.id.recyclerview);
        // The first row of the list is the bonded speaker.
        speakers.getChildAt(0).findViewById(R.id.rl_recycleview_item).performClick();
        // The connection completes off the main thread, so the looper runs until the controller
        // reports it.
        waitFor(() -> DeviceController.getInstance().isConnected());
        AppRun.idle(100);
    }

    /** A tap, then the pause a user leaves before the next one. */
    public static void tap(View view) {
        view.performClick();
        AppRun.idle(100);
    }

    /** The activity that from started (the latest started), set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeks at the intent rather than taking it, so result can later take the same intent with
        // getNextStartedActivity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands child's result back to parent, which started it last. */
    public static void result(Activity parent, Activity child) {
        // Consumes the parent's next started intent and pairs it with the child's result code and
        // data.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivity(),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle(100);
    }

    /** Draws one frame of the activity's window, as the screen does after each change. */
    public static void frame(Activity activity) {
        // A 1×1 bitmap is enough to run draw over the whole view tree.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, fails once 10 s have passed, idles the main looper,
        // then parks 50 µs so background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); LockSupport.parkNanos(50000)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 16-bit PCM of a sine tone. */
    public static byte[] tone(double seconds, int rate, int channels, double hz) {
        // For example, 30 s at 8000 Hz mono gives 240000 frames and 480000 bytes; the peak is 8000
        // out of 32767, and every channel gets the same sample.
        int frames = (int) (seconds * rate);
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
            }
        }
        return pcm.array();
    }

    /** Writes the PCM as a WAV file. */
    public static File wav(File file, byte[] pcm, int rate, int channels) throws Exception {
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Same 44-byte layout as Songs.add, with a byte rate of rate × channels × 2 and a block
        // align of channels × 2 bytes.
        head.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        // Parent directories are made so a path under newly mounted storage can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm);
        }
        return file;
    }

    /**
     * The microphone: AudioRecord hands out what the test fed, then silence at the real rate of
     * 44.1 kHz 16-bit stereo. (Robolectric's own shadow gives a minimum buffer size that is no
     * whole number of stereo frames, which AudioRecord refuses.)
     */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * Shared between the test thread that feeds and the recording thread that reads, always
         * under the class lock; the static synchronized methods lock the same object.
         */
        private static byte[] fed = new byte[0];
        private static int read;

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A quarter second of 16-bit audio: 44100 Hz stereo gives 11025 × 2 × 2 = 44100 bytes,
            // a whole number of 4-byte frames.
            return rate / 4 * channels * 2;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            int n;
            synchronized (Microphone.class) {
                // Takes what remains of the fed bytes, at most size.
                n = Math.max(0, Math.min(size, fed.length - read));
                System.arraycopy(fed, read, data, offset, n);
                read += n;
            }
            // Any bytes not fed are returned as silence.
            java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
            try {
                // Sleeps only for the silent part, at 176400 bytes a second (44100 × 2 channels ×
                // 2 bytes), so 4096 bytes of silence take 23 ms while fed bytes come back at once.
                Thread.sleep((size - n) * 1000L / 176400);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Always reports a full read of size bytes.
            return size;
        }

        public static synchronized void feed(byte[] pcm) {
            // Replacing the buffer restarts the read position at zero.
            fed = pcm;
            read = 0;
        }

        public static synchronized boolean heard() {
            // True once every fed byte has been read, and also before anything is fed, since 0
            // equals 0.
            return read == fed.length;
        }
    }

    /** The phone's media store: one table of audio files. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        public static Media install() {
            // Registered under MediaStore.AUTHORITY, so content-resolver calls on MediaStore URIs
            // reach this provider.
            return Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
        }

        public void add(String title, String artist, String path, int millis) {
            ContentValues v = new ContentValues();
            v.put("title", title);
            v.put("artist", artist);
            v.put("_data", path);
            v.put("duration", millis);
            v.put("album_id", 1);
            // Writes straight into the table without going through the resolver.
            db.insert("audio", null, v);
        }

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table audio (_id integer primary key, title, artist, _data, duration, album_id)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored, and "COLLATE LOCALIZED" is removed from the sort order so SQLite
            // sorts with its default collation.
            return db.query("audio", columns, where, args, null, null, order.replace("COLLATE LOCALIZED", ""));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row id appended.
            return Uri.withAppendedPath(uri, "" + db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Deletes from the one table, whatever the uri.
            return db.delete("audio", where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
