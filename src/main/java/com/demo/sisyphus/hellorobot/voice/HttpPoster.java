/*
 * Sends HTTP POST requests through one lazily created OkHttpClient. One overload takes a JSON
 * string body and the other takes a prebuilt form body. Both resolve the URL through
 * TulingClient.host and enqueue the call asynchronously. They then use a Handler on the main
 * Looper to run the RequestCallback on the UI thread. A non-2xx response becomes an IOException
 * reading "HTTP <code>" and takes the same failure path as a network error. Both overloads share
 * the latest Call and the latest successful body through instance fields.
 */
package com.demo.sisyphus.hellorobot.voice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.demo.sisyphus.hellorobot.callback.RequestCallback;
import com.demo.sisyphus.hellorobot.net.TulingClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPoster {
    /**
     * Most recent Call from either overload; each post overwrites it.
     */
    private Call call;
    private OkHttpClient client;
    /**
     * Body text of the latest successful response, written on the OkHttp worker thread and read
     * later by the Runnable posted to the main thread.
     */
    private String result;

    /**
     * Posts data as a JSON body. A non-null callback gets onResponse with the same requestType on
     * success, or onError on failure, always on the main thread.
     */
    public String post(String url, String data, final RequestCallback<String, Exception> callback, final TulingClient.RequestType requestType) {
        // Built on the main Looper, so the posted Runnables run on the UI thread whichever thread
        // called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The first post from either overload builds the client, and later posts reuse it.
        if (client == null)
            client = new OkHttpClient();
        // Only non-empty bodies shorter than 500 characters are logged, so long payloads stay out
        // of the log.
        if (!TextUtils.isEmpty(data) && data.length() < 500)
            Log.e("cxj", "data: " + data);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), data);
        Request request = new Request.Builder().url(TulingClient.host(url)).addHeader("Content-Type", "application/json").addHeader("Accept", "*/*").post(requestBody).build();
        call = client.newCall(request);
        // enqueue returns at once, and the methods below run later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("cxj", "onFailure ---- : " + e.toString());
                // With a null callback the request is fire-and-forget, and a failure is only
                // logged.
                if (callback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure is reported through onError carrying the exception.
                            // onStart then runs after every outcome, success or failure.
                            callback.onError(e);
                            callback.onStart();
                        }
                    });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("cxj", "onResponse: ");
                if (response.isSuccessful()) {
                    // string() reads the whole body, a blocking read, so it is done here on the
                    // worker thread before handing off to the main thread.
                    result = response.body().string();
                    if (callback != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // requestType is passed through unchanged so the caller can tell
                                // which kind of request this answer belongs to.
                                callback.onResponse(result, requestType);
                                callback.onStart();
                            }
                        });
                } else {
                    // Routing a bad status through onFailure keeps a single error path; for
                    // example, a 500 reply reaches callback.onError as an IOException with message
                    // "HTTP 500".
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
        return result;
    }

    /**
     * 发送表单数据
     */
    public String post(String url, FormBody requestBody,
                           final RequestCallback<String, Exception> callback,
                           final TulingClient.RequestType requestType) {
        // Form variant: it runs the same flow as the JSON overload but posts a FormBody with a
        // form-urlencoded content type and logs nothing.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (client == null)
            client = new OkHttpClient();
        Request req = new Request
                .Builder()
                .url(TulingClient.host(url))
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Content-Length", "102")
                .post(requestBody)
                .build();
        call = client.newCall(req);
        // Same delivery rules as the JSON post: failures go to onError and onStart follows each
        // outcome.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                            callback.onStart();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is wrapped as, for example, "HTTP 404" and sent through
                // onFailure below, so it ends in onError just like a network error.
                if (response.isSuccessful()) {
                    result = response.body().string();
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, requestType);
                                callback.onStart();
                            }
                        });
                    }
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
        return result;
    }

}
