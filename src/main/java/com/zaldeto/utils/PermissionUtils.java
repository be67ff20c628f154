/*
 * Maps each permission to the string resource for its group, falling back to the raw name, and
 * returns a list with no duplicates that keeps the input order. An empty input gives an empty
 * list.
 */
package com.zaldeto.utils;

import android.Manifest;
import android.content.Context;

import com.dravafen.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns permission names into the readable names of their groups, for messages to the user.
 */
public class PermissionUtils {

	/**
	 * Each group is named once, in the order first met. A permission outside the known groups is
	 * listed under its own name.
	 */
	public static List<String> transformText(Context context, List<String> permissions) {
		List<String> names = new ArrayList<String>();
		// Example: fine location, camera, coarse location gives the location name and then the
		// camera name, because both location permissions map to one string.
		for (String permission : permissions) {
			String name;
			if (Manifest.permission.CAMERA.equals(permission)) {
				name = context.getString(R.string.permission_name_camera);
			} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
				name = context.getString(R.string.permission_name_location);
			} else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
					|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
				name = context.getString(R.string.permission_name_storage);
			} else {
				name = permission;
			}
			// Names are compared as strings, so a repeated unknown permission also appears only
			// once.
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
}
