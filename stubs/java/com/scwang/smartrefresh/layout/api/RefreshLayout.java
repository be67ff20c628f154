// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: what a default header or footer creator may set.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
