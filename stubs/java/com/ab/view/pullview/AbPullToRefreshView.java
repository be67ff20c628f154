// Stand-in for AndBase's AbPullToRefreshView: a vertical container around the list or scroll view
// that a layout puts in it. Pulling that child down past the header built here and releasing fires
// the header-refresh listener; onHeaderRefreshFinish hides the header again.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mStartY;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = Math.round(60 * density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        int icon = Math.round(28 * density);
        mHeader.addView(mHeaderProgress, new LayoutParams(icon, icon));
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mHeaderText.setPadding(icon / 2, 0, 0, 0);
        mHeader.addView(mHeaderText);
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The header sits just above the visible area until pulled into view.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        // No footer is built: the app sets no footer listener, so there is nothing to switch.
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /** Ends a header refresh and hides the header. */
    public void onHeaderRefreshFinish() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        scrollTo(0, 0);
    }

    private boolean canPull() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return mPullRefreshEnable && !mRefreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = event.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && event.getY() - mStartY > mTouchSlop && canPull()) {
                mDragging = true;
                mStartY = event.getY();
            }
            break;
        default:
            mDragging = false;
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = event.getY();
            return canPull();
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                onInterceptTouchEvent(event);
                return true;
            }
            int pulled = Math.round(Math.max(0, Math.min((event.getY() - mStartY) / 2, 2 * mHeaderHeight)));
            scrollTo(0, -pulled);
            mHeaderText.setText(pulled >= mHeaderHeight ? "Release to refresh" : "Pull down to refresh");
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mDragging) {
                return false;
            }
            mDragging = false;
            if (-getScrollY() >= mHeaderHeight && mOnHeaderRefreshListener != null) {
                mRefreshing = true;
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText("Loading…");
                scrollTo(0, -mHeaderHeight);
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            } else {
                scrollTo(0, 0);
            }
            return true;
        default:
            return false;
        }
    }
}
