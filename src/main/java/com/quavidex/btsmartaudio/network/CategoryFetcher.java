/*
 * Requests the category list over HTTP and reports to a Handler. It sends what=20000 with the list
 * under "list", or 20001 when the request fails, the JSON cannot be parsed, or ret is not 0. One
 * shared instance is kept, and each getInstance call swaps its handler, so a pending reply lands
 * on the handler that was set most recently.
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
import com.quavidex.btsmartaudio.bean.CategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class CategoryFetcher {
	private static CategoryFetcher instance = null;
	private Context context = null;
	private Handler handler;
	private String requestUrl;

	public CategoryFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that two callers cannot create two instances; any context passed after the
	 * first call is ignored.
	 */
	public static synchronized CategoryFetcher getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new CategoryFetcher(context);
		}
		instance.setHandler(handler);
		return instance;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressLint("HardwareIds")
	public void fetchCategories() throws JSONException {

		// The built-in host is used unless the xmly.host system property is set. requestUrl is
		// rebuilt on every call.
		requestUrl = System.getProperty("xmly.host", "http://3rd.ximalaya.com") + "/categories?i_am=YOUR_APP_ID&icon_version=5&uni="
					+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		log("mRequestUrl = " + requestUrl);

		StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				CategoryResult result = new CategoryResult();
				Message message = new Message();
				Bundle bundle = new Bundle();
				try {
					// A null parse result and a thrown parse exception both end in the catch,
					// which gives 20001.
					result = gson.fromJson(response, CategoryResult.class);
					if (result.getRet() == 0) {
						message.what = 20000;
						bundle.putSerializable("list", (Serializable) result.getCategories());
					} else {
						message.what = 20001;
					}
				} catch (Exception e) {
					message.what = 20001;
				}
				message.setData(bundle);
				// The handler is read only when the reply is delivered, so it must be set by then.
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message message = new Message();
				message.what = 20001;
				handler.sendMessage(message);
			}
		});

		BTAudioAplication.getInstance().addToRequestQueue(request,
				"Categories");
	}

	private void log(String message) {
		Log.e("Categories", message);
	}
}
