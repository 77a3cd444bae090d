/*
 * Fetches a lyrics file in one blocking HTTP GET and returns its bytes, turning every failure into
 * null. It must run off the main thread, since Android forbids network access there.
 */
package com.quavidex.btsmartaudio.network.lyrics;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a track's lyrics file from a lyrics server that looks it up by keywords
 * ("artist - title"), duration in ms and file hash. The server is the system property
 * "lyrics.server", by default the KuGou lyrics server.
 */
public class LyricsDownloader {
    private static final String TAG = "LyricsDownloader";
    public static final String DEFAULT_SERVER = "http://lyrics.kugou.com";

    /**
     * Returns the lyrics file bytes, or null when nothing is found or the server fails.
     */
    public static byte[] download(Context context, String keywords, String duration, String hash) {
        try {
            // Only keywords is URL-encoded; duration and hash are appended as given, so they must
            // already be URL-safe.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("lyrics.server", DEFAULT_SERVER)
                    + "/download?keyword=" + URLEncoder.encode(keywords, "UTF-8") + "&duration=" + duration
                    + "&hash=" + hash).openConnection();
            // Connecting and each read wait at most 10 seconds, so a stalled server ends in an
            // exception and null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4 KB at a time until the end of the stream, holding the whole file in
                // memory.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                // Runs on every return and exception, releasing the connection.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "download: " + e);
            return null;
        }
    }
}
