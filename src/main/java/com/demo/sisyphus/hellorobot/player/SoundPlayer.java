/*
 * Streams a remote audio clip through one MediaPlayer at a time. startPlayback releases any
 * current player, builds a new one for the address as rewritten by TulingClient.host, prepares it
 * asynchronously and starts it only once prepared. On a playback error or failed setup it reports
 * the reply as ended to VoiceManager. pause and resume use the paused flag to track the live
 * player. getInstance gives a shared player, but the constructor is public, so separate players
 * can also exist.
 */
package com.demo.sisyphus.hellorobot.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.demo.sisyphus.hellorobot.net.TulingClient;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import java.io.IOException;

/**
 * 音频播放器
 */

public class SoundPlayer {
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer mediaPlayer;
    /**
     * Shared instance made lazily by getInstance. It is separate from any player built with the
     * public constructor.
     */
    private static SoundPlayer player;
    private boolean paused = false;
    public boolean isPaused() {
        return paused;
    }

    /**
     * Last position recorded by setPosition or playFrom.
     */
    private int position;

    private Context context;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;

    }


    //getInstance
    public static SoundPlayer getInstance(Context context) {
        // The first call's context is the one kept; later calls get the same player whatever
        // context they pass.
        if (null == player) {
            player = new SoundPlayer(context);
        }
        return player;
    }

    public void startPlayback(final String url, boolean flag) {
        // Releasing first means a new url always replaces the current clip. A null or empty url
        // therefore just stops playback.
        release();
        Log.e("cxj", "playSound: " + url);
        if (!TextUtils.isEmpty(url)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();

                Log.e("cxj", "mMediaPlayer: ");
                try {
                    mediaPlayer.setDataSource(TulingClient.host(url));
                    // prepareAsync returns at once; preparation finishes later, and start happens
                    // only in onPrepared.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Guards against release having cleared the field before preparation
                            // finished.
                            if (mediaPlayer != null)
                                mediaPlayer.start();
                            paused = false;
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e("cxj", "onError: ");
                            // A playback error counts as the end of the reply for VoiceManager.
                            // Returning false lets MediaPlayer also call the completion listener.
                            VoiceManager.getInstance(context).notifyReplyEnded();
                            return false;
                        }
                    });
                } catch (IOException e) {
                    // setDataSource failures land here. The reply is likewise reported as ended,
                    // while the player stays assigned until the next release.
                    VoiceManager.getInstance(context).notifyReplyEnded();
                    Log.e("cxj", "IOException: ".concat(e.toString()));
                    e.printStackTrace();
                }
                // Attached even when the setup above failed.
                if (completionListener != null) {
                    mediaPlayer.setOnCompletionListener(completionListener);
                }
            }
        }
    }

    public void play(String url) {
        startPlayback(url, false);
    }

    public void playFrom(String url, int pos) {
        position = pos;
        startPlayback(url, false);
    }

    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
    }

    public void pause() {
        // Only a playing player is paused, so paused being true means this method paused it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            // Playback restarts only if pause set the flag. The flag is cleared either way, so a
            // second resume does nothing.
            if (paused) {
                mediaPlayer.start();
            }
            paused = false;
        }
    }
}
