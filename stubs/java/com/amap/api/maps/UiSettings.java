// Stand-in for the AMap map's UiSettings (com.amap.api.maps): keeps the switches; draws no controls.
package com.amap.api.maps;

public class UiSettings {
	private boolean mMyLocationButton;
	private boolean mZoomControls;
	private boolean mCompass;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}
}
