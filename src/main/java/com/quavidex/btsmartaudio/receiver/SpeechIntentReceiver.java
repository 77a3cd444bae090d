/*
 * Maps media-button broadcasts to playback commands, routing each to the online player or the
 * local player. The source is chosen from the application's current music index, read once per
 * broadcast. Only key release events are acted on. No key has any effect while
 * DeviceController.workMode is 7, 4 or 5; it is still logged, except PLAY. PLAY_PAUSE, STOP and
 * PAUSE all pause, PLAY resumes, and NEXT and PREVIOUS skip.
 */
package com.quavidex.btsmartaudio.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;

@SuppressLint("InlinedApi")
public class SpeechIntentReceiver extends BroadcastReceiver {
    private static final String TAG = SpeechIntentReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and dropped before getAction() would be called on it.
        if (intent == null) {
            log("intent is null");
            return;
        }
        log("onReceive: " + intent.getAction());

        // Read before the key is inspected, so the online/local choice reflects the index at the
        // moment this broadcast arrives; if the index equals AppConstants.MUSIC_INDEX_ONLINE the
        // online manager is used, otherwise MusicController.
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();

        // Any other action, or a media button intent without extras, falls through and does
        // nothing.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                && intent.getExtras() != null) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A button press delivers both a down and an up event; acting only on ACTION_UP keeps
            // one press from running a command twice. A missing KeyEvent extra is ignored.
            if (keyEvent != null && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                log("keyEvent: " + keyEvent.getKeyCode());
                switch (keyEvent.getKeyCode()) {
                // A combined play/pause key always pauses; it never resumes, whatever the current
                // state.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // When DeviceController.workMode is 7, 4 or 5 the key is ignored and only
                    // logged. All six cases repeat this guard, so any change must be made in each
                    // of them.
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().pauseAndReport();
                        } else {
                            MusicController.getInstance().pause();
                        }
                    }
                    log("KEYCODE_MEDIA_PLAY_PAUSE");
                    break;
                // Next track: the online manager plays its next item, otherwise
                // MusicController.next(). This case logs before the mode check, the others after.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    log("KEYCODE_MEDIA_NEXT");
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().playNext();
                        } else {
                            MusicController.getInstance().next();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().playPrevious();
                        } else {
                            MusicController.getInstance().previous();
                        }
                    }
                    log("KEYCODE_MEDIA_PREVIOUS");
                    break;
                // STOP is handled exactly like pause; nothing here releases the player.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().pauseAndReport();
                        } else {
                            MusicController.getInstance().pause();
                        }
                    }
                    log("KEYCODE_MEDIA_STOP");
                    break;
                
                // Only this key resumes; the online path uses playAndReport, the local path
                // resume(). No log line is written for it.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().playAndReport();
                        } else {
                            MusicController.getInstance().resume();
                        }
                    }
                    break;
                    
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if ((DeviceController.workMode != 7)
                            && (DeviceController.workMode != 4)
                            && (DeviceController.workMode != 5)) {
                        if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                            OnlineMediaManager.getInstance().pauseAndReport();
                        } else {
                            MusicController.getInstance().pause();
                        }
                    }
                    log("KEYCODE_MEDIA_PAUSE");
                    break;
                // Any other key code, such as volume keys, is ignored.
                default:
                    break;
                }
            }
        }
    }

    /**
     * Every message, including routine traces, goes out at error level under the class name tag.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
