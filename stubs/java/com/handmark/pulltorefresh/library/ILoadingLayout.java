// Stand-in for Android-PullToRefresh's ILoadingLayout: the labels and image of a pull header/footer.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * The library's interface also declares setTextTypeface, which is left out here.
 */
public interface ILoadingLayout {

    /** The second line under the label; null or empty hides it. */
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
