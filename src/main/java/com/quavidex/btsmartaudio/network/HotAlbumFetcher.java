/*
 * Requests one page of hot albums for a category and tag and posts the outcome to the Handler
 * given at construction. On success it sends what=20050 with the page, total count and album list;
 * on failure it sends 20051. It is built directly with new, so each instance keeps its own
 * handler.
 */
package com.quavidex.btsmartaudio.network;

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
import com.quavidex.btsmartaudio.bean.CategoryAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class HotAlbumFetcher {
	private static HotAlbumFetcher instance = null;
	private Context context = null;
	private String requestUrl;
	private Handler handler;
	
	public HotAlbumFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * tag must not be null, because URLEncoder.encode throws on null and only
	 * UnsupportedEncodingException is caught here.
	 */
	public void fetchHotAlbums(int categoryId, String tag, int page, int pageSize) throws JSONException {

		String encodedTag = "";
		try {
			// Encoding makes the tag fit as a query value, for example "rock & pop" becomes
			// "rock+%26+pop". UTF-8 is always supported, so encodedTag does not stay empty in
			// practice.
			encodedTag = URLEncoder.encode(tag, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The host comes from the xmly.host system property or the built-in default; categoryId,
		// page and pageSize are appended as decimal numbers.
		requestUrl = System.getProperty("xmly.host", "http://3rd.ximalaya.com") + "/categories/"
					+ categoryId
					+ "/hot_albums?i_am=YOUR_APP_ID"
					+ "&tag=" + encodedTag
					+ "&page=" + page
					+ "&per_page=" + pageSize
					+ "&uni=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		log("mRequestUrl = " + requestUrl);

		StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				Message message = new Message();
				Bundle bundle = new Bundle();
				CategoryAlbumResult result = new CategoryAlbumResult();
				try {
					// A null result from Gson, as for an empty body, throws on getRet() and is
					// caught, so it reports 20051.
					result = gson.fromJson(response, CategoryAlbumResult.class);
					if (result.getRet() == 0) {
						message.what = 20050;
						bundle.putInt("pager", result.getPage());
						bundle.putInt("count", result.getTotal_count());
						bundle.putSerializable("album", (Serializable) result.getAlbums());
					} else {
						message.what = 20051;
					}
				} catch (Exception e) {
					message.what = 20051;
				}
				message.setData(bundle);
				log("mHandler..." + handler);
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message message = new Message();
				// Network and HTTP errors send 20051 with no data bundle, so receivers must not
				// expect the pager or count keys on failure.
				message.what = 20051;
				handler.sendMessage(message);
			}
		});

		BTAudioAplication.getInstance().addToRequestQueue(request,
				"HotAlbums");
	}

	private void log(String message) {
		Log.e("HotAlbums", message);
	}

}
