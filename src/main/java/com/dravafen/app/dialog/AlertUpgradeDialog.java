/*
 * Shows a firmware upgrade's progress in one dialog and records which step it is in. The caller
 * moves it through the states with show, downloadSucceed, startUpgrade and then upgradeSuccess or
 * upgradeError. It reads getmUpgradeState to decide what the single button does. Each state change
 * rewrites the texts through setTexts and, where needed, swaps the bar's drawable through setBar;
 * between those steps, setProgress feeds in the upgrade's progress.
 */
package com.dravafen.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravafen.app.R;

/**
 * Builder-style firmware upgrade dialog: a title, two message lines, a progress bar and one
 * button. builder() must run before any setter, since they all use views it creates.
 * Progress runs from 0 to 110: the first 10 stand for the downloaded package, the device's
 * 0 to 100 percent are shown shifted by 10, and 110 means done.
 */
public class AlertUpgradeDialog
{
	/**
	 * Progress shown once the package is downloaded, before the device reports any.
	 */
	private static final int PROGRESS_DOWNLOADED = 10;
	/**
	 * Also the bar's maximum, set in builder; upgradeSuccess fills the bar to it.
	 */
	private static final int PROGRESS_MAX = 110;

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg1;
	private TextView txt_msg2;
	private ProgressBar mProgressBar;
	private Button btn_pos;
	private Display display;

	/**
	 * Starts Idle and is reset to Idle by every show, so a reopened dialog never keeps an earlier
	 * outcome.
	 */
	private UpgradeState mUpgradeState = UpgradeState.Idle;

	public UpgradeState getmUpgradeState()
	{
		return mUpgradeState;
	}

	public AlertUpgradeDialog(Context context)
	{
		this.context = context;
		WindowManager windowManager = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		// Kept so that builder can size the dialog to the screen width.
		display = windowManager.getDefaultDisplay();
	}

	public AlertUpgradeDialog builder()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg1 = (TextView) view.findViewById(R.id.txt_msg1);
		txt_msg2 = (TextView) view.findViewById(R.id.txt_msg2);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// With a max of 110, the download step at 10 fills about 9% of the bar.
		mProgressBar.setMax(PROGRESS_MAX);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Uses 0.85 of the screen width: on a 1080-pixel screen the card is 918 pixels wide. The
		// height wraps the content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
		        (int) (display.getWidth() * 0.85),
		        FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertUpgradeDialog setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The button stays enabled in every state; the listener decides what a click means.
	 */
	public AlertUpgradeDialog setPositiveButton(String text,
	        final View.OnClickListener listener)
	{
		btn_pos.setText(text);
		btn_pos.setOnClickListener(listener);
		return this;
	}

	public boolean isShow()
	{
		if (dialog == null)
		{
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * Starts over in the Idle state with an empty bar.
	 */
	public void show()
	{
		mUpgradeState = UpgradeState.Idle;
		// The drawable is reset too, since upgradeError may have left the error style from an
		// earlier run.
		setBar(R.drawable.progressbar_horizontal, 0);
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		dialog.setOnDismissListener(listener);
	}

	public void setOnShowListener(DialogInterface.OnShowListener listener)
	{
		dialog.setOnShowListener(listener);
	}

	public void setProgress(int progress)
	{
		// Takes the value as given, on the 0 to 110 scale, and changes neither the state nor the
		// drawable.
		mProgressBar.setProgress(progress);
	}

	/**
	 * 升级包已下载
	 */
	public void downloadSucceed(String title, String msg1, String msg2, String btnText)
	{
		mUpgradeState = UpgradeState.DownloadSucceed;
		setTexts(title, msg1, msg2, btnText);
		setBar(R.drawable.progressbar_horizontal, PROGRESS_DOWNLOADED);
	}

	/**
	 * 开始升级; the bar keeps its progress.
	 */
	public void startUpgrade(String title, String msg1, String msg2, String btnText)
	{
		mUpgradeState = UpgradeState.Upgrading;
		setTexts(title, msg1, msg2, btnText);
	}

	/**
	 * 升级成功: fills the bar.
	 */
	public void upgradeSuccess(String title, String msg, String btnText)
	{
		mUpgradeState = UpgradeState.UpgradeSuccess;
		setTexts(title, msg, null, btnText);
		setBar(R.drawable.progressbar_horizontal, PROGRESS_MAX);
	}

	/**
	 * 升级失败: the bar keeps its progress in the error style and the button turns red.
	 */
	public void upgradeError(String title, String msg, String btnText)
	{
		mUpgradeState = UpgradeState.UpgradeFailure;
		setTexts(title, msg, null, btnText);
		// Re-applies the current progress after the drawable swap, so the error bar shows the
		// level reached when the upgrade failed.
		setBar(R.drawable.progressbar_error_horizontal, mProgressBar.getProgress());
		// Must come after setTexts, which resets the colour to blue; swapping the two lines would
		// lose the red.
		btn_pos.setTextColor(Color.RED);
	}

	/**
	 * A null msg2 hides the second line.
	 */
	private void setTexts(String title, String msg1, String msg2, String btnText)
	{
		txt_title.setText(title);
		txt_msg1.setText(msg1);
		txt_msg2.setText(msg2);
		// GONE rather than INVISIBLE, so the hidden line takes no space.
		txt_msg2.setVisibility(msg2 == null ? View.GONE : View.VISIBLE);
		btn_pos.setText(btnText);
		// Every text change resets the button to blue, which undoes the red left by an earlier
		// upgradeError.
		btn_pos.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
	}

	private void setBar(int drawableRes, int progress)
	{
		Resources resources = context.getResources();
		mProgressBar.setProgressDrawable(resources.getDrawable(drawableRes));
		mProgressBar.setProgress(progress);
	}

	/**
	 * Idle until show; then DownloadSucceed, Upgrading, and finally UpgradeSuccess or
	 * UpgradeFailure, each set only by the method of that step.
	 */
	public enum UpgradeState {
		Idle, DownloadSucceed, Upgrading,
		UpgradeSuccess, UpgradeFailure,
		;
	}
}
