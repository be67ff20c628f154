/*
 * Supplies footer wording for the pull-to-refresh library's flip loading layout: each label loader
 * returns a foot-specific string resource for its pull, refreshing or release state, and the
 * sub-label is hidden instead of loaded.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.dravafen.app.R;

public class FootLoadingLayout extends FlipLoadingLayout {

	/**
	 * Hides the sub-header text and returns null, so no secondary label appears under the main
	 * one.
	 */
	@Override
	protected String loadSubLabel(Context context, TypedArray attrs, PullToRefreshBase.Mode mode) {
		hideSubHeaderText1();
		return null;
	}

	public FootLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	/**
	 * Only delegates to the flip layout's pull handling.
	 */
	@Override
	protected void onPullImpl(float scaleOfLayout) {
		super.onPullImpl(scaleOfLayout);
	}

	@Override
	protected String loadPullLabel(Context context, TypedArray attrs, PullToRefreshBase.Mode mode) {

		return context.getResources().getString(
				R.string.pull_to_refresh_pull_foot_label);
	}

	@Override
	protected String loadRefreshingLabel(Context context, TypedArray attrs,
			PullToRefreshBase.Mode mode) {

		return context.getResources().getString(
				R.string.pull_to_refresh_refreshing_foot_label);
	}

	@Override
	protected String loadReleaseLabel(Context context, TypedArray attrs,
			PullToRefreshBase.Mode mode) {

		return context.getResources().getString(
				R.string.pull_to_refresh_release_foot_label);
	}

}
