/*
 * Holds what SwipeMenuListView reads to build one menu button. The width starts at 0, and a menu
 * whose widths add up to 0 leaves its row unable to swipe.
 */
package com.android.framework.customview.swipemuenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width in pixels, its background and its icon.
 */
public class SwipeMenuItem {
	private final Context context;
	private int width;
	private Drawable background;
	private Drawable icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(int resId) {
		// Loaded once, through the context given to the constructor.
		this.icon = context.getResources().getDrawable(resId);
	}
}
