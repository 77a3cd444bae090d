/*
 * Singleton that runs a voice session. It records audio, streams it in chunks through TulingClient
 * and passes the reply text to a registered StringCallback. startRecognition checks the network
 * and then either stops a running recorder or starts a new recording. startRecording launches a
 * monitor thread that reports levels, a streaming thread that sends a Base64 chunk every 400 ms,
 * and a 15-second timeout on a main-thread Handler. When streaming stops,
 * setRecordingFinished(true) sends a closing request, and its reply reaches textCallback through
 * timerHandler. The recorder field is shared by the calling, monitor and streaming threads, and
 * stopRecognition nulls it under the instance lock. Each progress step is reported to listeners as
 * an integer state code that notifyListeners maps to a VoiceListener method.
 */
package com.demo.sisyphus.hellorobot.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.btsmartaudio.R;
import com.demo.sisyphus.hellorobot.callback.CallbackRegistrar;
import com.demo.sisyphus.hellorobot.callback.RequestCallback;
import com.demo.sisyphus.hellorobot.callback.StringCallback;
import com.demo.sisyphus.hellorobot.net.TulingClient;
import com.demo.sisyphus.hellorobot.player.EffectPlayer;
import com.demo.sisyphus.hellorobot.player.SoundPlayer;
import com.demo.sisyphus.hellorobot.model.TulingEven;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceController implements CallbackRegistrar {
    private static final String TAG = VoiceController.class.getSimpleName();
    private final Context context;
    private boolean active = false;

    /**
     * The live recorder: non-null while a session runs. Both worker loops re-read it on each pass
     * and stop once stopRecognition sets it to null.
     */
    private ee.ioc.phon.android.speechutils.e recorder;

    private TulingClient tulingClient;
    private SoundPlayer soundPlayer;
    private ConnectivityManager connectivityManager;


    private CallbackRegistrar registrar;
    private StringCallback textCallback;
    /**
     * True from startRecording until setRecordingFinished(true); ScoReceiver also clears it on
     * disconnect. requestCallback forwards a reply only while it is false.
     */
    private boolean recording;

    public boolean isRecording() {
        return recording;
    }

    private static VoiceController instance;
    /**
     * -1 by default. When it is 0, the monitor thread and the timeout also tear down Bluetooth SCO
     * and reset it to -1. ScoReceiver picks the entry point from 0, 1 or 2, and the start effect
     * for state 4 plays only at -1.
     */
    private int speechType = -1;
    /**
     * Counts the chunks sent in the current stream. streamAudio resets it to 0, and a non-zero
     * value tells setRecordingFinished that a closing request is needed.
     */
    private int sendIndex;
    private boolean voiceReplyComplete;
    /**
     * Set by MSG_TIMEOUT on the main thread and polled by the streaming loop; startRecording
     * resets it for each new session.
     */
    private boolean timeoutReached;
    /**
     * First takes the return value of the closing sendAudioRequest, then is overwritten by the
     * reply text in requestCallback before MSG_VOICE_MESSAGE hands it to textCallback.
     */
    private String pendingMessage;

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public CallbackRegistrar getRegistrar() {
        return registrar;
    }

    /**
     * The first call fixes the context; later calls ignore their argument and return the same
     * instance.
     */
    public static VoiceController getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceController(context);

        }
        return instance;
    }

    private VoiceController(Context context) {
        // Keeps the application context, since the singleton outlives any single screen.
        this.context = context.getApplicationContext();
        effectPlayer = new EffectPlayer(this.context);
        init();
    }

    private void init() {
        registrar = this;
        tulingClient = TulingClient.getInstance(context);
        soundPlayer = SoundPlayer.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Moves the music volume by percent of the maximum, up or down, clamped to the range 0 to max.
     */
    private void adjustVolume(long percent, boolean up) {
        applyVolume(percent, true, up);
    }

    /**
     * @param percent  percentage of the maximum volume
     * @param relative is percent relative to current volume ?
     * @param up       is increase ?
     */
    private void applyVolume(long percent, boolean relative, boolean up) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        long curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        long vol = 0;
        if (relative) {
            if (up) {
                if (curVolume < maxVolume) {
                    // Long arithmetic truncates: with max 15, current 5 and percent 10, the step
                    // is 150/100 = 1, so vol becomes 6; the next line caps it at max.
                    vol = curVolume + percent * maxVolume / 100;
                    vol = vol >= maxVolume ? maxVolume : vol;
                } else {
                    vol = curVolume;
                }
            } else {
                if (curVolume > 0) {
                    vol = curVolume - percent * maxVolume / 100;
                    vol = vol <= 0 ? 0 : vol;
                } else {
                    vol = 0;
                }
            }
        } else {
            // Absolute mode: percent 50 with max 15 gives 750/100 = 7.
            vol = percent * maxVolume / 100;
        }
        Logger.debug("[zys-->setVolume] vol=" + vol);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vol, AudioManager.FLAG_VIBRATE);
    }

    /**
     * With no Wi-Fi or mobile connection it reports state 7 (onPause) and isNetworkAvailable shows
     * a toast. Otherwise a call toggles between stopping and starting a recording.
     */
    public void startRecognition() {
        if (!isNetworkAvailable())
        {
            notifyState(7);
        } else {
            active = false;
            if (recorder != null) {
                // A call while recording acts as stop. Nulling the recorder ends the streaming
                // loop, which then calls setRecordingFinished(true) and so sends the closing
                // request.
                stopRecognition(false);
                markVoiceReplyComplete();
            } else {
                // With no recorder, this still reports onStopped and onReset and cancels a pending
                // timeout; reply playback is then released before the new recording starts.
                stopRecognition(false);
                releaseSoundPlayer();
                startRecording();
            }
        }
    }

    private void releaseSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * Reports onStopped then onReset and cancels the timeout. If a recorder exists, it calls g()
     * on it, drops it and plays effect 9. With no recorder it only repeats the notifications, so
     * repeated calls do no teardown twice.
     */
    private void stopRecognition(boolean sendMsg) {
        synchronized (this) {
            notifyState(5);
            notifyState(2);
            timerHandler.removeMessages(MSG_TIMEOUT);
            synchronized (this) {
                if (recorder != null) {
                    recorder.g();
                    // Nulling the field is what ends both worker loops, since each re-reads
                    // recorder on every pass.
                    recorder = null;

                    if (effectPlayer != null) {
                        effectPlayer.playEffectOnce(9);
                    }
                }
            }
        }
    }

    /**
     * Removing the queued message keeps a scheduled MSG_VOICE_REPLY_COMPLETE from firing after the
     * flag is already set here.
     */
    private void markVoiceReplyComplete() {
        Logger.debug("[zys-->setWaitingVoiceReplyComplete2True]");
        timerHandler.removeMessages(MSG_VOICE_REPLY_COMPLETE);
        voiceReplyComplete = true;
    }

    /**
     * Synchronized on the same instance as stopRecognition, so creating and tearing down the
     * recorder can't interleave. If a recorder already exists, nothing new is started.
     */
    public synchronized void startRecording() {
        // Runs before the null check, so even a call that finds a recorder already present sets
        // recording and releases the player.
        setRecordingFinished(false);
        if (recorder == null) {
            recorder = new ee.ioc.phon.android.speechutils.e(16000);
            recorder.h();
            // Order: the monitor thread is started first, then the timeout is armed and the flag
            // reset, then the streaming thread starts.
            startRecordingMonitor();
            timerHandler.removeMessages(MSG_TIMEOUT);
            // The delay is in milliseconds, so the session is capped at 15 seconds; when the
            // message fires, timeoutReached is set and recognition stops.
            timerHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
            // Reset here so a true left over from the previous session can't end the new stream at
            // once.
            timeoutReached = false;
            // streamAudio loops with sleeps until recording ends, so it gets its own thread; an
            // IOException from it ends the reply through VoiceManager.
            new Thread() {
                @Override
                public void run() {
                    try {
                        streamAudio();
                    } catch (IOException e) {
                        e.printStackTrace();
                        VoiceManager.getInstance(context).notifyReplyEnded();
                    }
                }
            }.start();
        }
    }

    /**
     * Reports onRecognizing (state 4) and onStart (state 1), then polls the recorder about every
     * 10 ms on a background thread.
     */
    private void startRecordingMonitor() {
        notifyState(4);
        notifyState(1);
        new Thread() {
            public void run() {
                boolean halted = false;
                voiceReplyComplete = false;
                ee.ioc.phon.android.speechutils.e current;
                // Reads recorder into a local for each loop test, so a null set by stopRecognition
                // is seen between passes; inside, the field is checked again under the lock.
                while ((current = recorder) != null
                        && current.b() == ee.ioc.phon.android.speechutils.b.a.RECORDING) {
                    synchronized (VoiceController.this) {
                        if (recorder != null) {
                            halted = recorder.e();
                            recorder.f();
                            // The value of f() is sent as the state-9 payload, which
                            // notifyListeners casts to Float for onVolumeChanged; a true e() above
                            // ends the loop after this pass.
                            notifyListeners(9, recorder.f());
                            if (halted) break;
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs however the loop ended; a session with speechType 0 also tears down
                // Bluetooth SCO.
                if (speechType == 0) {
                    speechType = -1;
                    stopBluetoothSco();
                }
                notifyState(8);
                // State 8 (onEnd) goes out first, then stopRecognition drops the recorder, which
                // in turn stops the streaming loop.
                stopRecognition(true);
            }
        }.start();
    }


    public void resume() {
        notifyState(6);
    }

    public void pause() {
        // pause reports state 2, which notifyListeners maps to onReset, not onPause.
        notifyState(2);
    }

    /**
     * Stops the effect sound. The reply player is released by VoiceManager, and a recording goes
     * on: callers check isRecording afterwards.
     */
    public void stop() {
        effectPlayer.stop();
    }

    final static int MSG_TIMEOUT = 0;
    final static int MSG_VOICE_REPLY_COMPLETE = 2;
    /**
     * MSG_VOICE_MESSAGE carries no payload; the handler reads the text from pendingMessage.
     */
    final static int MSG_VOICE_MESSAGE = 12;
    /**
     * Runs on the main looper, so the timeout, reply-complete and message callbacks all run on the
     * UI thread.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                timeoutReached = true;
                if (speechType == 0) {
                    speechType = -1;
                    stopBluetoothSco();
                }
                stopRecognition(true);
            } else if (msg.what == MSG_VOICE_REPLY_COMPLETE) {
                voiceReplyComplete = true;
                notifyState(6);
            } else if (msg.what == MSG_VOICE_MESSAGE) {
                textCallback.onMessage(pendingMessage);
            }
        }
    };

    /**
     * Runs on the streaming thread. Every 400 ms it Base64-encodes c() from the recorder and sends
     * it as chunk 1, 2, 3 and so on, passing no callback. It stops when the recorder is gone, no
     * longer reports RECORDING, or the timeout fires.
     */
    private void streamAudio() throws IOException {
        sendIndex = 0;
        RecognitionCounter.count++;
        ee.ioc.phon.android.speechutils.e current;
        while ((current = recorder) != null && current.b() == ee.ioc.phon.android.speechutils.b.a.RECORDING && !timeoutReached) {
            String data = Base64.encodeToString(current.c(), Base64.DEFAULT);
            // An empty encoding is skipped and takes no index.
            if (!TextUtils.isEmpty(data)) {
                sendIndex++;
                tulingClient.sendAudioRequest(data, sendIndex, null);
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After the loop: onEnd, cancel the timeout, then finish the session, which sends the
        // closing request.
        notifyState(8);
        timerHandler.removeMessages(MSG_TIMEOUT);
        setRecordingFinished(true);
    }

    @Override
    public void register(StringCallback textCallback) {
        this.textCallback = textCallback;
    }

    /**
     * true ends the session and sends a closing request with a negated index. false marks recording,
     * releases the player and reports state 2.
     */
    public void setRecordingFinished(boolean finished) {
        recording = !finished;
        if (finished) {
            stopRecognition(true);

            // Skipped when no chunk was sent. For example, after chunks 1 to 5, sendIndex becomes
            // 6 and the closing request goes out with index -6 and requestCallback, so its reply
            // can reach textCallback.
            if (sendIndex != 0) {
                sendIndex++;
                try {
                    pendingMessage =
                            tulingClient.sendAudioRequest("AAAAAAAAAAAAAAAAAAAA", -sendIndex, requestCallback);
                } catch (Throwable t) {
                    VoiceManager.getInstance(context).notifyReplyEnded();
                    Log.e("cxj", "播放失败 ");
                }
            }
        } else {
            if (!finished)
                releaseSoundPlayer();
            notifyState(2);
        }
    }

    private int currentState = 2;

    /**
     * Receives the state codes that notifyListeners dispatches, one method per code.
     */
    public interface VoiceListener {

        void onStart();

        void onVolumeChanged(float volume);

        void onReset();

        void onRecognizing();

        void onStopped();

        void onEnd();

        void onResume();

        void onPause();
    }


    /**
     * Turns SCO off and resets the audio mode only if SCO is on, then unregisters any pending
     * ScoReceiver so it can't fire later.
     */
    private void stopBluetoothSco() {
        if (audioManager != null && audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            Logger.info("[zys-->stopBluetoothSCO]");
        }
        if (scoReceiver != null) {
            context.unregisterReceiver(scoReceiver);
            scoReceiver = null;
        }
    }

    /**
     * Non-null while a receiver is registered; each unregister path shown sets it back to null.
     */
    ScoReceiver scoReceiver = null;
    private AudioManager audioManager;
    boolean scoConnected = false;

    /**
     * Callback for the closing audio request sent by setRecordingFinished; onStart does nothing.
     */
    RequestCallback<String, Exception> requestCallback = new RequestCallback<String, Exception>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            // HttpPoster calls onError with the IOException of a failed call. This branch plays
            // a fixed clip.
            Log.e("cxj", "last index===" + e.getMessage());
            String data = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-d196246339e1456b924c4260e4937025.mp3";

            soundPlayer.startPlayback(data, false);
        }

        @Override
        public void onResponse(String result, TulingClient.RequestType requestType) {
            // A reply that arrives after a new recording has started is dropped. A queued older
            // message is removed first, so only the latest text is delivered.
            if (!recording) {
                pendingMessage = result;
                timerHandler.removeMessages(MSG_VOICE_MESSAGE);
                timerHandler.sendEmptyMessage(MSG_VOICE_MESSAGE);
            }
        }
    };

    /**
     * Acts only on volume intents. The setting level must be 1 and codes 11021 and 11022 are
     * skipped; 11010 raises and 11011 lowers the volume by 10 percent of max. Null parameters
     * leave the level at 0, so nothing happens.
     */
    public void handleTulingEvent(TulingEven tulingEven) {
        TulingEven.IntentBean intent = tulingEven.getIntent();
        int operateState = intent.getOperateState();
        TulingEven.IntentBean.ParametersBean parameters = intent.getParameters();
        int settingLevel = 0;
        if (parameters != null)
            settingLevel = parameters.getSetting_level();
        if (settingLevel == 1) {
            //调音量相关
            if (operateState != 11021 && operateState != 11022) {
                //常规音量调整
                if (operateState == 11010) {//音量增大
                    adjustVolume(10, true);
                } else if (operateState == 11011) {//音量减少
                    adjustVolume(10, false);
                }
            }
        }

    }

    /**
     * Like startRecognition, but it only stops and never starts a recording; with sco set and a
     * live recorder it also reports onEnd.
     */
    public void startBluetoothRecognition(boolean sco) {
        if (!isNetworkAvailable()) {
            notifyState(7);
        } else {
            active = false;
            if (sco) {
                if (recorder != null) {
                    stopRecognition(false);
                    notifyState(8);
                } else {
                    stopRecognition(false);
                }
            } else {
                stopRecognition(false);
            }
        }
    }
    /**
     * 有网络返回true，没有网络返回false
     */
    private boolean isNetworkAvailable() {
        // Checks only the Wi-Fi and mobile network types, so any other connected type counts as
        // offline here.
        boolean isWifitrue = false;
        boolean isGprstrue = false;
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifitrue = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isGprstrue = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;

        if (!isWifitrue && !isGprstrue) {
            Toast.makeText(context, R.string.network, Toast.LENGTH_LONG).show();
        }
        Log.e("[zys-->] isWifitrue=", isWifitrue
                + ", isGprstrue=" + isGprstrue);
        return isWifitrue || isGprstrue;
    }

    private final List<VoiceListener> listeners = new ArrayList<>();
    private EffectPlayer effectPlayer;

    private void notifyState(int state) {
        notifyListeners(state, null);
    }

    /**
     * Maps codes to listener calls: 1 onStart, 2 onReset, 4 onRecognizing, 5 onStopped, 6
     * onResume, 7 onPause, 8 onEnd, 9 onVolumeChanged. Any other code does nothing, and codes 1
     * and 5 leave currentState unchanged. Listeners are called on whichever thread reported the
     * state: monitor, streaming or main.
     */
    private void notifyListeners(int state, Object value) {
        switch (state) {
            case 9: {
                currentState = 9;
                // With a null value, state 9 still updates currentState but notifies no one.
                if (value != null) {
                    for (final VoiceListener l : listeners) {
                        l.onVolumeChanged((Float) value);
                    }
                }
            }
            break;
            case 2: {
                currentState = 2;
                for (final VoiceListener l : listeners) {
                    l.onReset();
                }
            }
            break;
            case 1: {
                for (final VoiceListener l : listeners) {
                    l.onStart();
                }
            }
            break;
            case 4: {
                currentState = 4;
                Log.e(TAG, "mUiTouchPlayer==" + effectPlayer + ",,mBtDeviceSpeechType==" + speechType);
                // The start effect plays only when speechType is -1.
                if (effectPlayer != null && speechType == -1) {
                    effectPlayer.playEffectOnce(8);
                }
                for (final VoiceListener l : listeners) {
                    l.onRecognizing();
                }
            }
            break;
            case 5: {
                for (final VoiceListener l : listeners) {
                    l.onStopped();
                }
            }
            break;
            case 8: {
                currentState = 8;
                for (final VoiceListener l : listeners) {
                    l.onEnd();
                }
            }
            break;
            case 6:
                currentState = 6;
                for (final VoiceListener l : listeners) {
                    l.onResume();
                }
                break;
            case 7:
                currentState = 7;
                for (final VoiceListener l : listeners) {
                    l.onPause();
                }
                break;
        }
    }

    /**
     * Handles SCO audio-state broadcasts; a missing extra reads as -1, which matches neither
     * branch.
     */
    private class ScoReceiver extends BroadcastReceiver {
        VoiceController voiceController;

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            Log.e(TAG, "onReceive: " + state);
            // On connect, it turns SCO routing on and starts recognition according to speechType.
            // It then unregisters itself, so it acts on one connection at most.
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                voiceController.audioManager.setBluetoothScoOn(true);
                if (voiceController.speechType == 0 || voiceController.speechType == 2) {
                    voiceController.startRecognition();
                    Log.e(TAG, "onReceive: speechRecognition");
                } else if (voiceController.speechType == 1) {
                    voiceController.startBluetoothRecognition(true);
                }
                voiceController.context.unregisterReceiver(this);
                voiceController.scoReceiver = null;

            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                // On disconnect, recording is cleared and the reply's end is reported.
                voiceController.recording = false;
                // Unregistering and clearing scoReceiver here too keeps stopBluetoothSco from
                // unregistering it a second time.
                voiceController.context.unregisterReceiver(this);
                voiceController.scoReceiver = null;
                VoiceManager.getInstance(voiceController.context).notifyReplyEnded();
                Log.e(TAG, "onReceive: SCO_AUDIO_STATE_DISCONNECTED" );
            }
        }
    }
}
