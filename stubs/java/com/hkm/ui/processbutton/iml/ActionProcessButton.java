// Stand-in for the hkm fork of android-process-button's ActionProcessButton: a button whose
// progress sets its state (0 normal, 1-99 in progress with an endless bar, 100 complete in green,
// below 0 error in red); a click goes to the listener of the current state, none while in progress.
package com.hkm.ui.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ActionProcessButton extends Button {

    public enum Mode {
        ENDLESS
    }

    private static final int COMPLETE_COLOR = 0xFF43A047;
    private static final int ERROR_COLOR = 0xFFE53935;
    private static final long SWEEP_MILLIS = 1200;

    private final Drawable mNormalBackground;
    private final Paint mBarPaint = new Paint();
    private Mode mMode = Mode.ENDLESS;
    private int mProgress;
    private OnClickListener mNormalClick;
    private OnClickListener mCompleteClick;
    private OnClickListener mErrorClick;

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalBackground = getBackground();
        mBarPaint.setColor(0xFF1E88E5);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener listener = mProgress == 0 ? mNormalClick
                        : mProgress == 100 ? mCompleteClick : mProgress < 0 ? mErrorClick : null;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setMode(Mode mode) {
        mMode = mode;
        invalidate();
    }

    public ActionProcessButton setOnClickNormalState(OnClickListener listener) {
        mNormalClick = listener;
        return this;
    }

    public ActionProcessButton setOnClickCompleteState(OnClickListener listener) {
        mCompleteClick = listener;
        return this;
    }

    public ActionProcessButton setOnErrorClickState(OnClickListener listener) {
        mErrorClick = listener;
        return this;
    }

    /** Ends setting up: the button shows its normal state and is enabled. */
    public void build() {
        setProgress(0);
        setEnabled(true);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (progress == 100) {
            setBackgroundColor(COMPLETE_COLOR);
        } else if (progress < 0) {
            setBackgroundColor(ERROR_COLOR);
        } else {
            setBackground(mNormalBackground);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMode == Mode.ENDLESS && mProgress > 0 && mProgress < 100) {
            // A bar a third of the width sweeps along the bottom edge while in progress.
            float barWidth = getWidth() / 3f;
            float x = (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS * (getWidth() + barWidth) - barWidth;
            float barHeight = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRect(x, getHeight() - barHeight, x + barWidth, getHeight(), mBarPaint);
            postInvalidateOnAnimation();
        }
    }
}
