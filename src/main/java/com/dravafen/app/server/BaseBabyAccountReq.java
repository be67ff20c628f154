/*
 * Sends the baby profile and device binding requests through the application's Volley queue and
 * reports each outcome on the event bus instead of returning it. get_babyprofile and
 * updatebabyProfile hand the response to parseProfile and parseUpdateInfo from the parent class,
 * passing the flag 1. device_bind reads the result itself. Every request carries a Bearer header
 * built by bearer, and every network failure also goes to mRequestManager.reportError.
 */
package com.dravafen.app.server;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * The baby side of the account: the baby profile and binding a device to the account. Profile
 * results are posted like the adult ones ("loginprofile", "information"), binding results as
 * BindReq on "devicebind".
 */
public class BaseBabyAccountReq extends BaseClipAccountReq {

	/**
	 * Takes the token as an argument instead of using mAcceessToken, so it can run with a token
	 * the field does not hold.
	 */
	public void get_babyprofile(final String accesstoken) {
		StringRequest request = new StringRequest("https://m.wearable.example/api/baby/get-profile", new Listener<String>() {

			@Override
			public void onResponse(String pResponse) {
				try {
					parseProfile(pResponse, accesstoken, 1);
				} catch (JSONException pE) {
					// A malformed body only logs the trace and posts nothing on LOGINPROFILE.
					pE.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError pError) {
				mRequestManager.reportError(pError);
				EventBus.getDefault().post(AccountTag.AccountCheck.fail, AccountTag.LOGINPROFILE);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() {
				return bearer(accesstoken);
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());
	}

	public void updatebabyProfile(final Map<String, String> mMap) {
		StringRequest request = new StringRequest(Method.POST, "https://m.wearable.example/api/baby/update-profile", new Listener<String>() {

			@Override
			public void onResponse(String pResponse) {
				try {
					parseUpdateInfo(pResponse, 1);
				} catch (JSONException pE) {
					// A malformed answer posts AccountCheck.other, while a network failure below
					// posts fail, so listeners can tell the two apart.
					EventBus.getDefault().post(AccountTag.AccountCheck.other, AccountTag.INFORMATION);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError pError) {
				mRequestManager.reportError(pError);
				EventBus.getDefault().post(AccountTag.AccountCheck.fail, AccountTag.INFORMATION);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the body, so the caller's map is read
				// then, not when the request is queued.
				return mMap;
			}

			@Override
			public Map<String, String> getHeaders() {
				return bearer(mAcceessToken);
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());
	}

	/**
	 * Success when the server answers result 1; a device already bound to another account is
	 * refused with result 0.
	 */
	public void device_bind(final Map<String, String> mMap) {
		StringRequest request = new StringRequest(Method.POST, "https://m.api-server.example/api/user/bind-device", new Listener<String>() {

			@Override
			public void onResponse(String pResponse) {
				boolean bound = false;
				try {
					// Example: result 1 binds. Result 0, a missing result (optInt gives 0) and a
					// body that is not JSON all post Error.
					bound = new JSONObject(pResponse).optInt("result") == 1;
				} catch (JSONException pE) {
					pE.printStackTrace();
				}
				// Both outcomes post on the same tag; only the BindReq value differs.
				EventBus.getDefault().post(bound ? AccountTag.BindReq.Success : AccountTag.BindReq.Error, AccountTag.DEVICE_BIND);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError pError) {
				mRequestManager.reportError(pError);
				EventBus.getDefault().post(AccountTag.BindReq.Error, AccountTag.DEVICE_BIND);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				return mMap;
			}

			@Override
			public Map<String, String> getHeaders() {
				return bearer(mAcceessToken);
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());
	}

	private static Map<String, String> bearer(String token) {
		Map<String, String> headers = new HashMap<String, String>();
		// Example: token abc gives the header Authorization: Bearer abc, and a null token gives
		// Bearer null.
		headers.put("Authorization", "Bearer " + token);
		return headers;
	}
}
