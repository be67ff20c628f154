// Stand-in for the AMap map's Marker (com.amap.api.maps.model): a marker put on the map.
package com.amap.api.maps.model;

public final class Marker {
	private final MarkerOptions mOptions;
	private float mRotateAngle;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void setRotateAngle(float angle) {
		mRotateAngle = angle;
	}

	public float getRotateAngle() {
		return mRotateAngle;
	}
}
