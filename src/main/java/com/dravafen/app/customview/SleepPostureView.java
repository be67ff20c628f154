/*
 * Draws a strip of full-height rounded bars, one per TimeWidthSeg, placed by the segment's start
 * position and width and colored by its type. setmTimeWidthSegs stores the list and invalidates;
 * onDraw then fills one reused RectF per segment.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravafen.app.R;
import com.dravafen.app.model.TimeWidthSeg;

import java.util.ArrayList;

public class SleepPostureView extends View {
	private int type;
	private static final int RADIUS = 2;
	private static final int DIVIDERS = 1;
	/**
	 * Indexes 0 to 4 hold the posture colors for types 0 to 4; index 5 is black and serves every
	 * other type.
	 */
	private Paint[] mPaints = new Paint[6];
	/**
	 * Bar height in pixels from the posture height dimension; every bar runs from 0 down to this
	 * height.
	 */
	private int mHeight;
	private int mDivider = DIVIDERS;
	private float mRadius = RADIUS;
	private ArrayList<TimeWidthSeg> mTimeWidthSegs;
	private RectF mRectF = new RectF();
	public SleepPostureView(Context context) {
		super(context);
		init(context);
	}

	public SleepPostureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SleepPostureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SleepPostureView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list show whenever
	 * the view next draws.
	 */
	public void setmTimeWidthSegs(ArrayList<TimeWidthSeg> mTimeWidthSegs) {
		this.mTimeWidthSegs = mTimeWidthSegs;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != mTimeWidthSegs && mTimeWidthSegs.size() > 0) {
			for (TimeWidthSeg seg : mTimeWidthSegs) {
				type = seg.getType();
				// Types are used directly as zero-based indexes; out-of-range values, including
				// negatives, fall back to the black paint, so no index can leave the array.
				if (type >= 0 && type <= 4) {
					mRectF.left = seg.getStartPos();
					// Subtracting the divider separates neighboring bars: 1 dp becomes 3 px at
					// density 3, so a 20 px segment starting at 50 draws from 50 to 67.
					mRectF.right = mRectF.left + seg.getWidth() - mDivider;
					mRectF.top = 0;
					mRectF.bottom = mHeight;
					canvas.drawRoundRect(mRectF, mRadius, mRadius,
							mPaints[type]);
				} else {
					mRectF.left = seg.getStartPos();
					mRectF.right = mRectF.left + seg.getWidth() - mDivider;
					mRectF.top = 0;
					mRectF.bottom = mHeight;
					canvas.drawRoundRect(mRectF, mRadius, mRadius,
							mPaints[5]);
				}
			}
		}
	}

	private void init(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// RADIUS and DIVIDERS are dp values converted to pixels; the divider is truncated to whole
		// pixels.
		mRadius = displayMetrics.density * RADIUS;
		mDivider = (int) (displayMetrics.density * DIVIDERS);
		mHeight = resources
				.getDimensionPixelSize(R.dimen.uthsleep_sleep_posture_h);
		mPaints[0] = new Paint();
		mPaints[1] = new Paint();
		mPaints[2] = new Paint();
		mPaints[3] = new Paint();
		mPaints[4] = new Paint();
		mPaints[5] = new Paint();
		
		mPaints[0].setStyle(Paint.Style.FILL);
		mPaints[0]
				.setColor(resources.getColor(R.color.sense_th_posture_on_back));

		mPaints[1].setStyle(Paint.Style.FILL);
		mPaints[1].setColor(resources
				.getColor(R.color.sense_th_posture_on_stomach));

		mPaints[2].setStyle(Paint.Style.FILL);
		mPaints[2].setColor(resources
				.getColor(R.color.sense_th_posture_left_side));

		mPaints[3].setStyle(Paint.Style.FILL);
		mPaints[3].setColor(resources
				.getColor(R.color.sense_th_posture_right_side));
		
		mPaints[4].setStyle(Paint.Style.FILL);
		mPaints[4].setColor(resources
				.getColor(R.color.sense_th_posture_get_up));
		
		mPaints[5].setStyle(Paint.Style.FILL);
		mPaints[5].setColor(resources.getColor(R.color.black));
	}
}
