// Stand-in for the AMap location SDK's AMapLocalWeatherLive (com.amap.api.location): the live
// weather the stand-in server answered (see LocalWeather for the contract).
package com.amap.api.location;

public class AMapLocalWeatherLive {
	int errorCode = 1;
	String city;
	String weather;
	String windDir;
	String windPower;
	String humidity;
	String temperature;

	AMapLocalWeatherLive() {
	}

	public AMapException getAMapException() {
		return new AMapException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public String getWeather() {
		return weather;
	}

	public String getWindDir() {
		return windDir;
	}

	public String getWindPower() {
		return windPower;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getTemperature() {
		return temperature;
	}
}
