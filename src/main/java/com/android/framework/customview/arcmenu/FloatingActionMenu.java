/*
 * Keeps a main view, a list of sized sub-action views and open and animating flags; only open and
 * close add the sub views to the content view or remove them. open finds the main view's centre in
 * the content view, places each sub view on the arc, and either puts it there at once or animates
 * it out from the centre. close animates every view back to that centre. The end action of the
 * last one removes them all and clears animating.
 */
package com.android.framework.customview.arcmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of sub-action views that fan out on an arc around the view it is attached to. A click on
 * that view opens or closes it. Open, the sub-action views sit in the activity's content view, on
 * top of everything else, spread evenly from the start angle to the end angle (degrees clockwise
 * from the right, so 270 is straight up) at the radius. The state listener hears of an opening at
 * once, and of a closing when the closing animation has ended.
 */
public class FloatingActionMenu {
	private static final int ANIMATION_DURATION = 300;

	/**
	 * Called when the menu opens or closes.
	 */
	public interface MenuStateChangeListener {
		void onMenuOpened(FloatingActionMenu menu);

		void onMenuClosed(FloatingActionMenu menu);
	}

	/**
	 * A sub-action view and its size.
	 */
	public static class Item {
		public View view;
		public int width;
		public int height;

		public Item(View view, int width, int height) {
			this.view = view;
			this.width = width;
			this.height = height;
		}
	}

	private final Activity activity;
	private final View mainActionView;
	private final int startAngle;
	private final int endAngle;
	private final int radius;
	private final List<Item> subActionItems;
	private MenuStateChangeListener stateChangeListener;
	private boolean open = false;
	private boolean animating = false;

	private FloatingActionMenu(Activity activity, View mainActionView, int startAngle, int endAngle,
			int radius, List<Item> subActionItems) {
		this.activity = activity;
		this.mainActionView = mainActionView;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		this.subActionItems = subActionItems;
		mainActionView.setClickable(true);
		mainActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					close(true);
				} else {
					open(true);
				}
			}
		});
	}

	public boolean isOpen() {
		return open;
	}

	public List<Item> getSubActionItems() {
		return subActionItems;
	}

	public void setStateChangeListener(MenuStateChangeListener listener) {
		this.stateChangeListener = listener;
	}

	public void open(boolean animated) {
		// Opening never sets animating, so close may start while the open animation still runs,
		// and its animations take over from where the views are.
		if (open || animating) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] mainLocation = new int[2];
		int[] contentLocation = new int[2];
		mainActionView.getLocationOnScreen(mainLocation);
		content.getLocationOnScreen(contentLocation);
		// Centre of the main view in the content view's coordinates, which is what the sub views'
		// x and y are measured in once added there.
		float centerX = mainLocation[0] - contentLocation[0] + mainActionView.getWidth() / 2f;
		float centerY = mainLocation[1] - contentLocation[1] + mainActionView.getHeight() / 2f;

		int count = subActionItems.size();
		// A full circle leaves a gap after the last view; an arc has views at both ends.
		boolean fullCircle = Math.abs(endAngle - startAngle) % 360 == 0;
		// Example with 3 items from 180 to 270: not a full circle, so 2 divisions and a 45 degree
		// step, giving 180, 225 and 270 (left, up-left, up). From 0 to 360 with 4 items: 4 steps
		// of 90. With no items divisions is 1 and the loop does nothing; equal angles count as a
		// full circle with step 0.
		int divisions = fullCircle ? count : Math.max(count - 1, 1);
		float step = (endAngle - startAngle) / (float) divisions;
		for (int i = 0; i < count; i++) {
			Item item = subActionItems.get(i);
			// A single view on an arc goes to the middle angle, 225 with the defaults.
			double angle = Math.toRadians(count == 1 && !fullCircle
					? (startAngle + endAngle) / 2f : startAngle + i * step);
			// Screen y grows downward, so sin 270 = -1 moves the view up; subtracting half the
			// size centres the view on the arc point.
			float x = (float) (centerX + radius * Math.cos(angle)) - item.width / 2f;
			float y = (float) (centerY + radius * Math.sin(angle)) - item.height / 2f;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height,
					Gravity.TOP | Gravity.LEFT);
			content.addView(item.view, params);
			if (animated) {
				// Animated views start stacked and transparent at the main view's centre.
				item.view.setX(centerX - item.width / 2f);
				item.view.setY(centerY - item.height / 2f);
				item.view.setAlpha(0f);
				item.view.animate().x(x).y(y).alpha(1f).setDuration(ANIMATION_DURATION);
			} else {
				item.view.setX(x);
				item.view.setY(y);
				item.view.setAlpha(1f);
			}
		}
		open = true;
		if (stateChangeListener != null) {
			stateChangeListener.onMenuOpened(this);
		}
	}

	public void close(boolean animated) {
		if (!open || animating) {
			return;
		}
		// open turns false at once, but animating stays set until the views are gone, so a click
		// meanwhile calls open, which returns without doing anything.
		open = false;
		// Also guards the get(0) below, which needs at least one item.
		if (!animated || subActionItems.isEmpty()) {
			removeSubActionViews();
			return;
		}
		animating = true;
		int[] mainLocation = new int[2];
		int[] contentLocation = new int[2];
		mainActionView.getLocationOnScreen(mainLocation);
		((View) subActionItems.get(0).view.getParent()).getLocationOnScreen(contentLocation);
		float centerX = mainLocation[0] - contentLocation[0] + mainActionView.getWidth() / 2f;
		float centerY = mainLocation[1] - contentLocation[1] + mainActionView.getHeight() / 2f;
		for (int i = 0; i < subActionItems.size(); i++) {
			Item item = subActionItems.get(i);
			boolean last = i == subActionItems.size() - 1;
			item.view.animate().x(centerX - item.width / 2f).y(centerY - item.height / 2f).alpha(0f)
					.setDuration(ANIMATION_DURATION).withEndAction(last ? new Runnable() {
						@Override
						public void run() {
							animating = false;
							removeSubActionViews();
						}
					} : null);
		}
	}

	private void removeSubActionViews() {
		for (Item item : subActionItems) {
			ViewGroup parent = (ViewGroup) item.view.getParent();
			if (parent != null) {
				parent.removeView(item.view);
			}
		}
		if (stateChangeListener != null) {
			stateChangeListener.onMenuClosed(this);
		}
	}

	public static class Builder {
		private final Activity activity;
		private final List<Item> subActionItems = new ArrayList<Item>();
		private View mainActionView;
		private int startAngle = 180;
		private int endAngle = 270;
		private int radius;

		public Builder(Activity activity) {
			this.activity = activity;
			// Default radius is 100 dp converted to pixels; the default angles run from left (180)
			// to up (270).
			radius = (int) (100 * activity.getResources().getDisplayMetrics().density);
		}

		/**
		 * The view's size comes from its layout params, or from measuring it when they have none.
		 */
		public Builder addSubActionView(View subActionView) {
			ViewGroup.LayoutParams params = subActionView.getLayoutParams();
			int width;
			int height;
			// MATCH_PARENT and WRAP_CONTENT are negative, so only fixed positive sizes are taken
			// from the params.
			if (params != null && params.width > 0 && params.height > 0) {
				width = params.width;
				height = params.height;
			} else {
				subActionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				width = subActionView.getMeasuredWidth();
				height = subActionView.getMeasuredHeight();
			}
			subActionItems.add(new Item(subActionView, width, height));
			return this;
		}

		public Builder attachTo(View mainActionView) {
			this.mainActionView = mainActionView;
			return this;
		}

		public Builder setRadius(int radius) {
			this.radius = radius;
			return this;
		}

		public Builder setStartAngle(int startAngle) {
			this.startAngle = startAngle;
			return this;
		}

		public Builder setEndAngle(int endAngle) {
			this.endAngle = endAngle;
			return this;
		}

		public FloatingActionMenu build() {
			// attachTo must have been called, since the constructor calls setClickable on the main
			// view. The menu keeps the builder's own list, so views added after build join it.
			return new FloatingActionMenu(activity, mainActionView, startAngle, endAngle, radius,
					subActionItems);
		}
	}
}
