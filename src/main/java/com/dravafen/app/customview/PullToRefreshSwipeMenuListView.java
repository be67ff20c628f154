/*
 * Lets the pull-to-refresh library wrap a SwipeMenuListView as a vertical refreshable list.
 * createRefreshableView builds an inner subclass that routes empty-view calls through the wrapper,
 * and on API 9 and later a further subclass reports list overscroll to OverscrollHelper so that
 * pulling past either end can move the wrapper.
 */
package com.dravafen.app.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.framework.customview.swipemuenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshSwipeMenuListView extends
		PullToRefreshAdapterViewBase<SwipeMenuListView> {
	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshSwipeMenuListView(Context context, Mode mode,
			Class<? extends LoadingLayout> loadingLayoutClass) {
		super(context, mode, loadingLayoutClass);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context,
			AttributeSet attrs) {
		SwipeMenuListView lv;
		// View.overScrollBy exists from API 9, so only then is the overscroll-forwarding subclass
		// used.
		if (Build.VERSION.SDK_INT >= 9) {
			lv = new InternalSwipeMenuListViewSDK9(context, attrs);
		} else {
			lv = new InternalSwipeMenuListView(context, attrs);
		}
		// Giving the list the standard list id lets code that looks up android.R.id.list find it.
		lv.setId(android.R.id.list);
		return lv;
	}

	private class InternalSwipeMenuListView extends SwipeMenuListView
			implements EmptyViewMethodAccessor {

		private InternalSwipeMenuListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		/**
		 * Public calls are redirected to the wrapper; setEmptyViewInternal, from
		 * EmptyViewMethodAccessor, is the path that reaches the list's own setEmptyView.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshSwipeMenuListView.this.setEmptyView(emptyView);
		}
	}

	@TargetApi(9)
	private final class InternalSwipeMenuListViewSDK9 extends InternalSwipeMenuListView {

		private InternalSwipeMenuListViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The list's own result is computed first and returned unchanged; the helper call only
			// adds the wrapper's response to the same scroll deltas.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(PullToRefreshSwipeMenuListView.this,
					deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}


}
