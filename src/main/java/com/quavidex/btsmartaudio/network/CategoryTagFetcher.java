/*
 * Loads the tags of one category over HTTP and posts the result to a Handler. On success it sends
 * what=20040 with the tag list under "list"; on a network error, an unparseable body or a non-zero
 * ret it sends 20041. getInstance returns one shared fetcher and rebinds its handler on each call,
 * so responses still in flight go to the latest handler.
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
import com.quavidex.btsmartaudio.bean.CategoryTagResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class CategoryTagFetcher {
	private static CategoryTagFetcher instance = null;
	private Context context = null;
	private Handler handler;
	private String requestUrl;

	public CategoryTagFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept, and each later request uses it to read ANDROID_ID.
	 */
	public static synchronized CategoryTagFetcher getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new CategoryTagFetcher(context);
		}
		instance.setHandler(handler);
		return instance;
	}
		
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressLint("HardwareIds")
	public void fetchTags(int categoryId) throws JSONException {

		// categoryId and the device's ANDROID_ID go into the URL as they are, without encoding.
		requestUrl = System.getProperty("xmly.host", "http://3rd.ximalaya.com") + "/categories/" + categoryId + "/tags?i_am=YOUR_APP_ID&uni="
					+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		log("mRequestUrl = " + requestUrl);

		// The listener builds the message only after the response arrives; fetchTags itself sends
		// nothing.
		StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				Message message = new Message();
				Bundle bundle = new Bundle();
				CategoryTagResult result = new CategoryTagResult();
				try {
					result = gson.fromJson(response, CategoryTagResult.class);
					// ret 0 is the only success value. Any other ret, a body that Gson maps to
					// null, or a thrown parse error gives 20041 with an empty bundle.
					if (result.getRet() == 0) {
						message.what = 20040;
						bundle.putSerializable("list", (Serializable) result.getTags());
					} else {
						message.what = 20041;
					}
				} catch (Exception e) {
					message.what = 20041;
				}
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This error message carries no data bundle at all, unlike the parse-failure case.
				log("Error: " + error.toString());
				Message message = new Message();
				message.what = 20041;
				handler.sendMessage(message);
			}
		});

		BTAudioAplication.getInstance().addToRequestQueue(request,
				"CategoriesTag");
	}

	private void log(String message) {
		Log.e("CategoriesTag", message);
	}

}
