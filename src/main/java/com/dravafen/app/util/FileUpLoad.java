/*
 * Each start method takes the signed-in uid and then holds its product's lock. Under that lock,
 * DataManager first moves queued records into the target file, and then upload posts the queue.
 * upload follows a fixed order: merge the leftover tmp batch back, rename target to tmp, convert
 * to JSON, POST, and delete tmp only on confirmation. With no account signed in, nothing is moved
 * or sent.
 */
package com.dravafen.app.util;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.UserFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file side of the upload queue. Once 50 or more records wait, the storage managers move them
 * from the database into the product's upload file, one "tag|key:value,..." line each; the file
 * goes to the same sync endpoint as the inline upload and is removed once the server answers
 * result 1. The batch being sent sits in the tmp file, so a failed batch is moved back ahead of
 * newer lines on the next attempt. Each lock guards one product's files.
 */
public class FileUpLoad {

	/**
	 * Only the start methods take these locks. Callers of writeFileData or the moveAndUpload
	 * methods need to hold the same lock to avoid racing the rename.
	 */
	public static final Object mRequestLock = new Object();
	public static final Object mBabyRequestLock = new Object();
	public static final Object mShoeRequestLock = new Object();

	private static final FileUpLoad INSTANCE = new FileUpLoad();

	public static FileUpLoad getInstance() {
		return INSTANCE;
	}

	public void startUploadFile() {
		String uid = uid();
		if (uid == null) {
			return;
		}
		synchronized (mRequestLock) {
			DataManager.getInstance().moveDataBaseToFile(uid);
			moveAndUpload(UserFileInfo.TmpuploadFile, UserFileInfo.TargetUploadFile);
		}
	}

	public void startUploadBabyFile() {
		String uid = uid();
		if (uid == null) {
			return;
		}
		synchronized (mBabyRequestLock) {
			DataManager.getInstance().moveBabyDataBaseToFile(uid);
			moveAndUploadBaby(UserFileInfo.TmpBabyuploadFile, UserFileInfo.TargetBabyUploadFile);
		}
	}

	public void startUploadShoeFile() {
		String uid = uid();
		if (uid == null) {
			return;
		}
		synchronized (mShoeRequestLock) {
			DataManager.getInstance().moveShoeDataBaseToFile(uid);
			moveAndUploadShoe(UserFileInfo.TmpShoeuploadFile, UserFileInfo.TargetShoeUploadFile);
		}
	}

	/**
	 * True when nothing is left waiting in the files: they were empty or the server confirmed
	 * them. False keeps the caller from reading the database past a batch that failed.
	 */
	public boolean moveAndUpload(String tmp, String target) {
		return upload(tmp, target, "https://m.wearable.example/api/biz/sync");
	}

	public boolean moveAndUploadBaby(String tmp, String target) {
		return upload(tmp, target, "https://api.sleepband.example/api/baby/sync");
	}

	public boolean moveAndUploadShoe(String tmp, String target) {
		return upload(tmp, target, "https://m.api.example/api/biz/sync");
	}

	/**
	 * Puts the tmp file's lines ahead of the target's and removes the tmp file.
	 */
	public boolean moveFileContentOnly(String tmp, String target) {
		File from = file(tmp);
		if (!from.exists()) {
			return false;
		}
		File to = file(target);
		try {
			// The newer lines are read before the target is truncated by the write with append
			// false. Without this read they would be lost.
			byte[] newer = to.exists() ? read(new FileInputStream(to)) : new byte[0];
			write(to, read(new FileInputStream(from)), false);
			write(to, newer, true);
			// Returns whether the tmp file was removed. When an IOException comes first, the tmp
			// file stays, so its batch is retried later.
			return from.delete();
		} catch (IOException e) {
			return false;
		}
	}

	public boolean writeFileData(String line, String fileName) {
		try {
			// The newline keeps one record per line, which toBizData splits on.
			write(file(fileName), (line + "\n").getBytes("UTF-8"), true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean upload(String tmp, String target, String url) {
		// The merge result is ignored. A missing tmp file simply means no failed batch is waiting.
		moveFileContentOnly(tmp, target);
		File queued = file(target);
		if (!queued.exists() || queued.length() == 0) {
			return true;
		}
		File sending = file(tmp);
		// After the rename, lines written to the target start a new file, so the batch being sent
		// cannot grow. If the rename fails, nothing is sent and the call returns false.
		if (!queued.renameTo(sending)) {
			return false;
		}
		try {
			String bizData = toBizData(new String(read(new FileInputStream(sending)), "UTF-8"));
			HttpURLConnection conn = new WebManager().createPostConn(url);
			// The access token is read at send time, from the same request manager that provides
			// the uid.
			conn.setRequestProperty("Authorization", "Bearer " + accountReq().getmAcceessToken());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("biz_data=" + URLEncoder.encode(bizData, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Only HTTP 200 with a JSON result of 1 counts as success. Any other answer keeps the
			// tmp file for the next attempt.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
					&& new JSONObject(new String(read(conn.getInputStream()), "UTF-8")).optInt("result") == 1) {
				return sending.delete();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Turns the lines into the sync form {"tag":[{"key":"value",...},...],...}.
	 */
	private static String toBizData(String lines) throws JSONException {
		JSONObject biz = new JSONObject();
		// For example, "step|a:1,b:2\nstep|a:3" becomes {"step":[{"a":"1","b":"2"},{"a":"3"}]}.
		// Every value stays a string.
		for (String line : lines.split("\n")) {
			int bar = line.indexOf('|');
			// Lines without a bar, such as a trailing empty line, are skipped.
			if (bar < 0) {
				continue;
			}
			JSONObject record = new JSONObject();
			for (String pair : line.substring(bar + 1).split(",")) {
				int colon = pair.indexOf(':');
				// A pair needs a key before the first colon. The value keeps any later colons, so
				// "t:12:30" gives t = "12:30". A key repeated in one line keeps its last value.
				if (colon > 0) {
					record.put(pair.substring(0, colon), pair.substring(colon + 1));
				}
			}
			String tag = line.substring(0, bar);
			// Records with the same tag collect in one array, in file order.
			JSONArray records = biz.optJSONArray(tag);
			if (records == null) {
				biz.put(tag, records = new JSONArray());
			}
			records.put(record);
		}
		return biz.toString();
	}

	private static AccountReq accountReq() {
		return RequestManager.getInstance().getmAccountReq();
	}

	private static String uid() {
		Account account = accountReq().getAccount();
		// Null when no account is signed in; the start methods then do nothing.
		return account == null ? null : account.getUid();
	}

	private static File file(String name) {
		// Queue files live in the app's internal files directory, not on external storage.
		return new File(DravaFenApplication.INSTANCE.getFilesDir(), name);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			// The stream is closed in finally, so callers never close it themselves.
			in.close();
		}
	}

	private static void write(File file, byte[] data, boolean append) throws IOException {
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
