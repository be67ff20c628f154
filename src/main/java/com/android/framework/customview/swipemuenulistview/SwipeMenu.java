/*
 * Filled by a SwipeMenuCreator for one row; SwipeMenuListView turns each item into a button and
 * adds up their widths.
 */
package com.android.framework.customview.swipemuenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped open, in the order they were added.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
