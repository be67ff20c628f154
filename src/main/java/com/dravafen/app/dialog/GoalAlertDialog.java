/*
 * Shows one goal's details in a dialog with a single close button. builder inflates the layout,
 * wires the button to dismiss and sizes the card. fillBlank then sets the texts and picks the
 * complete or incomplete icon and label, and show displays the dialog. The same instance can be
 * refilled and shown again, since nothing is rebuilt between uses.
 */
package com.dravafen.app.dialog;

import android.app.Dialog;
import android.content.Context;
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
 * Builder-style dialog describing one health goal: its name, category, description and whether
 * the user has completed it. Its button closes it. builder() must run before any other method.
 */
public class GoalAlertDialog
{
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_category;
	private TextView txt_msg1;
	private ImageView imgv_status;
	private TextView txt_status;
	private Display display;

	public GoalAlertDialog(Context context)
	{
		this.context = context;
		WindowManager windowManager = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public GoalAlertDialog builder()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_goal_alert, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_category = (TextView) view.findViewById(R.id.txt_category);
		txt_msg1 = (TextView) view.findViewById(R.id.txt_msg1);
		imgv_status = (ImageView) view.findViewById(R.id.imgv_status);
		txt_status = (TextView) view.findViewById(R.id.txt_status);
		// Kept local because its only job, closing, is wired here, so no later method needs it.
		Button btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		btn_pos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// dialog is read at click time, not when the listener is made, so assigning it
				// below this block still works.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The card is 85% of the screen width in pixels, e.g. 612 on a 720-pixel screen, and its
		// height follows the content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
		        (int) (display.getWidth() * 0.85),
		        FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public GoalAlertDialog setCancelable(boolean cancel)
	{
		// Passing false also stops the back key from closing the dialog, which leaves the button
		// as the only way out.
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * Fills or refills the content; a showing dialog updates in place.
	 */
	public void fillBlank(String goalName, String categoryName, String description,
	        boolean isComplete)
	{
		txt_title.setText(goalName);
		txt_category.setText(categoryName);
		txt_msg1.setText(description);
		// The icon and label always change together, so they never disagree.
		if (isComplete)
		{
			imgv_status.setImageResource(R.drawable.ic_healthkit_complete);
			txt_status.setText(R.string.rank_complete);
		}
		else
		{
			imgv_status.setImageResource(R.drawable.ic_healthkit_uncomplete);
			txt_status.setText(R.string.rank_uncomplete);
		}
	}

	public boolean isShowing()
	{
		// False before builder runs, while dialog is still null.
		return dialog != null && dialog.isShowing();
	}

	public void show()
	{
		dialog.show();
	}
}
