/*
 * Callback contract with one method that receives a SwipeMenu to fill.
 */
package com.android.framework.customview.swipemuenulistview;

public interface SwipeMenuCreator {
	
	/**
	 * Create menu.
	 */
	void create(SwipeMenu menu);
}
