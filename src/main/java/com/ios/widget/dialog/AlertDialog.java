/*
 * Wraps a platform Dialog around a custom layout whose title, message, buttons and divider all
 * start hidden. The setters record text and listeners, and they set flags for the parts that were
 * asked for. show() turns those flags into visibility and fallback content just before the dialog
 * appears. Each setter returns this, so the calls chain.
 */
package com.ios.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravafen.app.R;

/**
 * Builder-style dialog with an optional title and message and one or two buttons. builder() must
 * run before any setter, since they all use views it creates. A button click runs its listener,
 * then dismisses the dialog.
 */
public class AlertDialog
{
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Read in builder() to size the dialog to the screen width.
	 */
	private Display display;
	/**
	 * Set by the setters and read only by setLayout at show time; nothing resets them, so a part
	 * once set stays shown.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	
	public AlertDialog(Context context)
	{
		this.context = context;
		WindowManager windowManager = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public AlertDialog builder()
	{
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
		        R.layout.view_alertdialog, null);
		
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Every part starts hidden; setLayout reveals only the ones the flags ask for.
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// After the view is attached, the background card is sized to 85% of the display width,
		// 918 px on a 1080 px screen, with its height following the content.
		dialog.setContentView(view);
		
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
		        (int) (display.getWidth() * 0.85),
		        FrameLayout.LayoutParams.WRAP_CONTENT));
		
		return this;
	}
	
	/**
	 * An empty title shows placeholder text; unlike the message, the title stays hidden until
	 * show().
	 */
	public AlertDialog setTitle(String title)
	{
		showTitle = true;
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
	
	/**
	 * Also works on a dialog that is already showing: the message appears at once.
	 */
	public AlertDialog setMsg(String msg)
	{
		showMsg = true;
		if ("".equals(msg))
		{
			txt_msg.setText("内容");
		}
		else
		{
			txt_msg.setText(msg);
		}
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}
	
	public AlertDialog setCancelable(boolean cancel)
	{
		// Passed straight to the dialog; false stops the back key from dismissing it.
		dialog.setCancelable(cancel);
		return this;
	}
	
	public AlertDialog setPositiveButton(String text,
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
		// The caller's listener runs before dismissal, so it still sees the dialog showing; a null
		// listener just dismisses.
		btn_pos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}
	
	public AlertDialog setNegativeButton(String text,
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
		// Same order as the positive button: the listener first, then the dismiss.
		btn_neg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}
	
	/**
	 * Runs on every show() and only makes parts visible, never hiding them.
	 */
	private void setLayout()
	{
		// With neither title nor message set, a default prompt title is shown so the dialog is not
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
			txt_msg.setVisibility(View.VISIBLE);
		}
		
		// With no buttons configured, a single positive button is shown that just dismisses the
		// dialog.
		if (!showPosBtn && !showNegBtn)
		{
			btn_pos.setText("确定");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
		
		if (showPosBtn)
		{
			btn_pos.setVisibility(View.VISIBLE);
		}
		
		if (showNegBtn)
		{
			btn_neg.setVisibility(View.VISIBLE);
		}
		
		// The divider only stands between two buttons.
		if (showPosBtn && showNegBtn)
		{
			img_line.setVisibility(View.VISIBLE);
		}
	}
	
	public void show()
	{
		// The layout is applied before the dialog appears, so the flags take effect on first
		// display.
		setLayout();
		dialog.show();
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	public boolean isShowing()
	{
		// Before builder() there is no dialog, and this reports false.
		if (dialog == null)
		{
			return false;
		}
		return dialog.isShowing();
	}
	
	public void setOnDissmissListener(DialogInterface.OnDismissListener listener)
	{
		// Replaces any earlier dismiss listener; it fires on every dismissal, including those the
		// buttons trigger.
		dialog.setOnDismissListener(listener);
	}
}
