/*
 * Sends the account's pending baby records to the server and deletes them locally once the server
 * confirms. startBabyUpload runs checkbabyupload by name on thread 1. With 50 or more pending
 * records, that method hands the work to mFileUpLoad. Otherwise, under
 * FileUpLoad.mBabyRequestLock, it calls moveAndUploadBaby with the tmp and final file names and,
 * if that returns true, posts the stored records as one JSON string built by getBabyUploadString.
 * mFileUpLoad, mRequestManager and mAccountReq come from BaseShoeUploadReq.
 */
package com.dravafen.app.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.shoe.server.BaseShoeUploadReq;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.BabyUpLoadRecord;
import com.dravafen.app.util.FileUpLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadReq extends BaseShoeUploadReq{
	
	/**
	 * The account request is captured once, so later account and token reads go through this same
	 * object.
	 */
	protected UploadReq(RequestManager requestManager) {
		mRequestManager = requestManager;
		mAccountReq = mRequestManager.getmAccountReq();
	}

	/**
	 * 启动上传，按方法名在 1 号线程上执行 checkbabyupload
	 */
	public void startBabyUpload() {
		// The method is found by name, so renaming checkbabyupload lands in the empty
		// NoSuchMethodException branch and no upload runs.
		try {
			DravaFenApplication.executeMethodOn(
					1,
					this, "checkbabyupload");
		} catch (NoSuchMethodException e) {
		}
	}
	
	
	/**
	 * 上传uid 下的婴儿数据
	 * */
	public void checkbabyupload(){
		final DataManager dataBaseManager = DataManager.getInstance();
		Account account = mAccountReq.getAccount();
		if (account != null) {
			final String uid = account.getUid();
			
			/** 50个一传 */
			long cnt = dataBaseManager.getBabyUpLoadItemCount(uid);
			// At 50 or more pending records, the batch goes through the file upload path instead
			// of the direct POST below.
			if (cnt >= 50L) {
				mFileUpLoad.startUploadBabyFile();
			} else {
				// Holding this lock serializes the file move and the record query with any other
				// code that synchronizes on it.
				synchronized (FileUpLoad.mBabyRequestLock) {
					boolean isreplace = mFileUpLoad
							.moveAndUploadBaby(
									"tmpsensebabydata.txt",
									"sensebabydata.txt");
					if (isreplace) {
						// The exact list sent is kept so the success callback deletes only these
						// records, not ones stored while the request is in flight.
						final List<BabyUpLoadRecord> upLoadRecords = dataBaseManager
								.getBabyUpLoadList(uid);
						final String uploadstr = getBabyUploadString(upLoadRecords);
						// No records means nothing to send; returning here also releases the lock.
						if(uploadstr== null){
							return;
						}
						final Response.Listener<String> listener = new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Only a result of 1 deletes; a null body, a missing result,
								// another value or bad JSON leave the records for a later pass.
								if (response != null) {
									try {
										JSONObject jsonobj = new JSONObject(
												response);
										if (jsonobj.has("result")) {
											int rlt = jsonobj.getInt("result");
											if (rlt == 1) {
												// 删除已上传的数据
												dataBaseManager
														.deleteBabyUpLoadRecords(upLoadRecords);
											}
										}

									} catch (JSONException e) {

									}
								}
							}

						};
						// Error listener
						final Response.ErrorListener errorListener = new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mRequestManager.reportError(error);
							}
						};
						StringRequest mStringRequest = new StringRequest(
								Request.Method.POST, "https://api.sleepband.example/" + "api/baby/sync",
								listener, errorListener) {

							@Override
							public Map<String, String> getHeaders()
									throws AuthFailureError {
								HashMap<String, String> headers = new HashMap<String, String>();
								headers.put("Authorization",
										("Bearer " + mAccountReq
												.getmAcceessToken()));
								return headers;
							}
							@Override
							protected Map<String, String> getParams()
							throws AuthFailureError {
								Map<String, String> params = new HashMap<String, String>();
								// The grouped JSON text is sent as the form field biz_data.
								params.put("biz_data", uploadstr);
								return params;
							}

						};
						
						DravaFenApplication.INSTANCE.addToRequestQueue(mStringRequest, getClass().getName());

					}
				}
			}

		}
		
	}
	
	/**
	 * Groups record JSON by tag into one object: records (a,{"x":1}), (a,{"x":2}) and (b,{"y":3})
	 * give {"a":[{"x":1},{"x":2}],"b":[{"y":3}]}, with key order following the HashMap. Tags go
	 * between quotes unescaped and each jsonstr is appended verbatim, so both must already be
	 * valid JSON text. Null or empty input returns null.
	 */
	private String getBabyUploadString(List<BabyUpLoadRecord> records){
		
		if(records == null || records.size() <= 0){
			return null;
		}
		
		Map<String, List<String>> mapnav = new HashMap<String, List<String>>();
		for (BabyUpLoadRecord record : records) {
			List<String> jsonstrs = mapnav
					.get(record.getTag());
			if (jsonstrs == null) {
				jsonstrs = new ArrayList<String>();
				jsonstrs.add(record.getJsonstr());
				mapnav.put(record.getTag(), jsonstrs);
				continue;
			}
			jsonstrs.add(record.getJsonstr());
		}
		
		if(mapnav.size() >0){
			Set<String> keySet = mapnav.keySet();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("{");
			for(String key :keySet){
				stringBuffer.append("\"");
				stringBuffer.append(key);
				stringBuffer.append("\"");
				stringBuffer.append(":");
				List<String> navlist = mapnav.get(key);
				if(navlist.size() > 0){
					stringBuffer.append("[");
					for(String nav:navlist){
						stringBuffer.append(nav);
						stringBuffer.append(",");
					}
					// Drops the comma after the last element; the comma after the closing bracket
					// of the final key is removed once all keys are written.
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
					stringBuffer.append("],");
				}
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			stringBuffer.append("}");
			return stringBuffer.toString();
		}
		return null;
	}
}
