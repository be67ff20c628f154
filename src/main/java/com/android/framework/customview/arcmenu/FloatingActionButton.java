/*
 * Builds a clickable FrameLayout, optionally wrapping a content view, and attaches it to a parent
 * as part of construction. The Builder collects layout params, a position and the parent, and each
 * build() call both creates a button and adds it to the view tree.
 */
package com.android.framework.customview.arcmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The round button a FloatingActionMenu opens from. Its builder adds it to the given parent, or
 * to the activity's content view, at the chosen position.
 */
public class FloatingActionButton extends FrameLayout {

	/**
	 * Gravity of each position, numbered clockwise from 1 (top centre); 5 is bottom centre.
	 */
	private static final int[] POSITION_GRAVITY = {
			Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
			Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT,
			Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.TOP | Gravity.LEFT };

	private FloatingActionButton(Activity activity, ViewGroup.LayoutParams layoutParams, int position,
			View contentView, FrameLayout.LayoutParams contentParams, FrameLayout parent) {
		super(activity);
		setClickable(true);
		if (contentView != null) {
			// contentParams is never null here: contentView is set only through setContentView,
			// which fills in MATCH_PARENT params when none are given. Its gravity is forced to
			// centre.
			contentParams.gravity = Gravity.CENTER;
			addView(contentView, contentParams);
		}
		// FrameLayout params are used as given, and the gravity set below changes that same
		// object, the builder's default included; other params are copied into new FrameLayout
		// params.
		FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams
				? (FrameLayout.LayoutParams) layoutParams
				: new FrameLayout.LayoutParams(layoutParams);
		// With the builder's default 4 the button takes POSITION_GRAVITY[3], bottom right; a
		// position outside 1 to 8 keeps whatever gravity the params already carry.
		if (position >= 1 && position <= POSITION_GRAVITY.length) {
			params.gravity = POSITION_GRAVITY[position - 1];
		}
		if (parent == null) {
			parent = (FrameLayout) activity.findViewById(android.R.id.content);
		}
		parent.addView(this, params);
	}

	public static class Builder {
		private final Activity activity;
		private ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		private int position = 4;
		private View contentView;
		private FrameLayout.LayoutParams contentParams;
		private FrameLayout parent;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
			this.layoutParams = layoutParams;
			return this;
		}

		/**
		 * One of the positions 1 to 8, clockwise from top centre.
		 */
		public Builder setPosition(int position) {
			this.position = position;
			return this;
		}

		public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
			this.contentView = contentView;
			this.contentParams = contentParams != null ? contentParams
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			return this;
		}

		/**
		 * The layout the button goes into, instead of the activity's content view.
		 */
		public Builder setParent(FrameLayout parent) {
			this.parent = parent;
			return this;
		}

		public FloatingActionButton build() {
			return new FloatingActionButton(activity, layoutParams, position, contentView,
					contentParams, parent);
		}
	}
}
