/*
 * Clips the parent's drawing to a circle on each onDraw, so any image the parent draws comes out
 * round.
 */
package com.zaldeto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A WebImageView drawn inside the largest circle that fits the view, centred.
 */
public class WebCircleImageView extends WebImageView {
	private final Path circle = new Path();

	public WebCircleImageView(Context context) {
		super(context);
	}

	public WebCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side, so a 200 by 100 view gets a circle of radius 50 centred at (100,
		// 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// Saving and restoring to this count keeps the clip from affecting anything drawn after
		// this view's content.
		int saved = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
