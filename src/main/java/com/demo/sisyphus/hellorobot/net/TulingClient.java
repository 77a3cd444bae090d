/*
 * Process-wide singleton that builds requests for the remote speech and device service and posts
 * each one through a fresh HttpPoster, returning whatever post returns. Every request carries
 * tulingKey, which stays null until setTestMode picks the test or production key, so setTestMode
 * has to run before any send. Device identity comes from VoiceManager: getAndroidId for requests
 * and getDeviceId for the jump link. Each call tags its listener with a RequestType, so one
 * RequestCallback can route responses from several calls.
 */
package com.demo.sisyphus.hellorobot.net;

import android.content.Context;

import com.quavidex.btsmartaudio.R;
import com.demo.sisyphus.hellorobot.callback.RequestCallback;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.voice.HttpPoster;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TulingClient {
    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static TulingClient instance;
    private final Context context;
    private final String apiUrl;
    /**
     * Null until setTestMode runs. Every JSON body and form below includes it.
     */
    private String tulingKey;

    private TulingClient(Context context) {
        // Keeping the application context means the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        apiUrl = this.context.getString(R.string.tuling_api);
    }

    /**
     * Chooses the key resource: the test key when isOpen is true, the production key otherwise.
     * Calling it again switches keys for all later requests.
     */
    public void setTestMode(boolean isOpen) {
        if (isOpen) {
            tulingKey = context.getString(R.string.tuling_apikey_test);
        } else {
            tulingKey = context.getString(R.string.tuling_apikey);
        }
    }

    /**
     * 跳转链接 获取跳转页面
     *
     * @return 链接 地址
     */
    public String getJumpUrl() {
        // Unlike the other requests, which send getAndroidId, this uses getDeviceId as uid.
        String deviceId = VoiceManager.getInstance(context).getDeviceId();
        return host("https://iot-ai.tuling123.com/jump/app/source?apiKey=" + tulingKey + "&uid=" + deviceId + "&client=android");
    }

    /**
     * The system property tuling.host (for example http://127.0.0.1:8080), when set, takes the
     * place of the scheme and host of the Tuling addresses: the API, iot-ai and the TTS clips.
     */
    public static String host(String url) {
        String host = System.getProperty("tuling.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static TulingClient getInstance(Context context) {
        // Later calls ignore their context argument; the context from the first call is the one
        // kept.
        if (null == instance) {
            instance = new TulingClient(context);
        }
        return instance;
    }

    /**
     * 发送运营操作状态
     *
     * @param text      请求文字
     * @param code      状态码
     * @param opState   运营状态
     * @param listener  回调任务
     * @return 返回值
     */
    public String sendOperateState(String text, int code, int opState, RequestCallback<String, Exception> listener) {
        String uniqueId = VoiceManager.getInstance(context).getAndroidId(context);

        // The body is text plus clientInfo.appState {code, operateState}, wrapped with the key by
        // TulingRequestBuilder, and it is posted to apiUrl tagged AUDIOOPERATESTATE.
        String requestJson = TulingRequestBuilder.buildOperateRequest(text, tulingKey, uniqueId, code, opState);
        return new HttpPoster().post(apiUrl, requestJson, listener, RequestType.AUDIOOPERATESTATE);
    }

    /**
     * 图灵语义发送，并返回执行结果
     * @param audioData 请求音频数据 (Base64)
     * @param index     音频分段序号
     * @param listener  语义返回结果
     * @return 返回值
     */
    public String sendAudioRequest(String audioData, long index, RequestCallback<String, Exception> listener) {
        String uniqueId = VoiceManager.getInstance(context).getAndroidId(context);
        // index is the segment number of a streamed upload. The builder also adds realTime info
        // and the current RecognitionCounter.count as identify.
        String requestJson = TulingRequestBuilder.buildAudioRequest(tulingKey, uniqueId, audioData, index);
        return new HttpPoster().post(apiUrl, requestJson, listener, RequestType.AUDIOREQUESTEX);
    }

    /**
     * 检查绑定状态
     * @param listener  回调实现
     * @return 返回值
     */
    public String checkBindStatus(RequestCallback<String, Exception> listener) {
        // The same Android id is sent as both uid and deviceId in the form body.
        String deviceId = VoiceManager.getInstance(context).getAndroidId(context);
        FormBody.Builder mBuilder = new FormBody.Builder();
        mBuilder.add("apiKey", tulingKey);
        mBuilder.add("uid", deviceId);
        mBuilder.add("deviceId",deviceId);
        FormBody body = mBuilder.build();
        return new HttpPoster().post("https://iot-ai.tuling123.com/app-author/bind_status", body, listener, RequestType.BINDDEVICESTATUS);
    }

    /**
     * 绑定设备请求
     * @param listener 回调实现
     * @return 返回值
     */
    public String bindDevice(RequestCallback<String, Exception> listener) {
        String deviceId = VoiceManager.getInstance(context).getAndroidId(context);
        FormBody.Builder mBuilder = new FormBody.Builder();
        mBuilder.add("apiKey", tulingKey);
        mBuilder.add("uid", deviceId);
        mBuilder.add("deviceId",deviceId);
        // name and imageUrl are fixed values sent with every bind request.
        mBuilder.add("name", "123456");
        mBuilder.add("imageUrl","http://turing-appstore.oss-cn-beijing.aliyuncs.com/cdn/pic/88.jpg");
        FormBody body = mBuilder.build();
        return new HttpPoster().post("https://iot-ai.tuling123.com/app-author/bind", body, listener, RequestType.BINDDEVICE);
    }

    /**
     * 请求 mqtt topic
     * @param mqttResult  回调实现
     * @return 返回 字符串
     */
    public String requestMqttTopic(RequestCallback<String, Exception> mqttResult) {
        String androidId = VoiceManager.getInstance(context).getAndroidId(context);
        JSONObject json = new JSONObject();
        // put with these String and JSON values is caught on failure and only logged, so the body
        // is posted with whatever fields were added.
        try {
            json.put("apiKey", tulingKey);
            json.put("deviceId", androidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpPoster().post("https://iot-ai.tuling123.com/iot/mqtt/topic", json.toString(), mqttResult, RequestType.TOPICCLIENTID);
    }

    /**
     * Generic status push that nests the caller's status object under status, beside a numeric
     * type. The caller chooses the RequestType tag.
     */
    public String notifyStatus(int type, JSONObject status, RequestCallback<String, Exception> requestCallback, RequestType requestType){
        String androidId = VoiceManager.getInstance(context).getAndroidId(context);
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", tulingKey);
            json.put("deviceId", androidId);
            json.put("type", type);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpPoster().post("https://iot-ai.tuling123.com/iot/status/notify", json.toString(), requestCallback, requestType);
    }

    /**
     * 发送监听  播放 列表 数据状态
     *
     * @param event             音频对象
     * @param play              播放状态
     * @param requestCallback 监听回调
     * @throws JSONException 转化成 Json 异常
     */
    public String sendAudioState(MessageEven event, int play, RequestCallback<String, Exception> requestCallback) throws JSONException {

        // event.getMessage() must be non-null. play, title (from getArg) and mediaId form the
        // status, which is sent with notify type 1 and tagged AUDIOSTATE.
        JSONObject dataObject = new JSONObject();
        dataObject.put("play", play);
        dataObject.put("title", event.getMessage().getArg());
        dataObject.put("mediaId", event.getMessage().getMediaId());

        return notifyStatus(1,dataObject,requestCallback,RequestType.AUDIOSTATE);
    }

    /**
     * 发送信息
     * 用于 操作音频
     *
     * @param operate  操作类型 type
     */
    public String sendAudioMessage(int operate, RequestCallback<String, Exception> callback) {
        // The operate code is sent as type, together with the key and the Android id.
        String androidId = VoiceManager.getInstance(context).getAndroidId(context);
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", tulingKey);
            json.put("type", operate);
            json.put("deviceId", androidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpPoster().post("https://iot-ai.tuling123.com/v2/iot/audio", json.toString(), callback, RequestType.AUDIOMESSAGE);
    }
    /**
     * Tags each response. valueOf(int) maps by ordinal, so reordering or inserting constants
     * changes what a stored int decodes to.
     */
    public enum  RequestType{
        DATA,
        AUDIOOPERATESTATE,
        AUDIOREQUESTEX,
        TOPICCLIENTID,
        NOTIFYSTATUS,
        AUDIOSTATE,
        AUDIOMESSAGE,
        BINDDEVICESTATUS,
        BINDDEVICE,
        UNBINDDEVICE;

        /**
         * Out-of-range ints give null instead of throwing. For example, 2 gives AUDIOREQUESTEX,
         * while -1 or 10 (there are ten constants, 0 to 9) give null.
         */
        public static RequestType valueOf(int type) {
            if(type >= 0 && type < RequestType.values().length){
                return RequestType.values()[type];
            }else {
                return null;
            }
        }
    }
}
