// Stand-in for Android-PullToRefresh's internal LoadingLayout (the fork with label hooks): the header
// or footer of a pull-to-refresh view, built in code: an image or spinner beside a label and a
// sub label. Subclasses supply the labels through the load*Label hooks and animate the image.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    private boolean mSubHeaderHidden;
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context);
        // Builds its views in code and reads nothing from attrs, while the library's LoadingLayout
        // inflates a layout and takes the background, text colours and loading drawable from the
        // TypedArray.
        int icon = Math.round(32 * getResources().getDisplayMetrics().density);
        FrameLayout iconBox = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        mHeaderProgress = new ProgressBar(context);
        iconBox.addView(mHeaderImage, new LayoutParams(icon, icon, Gravity.CENTER));
        iconBox.addView(mHeaderProgress, new LayoutParams(icon, icon, Gravity.CENTER));
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(icon / 2, 0, 0, 0);
        texts.addView(mHeaderText);
        texts.addView(mSubHeaderText);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(iconBox);
        row.addView(texts);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mPullLabel = loadPullLabel(context, attrs, mode);
        mRefreshingLabel = loadRefreshingLabel(context, attrs, mode);
        mReleaseLabel = loadReleaseLabel(context, attrs, mode);
        setSubHeaderText(loadSubLabel(context, attrs, mode));
        mHeaderText.setText(mPullLabel);
        mHeaderProgress.setVisibility(View.GONE);
    }

    protected String loadPullLabel(Context context, TypedArray attrs, Mode mode) {
        return mode == Mode.PULL_FROM_END ? "Pull up to load more" : "Pull down to refresh";
    }

    protected String loadRefreshingLabel(Context context, TypedArray attrs, Mode mode) {
        return "Loading…";
    }

    protected String loadReleaseLabel(Context context, TypedArray attrs, Mode mode) {
        return mode == Mode.PULL_FROM_END ? "Release to load more" : "Release to refresh";
    }

    /** The sub label shown when the layout is built; null shows none. */
    protected String loadSubLabel(Context context, TypedArray attrs, Mode mode) {
        return null;
    }

    /** Hides the sub label for good, whatever is set later. */
    protected void hideSubHeaderText1() {
        mSubHeaderHidden = true;
        mSubHeaderText.setVisibility(View.GONE);
    }

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void resetImpl();

    /** How far the layout is pulled: 1 is its full height. */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        refreshingImpl();
    }

    public final void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderImage.setVisibility(View.VISIBLE);
        resetImpl();
    }

    private void setSubHeaderText(CharSequence label) {
        if (mSubHeaderHidden || TextUtils.isEmpty(label)) {
            mSubHeaderText.setVisibility(View.GONE);
        } else {
            mSubHeaderText.setText(label);
            mSubHeaderText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        setSubHeaderText(label);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mHeaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
