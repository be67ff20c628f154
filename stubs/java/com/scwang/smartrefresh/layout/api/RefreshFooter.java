// Stand-in for SmartRefreshLayout 1.x's RefreshFooter: marks a view as a refresh footer.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares no methods, while the library's RefreshFooter carries getView and the animation
 * callbacks.
 */
public interface RefreshFooter {
}
