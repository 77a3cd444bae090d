/*
 * Drives the robot's voice replies as a process-wide singleton. It sends requests through
 * TulingClient, all sharing responseCallback, which routes each response by its request type.
 * Reply JSON, whether from an operate-state response or an MQTT push delivered to onMessage, is
 * parsed by handleTulingResponse into a queue of audio URL groups, which the SoundPlayer plays one
 * after another through the completion listener. Two main-looper messages, 12 and 13, resend the
 * topic/client-id request and the bind check every 5 seconds until a successful response removes
 * them. Outcomes are reported to the TulingCallback listener.
 */
package com.demo.sisyphus.hellorobot.voice;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.btsmartaudio.R;
import com.demo.sisyphus.hellorobot.callback.RequestCallback;
import com.demo.sisyphus.hellorobot.callback.StringCallback;
import com.demo.sisyphus.hellorobot.callback.TulingCallback;
import com.demo.sisyphus.hellorobot.net.TulingClient;
import com.demo.sisyphus.hellorobot.player.SoundPlayer;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.model.ParentsEven;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a StringCallback with the controller's registrar in init, so pushed strings arrive
 * through onMessage.
 */
public class VoiceManager implements StringCallback {
    private String androidId;
    private String clientId;
    private String topic;
    private String deviceId;
    /**
     * Each element is one group of URLs played in order; a result's voice string becomes a
     * one-element group placed before that result's ttsUrl group.
     */
    private ArrayList<List<String>> ttsQueue;
    private boolean needsReset;
    /**
     * Overwritten by every request sent here and only logged, so it holds the id of the latest
     * request.
     */
    private String requestId;
    private VoiceController voiceController;
    private final Context appContext;

    /**
     * Index of the group being played; advanced by the completion listener and reset to 0 by
     * clearTtsQueue.
     */
    int ttsIndex = 0;
    private boolean isPlaying = false;
    private SoundPlayer audioPlayer;
    private Handler messageHandler;
    private ConnectivityManager connectivityManager;

    private static VoiceManager instance;
    private TulingCallback tulingCallback;

    public String getClientId() {
        return clientId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTopic() {
        return topic;
    }


    private VoiceManager(Context context) {
        // Keeping the application context lets this long-lived singleton outlive whatever
        // component first asked for it.
        this.appContext = context.getApplicationContext();
        init();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTulingCallback(TulingCallback tulingCallback) {
        this.tulingCallback = tulingCallback;
    }

    /**
     * Stops both retry loops; they restart only when bindDevice or requestTopicClientId is called
     * again.
     */
    public void cancelMessages() {
        timerHandler.removeMessages(13);
        timerHandler.removeMessages(12);
    }

    /**
     * The context argument is not used; the value comes from readAndroidId or setAndroidId and is
     * null before either runs.
     */
    public String getAndroidId(Context context) {
        return androidId;
    }

    public void readAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("qlm", "ANDROID_ID==" + androidId);
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getJumpUrl() {
        return TulingClient.getInstance(appContext).getJumpUrl();
    }

    /**
     * The completion listener set here is what moves playback from one queued URL to the next;
     * connectivityManager is needed by checkNetwork.
     */
    private void init() {
        voiceController = VoiceController.getInstance(appContext);
        voiceController.getRegistrar().register(this);
        audioPlayer = VoiceController.getInstance(appContext).getSoundPlayer();
        audioPlayer.setOnCompletionListener(completionListener);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Created on the first call, and only that call's context is used; later calls ignore their
     * argument.
     */
    public static VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context);
        }
        return instance;
    }

    public void startAudioOperate(String content, int code) {
        startAudioOperate(content, code, 1100);
    }

    /**
     * Current audio is stopped and the queue emptied first so a completion callback cannot
     * continue an old queue. operateState is passed through unchanged. The two-argument form uses 1100.
     */
    public void startAudioOperate(String content, int code, int operateState) {
        stopAudio();
        clearTtsQueue();
        try {
            // The response comes back as AUDIOOPERATESTATE, which clears needsReset and passes the
            // JSON to handleTulingResponse.
            requestId = TulingClient.getInstance(appContext).sendOperateState(content, code, operateState, responseCallback);
            Log.e("qlm", "setAudioOperateState: " + requestId);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    // 停止播放
    public void stopAudio() {
        if (audioPlayer != null) {
            VoiceController.getInstance(appContext).stop();
            audioPlayer.release();
        }
    }

    public void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public void resumeAudio() {
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    public boolean isAudioPaused() {
        return audioPlayer != null ? audioPlayer.isPaused() : false;
    }

    /**
     * Message 13 is rescheduled before the network check, so the retry runs even when offline; the
     * result arrives as BINDDEVICESTATUS.
     */
    public void bindDevice() {
        try {
            timerHandler.removeMessages(13);
            timerHandler.sendEmptyMessageDelayed(13, 5000);
            if (checkNetwork()) {
                requestId = TulingClient.getInstance(appContext).checkBindStatus(responseCallback);
                Log.e("qlm", "setBindDevicestring: " + requestId);
            }
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Retries every 5000 ms until handleMqttPayload receives both a non-empty client id and a
     * non-empty topic.
     */
    public void requestTopicClientId() {
        try {
            timerHandler.removeMessages(12);
            timerHandler.sendEmptyMessageDelayed(12, 5000);
            if (checkNetwork()) {
                requestId = TulingClient.getInstance(appContext).requestMqttTopic(responseCallback);
                Log.e("qlm", "stringgetTopicClientId: " + requestId);
            }
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }

    }

    /**
     * Client id and topic are stored even when empty, but the retry stops and MQTT reconnects only
     * when both are present.
     */
    private void handleMqttPayload(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Log.e("qlm", "readJSONMqtt: " + json);
            ParentsEven parentsEven = gson.fromJson(json, ParentsEven.class);
            if (parentsEven != null && parentsEven.getPayload() != null) {
                String clientId = parentsEven.getPayload().getClientId();
                this.clientId = clientId;
                Log.e("qlm", "mClientId: " + this.clientId);
                String topic = parentsEven.getPayload().getTopic();
                this.topic = topic;
                if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(topic)) {

                    timerHandler.removeMessages(12);
                    // Any live connection is closed first, and the new one is made 500 ms later;
                    // new Handler() binds to the looper of the calling thread.
                    if (MqttClientManager.getInstance().isConnected()) {
                        MqttClientManager.getInstance().disconnect();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MqttClientManager.getInstance().init(appContext);
                            MqttClientManager.getInstance().connect();
                        }
                    }, 500);
                }

            }
        }
    }

    /**
     * Runs on the main looper, so retried requests start from the main thread.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 12) {
                //循环复用，如果返回clientId 为空，就继续访问接口去获取clientId
                requestTopicClientId();
            } else if (13 == what) {
                // Bind retries continue only for ids that start with "ai00"; for any other id the
                // loop ends here.
                if (androidId.startsWith("ai00")) {
                    bindDevice();
                }
            }
        }
    };

    /**
     * The response arrives as AUDIOSTATE and is only logged.
     */
    public void sendMessageEven(MessageEven message, int operate) {
        try {
            requestId = TulingClient.getInstance(appContext).sendAudioState(message, operate, responseCallback);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Parses one reply, fills ttsQueue and starts playback or a fixed clip, signalling the
     * listener on every path that produces a sound or a change of state.
     */
    public void handleTulingResponse(String strJson) {
        Log.e("qlm", "strJson: " + strJson);
        clearTtsQueue();
        Gson gson = new Gson();
        TulingEven tulingEven = gson.fromJson(strJson, TulingEven.class);
        int code = 0;
        if (tulingEven != null && tulingEven.getIntent() != null) {
            code = tulingEven.getIntent().getCode();
        }
        // When the intent is missing, code stays 0, so a reply without an intent is handled as an
        // error like one with no results.
        if (tulingEven == null || tulingEven.getResults() == null || tulingEven.getResults().size() == 0 || code == 0 || code == 40010 || code == 40011 || code == 40002 || code == 40001 || code == 40005 || code == 40007 || code == 40008 || code == 40004) {
            // tulingCallback must be set before any response arrives. Every branch calls it.
            tulingCallback.onFinish();
            // Code 40004 picks the first clip, and 40010, 40007, 40008 and 40011 pick the second;
            // any other code here, including 0, 40001, 40002 and 40005, gets the third.
            if (code == 40004) {
                audioPlayer.startPlayback("http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-a9276b250e954bfcbdb1c11e2b7a27da.mp3", false);
            } else if (code == 40010 || code == 40007 || code == 40008 || code == 40011) {
                audioPlayer.startPlayback("http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-863d4c9a5bfd464289c3c53a2311a1ec.mp3", false);
            } else {
                audioPlayer.startPlayback("http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-fd4e8fa252804ba58886ee848668b640.mp3", false);

            }

        } else if (tulingEven != null && tulingEven.getResults() != null) {
            Log.e("qlm", "code: " + code);
            boolean isCameraResult = false;
            //音乐
            boolean isMusicResult = false;

            //music 100302
            if (code == 200101 || code == 200201) {
                isCameraResult = true;
            }
            if (code == 100302) {
                isMusicResult = true;
            }
            // A fresh list replaces the one just cleared, so the completion listener always reads
            // this reply's groups.
            ttsQueue = new ArrayList<>();
            VoiceController.getInstance(appContext).handleTulingEvent(tulingEven);

            //区别摄像头，音乐和文字
            if (isCameraResult) {
                // Operate states 3001 to 3003 are copied into the shared static MODE; any other
                // state, and every non-camera result, sets 3003.
                switch (tulingEven.getIntent().getOperateState()) {
                    case 3002:
                    case 3001:
                    case 3003:
                        TulingEven.MODE = tulingEven.getIntent().getOperateState();
                        break;
                    default:
                        TulingEven.MODE = 3003;
                        break;
                }
                // For camera results, state 1200 cancels through the listener, and 1100, 1101 and
                // 1010 put the session back to state 0.
                if (tulingEven.getIntent().getOperateState() == 1200) {
                    tulingCallback.onCancel();
                }
                if (tulingEven.getIntent().getOperateState() == 1100
                        || tulingEven.getIntent().getOperateState() == 1101
                        || tulingEven.getIntent().getOperateState() == 1010) {
                    RobotSession.getInstance().setState(0);
                }

            } else {
                TulingEven.MODE = 3003;
            }
            int result = 0;
            // For a music result whose action emotion is next or pre, the listener gets onResult
            // and onStart, and the method returns without queueing audio; pause or play returns
            // the same way when nothing is playing, and otherwise sets result 1.
            for (int i = 0; i < tulingEven.getResults().size(); i++) {
                //音乐下一首上一首判断
                if (isMusicResult) {
                    if (tulingEven.getResults().get(i).getValues().getAction() != null) {
                        String emotion = tulingEven.getResults().get(i).getValues().getAction().getEmotion();
                        if (!TextUtils.isEmpty(emotion) && ("quavidex_music_next".equals(emotion) || "quavidex_music_pre".equals(emotion) || "quavidex_music_pause".equals(emotion) || "quavidex_music_play".equals(emotion))) {
                            tulingCallback.onResult(tulingEven);
                            if ("quavidex_music_next".equals(emotion) || "quavidex_music_pre".equals(emotion)) {
                                tulingCallback.onStart();
                                return;
                            } else if ("quavidex_music_pause".equals(emotion) || "quavidex_music_play".equals(emotion)) {
                                if (!isPlaying) {
                                    tulingCallback.onStart();
                                    return;
                                } else {
                                    result = 1;
                                }
                            }
                        }
                    }
                }

            }
            // Because && binds tighter than ||, this branch is skipped only for a camera result in
            // state 2006, 2005, 1200 or 1300 while nothing is playing.
            if (tulingEven.getIntent().getOperateState() != 2006
                && tulingEven.getIntent().getOperateState() != 2005
                && tulingEven.getIntent().getOperateState() != 1200
                && tulingEven.getIntent().getOperateState() != 1300
                || !isCameraResult
                || isPlaying) {
                for (int i = 0; i < tulingEven.getResults().size(); i++) {
                    Log.e("qlm", "getResults: " + i);
                    String text = tulingEven.getResults().get(i).getValues().getText();
                    List<String> ttsUrl = tulingEven.getResults().get(i).getValues().getTtsUrl();
                    String voice = tulingEven.getResults().get(i).getValues().getVoice();
                    List<String> asrs = tulingEven.getIntent().getAsrs();
                    // Result 3 is set when a result has empty text or the intent has no asrs; a
                    // later voice on a camera result can overwrite it with 1.
                    if (TextUtils.isEmpty(text) || asrs == null || asrs.size() == 0) {
                        result = 3;
                    }
                    // Camera voices are never queued and only cause onResult; for other results, a
                    // reply {voice v, ttsUrl [a, b]} yields the queue [[v], [a, b]].
                    if (isCameraResult) {
                        if (!TextUtils.isEmpty(voice)) {
                            result = 1;
                        }
                    } else {
                        if (!TextUtils.isEmpty(voice)) {
                            List<String> stringList = new ArrayList<>();
                            stringList.add(voice);
                            ttsQueue.add(stringList);
                        }
                    }

                    Log.e("qlm", "readJSON: ");
                    if (ttsUrl == null || ttsUrl.size() <= 0) {
                    } else {
                        ttsQueue.add(ttsUrl);
                    }
                }
                if (result == 1) {
                    tulingCallback.onResult(tulingEven);
                }
                // When the session state is not 0, states 2006 and 2005 hand control back with
                // onStart and queue nothing for playback.
                if (RobotSession.getInstance().getState() != 0 && (tulingEven.getIntent().getOperateState() == 2006 || tulingEven.getIntent().getOperateState() == 2005)) {
                    tulingCallback.onStart();

                } else if (ttsQueue != null && ttsQueue.size() > 0) {

                    // needsReset is set by onMessage and cleared by operate-state responses, so
                    // the controller is reset (pause reports state 2, onReset) once, only before
                    // playing a pushed message.
                    if (needsReset) {
                        VoiceController.getInstance(appContext).pause();
                        needsReset = false;
                    }

                    tulingCallback.onFinish();
                    // While recording, nothing starts, but the queue is kept.
                    boolean recording = VoiceController.getInstance(appContext).isRecording();
                    if (!recording) {
                        // Only the first URL is started here; each completion then calls playTtsAt
                        // to continue.
                        audioPlayer.playFrom(ttsQueue.get(0).get(0), 0);
                    }

                    Log.e("qlm", "mTtsUrl: " + ttsQueue.toString());
                } else {
                    // With nothing queued, a fallback clip plays only for code 40010, code 50001
                    // or result 3; otherwise no sound plays and no callback fires.
                    if (code == 40010 || code == 50001 || result == 3) {
                        tulingCallback.onFinish();
                        audioPlayer.startPlayback("http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-863d4c9a5bfd464289c3c53a2311a1ec.mp3", false);
                    }
                }
            } else {
                // In session state 2 the listener gets the reply and onStart; in any other state a
                // fixed clip plays instead.
                if (RobotSession.getInstance().getState() == 2) {
                    tulingCallback.onResult(tulingEven);
                    tulingCallback.onStart();
                } else {
                    audioPlayer.startPlayback("http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-52481d4140c6477daec6d14ed1bfb017.mp3", false);
                }
            }

        } else {
            tulingCallback.onStart();
        }
    }

    public void notifyReplyEnded() {
        tulingCallback.onStart();
    }

    /**
     * The same handler is given to MqttClientManager and used by handleParentsMessage, so it must
     * be set before an AUDIOMESSAGE response arrives.
     */
    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
        MqttClientManager.getInstance().setHandler(messageHandler);
    }

    @Override
    public void onMessage(final String payload) {
        // Posting to the main looper runs parsing and playback on the main thread, whatever thread
        // delivered the payload.
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                tulingCallback.onFinish();
                tulingCallback.onText(payload);
                needsReset = true;
                handleTulingResponse(payload);
            }
        });
    }

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("qlm", "onCompletion: ");
            // Stores the group index that playTtsAt returns, so the next completion resumes from
            // the group now playing.
            ttsIndex = playTtsAt(ttsIndex);
            Log.e("qlm", "onCompletion: " + ttsIndex);

        }
    };

    /**
     * Moves the player's position one step within group i and plays that URL; past the end of the
     * group, it sets the position to -1 and recurses with i + 1, where the increment brings it to
     * 0. For the queue [[v], [a, b]] after v, position 1 is not below size 1, so it recurses into
     * group 1, plays a and returns 1. The recursive call's own return value is dropped.
     */
    private int playTtsAt(int i) {
        if (ttsQueue != null && ttsQueue.size() > i) {
            List<String> ttsUrlList = ttsQueue.get(i);
            audioPlayer.setPosition(audioPlayer.getPosition() + 1);
            if (ttsUrlList.size() > audioPlayer.getPosition()) {
                // 播放媒体文件
                audioPlayer.play(ttsUrlList.get(audioPlayer.getPosition()));
            } else {
                audioPlayer.setPosition(-1);
                i = i + 1;
                Log.e("qlm", "playTts: " + i);
                playTtsAt(i);
            }
        } else {
            // Past the last group, playback is stopped, the queue is emptied and the end is
            // reported through notifyReplyEnded, which calls onStart on the listener.
            stopAudio();
            i = 0;
            clearTtsQueue();
            notifyReplyEnded();
            Log.e("qlm", "playTts:setOnComplete ");
        }
        return i;
    }

    /**
     * The list is emptied in place, and ttsIndex is reset only when a list exists.
     */
    private void clearTtsQueue() {
        if (ttsQueue != null) {
            ttsQueue.clear();
            ttsIndex = 0;
        }
    }

    //获取音频资源
    public void requestAudioResource(int type) {
        try {
            requestId = TulingClient.getInstance(appContext).sendAudioMessage(type, responseCallback);
            Log.e("qlm", "getAudioResources: " + requestId);

        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Turns a payload with a URL into a type-1 MessageEven with operate 1, reports it through
     * sendMessageEven, and posts it to messageHandler as a MUSIC message; a missing payload or an
     * empty URL does nothing.
     */
    private void handleParentsMessage(String json) {
        Gson gson = new Gson();
        ParentsEven parentsEven = gson.fromJson(json, ParentsEven.class);
        Log.e("qlm", "parentsEven: " + parentsEven);
        if (parentsEven == null || parentsEven.getPayload() == null) {
        } else {
            ParentsEven.PayloadBean payload = parentsEven.getPayload();
            String url = payload.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            MessageEven messageEven = new MessageEven();
            messageEven.setType(1);
            MessageEven.MessageBean messageBean = new MessageEven.MessageBean();
            messageBean.setMediaId(payload.getId());
            messageBean.setArg(payload.getName());
            messageBean.setOperate(1);
            messageBean.setUrl(url);
            messageBean.setTip(payload.getTip());
            messageEven.setMessage(messageBean);
            sendMessageEven(messageEven, messageBean.getOperate());
            Message message = messageHandler.obtainMessage();
            message.what = MqttClientManager.MessageType.MUSIC.ordinal();
            message.obj = messageEven;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * A missing "desc" key throws JSONException, which is printed; only "success" stops retry 13
     * and broadcasts the fragment change.
     */
    private void handleBindResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String desc = jsonObject.getString("desc");
            Log.e("qlm", "run: " + desc);
            if (desc.equals("success")) {
                //发送广播到app
                timerHandler.removeMessages(13);
                appContext.sendBroadcast(new Intent("action.replacefragment"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload 0 sends a bind request for "ai00" ids, and 1 stops retry 13 and broadcasts; any
     * other value changes nothing, so the retry keeps running.
     */
    private void handleBindDeviceStatus(String result) {
        Log.e("qlm", "setBindDevicestring123: " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int payload = jsonObject.getInt("payload");
            if (payload == 0) {
                //不是收到绑定消息
                //获取机器id
                if (VoiceManager.getInstance(appContext).getAndroidId(appContext).startsWith("ai00")) {
                    requestId = TulingClient.getInstance(appContext).bindDevice(responseCallback);
                }
            } else if (payload == 1) {
                //重新修改main页面
                timerHandler.removeMessages(13);
                //发送广播到app
                appContext.sendBroadcast(new Intent("action.replacefragment"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every request sent here; onStart and onError are empty, so a failed bind or topic
     * request is retried only through timer messages 12 and 13.
     */
    RequestCallback<String, Exception> responseCallback = new RequestCallback<String, Exception>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onResponse(final String json, TulingClient.RequestType requestType) {

            // Dispatches on request type; unmatched types are ignored.
            if (requestType == TulingClient.RequestType.AUDIOMESSAGE) {
                handleParentsMessage(json);

            } else if (requestType == TulingClient.RequestType.AUDIOOPERATESTATE) {
                needsReset = false;
                tulingCallback.onFinish();
                tulingCallback.onText(json);
                handleTulingResponse(json);
            } else if (requestType == TulingClient.RequestType.AUDIOSTATE) {
                Log.e("qlm", "TulingManager.PostTypeMessage.AUDIOSTATE==" + json);
            } else if (requestType == TulingClient.RequestType.TOPICCLIENTID) {
                handleMqttPayload(json);
            } else if (requestType == TulingClient.RequestType.BINDDEVICESTATUS) {
                handleBindDeviceStatus(json);
            } else if (requestType == TulingClient.RequestType.BINDDEVICE) {
                handleBindResult(json);
            }
        }
    };

    //检测网络
    private boolean checkNetwork() {
        // Returns true if Wi-Fi or mobile data is connected, and shows a toast when neither is.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifitrue = false;
        boolean isGprstrue = false;
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            isWifitrue = true;
        }
        // 不支持该网络类型的设备返回 null
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            isGprstrue = true;
        }
        if (!isWifitrue && !isGprstrue) {
            Toast.makeText(appContext, R.string.network, Toast.LENGTH_LONG).show();
        }
        Log.e("[pjn-->] isWifitrue=", isWifitrue + ", isGprstrue=" + isGprstrue);
        return isWifitrue || isGprstrue;
    }
}
