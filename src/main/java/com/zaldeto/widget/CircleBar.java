/*
 * Custom view that draws a grey ring, a green progress arc and a text label from progress, max and
 * category, at fixed pixel coordinates whatever the view's size. setProgress stores the values and
 * calls invalidate so that onDraw repaints. setMax only stores, and takes effect at the next
 * redraw.
 */
package com.zaldeto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravafen.app.R;

public class CircleBar extends View {
	private int max;
	private int progress;
	private String category;
	private Paint paint = new Paint();
	private RectF oval = new RectF();

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgress(int progress, String category) {
		this.progress = progress;
		this.category = category;
		invalidate();
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = 200;// 圆心坐标
		int radius = 100;// 圆环的半径
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// 绘制底层圆环
		paint.setColor(getResources().getColor(R.color.light_white));
		paint.setStrokeWidth(50);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centre, centre, radius, paint);

		// 绘制进度层
		paint.setColor(Color.GREEN);
		oval.set(100, 100, 300, 300);
		// The arc starts at the top (-90 degrees) and sweeps clockwise by progress/max of a full
		// turn; 25 of 100 gives 90 degrees. The oval 100..300 is the circle's bounds, centre 200
		// plus or minus radius 100.
		canvas.drawArc(oval, -90, (float)progress / max * 360, false, paint);
		// Reset clears the stroke style, width and green colour before the label is set up and
		// drawn.
		paint.reset();

		paint.setStrokeWidth(3);
		paint.setTextSize(35);
		paint.setColor(Color.BLACK);
		if (progress == max) {
			canvas.drawText("100%\n"+category, centre - 40, centre + 10, paint);
		} else {
			canvas.drawText(progress + "%\n"+category, centre, centre, paint);
		}

	}

}
