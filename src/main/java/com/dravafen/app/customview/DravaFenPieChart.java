/*
 * Draws a pie chart from a list of items whose values are sweep angles in degrees, each wedge
 * filled in one of two colors chosen by its status, with a large percentage number and a smaller
 * caption laid out over it, or a plain disc with a centered message when there is nothing to show.
 * Callers add items with addPieChartItem, which recomputes wedge angles after each addition so the
 * first wedge is centered on the right-hand side and the second starts where it ends. onDraw
 * checks isNodata, then drawPieItem paints each wedge and places its text using widths and font
 * heights kept in shared scratch fields.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.common.util.FontUtils;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.util.ScreenConfig;

import java.util.ArrayList;
import java.util.List;

public class DravaFenPieChart extends View {

	/**
	 * Items in the order added; only the first two get angles from dataChanged.
	 */
	private List<PieChartItem> mChartItems;
	// 当前起始角度
	private int mCurStartAngle = 0;

	/**
	 * Wedge fills indexed by item status: 0 uses the pie_notok color and 1 the pie_ok color, so
	 * status must be 0 or 1.
	 */
	private Paint[] mPaints;
	private Paint mTextPaint;
	/**
	 * Digit-font, largest-size paint for the percentage number and the no-data message; mTextPaint
	 * draws the caption and the "%" sign at normal size.
	 */
	private Paint mTextDigitPaint;
	private Paint mNodataPaint;

	private String mNoData;

	/**
	 * These metrics, widths and heights are scratch values overwritten on every draw; each height
	 * is ceil(descent - top) + 2 pixels for one text line.
	 */
	private FontMetrics fm;
	private FontMetrics fm1;
	private FontMetrics fm2 = null;

	private int mTextLen;
	private int mTextLen1;
	private int mTextLen2;

	private int mHeight;
	private int mHeight1;
	private int mHeight2;
	private int mLeft;
	private int mTop;

	/**
	 * Horizontal nudge of 4 density-scaled pixels added to the text in partial wedges, e.g. 8 px
	 * at density 2.
	 */
	private int mPy;

	public DravaFenPieChart(Context context) {
		super(context);
		init(context);
	}

	public DravaFenPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DravaFenPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DravaFenPieChart(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		mChartItems = new ArrayList<PieChartItem>();

		mPaints = new Paint[2];
		Resources resources = context.getResources();
		int pie_ok = resources.getColor(R.color.pie_ok);
		int pie_notok = resources.getColor(R.color.pie_notok);
		int pie_nodata = resources.getColor(R.color.sense_white12);

		mPy = (int) (ScreenConfig.ScreenDesity * 4);

		Paint p1 = new Paint();
		p1.setColor(pie_notok);// 设置颜色
		p1.setStyle(Paint.Style.FILL_AND_STROKE);// 设置填满
		mPaints[0] = p1;

		p1 = new Paint();
		p1.setColor(pie_ok);// 设置颜色
		p1.setStyle(Paint.Style.FILL_AND_STROKE);// 设置填满
		mPaints[1] = p1;

		// 创建画笔
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);// 设置颜色
		mTextPaint.setTextSize(resources.getDimension(R.dimen.font_normal));

		mTextDigitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The digit typeface is loaded from the application's assets rather than from the passed
		// context.
		Typeface digitFont = FontUtils
				.getDigitFont(DravaFenApplication.INSTANCE.getAssets());
		mTextDigitPaint.setTypeface(digitFont);
		mTextDigitPaint.setColor(Color.WHITE);// 设置颜色
		mTextDigitPaint.setTextSize(resources
				.getDimension(R.dimen.font_largest));

		mNodataPaint = new Paint();
		mNodataPaint.setColor(pie_nodata);// 设置颜色
		mNodataPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置填满

		mNoData = resources.getString(R.string.sit_no_data);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no items at all nothing is drawn, not even the no-data disc.
		if (null != mChartItems && mChartItems.size() > 0) {
			// A value total of zero or less also counts as no data, so the disc and message
			// replace zero-width wedges.
			if (!isNodata()) {
				for (PieChartItem item : mChartItems) {
					drawPieItem(canvas, item);
				}
			} else {
				// noData
				RectF r = new RectF(0, 0, getWidth(), getHeight());
				canvas.drawArc(r, 0, 360, true, mNodataPaint);

				// The message is centered: in a 400 x 400 view with 120 px of text it starts at x
				// 140, and its baseline is the bottom of a text box centered vertically.
				mTextLen = (int) mTextDigitPaint.measureText(mNoData);
				fm = mTextDigitPaint.getFontMetrics();
				mHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
				mLeft = ((getWidth() - mTextLen) / 2);
				mTop = ((getHeight() - mHeight) / 2);
				canvas.drawText(mNoData, mLeft, mTop + mHeight, mTextDigitPaint);
			}
		}
	}

	/**
	 * Returns true for a null or empty list, or when the summed values are zero or less.
	 */
	private boolean isNodata() {
		boolean rtn = true;
		if (null != mChartItems && mChartItems.size() > 0) {
			int total = 0;
			for (PieChartItem item : mChartItems)
				total += item.value;
			if (total > 0)
				rtn = false;
		}
		return rtn;
	}

	/**
	 * Each wedge spans the whole view bounds, so a non-square view gives an elliptical pie;
	 * Android measures the angles in degrees clockwise from the 3 o'clock position.
	 */
	private void drawPieItem(Canvas canvas, PieChartItem item) {
		// 弧形的范围
		RectF r = new RectF(0, 0, getWidth(), getHeight());

		canvas.drawArc(r, item.startAngle, item.value, true,
				mPaints[item.status]);
		// Wedges under 72 degrees (a fifth of the circle) get no text; from 72 to 359 degrees the
		// text goes in one half of the view, and a full 360 degree wedge centers it over the whole
		// view.
		if (item.value >= 72 && item.value < 360) {
			mTextLen = (int) mTextPaint.measureText(item.mLable);
			fm = mTextPaint.getFontMetrics();
			mHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
			mTextLen1 = (int) mTextDigitPaint.measureText(item.mLable1);
			fm1 = mTextDigitPaint.getFontMetrics();
			mHeight1 = (int) (Math.ceil(fm1.descent - fm1.top) + 2);

			mTextLen2 = (int) mTextPaint.measureText("%");
			fm2 = mTextPaint.getFontMetrics();
			mHeight2 = (int) (Math.ceil(fm2.descent - fm2.top) + 2);
			// Status alone picks the half: 0 centers the text in the right half, any other status
			// in the left half, whatever the wedge's angles; this lines up with the slices only
			// when the first item added, which dataChanged centers on the right, has status 0.
			if (item.status == 0) {
				mLeft = (getWidth() / 2)
						+ (((getWidth() / 2) - mTextLen1 - mTextLen2) / 2);
				// Number and caption form a two-line block centered vertically; the number's
				// baseline is the block top plus its own line height.
				mTop = ((getHeight() - mHeight - mHeight1) / 2);
				canvas.drawText(item.mLable1, mLeft + mPy, mTop + mHeight1,
						mTextDigitPaint);
				// Because mHeight2 is measured with the same paint as mHeight, the "%" baseline
				// lands on the number's baseline up to integer rounding: for a 400 px tall view
				// with heights 30 and 60 both come to 215.
				mLeft = mLeft + mTextLen1;
				mTop = ((getHeight() - mHeight - mHeight2) / 2);
				canvas.drawText("%", mLeft + mPy, mTop + (mHeight1 + mHeight2)
						/ 2, mTextPaint);

				// The caption is centered on its own width in the same half, with its baseline at
				// the bottom of the two-line block, 245 in the example above.
				mLeft = (getWidth() / 2)
						+ (((getWidth() / 2) - mTextLen) / 2);
				mTop = ((getHeight() - mHeight1 - mHeight) / 2);
				canvas.drawText(item.mLable, mLeft + mPy, mTop + mHeight
						+ mHeight1, mTextPaint);
			} else {
				// Same layout as the status 0 branch without the right-half offset.
				mLeft = (((getWidth() / 2) - mTextLen1 - mTextLen2) / 2);
				mTop = ((getHeight() - mHeight - mHeight1) / 2);
				canvas.drawText(item.mLable1, mLeft + mPy, mTop + mHeight1,
						mTextDigitPaint);
				mLeft = mLeft + mTextLen1;
				mTop = ((getHeight() - mHeight - mHeight2) / 2);
				canvas.drawText("%", mLeft + mPy, mTop + (mHeight1 + mHeight2)
						/ 2, mTextPaint);

				mLeft = (((getWidth() / 2) - mTextLen) / 2);
				mTop = ((getHeight() - mHeight1 - mHeight) / 2);
				canvas.drawText(item.mLable, mLeft + mPy, mTop + mHeight
						+ mHeight1, mTextPaint);
			}
		} else if (item.value == 360) {
			mTextLen = (int) mTextPaint.measureText(item.mLable);
			fm = mTextPaint.getFontMetrics();
			mHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

			mTextLen1 = (int) mTextDigitPaint.measureText(item.mLable1);
			fm1 = mTextDigitPaint.getFontMetrics();
			mHeight1 = (int) (Math.ceil(fm1.descent - fm1.top) + 2);

			mTextLen2 = (int) mTextPaint.measureText("%");
			fm2 = mTextPaint.getFontMetrics();
			mHeight2 = (int) (Math.ceil(fm2.descent - fm2.top) + 2);

			// A full circle centers the block across the whole width and omits the mPy nudge.
			mLeft = (((getWidth()) - mTextLen1 - mTextLen2) / 2);
			mTop = ((getHeight() - mHeight - mHeight1) / 2);
			canvas.drawText(item.mLable1, mLeft, mTop + mHeight1,
					mTextDigitPaint);
			mLeft = mLeft + mTextLen1;
			mTop = ((getHeight() - mHeight - mHeight2) / 2);
			canvas.drawText("%", mLeft, mTop + (mHeight1 + mHeight2) / 2,
					mTextPaint);

			mLeft = (((getWidth()) - mTextLen) / 2);
			mTop = ((getHeight() - mHeight1 - mHeight) / 2);
			canvas.drawText(item.mLable, mLeft, mTop + mHeight + mHeight1,
					mTextPaint);

		}

	}

	/**
	 * Appends an item whose value is its sweep in degrees and whose status selects fill and text
	 * side, then recomputes angles; it does not invalidate, so the caller must request the redraw.
	 */
	public void addPieChartItem(String lable, String lable1, int value,
			int status) {
		PieChartItem pieChartItem = new PieChartItem();
		pieChartItem.mLable = lable;
		pieChartItem.mLable1 = lable1;
		pieChartItem.value = value;
		pieChartItem.status = status;
		mChartItems.add(pieChartItem);
		dataChanged();
	}

	/**
	 * Empties the list without recomputing angles or redrawing; the next onDraw draws nothing.
	 */
	public void clearPieChartItem() {
		mChartItems.clear();
	}

	/**
	 * 数据变更
	 */
	private void dataChanged() {
		// Centers the first wedge on 0 degrees: value 100 gives start 360 - 50 = 310 and end (310
		// + 100) % 360 = 50, and a second item of 260 then runs from 50 to 310. Integer halving
		// drops odd remainders, so 101 starts at 310 and ends at 51. The list must be non-empty,
		// which addPieChartItem guarantees.
		PieChartItem prevItem = mChartItems.get(0);
		// 初始化起始角度和结束角度
		prevItem.startAngle = 360 - prevItem.value / 2;
		prevItem.endAngle = (prevItem.startAngle + prevItem.value) % 360;
		mCurStartAngle = prevItem.endAngle;
		if (mChartItems.size() >= 2) {
			PieChartItem item = mChartItems.get(1);
			item.startAngle = mCurStartAngle;
			item.endAngle = (item.startAngle + item.value) % 360;
		}
	}

	/**
	 * One wedge: status indexes mPaints, mLable is the caption drawn with mTextPaint and mLable1
	 * the number drawn in the digit font.
	 */
	private class PieChartItem {
		private int status;
		private String mLable;
		private String mLable1;
		// 对应的角度值
		private int value;

		// 该项所对应的起始角度
		private int startAngle;
		// 该项所对应的终止角度
		private int endAngle;

		@Override
		public String toString() {
			return "PieChartItem [status=" + status + ", mLable=" + mLable
					+ ", value=" + value + ", startAngle=" + startAngle
					+ ", endAngle=" + endAngle + "]";
		}

	}

}
