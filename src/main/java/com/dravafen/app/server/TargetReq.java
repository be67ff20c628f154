/*
 * Sends the user's activity goals to the server and reads them back, reporting each outcome as an
 * EventBus event with a string tag. addtarget and updatetarget POST the caller's map as form
 * fields and, on success, call gettarget so the stored goals are refreshed. gettarget fetches the
 * goal list and parseGoal saves it through DataManager. Every request carries the access token
 * inherited from BaseAccountReq.
 */
package com.dravafen.app.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class TargetReq extends BaseAccountReq {

	/**
	 * Success and failure are posted under the tag "uodatetarget", which subscribers must match
	 * exactly.
	 */
	public void updatetarget(final Map<String, String> map) {
		String url = "https://m.wearapp.example/api/sport/update-goal";
		StringRequest stringReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Success is posted before the follow-up fetch, so listeners hear of it
						// even if that fetch then fails with a "logintarget" event.
						EventBus.getDefault().post(AccountTag.AccountCheck.success,
								"uodatetarget");
						gettarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						EventBus.getDefault().post(AccountTag.AccountCheck.fail,
								"uodatetarget");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley sends the request, not when it is built.
				headers.put("Authorization", "Bearer " + mAcceessToken);
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringReq,
				this.getClass().getName());
	}

	/**
	 * Follows the same flow as updatetarget but on the add endpoint, with events tagged "target".
	 */
	public void addtarget(final Map<String, String> map) {
		String url = "https://m.wearapp.example/api/sport/add-goal";
		StringRequest stringReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						EventBus.getDefault().post(AccountTag.AccountCheck.success,
								"target");
						gettarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						EventBus.getDefault().post(AccountTag.AccountCheck.fail,
								"target");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + mAcceessToken);
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringReq,
				this.getClass().getName());
	}

	public void gettarget() {
		String url = "https://m.wearapp.example/api/sport/get-goals";
		StringRequest stringReq = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A body that is not a JSON array is only logged, so no event is
							// posted for it.
							parseGoal(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						EventBus.getDefault().post(
								AccountTag.AccountCheck.fail, "logintarget");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + mAcceessToken);
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringReq,
				this.getClass().getName());

	}

	/**
	 * An empty list posts the "other" outcome and stores nothing. A non-empty one is saved as its
	 * JSON text for the current user and product type before success is posted.
	 */
	private void parseGoal(String response) throws JSONException {
		JSONArray jsonRoot = new JSONArray(response);
		if (jsonRoot.length() == 0) {
			EventBus.getDefault().post(AccountTag.AccountCheck.other,
					"logintarget");
		} else {
			DataManager dataManager = DataManager.getInstance();
			dataManager.updateTarget(dataManager.getUsername(),
					jsonRoot.toString(), ProductType.mCurreentProductType);
			EventBus.getDefault().post(AccountTag.AccountCheck.success,
					"logintarget");
		}
	}
}
