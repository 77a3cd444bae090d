/*
 * Plays a list of MusicInfo tracks through one Android MediaPlayer that is rebuilt for every
 * track. loadCurrent builds the player for the entry at currentIndex and starts it once
 * asynchronous preparation finishes. On completion it moves the index by playMode and loads again,
 * so the list keeps playing until released. An integer state records whether a pause interrupted
 * active playback, so resume restarts only what was playing. ProgressHandler reads the shared
 * player fields once a second and reports to the registered listener.
 */
package com.quavidex.btsmartaudio.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AudioFocusManager;
import com.demo.sisyphus.hellorobot.voice.RobotSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayerController {

    /**
     * Filled in place by setPlaylist; getPlaylist hands out this same list object.
     */
    private ArrayList<MusicInfo> playlist = new ArrayList<>();
    /**
     * -1 means no track. play, resume, pause and suspend check it against 0 and the playlist size
     * and do nothing when it is out of range.
     */
    private int currentIndex = -1;
    public int playMode = 0;
    /**
     * Null until loadCurrent builds one, and null again after release or releasePlayer.
     */
    private MediaPlayer mediaPlayer;

    private boolean prepared;
    private int pendingIndex;
    private MusicInfo currentItem;
    private ProgressListener progressListener;
    private ProgressHandler progressHandler;

    public void setOnMusicEventListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so the ticker runs
     * on the thread that first calls this; loadCurrent calls it on each load.
     */
    public void initHandler() {
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isPlaying() {
        if (playlist.size() > 0 && currentIndex >= 0 && currentIndex < playlist.size() && mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public interface ProgressListener {

        void onProgress(int progress, int duration);
    }

    /**
     * Self-repeating tick: each message reports position and duration in milliseconds, but only
     * while the player exists and plays and a listener is set. It then posts the next tick one
     * second later, so once started the loop keeps running through pauses.
     */
    static class ProgressHandler extends Handler {

        private PlayerController controller;

        public ProgressHandler(PlayerController controller) {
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
     * Undoes pause. From RESET_UI_PLAYING, playback restarts. From RESET_UI_PAUSE, the state goes
     * back to FOCUS_LOSS and the player stays silent. Any other state is left unchanged.
     */
    public void resume() {
        if (mediaPlayer == null || playlist.size() <= 0 || currentIndex < 0 || currentIndex >= playlist.size()) {
            return;
        }
        if (state == State.RESET_UI_PLAYING) {
            startPlayback();
        } else if (state == State.RESET_UI_PAUSE) {
            state = State.FOCUS_LOSS;
        }
    }


    /**
     * Holds one of the State codes. startPlayback sets PLAYING, suspend sets FOCUS_LOSS, pause
     * maps PLAYING to RESET_UI_PLAYING and FOCUS_LOSS to RESET_UI_PAUSE, resume maps them back,
     * and release sets STOP.
     */
    private int state = State.STOP;

    /**
     * Before starting, it sets the robot session state, pauses online media, takes audio focus and
     * switches the device to mode 6 if it is in another mode. mediaPlayer must be non-null.
     */
    private void startPlayback() {
        RobotSession.getInstance().setState(2);
        OnlineMediaManager.getInstance().pauseAndNotify(false);
        AudioFocusManager.getInstance().setAudioFocus(true);
        if (DeviceController.workMode != 6) {
            DeviceController.getInstance().setMode((byte) 6);
        }
        mediaPlayer.start();
        state = State.PLAYING;
    }

    /**
     * Pauses the player only from PLAYING. While suspended it just records RESET_UI_PAUSE, so a
     * matching resume will not start playback. A second pause in a row changes nothing.
     */
    public void pause() {
        if (playlist.size() <= 0 || currentIndex < 0 || currentIndex >= playlist.size() || mediaPlayer == null) {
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

    public void setCurrentItem(MusicInfo item) {
        this.currentItem = item;
    }

    public void play() {
        if (mediaPlayer == null || playlist.size() <= 0 || currentIndex < 0 || currentIndex >= playlist.size()) {
            return;
        }
        startPlayback();
    }

    /**
     * Pauses whatever the state and sets FOCUS_LOSS. From there resume does nothing, and only play
     * starts the player again.
     */
    public void suspend() {
        if (playlist.size() <= 0 || currentIndex < 0 || currentIndex >= playlist.size() || mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        state = State.FOCUS_LOSS;
    }

    /**
     * Unlike releasePlayer, this also sets state to STOP. The playlist and index are kept, so
     * loadCurrent can rebuild the player later.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            state = State.STOP;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getCurrentSecond() {
        // Rounds milliseconds to the nearest second: 1499 ms gives 1999/1000 = 1, and 1500 ms
        // gives 2.
        return (mediaPlayer != null) ? (mediaPlayer.getCurrentPosition() + 500) / 1000 : 0;
    }

    public int getCurrentPosition() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekToSecond(int second) {
        if (mediaPlayer != null) {
            // Seconds are converted to the milliseconds seekTo expects, so 90 becomes 90000.
            mediaPlayer.seekTo(second * 1000);
        }
    }

    public void seekTo(int progress) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach this one. Null is
     * refused. An empty list also clears and releases MusicController. currentIndex is left as is.
     */
    public boolean setPlaylist(ArrayList<MusicInfo> playlist) {
        if (playlist != null) {
            this.playlist.clear();
            this.playlist.addAll(playlist);
            if (this.playlist.size() <= 0) {
                MusicController.getInstance().setIndex(-1);
                MusicController.getInstance().release();
                MusicController.getInstance().setMusic(null);
            }
            return true;
        }
        return false;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MusicInfo getCurrentItem() {
        return playlist != null && playlist.size() > 0 &&
                currentIndex < playlist.size() && currentIndex >= 0
                ? playlist.get(currentIndex) : null;
    }

    /**
     * Moves the index by playMode and loads that track, which starts once prepared. Nothing
     * happens on an empty list.
     */
    public void next() {
        if (playlist.size() > 0) {
            moveToNext();
            loadCurrent();
        }
    }

    public void previous() {
        if (playlist.size() > 0) {
            moveToPrevious();
            loadCurrent();
        }
    }

    /**
     * currentIndex becomes 0 rather than -1, so a playlist set afterwards can be loaded from its
     * first entry. Clearing the listener silences the progress ticks, which keep being posted.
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

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getCurrentUrl() {
        if (playlist.size() > 0 && currentIndex >= 0 && currentIndex < playlist.size()) {
            return playlist.get(currentIndex).getUrl();
        } else {
            return "";
        }
    }

    /**
     * The value is not checked against the playlist. An out-of-range value makes the control
     * methods and loadCurrent return early.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<MusicInfo> getPlaylist() {
        return playlist;
    }

    /**
     * Releases the previous player, builds a new one for the entry at currentIndex and prepares it
     * asynchronously. The prepared listener starts playback and the ticker, and the completion
     * listener calls loadCurrent again. Returns silently when the index is out of range.
     */
    public void loadCurrent() {
        if (playlist.size() <= 0 || currentIndex < 0) {
            return;
        }
        final int index = currentIndex;
        final int size = playlist.size();

        if (index >= size) {
            return;
        }
        try {
            // releasePlayer nulls the field, so the check below always creates a fresh player for
            // this track.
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
                    // the completion's loadCurrent releases the player.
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
                    //在播放之后发送完成的广播表示状态的改变
                    broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
                    startPlayback();
                    startProgressTicker();
                    // Writes the real duration back into the shared MusicInfo entry, so later
                    // reads of it see that value.
                    info.setDuration(mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("PlayerController", "setOnCompletionListener");
                    // single mode repeats the current track
                    if (AppConstants.PLAY_MODE_SINGLE != playMode) {
                        moveToNext();
                    }
                    loadCurrent();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Removing any pending tick first keeps a single one-second loop alive when several tracks are
     * loaded in a row.
     */
    private void startProgressTicker() {
        if (progressHandler.hasMessages(0)) {
            progressHandler.removeMessages(0);
        }
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Stops a playing player before releasing it, then nulls the field so the null checks
     * elsewhere treat it as gone. Unlike release, it leaves state as it was.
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

    private void broadcast(Intent intent) {
        BTAudioAplication.getInstance().sendBroadcast(intent);
    }

    //上一曲
    private void moveToPrevious() {
        if ((AppConstants.PLAY_MODE_ORDER == playMode) || (AppConstants.PLAY_MODE_SINGLE == playMode)) {
            // normal mode
            currentIndex--;
            // Wraps at the start: with 3 tracks, index 0 becomes -1 and then 2.
            if (currentIndex < 0) {
                currentIndex = playlist.size() - 1;
            }
        } else if (AppConstants.PLAY_MODE_RANDOM == playMode) {
            // random mode
            if (playlist.size() > 0) {
                // This may pick the current index again. A playMode matching none of these
                // constants leaves the index unchanged.
                currentIndex = new Random().nextInt(playlist.size());
            }
        }
    }

    //下一曲
    private void moveToNext() {
        if ((AppConstants.PLAY_MODE_ORDER == playMode) || (AppConstants.PLAY_MODE_SINGLE == playMode)) {
            // normal mode
            currentIndex++;
            // Wraps at the end: with 3 tracks, index 2 becomes 3, which exceeds 2, so it resets to
            // 0.
            if (currentIndex > playlist.size() - 1) {
                currentIndex = 0;
            }
        } else if (AppConstants.PLAY_MODE_RANDOM == playMode) {
            // random mode
            if (playlist.size() > 0) {
                currentIndex = new Random().nextInt(playlist.size());
            }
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
