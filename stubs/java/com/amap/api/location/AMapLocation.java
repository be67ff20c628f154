// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): an Android Location
// from the platform's LocationManager, with no error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	AMapLocation(Location location) {
		super(location);
	}

	public AMapException getAMapException() {
		return new AMapException(0);
	}
}
