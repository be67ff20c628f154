// Stand-in for android-spinnerwheel's wheel view (concrete here, so a layout can name this class):
// a vertical picker drawing the adapter's items, the current one in the middle. Dragging moves the
// current item a row at a time; each change is reported to the changing listeners added so far.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class AbstractWheel extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private float mOffset;
    private float mLastY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
                getResources().getDisplayMetrics()));
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    /** An index out of range is ignored. */
    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private float rowHeight() {
        return mPaint.getTextSize() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(mPaint.measureText("00000000")) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(rowHeight() * mVisibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        for (int row = -mVisibleItems / 2 - 1; row <= mVisibleItems / 2 + 1; row++) {
            CharSequence text = mAdapter.getItemText(mCurrentItem + row);
            if (text != null) {
                // The middle row is solid; the further a row, the fainter.
                mPaint.setColor(Math.max(0x30, 0xFF - Math.abs(row) * 0x50) << 24 | 0x222222);
                canvas.drawText(text.toString(), getWidth() / 2f, centerY + row * rowHeight + mOffset + baseline, mPaint);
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
            while (mOffset > rowHeight / 2 && mCurrentItem > 0) {
                setCurrentItem(mCurrentItem - 1);
                mOffset -= rowHeight;
            }
            while (mOffset < -rowHeight / 2 && mAdapter != null && mCurrentItem < mAdapter.getItemsCount() - 1) {
                setCurrentItem(mCurrentItem + 1);
                mOffset += rowHeight;
            }
            mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing the wheel resets the offset at once, with no fling, momentum or animated
            // settle. The item chosen during the drag stays current. android-spinnerwheel's wheel,
            // by contrast, keeps scrolling after a fling and animates into place on the nearest
            // item.
            mOffset = 0;
            invalidate();
            return true;
        default:
            return false;
        }
    }
}
