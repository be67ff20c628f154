/*
 * Lets a ViewPager reuse page views the way a list adapter does: destroyItem detaches a page and
 * keeps it, and the next instantiateItem hands the most recently kept view to getView as
 * convertView.
 */
package com.android.framework.customview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds its pages like a list adapter: a page the pager drops is kept and
 * handed back to getView as the convert view of a later page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	/**
	 * Views detached by destroyItem, used as a stack; a view may come back for any position, so
	 * getView must rebind it fully.
	 */
	private final List<View> scrapViews = new ArrayList<View>();

	/**
	 * Returns the page for the position, reusing convertView when it is not null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
