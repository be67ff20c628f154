/*
 * Draws a gauge of 100 radial tick lines around a circle, with a gap of mOpenAngle degrees centred
 * at the bottom. Each onDraw first paints every tick in the normal colour. It then paints the
 * first mBasepercent ticks in the select colour, with a small dot just outside the last of them.
 * Progress moves mBasepercent one tick per onDraw toward mEndpercent. Callers keep invalidating
 * while isDrawsContinue is true, or call drawonce to jump straight to the target. Sizes come from
 * a dimension resource rather than the measured size, and drawing is centred at half that size.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravafen.app.R;

public class CustomCircleProgress extends View {
    private static final int DEFAULT_OPENANGEL = 90;
    private int mViewW, mViewH;
    private Paint mNormalPaint, mSelectPaint;
    /**
     * This is a scratch tick counter shared by every loop in onDraw and reset before each one.
     */
    private int mIndex = 0;
    private int mNormalColor, mSelectColor;
    private double mStartAngle;
    private int mInnerRadius, mOutRadius;
    private int mOpenAngle = DEFAULT_OPENANGEL;
    /**
     * This is the angle between neighbouring ticks: 100 ticks have 99 gaps spread over 360 −
     * mOpenAngle degrees.
     */
    private float mEvenAngle;
    private double mStartX, mStartY, mEndX, mEndY;
    private int mMoveRadius;
    /**
     * This is the number of ticks currently shown in the select colour; it steps toward
     * mEndpercent one per frame.
     */
    private int mBasepercent = 0;

    /**
     * Values above 100 are clamped to 100. This clears once-mode so later frames animate, but it
     * does not invalidate, so the caller must trigger a redraw.
     */
    public void setmEndpercent(int endpercent) {
        if (endpercent > 100) this.mEndpercent = 100;
        else this.mEndpercent = endpercent;
        mIsOnce = false;
    }
    /**
     * The next onDraw copies the target straight into mBasepercent, so the ring jumps with no
     * stepping.
     */
    public void drawonce(int endpercent){
        if (endpercent > 100) this.mEndpercent = 100;
        else this.mEndpercent = endpercent;
        mIsOnce = true;
        invalidate();
    }
    /**
     * This stays true until the animation has reached the target, so a caller can keep calling
     * invalidate while it holds.
     */
    public boolean isDrawsContinue() {
        return (mBasepercent != mEndpercent);
    }

    private int mEndpercent = 0;
    private boolean mIsOnce;

    public CustomCircleProgress(Context context) {
        this(context, null);
    }

    /**
     * −1 means no type has been set yet.
     */
    int mCurrentType = -1;

    public void setmSelectColor(int type) {
        // Any type other than 1 is treated as 0. A change of type restarts the fill from 0, and
        // the target is always set to 100.
        if (type != 1) {
            type = 0;
        }
        if (mCurrentType == -1) {//第一次
            mCurrentType = type;
        }
        if (mCurrentType != type) {//每次请求数据都是 百分比为0
            if (type == 1) {//百分比
                mBasepercent = 0;
            } else {
                mBasepercent = 0;
            }
        }
        mEndpercent = 100;
        mCurrentType = type;

        if (type == 1) {
            mSelectPaint.setColor(Color.parseColor("#7DCB04"));
        } else {
            mSelectPaint.setColor(Color.RED);
        }
    }

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the background ring: all 100 ticks are drawn in the normal paint each frame
        // before any progress is drawn.
        mIndex = 0;
        while (mIndex < 100) {
            mStartX = mViewW / 2 + mInnerRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            mStartY = mViewH / 2 - mInnerRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            mEndX = mViewW / 2 + mOutRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            mEndY = mViewH / 2 - mOutRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            canvas.drawLine((float) mStartX, (float) mStartY, (float) mEndX, (float) mEndY, mNormalPaint);
            mIndex++;
        }
        // In once-mode the base jumps to the target, and the flag is cleared so only that single
        // frame snaps.
        if (mIsOnce) {//只进行一次绘制
            mBasepercent = mEndpercent;
        }
        mIsOnce = false;
        // One tick is added per frame: with base 40 and target 42, two redraws show 41 and then 42
        // ticks, after which the branches fall to the steady case.
        if (mBasepercent < mEndpercent) {
            mBasepercent++;
            mIndex = 0;
            //检测点
            while (mIndex < mBasepercent) {
                mStartX = mViewW / 2 + mInnerRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mStartY = mViewH / 2 - mInnerRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndX = mViewW / 2 + mOutRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndY = mViewH / 2 - mOutRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                canvas.drawLine((float) mStartX, (float) mStartY, (float) mEndX, (float) mEndY, mSelectPaint);
                mIndex++;
            }
            // After the loop the index equals the count, so stepping back one places the dot on
            // the last coloured tick, at radius mOutRadius + mMoveRadius with radius
            // mMoveRadius/2.
            mIndex = mIndex - 1;//保持最后一个
            mStartX = mViewW / 2 + (mOutRadius + mMoveRadius) * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            mStartY = mViewH / 2 - (mOutRadius + mMoveRadius) * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            canvas.drawCircle((float) mStartX, (float) mStartY, mMoveRadius / 2, mSelectPaint);

        } else if (mBasepercent > mEndpercent) {
            mBasepercent--;
            mIndex = 0;
            //检测点
            while (mIndex < mBasepercent) {
                mStartX = mViewW / 2 + mInnerRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mStartY = mViewH / 2 - mInnerRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndX = mViewW / 2 + mOutRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndY = mViewH / 2 - mOutRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                canvas.drawLine((float) mStartX, (float) mStartY, (float) mEndX, (float) mEndY, mSelectPaint);
                mIndex++;
            }
            mIndex = mIndex - 1;//保持最后一个
            mStartX = mViewW / 2 + (mOutRadius + mMoveRadius) * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            mStartY = mViewH / 2 - (mOutRadius + mMoveRadius) * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
            canvas.drawCircle((float) mStartX, (float) mStartY, mMoveRadius / 2, mSelectPaint);
        } else {

            mIndex = 0;
            //检测点
            while (mIndex < mBasepercent) {
                mStartX = mViewW / 2 + mInnerRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mStartY = mViewH / 2 - mInnerRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndX = mViewW / 2 + mOutRadius * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mEndY = mViewH / 2 - mOutRadius * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                canvas.drawLine((float) mStartX, (float) mStartY, (float) mEndX, (float) mEndY, mSelectPaint);
                mIndex++;
            }
            // In the steady state the dot is drawn only for a non-zero target.
            if (mEndpercent != 0) {
                mIndex = mIndex - 1;//保持最后一个
                mStartX = mViewW / 2 + (mOutRadius + mMoveRadius) * Math.cos((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                mStartY = mViewH / 2 - (mOutRadius + mMoveRadius) * Math.sin((mStartAngle - mIndex * mEvenAngle) * Math.PI / 180);
                canvas.drawCircle((float) mStartX, (float) mStartY, mMoveRadius / 2, mSelectPaint);
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        Resources resources = context.getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgress);
        mNormalColor = typedArray.getColor(R.styleable.CustomCircleProgress_backcolor, resources.getColor(R.color.sense_white));
        mSelectColor = typedArray.getColor(R.styleable.CustomCircleProgress_selectcolor, resources.getColor(R.color.sense_sport));
        mOpenAngle = typedArray.getInt(R.styleable.CustomCircleProgress_openAngle, DEFAULT_OPENANGEL);
        typedArray.recycle();
        mViewW = resources.getDimensionPixelSize(R.dimen.sport_circle_radius);
        mViewH = mViewW;
        // With the default open angle of 90, the spacing is 270/99 ≈ 2.73 degrees.
        mEvenAngle = (360 - mOpenAngle) * 1.f / 99;
        // With a size of 320 this gives dot 10, outer radius 140 and inner radius 120, and the
        // dot's outer edge (155) stays inside half the size (160).
        mMoveRadius = mViewH / 32;
        mOutRadius = mViewH / 2 - mMoveRadius * 2;
        mInnerRadius = mViewH / 2 - mMoveRadius * 2 - mViewH / 16;
        mNormalPaint = new Paint();
        mNormalPaint.setColor(mNormalColor);
        mNormalPaint.setAntiAlias(true);
        // The stroke gets thinner as the open angle grows: size 320 with angle 90 gives 320/160 =
        // 2 px.
        mNormalPaint.setStrokeWidth(mViewH * 1.f / (4 * 40 * mOpenAngle / 90.0F));
        mNormalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mSelectPaint = new Paint();
        mSelectPaint.setColor(mSelectColor);
        mSelectPaint.setStrokeWidth(mViewH / (4 * 40 * mOpenAngle / 90.0F));
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // This works out to 270 − mOpenAngle/2 in standard math angles; y is negated when drawing,
        // and the ticks run clockwise from there. For 90 the ticks go from 225° down to −45°,
        // leaving a 90° gap around the bottom (270°).
        mStartAngle = 360 - (mOpenAngle + (180 - mOpenAngle) / 2);
    }

}
