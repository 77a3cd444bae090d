/*
 * Gives the app one lazily created shared entry point to a SimplePlayer supplied through
 * setPlayer. Each call forwards to that player. When no player is set, a call does nothing or
 * returns false, null or an empty list. load and both pause methods also broadcast
 * ACTION_BROADCAST_RINGMASTER after forwarding.
 */
package com.quavidex.btsmartaudio.player;

import android.content.Intent;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppConstants;

import java.util.ArrayList;

public class PlayerManager {

    private static PlayerManager instance;
    private SimplePlayer player;

    private void broadcast(Intent intent) {
        BTAudioAplication.getInstance().sendBroadcast(intent);
    }

    public void setPlayer(SimplePlayer player) {
        this.player = player;
    }

    public SimplePlayer getPlayer() {
        return player;
    }

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static PlayerManager getInstance() {
        if (null == instance) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public boolean isPrepared() {
        return player != null ? player.isPrepared() : false;
    }

    public void load() {
        if (player != null) {
            player.loadCurrent();
            broadcast(new Intent(AppConstants.ACTION_BROADCAST_RINGMASTER));
        }
    }

    /**
     * Calls the player's pause, which records whether playback was active. The pause method below
     * calls suspend instead, which pauses in any state.
     */
    public void pauseForFocusLoss() {
        if (player != null) {
            player.pause();
            broadcast(new Intent(AppConstants.ACTION_BROADCAST_RINGMASTER));
        }
    }

    public void pause() {
        if (player != null) {
            player.suspend();
            broadcast(new Intent(AppConstants.ACTION_BROADCAST_RINGMASTER));
        }
    }

    public MusicInfo getCurrentItem() {
        return player != null ? player.getCurrentItem() : null;
    }

    public void setPlaylist(ArrayList<MusicInfo> rec) {
        if (player != null) {
            player.setPlaylist(rec);
        }
    }

    public ArrayList<MusicInfo> getPlaylist() {
        // With a player set, this is the player's own live list. Without one, each call returns a
        // new empty list, and changes to it are not kept.
        return player != null ? player.getPlaylist() : new ArrayList<>();
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public void setCurrentIndex(int index) {
        if (player != null) {
            player.setCurrentIndex(index);
        }
    }

    public void setOnMusicEventListener(SimplePlayer.ProgressListener progressListener) {
        if (player != null) {
            player.setOnMusicEventListener(progressListener);
        }
    }
}
