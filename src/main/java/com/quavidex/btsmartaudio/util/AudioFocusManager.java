/*
 * Requests or gives up music-stream audio focus with one shared listener, and reacts to focus
 * changes by pausing or resuming the app's playback sources. getInstance creates the singleton on
 * first use and fetches the system AudioManager from the application context. setAudioFocus must
 * pass the same listener object for both the request and the abandon. Any kind of focus loss
 * pauses every source and posts an event, while a gain resumes exactly one source.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.demo.sisyphus.hellorobot.voice.RobotSession;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import org.greenrobot.eventbus.EventBus;

public class AudioFocusManager {
    private static final String TAG = AudioFocusManager.class.getSimpleName();
    /**
     * A single listener instance, because abandonAudioFocus only removes the registration made
     * with this same object.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            handleFocusChange(focusChange);
        }
    };
    /**
     * Static, and set only when the instance is first created, so setAudioFocus does nothing while
     * it is null.
     */
    private static AudioManager audioManager;
    private static AudioFocusManager instance = null;

    /**
     * The first call builds the instance and looks up AudioManager, and later calls return that
     * same object.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
            audioManager = (AudioManager) BTAudioAplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    /**
     * True requests permanent focus (AUDIOFOCUS_GAIN) for STREAM_MUSIC, and false abandons it.
     */
    public void setAudioFocus(boolean focus) {
        if (audioManager != null) {
            if (focus) {
                audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(focusChangeListener);
            }
        }
    }

    private void handleFocusChange(int focusChange) {
        logError("focusChange: " + focusChange);
        // Focus values other than the three losses and AUDIOFOCUS_GAIN match no case and are
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A duck request is handled like a full loss, so playback is paused rather than
            // lowered.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                // Focus lost: halt all playback sources and notify listeners
                MusicController.getInstance().pauseForFocusLoss();
                OnlineMediaManager.getInstance().pause();
                PlayerManager.getInstance().pauseForFocusLoss();
                VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).pauseAudio();
                // The transient-loss action is posted for all three loss kinds.
                EventBus.getDefault().post(new EventBusMessage(AppConstants.ACTION_AUDIOFOCUS_LOSS_TRANSIENT));
                break;
            }
            // If voice audio is paused, only it resumes; otherwise online media resumes for
            // session states 0 or 1, and any other state resumes the music controller.
            case AudioManager.AUDIOFOCUS_GAIN: {
                // Gained focus
                if (VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).isAudioPaused()) {
                    VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).resumeAudio();
                } else {
                    int sessionState = RobotSession.getInstance().getState();
                    if (sessionState == 0 || sessionState == 1) {
                        OnlineMediaManager.getInstance().resume();
                    } else {
                        MusicController.getInstance().resumeAfterFocusLoss();
                    }
                }
            }
        }
    }

    /**
     * Every focus change is written at error level.
     */
    private static void logError(String message) {
        Log.e(TAG, message);
    }
}
