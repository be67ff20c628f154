/*
 * Builds and tracks one modal confirm dialog per instance. Each button forwards to the matching
 * IClickButton method. The instance keeps its last dialog so that closeDialog and isShowDiglog can
 * act on it. Title and message are read when the dialog is built, so they must be set before
 * displayDiago.
 */
package com.dravafen.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One confirm/cancel dialog per instance: set the title and message, then displayDiago. The
 * dialog cannot be cancelled by back or an outside touch, so the user has to choose; either
 * button also closes it. closeDialog is safe to call at any time.
 */
public class AlertUtils {

	public interface IClickButton {
		void ensure();

		void cancel();
	}

	private String mTitle;
	private String mMsg;
	private AlertDialog mDialog;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	/**
	 * Shows the dialog, replacing one this instance still shows.
	 */
	public void displayDiago(Context context, final IClickButton click) {
		// Closing first keeps an earlier dialog from staying on screen after its reference is
		// overwritten.
		closeDialog();
		mDialog = new AlertDialog.Builder(context)
				.setTitle(mTitle)
				.setMessage(mMsg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The platform dismisses the dialog after a button click, so ensure runs
						// with the dialog already closing.
						click.ensure();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						click.cancel();
					}
				})
				.create();
		mDialog.show();
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// The reference is cleared even when the dialog was no longer showing, so isShowDiglog
		// turns false.
		mDialog = null;
	}

	public boolean isShowDiglog() {
		return mDialog != null && mDialog.isShowing();
	}
}
