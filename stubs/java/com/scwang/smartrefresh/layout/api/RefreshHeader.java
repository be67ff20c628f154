// Stand-in for SmartRefreshLayout 1.x's RefreshHeader: marks a view as a refresh header.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares no methods, while the library's RefreshHeader carries getView and the animation
 * callbacks.
 */
public interface RefreshHeader {
}
