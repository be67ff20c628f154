// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location).
package com.amap.api.location;

import android.location.LocationListener;

/** Also hears the platform's provider on/off and status callbacks. */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
