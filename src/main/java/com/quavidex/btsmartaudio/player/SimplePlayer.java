/*
 * Plays a list of MusicInfo tracks through one MediaPlayer, which loadCurrent rebuilds for the
 * entry at currentIndex and starts once asynchronous preparation finishes. When a track ends, the
 * player does not advance. It posts ACTION_RINGMASTER_COMPLETION on the default EventBus, so
 * subscribers decide what plays next. pause and suspend share an integer state that records
 * whether a pause interrupted playback. ProgressHandler reads the shared player fields once a
 * second and reports position and duration.
 */
package com.quavidex.btsmartaudio.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AudioFocusManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;

public class SimplePlayer {

    private ArrayList<MusicInfo> playlist = new ArrayList<>();
    /**
     * Starts at 0, so a loaded playlist plays from its first entry without a call to
     * setCurrentIndex.
     */
    private int currentIndex = 0;
    public int playMode = 0;
    private MediaPlayer mediaPlayer;

    private boolean prepared;
    private int pendingIndex;
    private MusicInfo currentItem;
    private ProgressListener progressListener;
    private ProgressHandler progressHandler;

    public void setOnMusicEventListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void initHandler() {
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isPlaying() {
        if (playlist.size() > 0 && currentIndex < playlist.size() && mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public interface ProgressListener {

        void onProgress(int progress, int duration);
    }

    /**
     * Re-posts itself every second once started. It reports only while a listener is set and the
     * player exists and plays, so ticks continue silently through pauses.
     */
    static class ProgressHandler extends Handler {

        private SimplePlayer controller;

        public ProgressHandler(SimplePlayer controller) {
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            if (controller.mediaPlayer != null && controller.mediaPlayer.isPlaying() &&
                    controller.progressListener != null) {
                controller.progressListener.onProgress(controller.mediaPlayer.getCurrentPosition(),
                        controller.mediaPlayer.getDuration());
            }
            sendEmptyMessageDelayed(0, 1000);
        }
    }


    /**
     * Holds one of the State codes: startPlayback sets PLAYING, suspend sets FOCUS_LOSS, and pause
     * moves PLAYING to RESET_UI_PLAYING and FOCUS_LOSS to RESET_UI_PAUSE.
     */
    private int state = State.STOP;

    /**
     * Takes audio focus, pauses MusicController and online media and sends device command 6 before
     * starting. mediaPlayer must be non-null.
     */
    private void startPlayback() {
        AudioFocusManager.getInstance().setAudioFocus(true);
        MusicController.getInstance().pauseForFocusLoss();
        OnlineMediaManager.getInstance().pause();
        DeviceController.getInstance().sendCommand((byte) 6);
        mediaPlayer.start();
        state = State.PLAYING;
    }

    /**
     * Pauses the player only from PLAYING. While suspended it just records RESET_UI_PAUSE, and a
     * repeated call changes nothing.
     */
    public void pause() {
        if (playlist.size() <= 0 || currentIndex >= playlist.size() || mediaPlayer == null) {
            return;
        }
        if (state == State.PLAYING) {
            mediaPlayer.pause();
            state = State.RESET_UI_PLAYING;
        } else if (state == State.FOCUS_LOSS) {
            state = State.RESET_UI_PAUSE;
        }
        Log.e("PlayerController", "pause: " + state);
    }

    /**
     * Pauses whatever the state and sets FOCUS_LOSS.
     */
    public void suspend() {
        if (playlist.size() <= 0 || currentIndex >= playlist.size() || mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        state = State.FOCUS_LOSS;
    }

    /**
     * Null and empty lists are refused and leave the current playlist unchanged. Otherwise the
     * entries are copied in and currentIndex is kept, even if it is now out of range.
     */
    public boolean setPlaylist(ArrayList<MusicInfo> playlist) {
        if (playlist != null && playlist.size() > 0) {
            this.playlist.clear();
            this.playlist.addAll(playlist);
            return true;
        }
        return false;
    }

    public MusicInfo getCurrentItem() {
        return playlist != null && playlist.size() > 0 &&
                currentIndex < playlist.size() && currentIndex >= 0
                ? playlist.get(currentIndex) : null;
    }

    /**
     * currentIndex returns to 0 and the player is released. Clearing the listener silences the
     * ticks, which keep being posted.
     */
    public void reset() {
        currentIndex = 0;
        playlist.clear();
        currentItem = null;
        playMode = 0;
        pendingIndex = 0;
        releasePlayer();
        progressListener = null;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<MusicInfo> getPlaylist() {
        return playlist;
    }

    /**
     * Builds a fresh MediaPlayer for the entry at currentIndex and prepares it asynchronously.
     * Returns early on an empty list or on an index at or past the end.
     */
    public void loadCurrent() {
        if (playlist.size() <= 0) {
            return;
        }
        final int index = currentIndex;
        final int size = playlist.size();

        if (index >= size) {
            return;
        }
        try {
            // releasePlayer nulls the field, so the check below always creates a new player.
            releasePlayer();
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            initHandler();

            final MusicInfo info = playlist.get(currentIndex);

            Log.e("PlayerController", "info getDuration=" + info.getDuration());
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("PlayerController", "OnError - Error code: " + what + " Extra code: " + extra);
                    // Returning false reports the error as unhandled, which in the Android API
                    // also calls the completion listener. Releasing here would drop that listener;
                    // the next loadCurrent or reset releases the player.
                    return false;
                }
            });
            try {
                mediaPlayer.setDataSource(info.getUrl());
            } catch (IllegalStateException e) {
                Log.e("PlayerController", "setDataSource IllegalStateException");
                releasePlayer();
            }
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.e("PlayerController", "prepareAsync IllegalStateException");
                releasePlayer();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("PlayerController", "setOnPreparedListener");
                    prepared = true;
                    startPlayback();
                    // Removing a pending tick before posting keeps a single one-second loop when
                    // tracks are loaded in a row.
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessage(0);
                    // Writes the real duration back into the shared MusicInfo entry.
                    info.setDuration(mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("PlayerController", "setOnCompletionListener");
                    // Nothing is advanced or reloaded here; subscribers to this message choose the
                    // next step.
                    EventBus.getDefault().post(new EventBusMessage(AppConstants.ACTION_RINGMASTER_COMPLETION));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }


    /**
     * Stops a playing player before releasing it and nulls the field. state is not changed.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Integer codes for state. RESET_UI_PLAYING marks a pause that interrupted playback, and
     * RESET_UI_PAUSE marks one that arrived while suspended.
     */
    private static class State {

        private static final int PLAYING = 101;
        private static final int FOCUS_LOSS = 102;

        private static final int RESET_UI_PLAYING = 103;
        private static final int RESET_UI_PAUSE = 104;

        private static final int STOP = 100;
    }
}
