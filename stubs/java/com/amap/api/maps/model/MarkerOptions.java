// Stand-in for the AMap map's MarkerOptions (com.amap.api.maps.model).
package com.amap.api.maps.model;

/**
 * Chained setters that only store each value in package fields with no getters, unlike AMap's
 * MarkerOptions, which can read its settings back.
 */
public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	float anchorU;
	float anchorV;
	String title;
	boolean flat;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}
}
