/*
 * Process-wide facade over the local PlayerController that is installed with setPlayer. Every
 * method forwards to that player when one is set. Without a player, commands do nothing and
 * queries return false, 0, -1, null, "" or a new empty list. Transport commands such as play,
 * pause, next and setMusic also broadcast ACTION_UPDATE_UI, while seeks, list, mode, index and
 * listener setters do not. pauseIfPlaying records CURRENT_STATE 11 so that
 * OnlineMediaManager.onStart can later call resumeAfterFocusLoss.
 */
package com.quavidex.btsmartaudio.player;

import android.content.Intent;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppConstants;

import java.util.ArrayList;

public class MusicController {
    /**
     * Lazily created and not synchronized.
     */
    private static MusicController instance;



    /**
     * Null until setPlayer is called; this null check is what turns every method into a no-op.
     */
    private PlayerController player;
    private void broadcast(Intent intent) {
        BTAudioAplication.getInstance().sendBroadcast(intent);
    }

    public void setPlayer(PlayerController player) {
        this.player = player;
    }



    public static MusicController getInstance() {
        if (instance == null) {
            instance = new MusicController();
        }

        return instance;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public boolean isPrepared() {
        return player != null ? player.isPrepared() : false;
    }
    /**
     * Loads the current item through loadCurrent and then asks the UI to refresh.
     */
    public void play() {
        if (player != null) {
            player.loadCurrent();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }
    public void release() {
        if (player != null) {
            player.release();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }
    /**
     * This pair maps to player.resume and player.pause, while resume and pause below map to play
     * and suspend. onStart relies on resumeAfterFocusLoss to undo pauseForFocusLoss, so the pairs
     * must not be swapped.
     */
    public void resumeAfterFocusLoss() {
        if (player != null) {
            player.resume();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }
    public void pauseForFocusLoss() {
        if (player != null) {
            player.pause();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    public void resume() {
        if (player != null) {
            player.play();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }
    public void pause() {
        if (player != null) {
            player.suspend();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * Takes whole seconds; seekTo below passes its value to the player's own seekTo unchanged.
     * Neither refreshes the UI.
     */
    public void seekToSecond(int progress){
        if(player != null){
            player.seekToSecond(progress);
        }
    }
    public void seekTo(int progress){
        if(player != null){
            player.seekTo(progress);
        }
    }

    public void previous() {
        if (player != null) {
            player.previous();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    public void next() {
        if (player != null) {
            player.next();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    public int getCurrentSecond() {
        return player != null ? player.getCurrentSecond() : 0;
    }
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }
    public MusicInfo getCurrentMusic() {
        return player != null ? player.getCurrentItem() : null;
    }

    public void setMusic(MusicInfo music) {
        if (player != null) {
            player.setCurrentItem(music);
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * Unlike setMusic, this sends no UI broadcast.
     */
    public void setMusicList(ArrayList<MusicInfo> musicList) {
        if (player != null) {
            player.setPlaylist(musicList);
        }
    }
    /**
     * Without a player, a fresh list is returned, so anything added to it is lost.
     */
    public ArrayList<MusicInfo> getMusicList() {
        return player != null ? player.getPlaylist() : new ArrayList<MusicInfo>();
    }

    public void clearList() {
        if (player != null) {
            player.reset();
        }
    }

    public int getPlayMode() {
        return player != null ? player.getPlayMode() : 0;
    }

    public void setPlayMode(int mode) {
        if (player != null) {
            player.setPlayMode(mode);
        }
    }

    public String getCurrentUrl() {
        return player != null ? player.getCurrentUrl() : "";
    }
    public void setIndex(int position) {
        if (player != null) {
            player.setCurrentIndex(position);
        }
    }

    public int getCurrentIndex() {
        return player != null ? player.getCurrentIndex() : -1;
    }
    /**
     * The listener is not kept here; one registered before setPlayer is dropped.
     */
    public void setOnMusicEventListener(PlayerController.ProgressListener listener) {
        if (player != null) {
            player.setOnMusicEventListener(listener);
        }
    }

    public void pauseIfPlaying(boolean resumeLater) {
        // CURRENT_STATE is cleared first. It ends at 11 only when something was playing and
        // resumeLater is true; otherwise it stays 0.
        AppConstants.CURRENT_STATE = 0;
        if (isPlaying()) {

            // Uses the pause path that resumeAfterFocusLoss is paired with.
            pauseForFocusLoss();
            if (resumeLater) {
                AppConstants.CURRENT_STATE = 11;
            }
        }
    }

}
