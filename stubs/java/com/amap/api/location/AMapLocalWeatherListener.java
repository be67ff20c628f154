// Stand-in for the AMap location SDK's AMapLocalWeatherListener (com.amap.api.location).
package com.amap.api.location;

/** Called on the main thread with the weather that requestWeatherUpdates fetched. */
public interface AMapLocalWeatherListener {
	void onWeatherLiveSearched(AMapLocalWeatherLive live);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast);
}
