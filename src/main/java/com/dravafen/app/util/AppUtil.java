/*
 * Static helpers with no state of their own. A group of them asks the platform about version,
 * network, backgrounds, the installer and files. The sport methods turn weight, height, steps and
 * seconds into calories, distance and speed. They all go through the private distance method and
 * the per-hour constants above, so changing one step constant changes both the distance and the
 * speed figures.
 */
package com.dravafen.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dravafen.app.DravaFenFile;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;

import java.io.File;

/**
 * App-wide helpers: version, network, backgrounds, install, local files, and the sport arithmetic
 * behind the workout and day-summary figures.
 * Units: weight in kg, height in cm, durations in seconds, distance in metres, speed in km/h,
 * energy in kcal.
 */
public final class AppUtil {

	/**
	 * Resting energy, 1 MET: 1 kcal per kg of body weight per hour, whatever the sport.
	 */
	private static final float BASAL_KCAL_PER_KG_HOUR = 1f;
	/**
	 * A plank hold runs at about 4 MET; 3 of them are the hold itself, 1 is the resting part.
	 */
	private static final float PLANK_KCAL_PER_KG_HOUR = 3f;
	/**
	 * Step length in thousandths of the body height: walking 415 (men) and 413 (women), running
	 * and jogging 600.
	 */
	private static final int WALK_STEP_MALE = 415;
	private static final int WALK_STEP_FEMALE = 413;
	private static final int RUN_STEP = 600;
	/**
	 * A stair step moves one tread forward, 300 mm, whatever the height.
	 */
	private static final int STAIR_STEP_MM = 300;

	private AppUtil() {
	}

	/**
	 * The manifest's versionName, or "" when the package cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			// versionName can be null when the manifest sets none, so null is turned into "".
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The system may return no connectivity service; that counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and a network can be present but
		// not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * Decodes the full-screen background as RGB_565 to halve its memory; clearBackground frees it
	 * again. A drawable that is no bitmap is set as it is.
	 */
	public static void setBackground(View view, Resources res, int drawableRes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeResource returns null for drawables that are not bitmaps, such as XML shapes;
		// those take the fallback branch and keep their own config.
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableRes, opts);
		if (bitmap != null) {
			view.setBackground(new BitmapDrawable(res, bitmap));
		} else {
			view.setBackgroundResource(drawableRes);
		}
	}

	public static void clearBackground(View view) {
		Drawable drawable = view.getBackground();
		// The view lets go of the drawable before the bitmap is recycled, so it never draws a
		// recycled bitmap.
		view.setBackground(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The isRecycled check lets clearBackground run twice without recycling the same
			// bitmap again.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * When the installer's "open" button started the app, a later tap on the launcher icon starts
	 * the launcher activity a second time on top of the running task; that copy finishes at once.
	 */
	public static void adjustIFirstLoad(Activity activity) {
		Intent intent = activity.getIntent();
		// isTaskRoot is false when another activity already sits under this one in the task. Only
		// a launcher MAIN intent is finished, so other intents that start the activity are
		// untouched.
		if (!activity.isTaskRoot() && intent != null
				&& intent.hasCategory(Intent.CATEGORY_LAUNCHER)
				&& Intent.ACTION_MAIN.equals(intent.getAction())) {
			activity.finish();
		}
	}

	/**
	 * Opens the system installer for the downloaded apk; the result comes back with requestCode.
	 * From API 24 the file goes through the app's FileProvider, as the camera files do.
	 */
	public static void installApk(Activity activity, String apkPath, int requestCode) {
		File apk = new File(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(activity, "com.dravafen.app.provider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Deletes the directory and everything in it.
	 */
	public static void clearLocalFiles(String dir) {
		deleteFile(new File(dir));
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file or an unreadable folder. Children are deleted
		// first because File.delete fails on a directory that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is left quietly.
		file.delete();
	}

	/**
	 * Earlier versions kept the profile JSON on the SD card in dravafen/identifier/info. It moves
	 * into the user table for the current product, unless the table already holds one, and the
	 * file is deleted.
	 */
	public static void moveUeserinfoToDatabase(String identifier) {
		if (identifier == null) {
			return;
		}
		DravaFenFile file = new DravaFenFile(DravaFenFile.FILE_DEFAULT, "dravafen", identifier,
				"info");
		if (!file.FileExist()) {
			return;
		}
		byte[] buffer = new byte[file.FileLength()];
		file.FileRead(buffer);
		DataManager dm = DataManager.getInstance();
		// An empty file is not stored, and a profile already in the table wins over the file. In
		// every case the file is deleted below.
		if (buffer.length > 0
				&& dm.getUserInfo(identifier, ProductType.mCurreentProductType) == null) {
			dm.updateUserInfo(identifier, new String(buffer), ProductType.mCurreentProductType);
		}
		file.FileDelete();
	}

	/**
	 * Resting calories burnt over the time; the device counts only the calories of the movement,
	 * so the summaries add these on top. For example 60 kg over 1800 s gives 30 kcal.
	 */
	public static float calBasicCalories(int sportItemId, int weight, int seconds) {
		// Only weight and time enter the result, so every sport gives the same resting figure per
		// second.
		return weight * BASAL_KCAL_PER_KG_HOUR * seconds / 3600f;
	}

	/**
	 * Distance in whole metres (truncated) from the step count: items 4 (run) and 21 (jogging) use
	 * the running step, 7 (stairs) the tread, every other item the walking step. For example 1000
	 * walking steps of a 170 cm man give 705 m.
	 */
	public static int calDistance(int sportItemId, int height, int steps, boolean isMale) {
		return (int) distance(sportItemId, height, steps, isMale);
	}

	/**
	 * Average speed in km/h over the steps and their duration in seconds; 0 when no time passed.
	 */
	public static float calSpeed(int sportItemId, int height, int steps, float seconds,
			boolean isMale) {
		if (seconds <= 0) {
			return 0;
		}
		// Metres per second times 3.6 gives km/h. For example, a 170 cm man walking 1000 steps is
		// 705.5 m; over 600 s that is about 4.23 km/h. Unlike calDistance, the metres are not
		// truncated here.
		return (float) (distance(sportItemId, height, steps, isMale) / seconds * 3.6);
	}

	/**
	 * Calories of the plank hold itself, without the resting part.
	 */
	public static float calcBasicPlankCalorie(int seconds, int weight) {
		// For example, 60 kg held for 600 s gives 60 × 3 × 600 / 3600 = 30 kcal.
		return weight * PLANK_KCAL_PER_KG_HOUR * seconds / 3600f;
	}

	/**
	 * Everything burnt during the plank: the hold plus the resting calories, as the other sports'
	 * totals add calBasicCalories to the device's calories.
	 */
	public static float calcPlankCalorie(int seconds, int weight) {
		// Continuing the example, 30 kcal plus 10 kcal resting gives 40 kcal.
		return calcBasicPlankCalorie(seconds, weight)
				+ calBasicCalories(StatusType.Plank, weight, seconds);
	}

	private static double distance(int sportItemId, int height, int steps, boolean isMale) {
		switch (sportItemId) {
		case StatusType.Upstair:
			// Height plays no part for stairs: 100 steps × 300 mm gives 30 m.
			return steps * STAIR_STEP_MM / 1000d;
		case StatusType.Run:
		case StatusType.Jogging:
			// The cast to double comes before the products, so steps × height × 600 cannot
			// overflow an int. The divisor 100000 turns cm times thousandths into metres. For
			// example, 1000 steps at 170 cm gives 1020 m.
			return (double) steps * height * RUN_STEP / 100000;
		default:
			return (double) steps * height * (isMale ? WALK_STEP_MALE : WALK_STEP_FEMALE)
					/ 100000;
		}
	}
}
