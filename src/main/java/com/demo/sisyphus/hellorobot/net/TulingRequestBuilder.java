/*
 * Static helpers that assemble the JSON bodies posted to apiUrl. Both public builders finish with
 * wrapWithKey, giving {key, timestamp, data}, where data holds content (a one-element array),
 * userInfo {uniqueId} and, for operate requests, clientInfo. Audio requests put the Base64 audio
 * with type 2 and real-time segment info in that single content entry. Operate requests put plain
 * text there and add the app state. Each private helper builds one nested object, and only the
 * public methods compose them.
 */
package com.demo.sisyphus.hellorobot.net;

import android.support.annotation.NonNull;

import com.demo.sisyphus.hellorobot.voice.RecognitionCounter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TulingRequestBuilder {

    /**
     * Result shape: {key, timestamp, data:{content:[{data:audio, type:2, message:{realTime:1,
     * index, identify, asrFormat:0, asr_lan:0}}], userInfo:{uniqueId}}}.
     */
    public static String buildAudioRequest(String key, String uniqueId, String audioData, long index) {
        JSONObject data = null;
        try {
            JSONObject realTimeInfo = buildRealTimeInfo(index);
            JSONObject messageJson = wrapMessage(audioData, realTimeInfo);
            JSONObject userInfo = buildUserInfo(uniqueId);
            JSONArray jsonArray = toJsonArray(messageJson);
            data = wrapWithKey(key, buildContent(userInfo, jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Result shape: {key, timestamp, data:{content:[{data:text}], userInfo:{uniqueId},
     * clientInfo:{appState:{code, operateState}}}}.
     */
    public static String buildOperateRequest(String text, String key, String uniqueId, int code, int opState) {
        JSONObject data = null;
        try {
            JSONObject userInfo = buildUserInfo(uniqueId);
            JSONObject dataBody = buildDataBody(text);
            JSONArray jsonArray = toJsonArray(dataBody);
            JSONObject appState = buildAppState(code, opState);
            data = wrapWithKey(key, buildRequestBody(userInfo, jsonArray, appState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @NonNull
    private static JSONObject wrapMessage(String audioData, JSONObject realTimeInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("data",audioData);
        json.put("type",2);
        json.put("message",realTimeInfo);
        return json;
    }

    @NonNull
    private static JSONObject buildUserInfo(String uniqueId) throws JSONException {
        JSONObject userInfo = new JSONObject();
        userInfo.put("uniqueId", uniqueId);
        return userInfo;
    }

    private static JSONObject buildDataBody(String text) throws JSONException {
        JSONObject dataBody = new JSONObject();
        dataBody.put("data", text);
        return dataBody;
    }

    /**
     * Returns the wrapper {appState:{...}}, not the inner object, because the wrapper itself
     * becomes clientInfo.
     */
    private static JSONObject buildAppState(int code, int opState) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject appState = new JSONObject();
        appState.put("code", code);
        appState.put("operateState", opState);
        json.put("appState", appState);
        return json;
    }

    /**
     * Same as buildContent plus clientInfo; audio requests use buildContent and so carry no
     * clientInfo.
     */
    private static JSONObject buildRequestBody(JSONObject userInfo, JSONArray jsonArray, JSONObject clientInfo) throws JSONException {
        JSONObject dataObject = new JSONObject();
        dataObject.put("content", jsonArray);
        dataObject.put("userInfo", userInfo);
        dataObject.put("clientInfo", clientInfo);
        return dataObject;
    }

    @NonNull
    private static JSONObject wrapWithKey(String key, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key);
        // Milliseconds since the epoch, sent as a string and read at build time, so two builds of
        // the same input differ.
        json.put("timestamp", String.valueOf(System.currentTimeMillis()));
        json.put("data", data);
        return json;
    }

    @NonNull
    private static JSONObject buildContent(JSONObject userInfo, JSONArray jsonArray) throws JSONException {
        JSONObject dataObject = new JSONObject();
        dataObject.put("content", jsonArray);
        dataObject.put("userInfo", userInfo);

        return dataObject;
    }

    @NonNull
    private static JSONArray toJsonArray(JSONObject dataBody) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(dataBody);
        return jsonArray;
    }

    @NonNull
    private static JSONObject buildRealTimeInfo(long index) throws JSONException {
        JSONObject realTimeInfo = new JSONObject();
        realTimeInfo.put("realTime", 1);
        realTimeInfo.put("index", index);
        // identify is the static RecognitionCounter.count read at build time, so segments built
        // while it is unchanged share one value.
        realTimeInfo.put("identify", RecognitionCounter.count);
        realTimeInfo.put("asrFormat", 0);
        realTimeInfo.put("asr_lan", 0);
        return realTimeInfo;
    }
}
