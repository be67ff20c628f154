// Stand-in for the AMap location SDK's AMapLocalWeatherForecast (com.amap.api.location): the app
// reads none of it (see LocalWeather for the request).
package com.amap.api.location;

public class AMapLocalWeatherForecast {
	AMapLocalWeatherForecast() {
	}
}
