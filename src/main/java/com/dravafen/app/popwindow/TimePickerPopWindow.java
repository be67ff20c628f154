/*
 * Shows a popup with one or two 24-hour TimePickers and posts the selected time, or a start～end
 * range, through the default EventBus under the caller's mode tag. The one-picker constructor
 * keeps the time on one side of a bound set by setRangeTime, nudging it when the user crosses that
 * bound. The two-picker constructor makes the pickers bound each other. Each start change records
 * the start time as the end picker's lower bound, and each end change records the end time as the
 * start picker's upper bound. Both constructors restyle the inner hour and minute spinners with
 * the shared helper.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.dravafen.app.R;

import java.lang.reflect.Field;

import org.simple.eventbus.EventBus;

public class TimePickerPopWindow extends PopupWindow implements
		View.OnClickListener {

	private View conentView;
	private TimePicker mTimePicker;
	/**
	 * Set only by the two-picker constructor; it stays null after the single-picker constructor,
	 * where onClickOk posts the single picker's time alone.
	 */
	TimePicker mTimePicker2;

	/**
	 * Serves as the EventBus tag. In the one-picker constructor it also selects "start" or "end"
	 * behaviour for checkTime, and any other value turns the range check off.
	 */
	private String mTimeMode;
	/**
	 * Bound for the one-picker check only. Like every range field here, it stays 0 until its
	 * setter is called.
	 */
	private int mRangeHour;
	private int mRangeMinute;
	/**
	 * Exclusive upper bound for the start picker, refreshed from the end picker on each end
	 * change.
	 */
	private int mRangeHourStart;
	private int mRangeMinuteStart;
	/**
	 * Exclusive lower bound for the end picker, refreshed from the start picker on each start
	 * change.
	 */
	private int mRangeHourEnd;
	private int mRangeMinuteEnd;

	@SuppressWarnings("deprecation")
	public TimePickerPopWindow(Context context, int hour, int minute, String mode) {
		super(context);
		mTimeMode = mode;

		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.bottom_timepicker, null);

		conentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		conentView.findViewById(R.id.bt_ok).setOnClickListener(this);

		mTimePicker = (TimePicker) conentView.findViewById(R.id.timePicker);
		// Shows hours 0–23 without an AM/PM column, matching the "%02d:%02d" text posted on Ok.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		// 监听时间的变化
		mTimePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Each change passes through the mode-based range check before the user can
				// confirm.
				checkTime(hourOfDay, minute);
			}
		});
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
		this.setOutsideTouchable(true);

		// 刷新状态
		this.update();

		// The code expects the picker's first child to be a LinearLayout that holds the spinners
		// either directly or one LinearLayout deeper. Both levels are scanned, and each
		// NumberPicker found is restyled.
		LinearLayout llFirst = (LinearLayout) mTimePicker.getChildAt(0);
		int countll = llFirst.getChildCount();
		for (int i = 0; i < countll; i++) {
			View child = llFirst.getChildAt(i);
			if (child instanceof NumberPicker) {
				setNumberPickerTextColor((NumberPicker) child,
						context.getResources());
			} else if (child instanceof LinearLayout) {
				llFirst = (LinearLayout) child;
				int countll2 = llFirst.getChildCount();
				for (int j = 0; j < countll2; j++) {
					View child2 = llFirst.getChildAt(j);
					if (child2 instanceof NumberPicker) {
						setNumberPickerTextColor((NumberPicker) child2,
								context.getResources());
					}
				}
			}
		}
	}

	public TimePickerPopWindow(Context context, int hourStart,
			int minuteStart, String mode, int hourEnd, int minuteEnd) {
		super(context);
		mTimeMode = mode;

		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.bottom_timepicker, null);

		conentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		conentView.findViewById(R.id.bt_ok).setOnClickListener(this);

		mTimePicker = (TimePicker) conentView.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(hourStart);
		mTimePicker.setCurrentMinute(minuteStart);

		// The end picker is found in the same inflated layout as the start picker.
		mTimePicker2 = (TimePicker) conentView.findViewById(R.id.timePicker1);
		mTimePicker2.setIs24HourView(true);
		mTimePicker2.setCurrentHour(hourEnd);
		mTimePicker2.setCurrentMinute(minuteEnd);

		// 监听时间的变化
		mTimePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				checkTime(hourOfDay, minute, "start");
			}
		});

		// The two listeners pass fixed "start" and "end" values, so each picker is checked against
		// its own bound regardless of mTimeMode.
		mTimePicker2.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				checkTime(hourOfDay, minute, "end");
			}
		});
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
		this.setOutsideTouchable(true);

		// 刷新状态
		this.update();

		LinearLayout llFirst = (LinearLayout) mTimePicker.getChildAt(0);
		int countll = llFirst.getChildCount();
		for (int i = 0; i < countll; i++) {
			View child = llFirst.getChildAt(i);
			if (child instanceof NumberPicker) {
				setNumberPickerTextColor((NumberPicker) child,
						context.getResources());
			} else if (child instanceof LinearLayout) {
				llFirst = (LinearLayout) child;
				int countll2 = llFirst.getChildCount();
				for (int j = 0; j < countll2; j++) {
					View child2 = llFirst.getChildAt(j);
					if (child2 instanceof NumberPicker) {
						setNumberPickerTextColor((NumberPicker) child2,
								context.getResources());
					}
				}
			}
		}

		// Same two-level spinner scan, applied to the end picker.
		LinearLayout llFirst1 = (LinearLayout) mTimePicker2.getChildAt(0);
		int countll1 = llFirst1.getChildCount();
		for (int i = 0; i < countll1; i++) {
			View child = llFirst1.getChildAt(i);
			if (child instanceof NumberPicker) {
				setNumberPickerTextColor((NumberPicker) child,
						context.getResources());
			} else if (child instanceof LinearLayout) {
				llFirst1 = (LinearLayout) child;
				int countll3 = llFirst1.getChildCount();
				for (int j = 0; j < countll3; j++) {
					View child2 = llFirst1.getChildAt(j);
					if (child2 instanceof NumberPicker) {
						setNumberPickerTextColor((NumberPicker) child2,
								context.getResources());
					}
				}
			}
		}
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

	/**
	 * Sets the bound for the one-picker check. The listener reads it on every change, so it should
	 * be set before the user scrolls.
	 */
	public void setRangeTime(int hour, int minute) {
		mRangeHour = hour;
		mRangeMinute = minute;
	}

	/**
	 * Normally rewritten by the end picker's listener. A caller can seed it so the first start
	 * change is checked against a known end time.
	 */
	public void setRangeTimeStart(int hour, int minute) {
		mRangeHourStart = hour;
		mRangeMinuteStart = minute;
	}

	public void setRangeTimeEnd(int hour, int minute) {
		mRangeHourEnd = hour;
		mRangeMinuteEnd = minute;
	}

	/**
	 * In start mode, a time at or after the bound is pulled back one minute: with bound 18:00,
	 * 18:00 becomes 17:59 and 18:05 becomes 18:04. In end mode, a time at or before the bound is
	 * pushed forward one minute: with bound 08:30, 08:15 becomes 08:16.
	 */
	@SuppressWarnings("deprecation")
	private void checkTime(int hourOfDay, int minute) {
		// 超出设定的时间范围时自动回调时间
		// 同时刷新pickview
		if ("start".equalsIgnoreCase(mTimeMode)) {
			if (hourOfDay > mRangeHour
					|| hourOfDay == mRangeHour && minute >= mRangeMinute) {
				if (minute == 0) {
					mTimePicker.setCurrentHour(hourOfDay - 1);
					mTimePicker.setCurrentMinute(59);
				} else {
					mTimePicker.setCurrentMinute(minute - 1);
				}
			}
		} else if ("end".equalsIgnoreCase(mTimeMode)) {
			if (hourOfDay < mRangeHour
					|| hourOfDay == mRangeHour && minute <= mRangeMinute) {
				if (minute == 59) {
					// At 23:59 nothing changes, so hour 24 is never set.
					if (hourOfDay != 23) {
						mTimePicker.setCurrentHour(hourOfDay + 1);
						mTimePicker.setCurrentMinute(0);
					}
				} else {
					mTimePicker.setCurrentMinute(minute + 1);
				}
			}
		}
	}

	/**
	 * Start trace with bound 18:00: 18:00 becomes 17:59, 18:20 becomes 17:20 (only the hour
	 * moves), and 00:00 stays 00:00. End trace with bound 08:30: 08:59 becomes 09:00, 08:10
	 * becomes 09:10, and any time in hour 23 is left unchanged.
	 */
	private void checkTime(int hourOfDay, int minute, String timeModeTemp) {
		// 超出设定的时间范围时自动回调时间
		// 同时刷新pickview
		if ("start".equalsIgnoreCase(timeModeTemp)) {
			if (hourOfDay > mRangeHourStart
					|| hourOfDay == mRangeHourStart && minute >= mRangeMinuteStart) {
				if (minute == 0) {
					if (hourOfDay != 0) {
						mTimePicker.setCurrentHour(hourOfDay - 1);
						mTimePicker.setCurrentMinute(59);
					} else {
						mTimePicker.setCurrentHour(0);
						mTimePicker.setCurrentMinute(0);
					}
				} else {
					if (hourOfDay != 0) {
						mTimePicker.setCurrentHour(hourOfDay - 1);
					}
				}
			}
			// Reads the picker after any adjustment, so the end picker's bound is the start time
			// actually shown.
			setRangeTimeEnd(mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		} else if ("end".equalsIgnoreCase(timeModeTemp)) {
			if (hourOfDay < mRangeHourEnd
					|| hourOfDay == mRangeHourEnd && minute <= mRangeMinuteEnd) {
				if (minute == 59) {
					if (hourOfDay != 23) {
						mTimePicker2.setCurrentHour(hourOfDay + 1);
						mTimePicker2.setCurrentMinute(0);
					}
				} else {
					if (hourOfDay != 23) {
						mTimePicker2.setCurrentHour(hourOfDay + 1);
					}
				}
			}
			// Likewise, the start picker's upper bound becomes the end time actually shown.
			setRangeTimeStart(mTimePicker2.getCurrentHour(),
					mTimePicker2.getCurrentMinute());
		}
	}

	private void onClickCancel() {
		dismiss();
	}

	/**
	 * 点击确定发送当前的时间
	 */
	private void onClickOk() {
		// Zero-padded, so 9:05 becomes "09:05".
		String timeStart = String.format("%02d:%02d",
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		if (mTimePicker2 == null) {
			EventBus.getDefault().post(timeStart, mTimeMode);
			dismiss();
			return;
		}
		String timeEnd = String.format("%02d:%02d",
				mTimePicker2.getCurrentHour(), mTimePicker2.getCurrentMinute());
		// Joins both times with a full-width tilde, for example "09:05～18:30", under the same mode
		// tag.
		EventBus.getDefault().post(timeStart + "～" + timeEnd, mTimeMode);
		dismiss();
	}

	/**
	 * Disables typing into the spinner's EditText and swaps its private selection divider through
	 * reflection. Failures are only printed, and the result is always false.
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
			Field selectionDivider = numberPicker.getClass().getDeclaredField(
					"mSelectionDivider");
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
