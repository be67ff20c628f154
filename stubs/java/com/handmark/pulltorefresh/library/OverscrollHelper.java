// Stand-in for Android-PullToRefresh's OverscrollHelper: a fling that runs past an edge the mode
// allows bounces the wrapper, so the header or footer peeks out and springs back.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /** Called from the inner list's overScrollBy; a drag (isTouchEvent) is left to the wrapper. */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
            int deltaY, int scrollY, boolean isTouchEvent) {
        if (isTouchEvent || deltaY == 0 || view.isRefreshing()) {
            return;
        }
        PullToRefreshBase.Mode mode = view.getMode();
        if (deltaY < 0 ? mode.permitsStart() : mode.permitsEnd()) {
            view.bounce(deltaY);
        }
    }
}
