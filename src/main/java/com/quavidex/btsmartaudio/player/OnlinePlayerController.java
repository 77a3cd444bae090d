/*
 * Plays a list of MusicInfo through one MediaPlayer, tracking an index, a play mode and a numeric
 * playback state. prepareCurrent replaces the MediaPlayer for the current index and prepares it
 * asynchronously; onPrepared then starts playback and records the track's duration. Starting
 * playback takes audio focus, puts the device in mode 6, pauses the local MusicController, reports
 * the start and stops voice audio. pause and resume are used around interruptions, and they leave
 * a user pause made through pauseCurrent in place. playNext, driven by the completion listener the
 * manager installs, picks the next index by play mode and prepares it.
 */
package com.quavidex.btsmartaudio.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AudioFocusManager;
import com.demo.sisyphus.hellorobot.voice.VoiceController;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * <p/>
 * 网络媒体管理器
 * <p/>
 * 该类包装网络播放器，进行播放管理 1.实现播放，暂停和播放下一首 2.封装下一首的处理
 *
 */
public class OnlinePlayerController {

    private MediaPlayer mediaPlayer;

    private ArrayList<MusicInfo> musicList;

    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * setIndex can put this out of range. The getters check it against the list size, and only
     * getCurrentMusic also rejects negatives.
     */
    private int index;
    /**
     * 0 and 2 step forward and wrap, 1 picks a random index, and any other value leaves the index
     * unchanged.
     */
    public int playMode;
    /**
     * 100 is the initial value, 101 means playing and 102 means paused by pauseCurrent. 103 means
     * paused by pause() and will restart on resume(). 104 means user-paused and then interrupted,
     * and resume() turns it back into 102 without starting.
     */
    private int state;

    public OnlinePlayerController() {
        this.musicList = new ArrayList<MusicInfo>();
        this.index = 0;
        this.playMode = 0;
        this.state = 100;
    }

    public void setOnCompletionListener(
            MediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public boolean isPlaying() {
        // False when there is no player or the index is outside the list.
        return musicList.size() > 0 && index < musicList.size() && mediaPlayer != null ? mediaPlayer.isPlaying()
                : false;
    }

    public void resume() {
        if (mediaPlayer != null && musicList.size() > 0 && index < musicList.size()) {
            // Only an interruption pause (103) restarts playback. A user pause that was
            // interrupted (104) returns to 102, so the track stays paused.
            if (state == 103) {
                startPlayback();
            } else if (state == 104) {
                state = 102;
            }
        }
    }

    /**
     * Only real playback (101) is paused and marked 103, so resume() restarts it. A user pause
     * (102) becomes 104 so that resume() does not override it.
     */
    public void pause() {
        if (musicList.size() > 0 && index < musicList.size() && mediaPlayer != null) {
            if (state == 101) {
                pausePlayback();
                state = 103;
            } else if (state == 102) {
                state = 104;
            }
        }
    }

    /**
     * Starts whatever the current state is, and does not check that the player was prepared.
     */
    public void play() {
        if (mediaPlayer != null && musicList.size() > 0 && index < musicList.size()) {
            startPlayback();
        }
    }

    /**
     * Passing false to pauseIfPlaying leaves CURRENT_STATE at 0, so the local player is not
     * resumed afterwards. If recording is in progress right after start, pause() moves the state
     * to 103 so that a later resume() restarts playback.
     */
    private void startPlayback() {
        AudioFocusManager.getInstance().setAudioFocus(true);
        if (DeviceController.workMode != 6) {
            DeviceController.getInstance().setMode((byte) 6);
        }
        MusicController.getInstance().pauseIfPlaying(false);
        // 开始播放上报
        OnlineMediaManager.getInstance().reportStart();
        VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).stopAudio();
        mediaPlayer.start();
        state = 101;
        if (VoiceController.getInstance(BTAudioAplication.getInstance().getApplicationContext()).isRecording()) {
            pause();
        }
    }

    /**
     * Sets state 102 unconditionally, even if the player was not playing. After this, pause() does
     * nothing and resume() will not restart.
     */
    public void pauseCurrent() {
        if (musicList.size() > 0
                && index < musicList.size()
                && mediaPlayer != null) {
            pausePlayback();
            state = 102;
        }
    }

    private void pausePlayback() {
        // 暂停播放上报
        OnlineMediaManager.getInstance().reportPause();
        mediaPlayer.pause();
    }

    public int getCurrentSecond() {
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
        return mediaPlayer != null ? (mediaPlayer.getCurrentPosition() + 500) / 1000 : 0;
    }

    public int getCurrentPositionMs() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Converts seconds to milliseconds, so 90 becomes 90000.
     */
    public void seekToSecond(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress * 1000);
        }
    }

    public void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Null or empty input keeps the old list and index and returns false. Otherwise, the items are
     * copied into this controller's own list and the index is reset to 0.
     */
    public boolean setMusicList(ArrayList<MusicInfo> musicList) {
        Log.e("OnlineMediaManager", "setMusicList");
        boolean accepted = false;
        if (musicList != null && musicList.size() >0) {
            index = 0;
            this.musicList.clear();
            this.musicList.addAll(musicList);
            accepted = true;
        }
        return accepted;
    }

    public int getIndex() {
        return index;
    }

    public MusicInfo getCurrentMusic() {
        return musicList != null && musicList.size() > 0 && index < musicList.size()
                && index >= 0 ? musicList.get(index) : null;
    }

    /**
     * Each call advances the index before preparing, so an empty list does nothing.
     */
    public void playNext() {
        if (musicList.size() > 0) {
            chooseNextIndex();
            prepareCurrent();
        }
    }


    public String getCurrentUrl() {
        // Returns the non-empty placeholder "cbaby" when there is no valid track, so the caller's
        // isEmpty check treats it as a real URL that never equals an incoming one.
        return musicList.size() > 0 && index < musicList.size() ? musicList
                .get(index).getUrl() : "cbaby";
    }

    /**
     * No bounds check; an out-of-range value makes play, pause and the getters act as if the list
     * were empty.
     */
    public void setIndex(int position) {
        this.index = position;
    }

    public ArrayList<MusicInfo> getMusicList() {
        return this.musicList;
    }

    /**
     * A new MediaPlayer is created for every track, because releasePlayer always leaves the field
     * null. An IOException from setDataSource skips the rest of setup, which leaves an unprepared
     * player with no listeners.
     */
    public void prepareCurrent() {
        if (musicList.size() > 0 && index < musicList.size()) {
            try {
                releasePlayer();
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                final MusicInfo info = musicList.get(index);
                Log.e("OnlinePlayerController", "info getDuration=" + info.getDuration() + ",music string=" + info.toString());
                try {
                    mediaPlayer.setDataSource(info.getUrl());
                } catch (IllegalStateException e) {
                    Log.e("OnlinePlayerController", "setDataSource IllegalStateException");
                }
                try {
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    Log.e("OnlinePlayerController", "prepareAsync IllegalStateException");
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {

                        // Returning false makes MediaPlayer call the completion listener as well,
                        // which moves the manager on to the next step. The player is not released
                        // here: release() drops that listener; the next prepareCurrent releases it.
                        Log.e("OnlinePlayerController", "OnError - Error code: "
                                + what + " Extra code: " + extra);
                        return false;
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("OnlinePlayerController", "setOnPreparedListener");
                        broadcast(new Intent(
                                AppConstants.ACTION_UPDATE_UI));
                        startPlayback();
                        // Called after startPlayback and stores the MediaPlayer duration
                        // (milliseconds) into the shared MusicInfo.
                        info.setDuration(mediaPlayer.getDuration());
                    }
                });
                // Must be set on each new player because the previous one, and its listener, were
                // released.
                if (completionListener != null)
                    mediaPlayer.setOnCompletionListener(completionListener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field after release is what makes the null checks in the other methods treat the
     * player as absent.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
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

    /**
     * For example, size 3 and index 2 give 3 in mode 0 or 2, which is greater than 2, so the index
     * wraps to 0. In mode 1 the random pick may repeat the current track.
     */
    private void chooseNextIndex() {
        switch (playMode) {
            case 0:
            case 2: {

                index++;
                if (index > musicList.size() - 1) {
                    index = 0;
                }
            }
            break;
            case 1: {
                if (musicList.size() > 0) {
                    index = new Random().nextInt(musicList.size());
                }
            }
            break;
        }
    }
}
