/*
 * One static call builds an intent for the system's app-details screen, addressed by this app's
 * package name, and starts it in one of two ways that the caller picks.
 */
package com.zaldeto.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page of this app's details, where the user can grant a denied permission.
 */
public class PermissionSettingPage {

	/**
	 * @param newTask true opens the page in a task of its own, with no result coming back
	 * @param requestCode the code the activity's onActivityResult gets when the page is left
	 */
	public static void start(Activity activity, boolean newTask, int requestCode) {
		// fromParts gives a "package:" URI holding this app's package name, which is how the
		// details screen finds the app.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		// requestCode is ignored on this path.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
