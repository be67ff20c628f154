// Stand-in for Android-PullToRefresh's EmptyViewMethodAccessor: lets the wrapper set the list's own
// empty view while the list's setEmptyView forwards to the wrapper.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    /** Sets the empty view on the list itself (the list calls super.setEmptyView). */
    void setEmptyViewInternal(View emptyView);

    /** The list's public setEmptyView, which forwards to the pull-to-refresh wrapper. */
    void setEmptyView(View emptyView);
}
