// Stand-in for the AMap map's CameraUpdate (com.amap.api.maps): where the camera is to look.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
		this.zoom = zoom;
	}
}
