// Stand-in for the AMap map's Polyline (com.amap.api.maps.model): a line put on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> mPoints;
	private int mColor;
	private float mWidth;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.points);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setWidth(float width) {
		mWidth = width;
	}
}
