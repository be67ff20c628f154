// Stand-in for Android-PullToRefresh's PullToRefreshBase (the fork with loading-layout classes):
// a vertical wrapper holding a header, the refreshable view and a footer. Pulling past the header
// (or footer) and releasing fires the refresh listener; onRefreshComplete hides it again.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        /**
         * Only three modes exist here; the library also has DISABLED and MANUAL_REFRESH_ONLY, so
         * pulling cannot be switched off through the mode.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public enum Orientation {
        /**
         * Only VERTICAL exists here; the library also offers HORIZONTAL.
         */
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private static final float FRICTION = 2f;

    private Mode mMode;
    /** The edge being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private int mLoadingSize;
    private int mTouchSlop;
    private float mInitialY;
    private float mLastY;
    private boolean mIsBeingDragged;
    private ValueAnimator mScrollAnimator;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null, Mode.PULL_FROM_START, FlipLoadingLayout.class, FlipLoadingLayout.class);
    }

    /**
     * From a layout. The optional plain attributes headerLoadingLayout and footerLoadingLayout name
     * LoadingLayout classes for the header and footer.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // From a layout the mode is always PULL_FROM_START, whereas the library reads it from the
        // ptrMode attribute.
        init(context, attrs, Mode.PULL_FROM_START, layoutClass(context, attrs, "headerLoadingLayout"),
                layoutClass(context, attrs, "footerLoadingLayout"));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null, mode, FlipLoadingLayout.class, FlipLoadingLayout.class);
    }

    /** The given class, built through its (Context, Mode, Orientation, TypedArray) constructor, serves as header and footer. */
    public PullToRefreshBase(Context context, Mode mode, Class<? extends LoadingLayout> loadingLayoutClass) {
        super(context);
        init(context, null, mode, loadingLayoutClass, loadingLayoutClass);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private void init(Context context, AttributeSet attrs, Mode mode,
            Class<? extends LoadingLayout> headerClass, Class<? extends LoadingLayout> footerClass) {
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingSize = Math.round(64 * getResources().getDisplayMetrics().density);
        // An empty attribute set is asked for, so none of the library's ptr attributes in a
        // layout, such as ptrMode or ptrHeaderBackground, take effect, and the loading layouts get
        // an empty TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[0]);
        mHeaderLayout = createLoadingLayout(headerClass, context, Mode.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(footerClass, context, Mode.PULL_FROM_END, a);
        a.recycle();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
        // Header and footer sit just outside the visible area until scrolled into view.
        setPadding(0, -mLoadingSize, 0, -mLoadingSize);
    }

    private static Class<? extends LoadingLayout> layoutClass(Context context, AttributeSet attrs, String name) {
        String className = attrs == null ? null : attrs.getAttributeValue(null, name);
        if (className == null) {
            return FlipLoadingLayout.class;
        }
        try {
            return Class.forName(className, true, context.getClassLoader()).asSubclass(LoadingLayout.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name + ": no class " + className, e);
        }
    }

    private LoadingLayout createLoadingLayout(Class<? extends LoadingLayout> cls, Context context,
            Mode mode, TypedArray attrs) {
        try {
            return cls.getConstructor(Context.class, Mode.class, Orientation.class, TypedArray.class)
                    .newInstance(context, mode, getPullToRefreshScrollDirection(), attrs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create loading layout " + cls.getName(), e);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        // Only the field changes, whereas the library also updates its header and footer for the
        // new mode.
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Ends a refresh: the labels reset and the header or footer scrolls out of view. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Sets the labels and image of both the header and the footer. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }

            public void setLoadingDrawable(Drawable drawable) {
                mHeaderLayout.setLoadingDrawable(drawable);
                mFooterLayout.setLoadingDrawable(drawable);
            }

            public void setPullLabel(CharSequence label) {
                mHeaderLayout.setPullLabel(label);
                mFooterLayout.setPullLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                mHeaderLayout.setRefreshingLabel(label);
                mFooterLayout.setRefreshingLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                mHeaderLayout.setReleaseLabel(label);
                mFooterLayout.setReleaseLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_DOWN) {
            mIsBeingDragged = false;
            mLastY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            startDragIfPulled(event);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            return !isRefreshing() && (isReadyForPullStart() || isReadyForPullEnd());
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                startDragIfPulled(event);
            } else {
                pullEvent(event.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mIsBeingDragged) {
                return false;
            }
            mIsBeingDragged = false;
            if (mState == State.RELEASE_TO_REFRESH
                    && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                setState(State.REFRESHING);
            } else {
                setState(State.RESET);
            }
            return true;
        default:
            return false;
        }
    }

    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - mLastY;
        if (isRefreshing() || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mMode.permitsStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            mLastY = event.getY();
            return;
        }
        mIsBeingDragged = true;
        mInitialY = event.getY();
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
    }

    private void pullEvent(float y) {
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        float pulled = (start ? y - mInitialY : mInitialY - y) / FRICTION;
        int distance = Math.round(Math.max(0, Math.min(pulled, 2 * mLoadingSize)));
        scrollTo(0, start ? -distance : distance);
        LoadingLayout layout = start ? mHeaderLayout : mFooterLayout;
        layout.onPull(distance / (float) mLoadingSize);
        if (distance >= mLoadingSize && mState != State.RELEASE_TO_REFRESH) {
            setState(State.RELEASE_TO_REFRESH);
        } else if (distance < mLoadingSize && mState != State.PULL_TO_REFRESH) {
            setState(State.PULL_TO_REFRESH);
        }
    }

    private void setState(State state) {
        mState = state;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        switch (state) {
        case PULL_TO_REFRESH:
            layout.pullToRefresh();
            break;
        case RELEASE_TO_REFRESH:
            layout.releaseToRefresh();
            break;
        case REFRESHING:
            layout.refreshing();
            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -mLoadingSize : mLoadingSize);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
            break;
        default:
            mHeaderLayout.reset();
            mFooterLayout.reset();
            smoothScrollTo(0);
            break;
        }
    }

    /** An overscroll from a fling: shows part of the header or footer, then scrolls back. */
    void bounce(int deltaY) {
        if (mState != State.RESET || mIsBeingDragged) {
            return;
        }
        scrollTo(0, Math.max(-mLoadingSize / 2, Math.min(mLoadingSize / 2, deltaY)));
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        mScrollAnimator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        mScrollAnimator.start();
    }
}
