/*
 * A FlipLoadingLayout that keeps the library's pull handling and shows the last refresh time as
 * its sub-label.
 */
package com.dravafen.app.customview;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.dravafen.app.util.TimeZoneUtils;

public class CustomLoadingLayout extends FlipLoadingLayout {

    public CustomLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        super.onPullImpl(scaleOfLayout);
    }

    @Override
    protected String loadSubLabel(Context context, TypedArray attrs,
                                  PullToRefreshBase.Mode mode) {
        // The attrs and mode are ignored; the sub-label text always comes from TimeZoneUtils for
        // this context.
        return TimeZoneUtils.getLastRefreshTime(context);
    }
}
