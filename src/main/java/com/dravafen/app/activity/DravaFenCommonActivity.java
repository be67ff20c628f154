/*
 * Base activity that gives subclasses a shared AlertUtils, created in onCreate, and a loading
 * dialog with a spinning image. showRoundProcessDialog builds and shows that dialog.
 * cancelRoundProcessDialog stops the animation and cancels it, and does nothing if no dialog was
 * ever shown.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravafen.app.R;
import com.dravafen.app.util.AlertUtils;

class DravaFenCommonActivity extends Activity {
	private Dialog mDialog;
	private ImageView mImgvLoading;

	public AlertUtils alertUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertUtils = new AlertUtils();
	}

	protected final void showRoundProcessDialog() {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		mImgvLoading = new ImageView(this);
		mImgvLoading.setImageResource(R.drawable.ic_loading);
		mDialog.setContentView(mImgvLoading);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_all_time);
		mImgvLoading.startAnimation(operatingAnim);
	}

	void cancelRoundProcessDialog() {
		if (mDialog != null) {
			mImgvLoading.clearAnimation();
			mDialog.cancel();
		}
	}

}
