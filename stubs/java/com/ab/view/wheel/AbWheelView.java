// Stand-in for AndBase's AbWheelView: a vertical picker drawing five of its adapter's items, the
// current one in the middle on the centre drawable. Dragging moves the current item one row at a
// time, wrapping round when cyclic. The value text is the current item, the label text the others.
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class AbWheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbWheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private Drawable mCenterDrawable;
    private float mOffset;
    private float mLastY;
    /** Run when the current item changes; AbWheelUtil uses it to fit the day wheel to the month. */
    Runnable mOnChange;

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(size);
        mValuePaint.setColor(0xFF222222);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(size);
        mLabelPaint.setColor(0x80000000);
    }

    public void setAdapter(AbWheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public AbWheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index out of range wraps round on a cyclic wheel and is ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != mCurrentItem) {
            mCurrentItem = index;
            invalidate();
            if (mOnChange != null) {
                mOnChange.run();
            }
        }
    }

    public void setValueTextSize(int textSize) {
        mValuePaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setLabelTextSize(int textSize) {
        mLabelPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setLabelTextColor(int color) {
        mLabelPaint.setColor(color);
        invalidate();
    }

    public void setCenterSelectDrawable(Drawable drawable) {
        mCenterDrawable = drawable;
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float rowHeight() {
        return Math.max(mValuePaint.getTextSize(), mLabelPaint.getTextSize()) * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = Math.max(mAdapter == null ? 0 : mAdapter.getMaximumLength(), 2);
        int width = Math.round(mValuePaint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(rowHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(0, Math.round(centerY - rowHeight / 2), getWidth(), Math.round(centerY + rowHeight / 2));
            mCenterDrawable.draw(canvas);
        }
        int count = count();
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1 && count > 0; row++) {
            int index = mCurrentItem + row;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text != null) {
                Paint paint = row == 0 ? mValuePaint : mLabelPaint;
                float y = centerY + row * rowHeight + mOffset - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(text, getWidth() / 2f, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            mOffset += event.getY() - mLastY;
            mLastY = event.getY();
            float rowHeight = rowHeight();
            // A drag of half a row brings the next item to the middle.
            while (mOffset > rowHeight / 2 && step(-1)) {
                mOffset -= rowHeight;
            }
            while (mOffset < -rowHeight / 2 && step(1)) {
                mOffset += rowHeight;
            }
            mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mOffset = 0;
            invalidate();
            return true;
        default:
            return false;
        }
    }

    private boolean step(int delta) {
        int next = mCurrentItem + delta;
        if (!mCyclic && (next < 0 || next >= count())) {
            return false;
        }
        setCurrentItem(next);
        return true;
    }
}
