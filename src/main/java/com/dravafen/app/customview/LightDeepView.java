/*
 * Draws a row of bottom-aligned rounded bars, one per TimeWidthSeg, with x position and width
 * taken from the segment and height and color chosen by its type. setmTimeWidthSegs stores the
 * list and requests a redraw; onDraw reads it on every draw, reusing one RectF for all bars.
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

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.model.TimeWidthSeg;

import java.util.ArrayList;

public class LightDeepView extends View {
	/**
	 * Zero-based paint and height index for the bar being drawn.
	 */
	private int type;
	private static final int RADIUS = 4;
	private static final int DIVIDERS = 1;
	private Paint[] mPaints = new Paint[3];
	/**
	 * Index 0 is the full bar height and also the bottom line for all bars; 1 and 2 are that
	 * height minus the light and get-up margins.
	 */
	private int[] mHeights = new int[3];
	private int mDivider = DIVIDERS;
	private float mRadius = RADIUS;
	private ArrayList<TimeWidthSeg> mTimeWidthSegs;
	private RectF mRectF = new RectF();
	public LightDeepView(Context context) {
		super(context);
		init(context);
	}

	public LightDeepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LightDeepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LightDeepView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public void setmTimeWidthSegs(ArrayList<TimeWidthSeg> mTimeWidthSegs) {
		this.mTimeWidthSegs = mTimeWidthSegs;
		if (null != mTimeWidthSegs)
			VolleyLog.e("mTimeWidthSegs size=" + mTimeWidthSegs.size());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != mTimeWidthSegs && mTimeWidthSegs.size() > 0) {
			for (TimeWidthSeg seg : mTimeWidthSegs) {
				// Types 1 to 3 map to indexes 0 to 2; any other type throws
				// ArrayIndexOutOfBoundsException.
				type = seg.getType() - 1;
				mRectF.left = seg.getStartPos();
				// Trimming the divider leaves a gap between adjacent bars: at density 2, a segment
				// starting at 10 with width 30 spans 10 to 38.
				mRectF.right = mRectF.left + seg.getWidth() - mDivider;
				mRectF.bottom = mHeights[0];
				mRectF.top = mRectF.bottom - mHeights[type];
				canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaints[type]);
			}
		}
	}

	private void init(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// RADIUS and DIVIDERS are dp values scaled to pixels here, the divider truncated to whole
		// pixels.
		mRadius = displayMetrics.density * RADIUS;
		mDivider = (int) (displayMetrics.density * DIVIDERS);
		mHeights[0] = resources
				.getDimensionPixelSize(R.dimen.uthsleep_sleep_h);
		mHeights[1] = mHeights[0]
				- resources
						.getDimensionPixelSize(R.dimen.uthsleep_margin_light);
		mHeights[2] = mHeights[0]
				- resources
						.getDimensionPixelSize(R.dimen.uthsleep_margin_getup);
		mPaints[0] = new Paint();
		mPaints[1] = new Paint();
		mPaints[2] = new Paint();
		mPaints[0].setStyle(Paint.Style.FILL);
		mPaints[0].setColor(resources.getColor(R.color.sense_th_deep_sleep));

		mPaints[1].setStyle(Paint.Style.FILL);
		mPaints[1].setColor(resources.getColor(R.color.sense_th_light_sleep));

		mPaints[2].setStyle(Paint.Style.FILL);
		mPaints[2].setColor(resources.getColor(R.color.sense_th_getup));

	}
}
