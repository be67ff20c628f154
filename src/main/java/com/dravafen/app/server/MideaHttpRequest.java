/*
 * Posts one numeric command and passes the outcome to at most one registered callback. Each
 * response or error is mapped to reportStatus with the same command value, so a caller can match
 * answers to commands even when several are in flight. With no callback registered, the outcome is
 * dropped.
 */
package com.dravafen.app.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an air-conditioner command (1 on, 2 off, 3 temperature up, 4 down, 5 mode, 6 wind up,
 * 7 wind down) to the server; the registered callback gets the command back with the outcome and
 * the server's message.
 */
public class MideaHttpRequest {

	private MideaHttpCallBack mCallBack;

	public interface MideaHttpCallBack {
		void reportStatus(int resultCode, boolean isSuccess, String msg);
	}

	public void registerMideaHttpCallBack(MideaHttpCallBack callBack) {
		mCallBack = callBack;
	}

	public void UnregisterMideaHttpCallBack() {
		mCallBack = null;
	}

	public void sendCmd(final int cmd) {
		StringRequest request = new StringRequest(Request.Method.POST, "https://m.wearable.example/api/midea/send-cmd",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Success only when result is 1. The server's message is passed on, or
							// an empty string when there is none.
							report(cmd, json.optInt("result") == 1, json.optString("message"));
						} catch (JSONException e) {
							// A body that is not JSON counts as a failure and is handed back raw
							// as the message.
							report(cmd, false, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// String.valueOf turns a null error message into the text null rather than
						// passing null on.
						report(cmd, false, String.valueOf(error.getMessage()));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cmd", String.valueOf(cmd));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ RequestManager.getInstance().getmAccountReq().getmAcceessToken());
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(request, getClass().getName());
	}

	private void report(int cmd, boolean ok, String msg) {
		// Read into a local once, so an unregister between the check and the call cannot make the
		// call go through null.
		MideaHttpCallBack callBack = mCallBack;
		if (callBack != null) {
			callBack.reportStatus(cmd, ok, msg);
		}
	}
}
