/*
 * Fetches one page of an album's tracks over HTTP and reports the outcome to a Handler. On success
 * it sends what=20060 with the page, total count and track list in the message data, and on any
 * failure it sends 20061. One shared instance is handed out, and each getInstance call replaces
 * its handler, so a reply goes to whichever handler was set last when the reply arrives.
 */
package com.quavidex.btsmartaudio.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.bean.CategoryAlbumTrackResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class AlbumTrackFetcher {
	private static AlbumTrackFetcher instance = null;
	private Context context = null;
	private Handler handler;
	private String requestUrl;

	public AlbumTrackFetcher(Context context) {
		this.context = context;
	}

	/**
	 * The context is used only when the instance is first created; later calls keep the first
	 * context and only swap the handler.
	 */
	public static synchronized AlbumTrackFetcher getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new AlbumTrackFetcher(context);
		}
		instance.setHandler(handler);
		return instance;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressLint("HardwareIds")
	public void fetchTracks(int albumId, int page, int pageSize) throws JSONException {

		// The host comes from the xmly.host system property when it is set, and uni carries the
		// device's ANDROID_ID. requestUrl is overwritten on every call.
		requestUrl = System.getProperty("xmly.host", "http://3rd.ximalaya.com") + "/albums/" + albumId + "/tracks?i_am=YOUR_APP_ID"
					+ "&page=" + page
					+ "&per_page=" + pageSize
					+ "&is_asc=true"
					+ "&uni=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		log("mRequestUrl = " + requestUrl);

		StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				Message message = new Message();
				Bundle bundle = new Bundle();
				CategoryAlbumTrackResult result = new CategoryAlbumTrackResult();
				try {
					// If Gson returns null, as it does for an empty body, getRet() throws and the
					// catch turns this into 20061; a missing album takes the same path.
					result = gson.fromJson(response, CategoryAlbumTrackResult.class);
					if (result.getRet() == 0) {
						message.what = 20060;
						bundle.putInt("pager", result.getPage());
						bundle.putInt("count", result.getTotal_count());
						bundle.putSerializable("track", (Serializable) result.getAlbum().getTracks());
					} else {
						message.what = 20061;
					}
				} catch (Exception e) {
					message.what = 20061;
				}
				// A failure from the parse path still carries an empty bundle, while the error
				// listener below sends a message with no data at all.
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message message = new Message();
				message.what = 20061;
				handler.sendMessage(message);
			}
		});

		BTAudioAplication.getInstance().addToRequestQueue(request,
				"TrackAlbums");
	}

	private void log(String message) {
		Log.e("TrackAlbums", message);
	}

}
