/*
 * A custom Dialog that shows app upgrade download progress, configured through chained setters.
 * builder() must run first: it inflates the layout, hides every view and creates the Dialog, while
 * the setters only fill text and record which parts to show. show() runs setLayout to make those
 * parts visible and sets the state to Idle. Afterwards startDownload, downloadError and
 * downloadSucceed update the positive button, message, progress bar on a 0–1000 scale, and the
 * state that getmUpgradeState reports.
 */
package com.dravafen.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravafen.app.R;

public class AlertAppUpgradeDialog
{
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg1;
	private Button btn_pos;
	private Button btn_neg;
	private LinearLayout lLayout_bg;
	private ImageView img_line;
	private ProgressBar mProgressBar;
	
	private Display display;
	/**
	 * Set by the setters and read only in setLayout to decide visibility and button backgrounds.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	
	/**
	 * Starts as DownLoading, but show() resets it to Idle.
	 */
	private AppUpgradeState mUpgradeState = AppUpgradeState.DownLoading;
	
	public AppUpgradeState getmUpgradeState()
	{
		return mUpgradeState;
	}
	
	public AlertAppUpgradeDialog(Context context)
	{
		this.context = context;
		WindowManager windowManager = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		// Kept only to size the dialog width in builder().
		display = windowManager.getDefaultDisplay();
	}
	
	public AlertAppUpgradeDialog builder()
	{
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
		        R.layout.dialog_app_upgrade,
		        null);
		
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_msg1 = (TextView) view.findViewById(R.id.txt_msg1);
		txt_msg1.setVisibility(View.GONE);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		mProgressBar.setVisibility(View.GONE);
		// With a maximum of 1000, downloadError's 500 shows half full and downloadSucceed's 1000
		// shows full.
		mProgressBar.setMax(1000);
		
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
		        (int) (display.getWidth() * 0.85),
		        FrameLayout.LayoutParams.WRAP_CONTENT));
		
		return this;
	}
	
	public AlertAppUpgradeDialog setTitle(String title)
	{
		showTitle = true;
		// An empty title is replaced by a placeholder; any other value, null included, goes to
		// setText unchanged.
		if ("".equals(title))
		{
			txt_title.setText("标题");
		}
		else
		{
			txt_title.setText(title);
		}
		return this;
	}
	
	public AlertAppUpgradeDialog setMsg1(String msg)
	{
		showMsg = true;
		if ("".equals(msg))
		{
			txt_msg1.setText("内容");
		}
		else
		{
			txt_msg1.setText(msg);
		}
		return this;
	}
	
	public AlertAppUpgradeDialog setCancelable(boolean cancel)
	{
		dialog.setCancelable(cancel);
		return this;
	}
	
	public AlertAppUpgradeDialog setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
	
	public AlertAppUpgradeDialog setPositiveButton(String text,
	        final View.OnClickListener listener)
	{
		showPosBtn = true;
		if ("".equals(text))
		{
			btn_pos.setText("确定");
		}
		else
		{
			btn_pos.setText(text);
		}
		// The click only forwards to the caller's listener and does not dismiss, so the caller
		// must close the dialog.
		btn_pos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(v);
			}
		});
		return this;
	}
	
	public AlertAppUpgradeDialog setNegativeButton(String text,
	        final View.OnClickListener listener)
	{
		showNegBtn = true;
		if ("".equals(text))
		{
			btn_neg.setText("取消");
		}
		else
		{
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(v);
			}
		});
		return this;
	}
	
	private void setLayout()
	{
		Drawable drawable = context.getResources().getDrawable(
		        R.drawable.progressbar_horizontal);
		mProgressBar.setProgressDrawable(drawable);
		
		// With neither title nor message set, a default title is shown so the dialog is never
		// blank.
		if (!showTitle && !showMsg)
		{
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}
		
		if (showTitle)
		{
			txt_title.setVisibility(View.VISIBLE);
		}
		
		if (showMsg)
		{
			txt_msg1.setVisibility(View.VISIBLE);
			txt_msg1.setTextColor(Color.BLACK);
			// The progress bar appears only when a message was set, and starts at zero.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(0);
		}
		
		// With no button configured, a default positive button appears that just dismisses the
		// dialog.
		if (!showPosBtn && !showNegBtn)
		{
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			btn_pos.setEnabled(true);
		}
		
		// The button backgrounds depend on the mix: two buttons get left and right shapes plus the
		// divider, and a single button gets the single shape.
		if (showPosBtn && showNegBtn)
		{
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		}
		
		if (showPosBtn && !showNegBtn)
		{
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		
		if (!showPosBtn && showNegBtn)
		{
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}
	
	public boolean isShow()
	{
		// Null until builder() has run, so this reports false rather than throwing.
		if (dialog == null)
		{
			return false;
		}
		return dialog.isShowing();
	}
	
	public void setProgress(int progress)
	{
		mProgressBar.setProgress(progress);
	}
	
	public void show()
	{
		// Calling show() again after a download has started resets the state to Idle and reapplies
		// the layout, including progress 0.
		mUpgradeState = AppUpgradeState.Idle;
		setLayout();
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
	
	/**
	 * 下载中的状态
	 * 
	 * @param oldbtn 按钮文字
	 * @param newbtnText 提示内容
	 */
	public void startDownload(final String oldbtn, final String newbtnText)
	{
		Resources resources = context.getResources();
		// Disabled while downloading; downloadError or downloadSucceed enable it again.
		btn_pos.setEnabled(false);
		mUpgradeState = AppUpgradeState.DownLoading;
		Drawable drawable = resources.getDrawable(
		        R.drawable.progressbar_horizontal);
		mProgressBar.setProgressDrawable(drawable);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(0);
		btn_pos.setText(oldbtn);
		btn_pos.setTextColor(resources.getColor(R.color.actionsheet_blue));
		txt_msg1.setText(newbtnText);
	}
	
	/**
	 * 下载失败
	 * 
	 * @param oldbtn 按钮文字
	 * @param newbtnText 提示内容
	 */
	public void downloadError(final String oldbtn, final String newbtnText)
	{
		btn_pos.setEnabled(true);
		mUpgradeState = AppUpgradeState.DownloadError;
		Drawable drawable = context.getResources().getDrawable(
		        R.drawable.progressbar_error_horizontal);
		mProgressBar.setProgressDrawable(drawable);
		// The error drawable is shown at 500 of 1000, a fixed half bar rather than the real
		// progress.
		mProgressBar.setProgress(500);
		btn_pos.setText(oldbtn);
		btn_pos.setTextColor(Color.RED);
		txt_msg1.setText(newbtnText);
	}
	
	/**
	 * 下载成功
	 * 
	 * @param newbtnText 提示内容
	 */
	public void downloadSucceed(final String newbtnText)
	{
		// The button text set by the last startDownload or downloadError call is left unchanged;
		// only the message and full bar change.
		btn_pos.setEnabled(true);
		mUpgradeState = AppUpgradeState.DownLoadComplete;
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(1000);
		txt_msg1.setText(newbtnText);
	}
	
	public enum AppUpgradeState {
		Idle, DownLoading, DownloadError,
		DownLoadComplete,
		;
	}
	
}
