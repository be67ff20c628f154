// Stand-in for XXPermissions (com.hjq.permissions): runtime permissions through the platform.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * with(activity).permission(...).request(callback): when all are granted the callback hears so at
 * once; otherwise the platform asks the user through a headless platform fragment (which any
 * Activity can hold) and the callback hears the answer. With constantRequest() a refusal that
 * may still be asked again is asked again.
 */
public final class XXPermissions {
	private final Activity mActivity;
	private final List<String> mPermissions = new ArrayList<String>();
	private boolean mConstant;

	private XXPermissions(Activity activity) {
		mActivity = activity;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	public XXPermissions constantRequest() {
		mConstant = true;
		return this;
	}

	public XXPermissions permission(String... permissions) {
		mPermissions.addAll(Arrays.asList(permissions));
		return this;
	}

	public XXPermissions permission(String[]... groups) {
		for (String[] group : groups) {
			permission(group);
		}
		return this;
	}

	public void request(OnPermission callback) {
		if (denied(mActivity, mPermissions).isEmpty()) {
			callback.hasPermission(new ArrayList<String>(mPermissions), true);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = mPermissions.toArray(new String[0]);
		fragment.constant = mConstant;
		fragment.callback = callback;
		mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
	}

	public static boolean isHasPermission(Context context, String[]... groups) {
		for (String[] group : groups) {
			if (!denied(context, Arrays.asList(group)).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Opens the system settings page of this app, where its permissions can be switched. */
	public static void gotoPermissionSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static List<String> denied(Context context, List<String> permissions) {
		List<String> denied = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				denied.add(p);
			}
		}
		return denied;
	}

	/** Asks the platform for the permissions and receives its answer. */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		boolean constant;
		OnPermission callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				// Re-created by the system after the process died: the request has no listener now.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
			// Read back from the platform: a cancelled request answers with empty arrays.
			List<String> granted = new ArrayList<String>();
			List<String> denied = new ArrayList<String>();
			boolean quick = false;
			boolean askAgain = false;
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(getActivity(), p) == PackageManager.PERMISSION_GRANTED) {
					granted.add(p);
				} else {
					denied.add(p);
					if (shouldShowRequestPermissionRationale(p)) {
						askAgain = true;
					} else {
						quick = true;
					}
				}
			}
			if (denied.isEmpty()) {
				callback.hasPermission(granted, true);
			} else if (constant && askAgain) {
				requestPermissions(permissions, 1);
				return;
			} else {
				callback.noPermission(denied, quick);
				if (!granted.isEmpty()) {
					callback.hasPermission(granted, false);
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
