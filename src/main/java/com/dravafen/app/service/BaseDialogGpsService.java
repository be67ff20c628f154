/*
 * Supplies the dialog prompts that open when the floating GPS indicator is tapped.
 * showGpsSprtDialog first checks whether the gps provider is on. If it is off, showGpsOpenDialog
 * offers the location settings or the run map. If it is on, the indicator is hidden and a dialog
 * asks whether to open the run map. Both dialogs are system-alert windows because a service shows
 * them. The GpsHideDialog event closes whichever one is showing, and isAutoDismiss tells the
 * dismiss listeners that the close was programmatic, so the indicator is not posted back.
 */
package com.dravafen.app.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.LocationManagerProxy;
import com.dravafen.app.R;
import com.dravafen.app.tag.GpsTag;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Gps基类 Gps显示方式：Dialog
 */
public class BaseDialogGpsService extends BaseGpsService {
	private Dialog mDialog;
	private Dialog mOpenGpsDialog;
	// 由于开启GPS和首页隐藏时需取消弹窗，在弹出新弹窗时调用dialog的dismiss会触发dialog 未开启定位的dialog的dismiss
	private boolean isAutoDismiss;

	@Override
	protected void showGpsSprtDialog() {
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy
				.getInstance(this);
		boolean netEnable = mLocationManagerProxy
				.isProviderEnabled("gps");
		if (!netEnable) {
			showGpsOpenDialog();
		} else {
			// Clearing the shared flag and posting dismiss keeps the indicator hidden while this
			// dialog is up; the dismiss listener sets the flag back.
			isShouldShowIndicator = false;
			EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss,
					"GpsIndicator");
			View mDialogView = View.inflate(this, R.layout.pop_realtime_run,
					null);
			View bt_left = mDialogView
					.findViewById(R.id.bt_left);
			View bt_right = mDialogView
					.findViewById(R.id.bt_right);
			bt_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			bt_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					showRunMap();
				}
			});
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setView(mDialogView);
			mDialog = mDialogBuilder.create();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// After a programmatic close the flag is set again without posting show, so
					// the indicator stays hidden until the host shows it again. A close by the
					// user posts show at once.
					if (isAutoDismiss) {
						isShouldShowIndicator = true;
						isAutoDismiss = false;
					} else {
						isShouldShowIndicator = true;
						EventBus.getDefault().post(GpsTag.GpsRunStatus.show,
								"GpsIndicator");
					}
				}
			});
			// A dialog built from a service context has no activity window to attach to, so the
			// window type must be set before show().
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.show();
		}
	}

	@Override
	protected void showGpsOpenDialog() {
		View mOpenGpsView = View.inflate(this, R.layout.dialog_open_gps, null);
		View bt_left = mOpenGpsView
				.findViewById(R.id.bt_left);
		View bt_right = mOpenGpsView
				.findViewById(R.id.bt_right);
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOpenGpsDialog.dismiss();
				showRunMap();
			}
		});
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOpenGpsDialog.dismiss();
				openGps();
			}
		});
		AlertDialog.Builder mOpenGpsBuilder = new AlertDialog.Builder(this);
		mOpenGpsBuilder.setView(mOpenGpsView);
		mOpenGpsDialog = mOpenGpsBuilder.create();
		mOpenGpsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mOpenGpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A close by the user here posts no show event; only a programmatic close resets
				// the flag pair.
				if (isAutoDismiss) {
					isShouldShowIndicator = true;
					isAutoDismiss = false;
				}
			}
		});
		mOpenGpsDialog.show();
	}

	/**
	 * 跳转到GPS设置界面
	 */
	private void openGps() {
		openGPS(this);
	}

	@Subscriber(tag = "GpsHideDialog")
	private void listenHideDialog(String action) {
		if (mDialog != null && mDialog.isShowing()) {
			// The flag is set before dismiss() because dismiss() runs the listener, which reads
			// and clears it.
			isAutoDismiss = true;
			mDialog.dismiss();
		}
		if (mOpenGpsDialog != null && mOpenGpsDialog.isShowing()) {
			isAutoDismiss = true;
			mOpenGpsDialog.dismiss();
		}
	}
}
