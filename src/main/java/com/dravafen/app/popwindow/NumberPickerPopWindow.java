/*
 * Shows a popup holding one NumberPicker with fixed string labels, and reports the chosen value
 * through the default EventBus. The caller's mode string is kept and used as the event tag, so
 * only subscribers registered for that tag receive the Integer. Ok posts the value and then
 * dismisses. Cancel only dismisses, so nothing is posted.
 */
package com.dravafen.app.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.dravafen.app.R;

import java.lang.reflect.Field;

import org.simple.eventbus.EventBus;

public class NumberPickerPopWindow extends PopupWindow implements
		View.OnClickListener {
	private View conentView;
	private NumberPicker mNumberPicker;
	/**
	 * Tag for EventBus.post when Ok is pressed.
	 */
	private String mTimeMode;

	public NumberPickerPopWindow(Context context, int start, int min, int max,
			String mode) {
		super(context);
		mTimeMode = mode;

		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.pop_number_picker, null);

		conentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		conentView.findViewById(R.id.bt_ok).setOnClickListener(this);

		mNumberPicker = (NumberPicker) conentView
				.findViewById(R.id.numberPicker);
		mNumberPicker.setMinValue(min);
		mNumberPicker.setMaxValue(max);
		mNumberPicker.setValue((start));
		// Labels are indexed by value minus min, so with min 0 and max 4 a value of 2 shows "1.5".
		// The posted value is still the integer 2, not the label.
		mNumberPicker.setDisplayedValues(new String[] { "0.5", "1.0", "1.5",
				"2", "2.5" });

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(context.getResources()
				.getColor(R.color.basecolor)));
		this.setFocusable(true);
		// With a background drawable set, a touch outside the window dismisses it without posting.
		this.setOutsideTouchable(true);

		// 刷新状态
		this.update();
		setNumberPickerTextColor(mNumberPicker, context.getResources());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			onClickCancel();
			break;
		case R.id.bt_ok:
			onClickOk();
			break;
		default:
			break;
		}
	}

	private void onClickCancel() {
		dismiss();
	}

	/**
	 * 点击确定发送当前选中的值
	 */
	private void onClickOk() {
		// Posts the raw picker integer, not its displayed label, under the mode tag.
		EventBus.getDefault().post(new Integer(mNumberPicker.getValue()),
				mTimeMode);
		dismiss();
	}

	/**
	 * Makes each inner EditText unfocusable so values can only be scrolled, not typed. It then
	 * replaces the picker's private selection divider drawable through reflection. If the field
	 * lookup or the resource load fails, the error is printed and the default divider stays, but
	 * the focus change has already been applied. The result is always false.
	 */
	private static boolean setNumberPickerTextColor(NumberPicker numberPicker,
			Resources resources) {
		for (int i = 0; i < numberPicker.getChildCount(); i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				EditText editText = (EditText) child;
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
			}
		}

		try {
			Field selectionDivider = numberPicker.getClass()
					.getDeclaredField("mSelectionDivider");
			selectionDivider.setAccessible(true);
			selectionDivider.set(numberPicker,
					resources.getDrawable(R.drawable.list_divider));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
