/*
 * Draws the moving sections with a private Drawable set as the progress bar's indeterminate
 * drawable; the public setters write straight into it. The drawable advances an offset each frame
 * from a Runnable it schedules on itself, and draw lays out the sections from that offset and a
 * colour shift.
 */
package com.android.framework.customview.smoothprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate horizontal progress bar: coloured sections, split by gaps of the separator
 * length, slide from left to right at the set speed, taking the colours in turn.
 */
public class SmoothProgressBar extends ProgressBar {
	private final SectionsDrawable drawable;

	public SmoothProgressBar(Context context) {
		this(context, null);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// Default gap between sections is 4 dp, in pixels.
		drawable = new SectionsDrawable(4 * context.getResources().getDisplayMetrics().density);
		setIndeterminateDrawable(drawable);
		setIndeterminate(true);
	}

	public void setSmoothProgressDrawableColors(int[] colors) {
		// Null or empty arrays are ignored, which keeps colors.length above zero for the modulo in
		// draw and run.
		if (colors != null && colors.length > 0) {
			drawable.colors = colors;
			drawable.invalidateSelf();
		}
	}

	public void setSmoothProgressDrawableSeparatorLength(int separatorLength) {
		drawable.separatorLength = Math.max(0, separatorLength);
		drawable.invalidateSelf();
	}

	public void setSmoothProgressDrawableSpeed(float speed) {
		// Negative speeds become 0, so offset only grows and run's loop only has to wrap the upper
		// end.
		drawable.speed = Math.max(0f, speed);
	}

	private static class SectionsDrawable extends Drawable implements Animatable, Runnable {
		private static final int SECTIONS_COUNT = 4;
		private static final long FRAME_DURATION = 16;
		// Share of a section that one frame moves at speed 1
		private static final float STEP = 0.02f;

		private final Paint paint = new Paint();
		private int[] colors = { 0xFF33B5E5 };
		private float separatorLength;
		private float speed = 1f;
		private float offset;
		private int shift;
		private boolean running;

		SectionsDrawable(float separatorLength) {
			this.separatorLength = separatorLength;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float sectionWidth = bounds.width() / (float) SECTIONS_COUNT;
			// Drawing starts one section left of the bounds so a section can slide in, and five
			// are drawn to cover the edges. Example: width 400, offset 0.5 and separator 8 give
			// sections of 100 starting at -50, so the first rect drawn is 0 to 42 and the last is
			// 350 to 400 after clipping.
			float start = bounds.left + (offset - 1) * sectionWidth;
			for (int i = 0; i <= SECTIONS_COUNT; i++) {
				float left = Math.max(bounds.left, start + i * sectionWidth);
				float right = Math.min(bounds.right, start + (i + 1) * sectionWidth - separatorLength);
				if (right > left) {
					// The double modulo keeps the index in range when i - shift is negative.
					int index = ((i - shift) % colors.length + colors.length) % colors.length;
					paint.setColor(colors[index]);
					canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
				}
			}
		}

		@Override
		public void run() {
			// At speed 1 a section takes 50 frames, about 800 ms at 16 ms per frame.
			offset += STEP * speed;
			// A whole section moved: the sections step back one place and take the next colour.
			while (offset >= 1) {
				offset -= 1;
				shift = (shift + 1) % colors.length;
			}
			invalidateSelf();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
		}

		@Override
		public void start() {
			// Prevents a second chain of frames; run reschedules itself until stop removes the
			// pending one.
			if (!running) {
				running = true;
				scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
			}
		}

		@Override
		public void stop() {
			running = false;
			unscheduleSelf(this);
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
