// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location): fixes come from
// Android's LocationManager, weather from the stand-in server (see LocalWeather).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	public static final int WEATHER_TYPE_LIVE = 1;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A proxy of its own for each caller; destory() ends only the requests made through it. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	/** Each platform fix reaches the listener as an AMapLocation, on the main thread. */
	public synchronized void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}
		};
		try {
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
			mListeners.put(listener, forward);
		} catch (SecurityException e) {
			// No location permission: no fixes, as with the provider off.
			e.printStackTrace();
		}
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mLocationManager.removeUpdates(forward);
		}
	}

	/** Stops every request made through this proxy. */
	public synchronized void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
			removeUpdates(listener);
		}
	}

	public boolean isProviderEnabled(String provider) {
		return mLocationManager.isProviderEnabled(provider);
	}

	public void requestWeatherUpdates(int type, AMapLocalWeatherListener listener) {
		LocalWeather.request(mContext, type == WEATHER_TYPE_LIVE, listener);
	}
}
