// Stand-in for the AMap map's BitmapDescriptor (com.amap.api.maps.model): a marker image by resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
