// Stand-in for Android-PullToRefresh's internal FlipLoadingLayout: an arrow pointing the pull
// direction that flips over once a release would refresh.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public class FlipLoadingLayout extends LoadingLayout {

    public FlipLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Shows the platform's up or down arrow, chosen by mode, while the library's
        // FlipLoadingLayout shows its own flip drawable, turned to suit the mode.
        mHeaderImage.setImageResource(mode == Mode.PULL_FROM_END
                ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // The arrow only turns when the state changes.
    }

    @Override
    protected void pullToRefreshImpl() {
        mHeaderImage.animate().rotation(0).setDuration(150);
    }

    @Override
    protected void releaseToRefreshImpl() {
        mHeaderImage.animate().rotation(180).setDuration(150);
    }

    @Override
    protected void refreshingImpl() {
        mHeaderImage.animate().cancel();
    }

    @Override
    protected void resetImpl() {
        mHeaderImage.animate().cancel();
        mHeaderImage.setRotation(0);
    }
}
