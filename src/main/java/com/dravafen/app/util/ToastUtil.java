/*
 * Shows short toasts from string resource IDs through one static Toast, cancelling the one it
 * holds first so a new message replaces the previous one; showCenter centres it, and showBottom
 * keeps the default position.
 */
package com.dravafen.app.util;

import android.view.Gravity;
import android.widget.Toast;

import com.dravafen.app.DravaFenApplication;

public class ToastUtil {

	private static Toast mToast;
	public static void showCenter(int resId) {
		if(mToast != null){
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(DravaFenApplication.INSTANCE, resId, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public static void showBottom(int resId) {
		if(mToast != null){
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(DravaFenApplication.INSTANCE, resId, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	public static void hideToast(){
		if(mToast != null){
			mToast.cancel();
			mToast = null;
		}
	}
}
