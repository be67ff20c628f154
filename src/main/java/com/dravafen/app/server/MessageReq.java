/*
 * Pulls only messages newer than the newest stored one, sending that notice's createtime as the
 * since parameter. Each item of the JSON array becomes a Notice row for the current uid. Only when
 * at least one arrived is the uid's flag set and listeners told, so an empty answer changes
 * nothing. The request needs a signed-in account, and the token is read from AccountReq when the
 * headers are built.
 */
package com.dravafen.app.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.storage.database.Notice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Fetches the user's messages newer than the latest one stored, stores them as Notice rows, sets
 * the unread flag (kept under the uid) and posts "newmessage".
 */
public class MessageReq {

	private final RequestManager mRequestManager;

	MessageReq(RequestManager requestManager) {
		mRequestManager = requestManager;
	}

	public void pullMesssgages() {
		final AccountReq accountReq = mRequestManager.getmAccountReq();
		Account account = accountReq.getAccount();
		if (account == null) {
			// Without an account there is no uid to store messages under, so nothing is fetched.
			return;
		}
		final String uid = account.getUid();
		final DataManager dm = DataManager.getInstance();
		// Long.MAX_VALUE as the bound takes every stored notice, and index 0 is taken as the
		// newest.
		List<Notice> latest = dm.getNoticeListBeforeTime(uid, Long.MAX_VALUE);
		// With no stored notices, since is 0 and asks for everything; a newest createtime of 1500
		// asks for since=1500.
		long since = latest.isEmpty() ? 0 : latest.get(0).getCreatetime();
		String url = "https://m.wearable.example/api/message/get-messages?since=" + since;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray messages = new JSONArray(response);
					for (int i = 0; i < messages.length(); i++) {
						JSONObject message = messages.getJSONObject(i);
						Notice notice = new Notice();
						notice.setUid(uid);
						notice.setContent(message.getString("content"));
						// Keeps both the text create_time and the numeric createtime; only
						// createtime feeds the next since.
						notice.setCreate_time(message.getString("create_time"));
						notice.setCreatetime(message.getLong("createtime"));
						dm.getNoticeDao().insert(notice);
					}
					// A JSONException partway through keeps the rows already inserted but skips
					// the flag and the event.
					if (messages.length() > 0) {
						// The flag is keyed by the uid itself, so each account has its own unread
						// flag.
						DravaFenControl.saveBoolean(uid, true);
						EventBus.getDefault().post("message", AccountTag.NEWMESSAGE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Read when Volley builds the headers, so a token replaced after queuing is still
				// used.
				headers.put("Authorization", "Bearer " + accountReq.getmAcceessToken());
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(request, getClass().getName());
	}
}
