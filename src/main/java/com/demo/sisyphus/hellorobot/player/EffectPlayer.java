/*
 * Plays short bundled sound effects chosen by number, one at a time. Every playEffect first stops
 * and releases the previous MediaPlayer, then creates a new one from a raw resource and starts it.
 * Unknown effect numbers leave nothing playing. The stored completion listener is attached only
 * when effect 7 is played.
 */
package com.demo.sisyphus.hellorobot.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.quavidex.btsmartaudio.R;

import ee.ioc.phon.android.speechutils.c;

/**
 * 本地声音效果播放资源管理类
 */
public class EffectPlayer {
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer mediaPlayer;
    private boolean paused = false;
    private Context context;

    public EffectPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }


    /**
     *
     * @param effectType 音效类型
     * @param looping   是否循环播放
     */
    public void playEffect(int effectType, boolean looping) {
        // stop always leaves mediaPlayer null, so the null check below always passes for a known
        // effect.
        stop();
        // 0 means no resource. Any type other than 7, 8 or 9 keeps it, and nothing is played.
        int effect = 0;
        if (7 == effectType) {
            effect = R.raw.sorry_i_cant_hear_it;
        }else if(8 == effectType){
            effect = R.raw.med_ui_wakesound_touch;
        }else  if(9 == effectType){
            effect = R.raw.med_ui_endpointing_touch;
        }
        if(effect != 0){
            if (mediaPlayer == null) {
                // create returns an already prepared player, so start can follow without a prepare
                // call.
                mediaPlayer = MediaPlayer.create(context, effect);
                if (completionListener != null && 7 == effectType) {
                    mediaPlayer.setOnCompletionListener(completionListener);
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        c.a("cxj", "single player onError==i=" + what + ",,i1="+extra);
                        // Returning false makes MediaPlayer also call the completion listener
                        // after the error.
                        return false;
                    }
                });
                // While looping, the clip repeats until stop and the completion listener is not
                // called.
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
                paused = false;
            }
        }

    }

    public void playEffectOnce(int effectType) {
        playEffect(effectType, false);
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // release frees the native player, and nulling the field lets the next playEffect
            // build a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
    }
}
