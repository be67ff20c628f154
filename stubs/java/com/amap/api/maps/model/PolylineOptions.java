// Stand-in for the AMap map's PolylineOptions (com.amap.api.maps.model).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
