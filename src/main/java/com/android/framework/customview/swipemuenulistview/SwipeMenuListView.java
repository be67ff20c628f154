/*
 * Wraps the caller's adapter so each row comes back inside a MenuRow, which holds the adapter's
 * view with the menu buttons just past its right edge. trackSwipe runs from both touch hooks. On
 * down it picks the row under the finger and closes any other open row. On move it chooses between
 * a vertical scroll and a horizontal swipe, and on up it snaps the row open or closed. openRow is
 * the single open row, cleared when it closes or is recycled.
 */
package com.android.framework.customview.swipemuenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows carry the menu the creator fills. Swiping a row to the left uncovers its
 * menu at the right end; it stays open when swiped past half the menu's width. A click on a menu
 * item reaches the OnMenuItemClickListener, and the menu closes unless the listener returns true.
 * Only one row is open at a time. Rows without menu items don't swipe.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @return true to keep the menu open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_X = 1;
	private static final int TOUCH_Y = 2;
	private static final int ANIMATION_DURATION = 200;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private final int touchSlop;
	private int touchState = TOUCH_NONE;
	private float downX;
	private float downY;
	private float startOffset;
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Distance a finger must move before a drag counts as vertical or horizontal.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Null leaves the rows without a menu.
	 */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list holds the wrapper; the caller's adapter is reached through getWrappedAdapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture from the row's children, and later events arrive at
		// onTouchEvent; a down may pass through both, and handling it twice gives the same state.
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Follows a horizontal drag on a row with a menu; returns true while it takes the events.
	 */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchState = TOUCH_NONE;
			downX = ev.getX();
			downY = ev.getY();
			// pointToPosition gives -1 off the rows and getChildAt then returns null; header views
			// aren't MenuRows either, so touchRow stays null and nothing swipes.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// A touch on the open row leaves it open so it can be dragged or its buttons clicked.
			if (openRow != null && openRow != touchRow) {
				openRow.smoothTo(false);
				openRow = null;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (touchRow == null || touchRow.menuWidth == 0) {
				return false;
			}
			float dx = ev.getX() - downX;
			if (touchState == TOUCH_NONE) {
				// Vertical is checked first, so a move past the slop both ways becomes a scroll,
				// and once TOUCH_Y is set this gesture never swipes.
				if (Math.abs(ev.getY() - downY) > touchSlop) {
					touchState = TOUCH_Y;
				} else if (Math.abs(dx) > touchSlop) {
					touchState = TOUCH_X;
					// Dragging starts from the row's current offset, so an open row is dragged
					// from -menuWidth.
					startOffset = touchRow.offset;
					if (getParent() != null) {
						// Keeps an outer scrolling parent from taking the drag.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// The list drops its own press on the row.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeStart(touchRow.position);
					}
				}
			}
			if (touchState == TOUCH_X) {
				// dx counts from the down point, so the row jumps by the slop distance as the
				// swipe starts.
				touchRow.swipe(startOffset + dx);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchState == TOUCH_X) {
				touchState = TOUCH_NONE;
				// Example with a menu 200 wide: released at -120 it opens, at -80 it closes.
				boolean open = touchRow.offset < -touchRow.menuWidth / 2f;
				touchRow.smoothTo(open);
				openRow = open ? touchRow : null;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchRow.position);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void onMenuItemClick(MenuRow row, int index) {
		// Without a listener the menu always closes.
		boolean keepOpen = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		if (!keepOpen) {
			row.smoothTo(false);
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	/**
	 * A row: the adapter's view over the whole width, and the menu just past its right end.
	 */
	private class MenuRow extends FrameLayout {
		private final LinearLayout menuView;
		private View content;
		private SwipeMenu menu;
		/**
		 * The creator the menu was built with; bind rebuilds the menu when setMenuCreator has
		 * changed it since.
		 */
		private SwipeMenuCreator builtBy;
		private int position;
		private int menuWidth;
		private float offset;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			// Right gravity plus a translation of menuWidth puts the menu just past the right edge
			// while closed.
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
		}

		void bind(View view, int position) {
			this.position = position;
			// The adapter got row.content as convertView, so getting the same view back means it
			// was rebound in place.
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				// Index 0 keeps the content under the menu.
				addView(content, 0);
			}
			if (menu == null || builtBy != menuCreator) {
				buildMenu();
			}
			// A recycled row may have been open for another position, so it is reset to closed
			// without animation.
			swipe(0);
		}

		private void buildMenu() {
			builtBy = menuCreator;
			menu = new SwipeMenu();
			if (menuCreator != null) {
				// The creator gets no position, so every row built with one creator gets its items
				// from the same call.
				menuCreator.create(menu);
			}
			menuView.removeAllViews();
			menuWidth = 0;
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setBackground(item.getBackground());
				itemView.setImageDrawable(item.getIcon());
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(MenuRow.this, index);
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The menu takes the row's full height.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		/**
		 * Moves the row to an offset from -menuWidth (open) to 0 (closed).
		 */
		void swipe(float to) {
			// Clamps to -menuWidth..0; with no items menuWidth is 0 and the row stays put. Snap
			// animations are cancelled so they don't pull the row back.
			offset = Math.max(-menuWidth, Math.min(0, to));
			content.animate().cancel();
			menuView.animate().cancel();
			content.setTranslationX(offset);
			menuView.setTranslationX(menuWidth + offset);
		}

		void smoothTo(boolean open) {
			// offset jumps to the target at once while the views animate, so a drag starting
			// mid-animation begins from the target.
			offset = open ? -menuWidth : 0;
			content.animate().translationX(offset).setDuration(ANIMATION_DURATION);
			menuView.animate().translationX(menuWidth + offset).setDuration(ANIMATION_DURATION);
		}
	}

	/**
	 * Hands every row of the caller's adapter to the list inside a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			// The recycled row will show another position and bind closes it, so it can't stay
			// openRow.
			if (row == openRow) {
				openRow = null;
			}
			row.bind(adapter.getView(position, row.content, parent), position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Forwarded so notifyDataSetChanged on the caller's adapter reaches the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Types are forwarded, so a recycled MenuRow's content came from a row of the same
			// type before it is passed back as convertView.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
