// Stand-in for the AMap 3D map view (com.amap.api.maps): the map renderer is not rebuilt. A plain
// view in a land colour whose AMap keeps the markers, polylines and camera it is given.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final AMap mMap = new AMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6E4DC);
	}

	public AMap getMap() {
		return mMap;
	}

	/**
	 * Does nothing here, whereas AMap's MapView must get this call to create its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
