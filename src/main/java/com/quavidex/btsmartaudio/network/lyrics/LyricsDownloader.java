package com.quavidex.btsmartaudio.network.lyrics;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a track's lyrics (.krc) from a lyrics server that searches by keywords, duration in
 * ms and file hash, then hands out the chosen candidate's file as base64 content. The server is
 * the system property "lyrics.server", by default the KuGou lyrics server.
 */
public class LyricsDownloader {
    private static final String TAG = "LyricsDownloader";
    public static final String DEFAULT_SERVER = "http://lyrics.kugou.com";

    /**
     * Returns the lyrics file bytes, or null when nothing is found or the server fails.
     */
    public static byte[] download(Context context, String keywords, String duration, String hash) {
        String server = System.getProperty("lyrics.server", DEFAULT_SERVER);
        try {
            JSONObject search = new JSONObject(get(server + "/search?ver=1&man=yes&client=mobi&keyword="
                    + URLEncoder.encode(keywords, "UTF-8") + "&duration=" + duration + "&hash=" + hash));
            JSONArray candidates = search.optJSONArray("candidates");
            if (candidates == null || candidates.length() == 0) {
                return null;
            }
            JSONObject candidate = candidates.getJSONObject(0);
            JSONObject lyrics = new JSONObject(get(server + "/download?ver=1&client=pc&fmt=krc&charset=utf8&id="
                    + candidate.getString("id") + "&accesskey=" + candidate.getString("accesskey")));
            String content = lyrics.optString("content");
            return content.isEmpty() ? null : Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "download: " + e);
            return null;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
