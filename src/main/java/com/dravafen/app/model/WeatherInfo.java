/*
 * Holds a snapshot of live weather for display. setWeatherLive copies city, weather, wind,
 * humidity and temperature from an AMap live-weather result, while pm25 arrives separately through
 * setPm25 and stays null until that setter is called.
 */
package com.dravafen.app.model;

import com.amap.api.location.AMapLocalWeatherLive;

public class WeatherInfo {
    private String city;  
    private String weather;
    private String windDir;
    private String windPower;
    private String humidity;  
    private String temperature;
    private String pm25;
    public String getCity() {
		return city;
	}
	public String getWeather() {
		return weather;
	}
	public String getHumidity() {
		return humidity;
	}
	public String getTemperature() {
		return temperature;
	}
	public String getWindPower() {
		return windPower;
	}
	public String getWindDir() {
		return windDir;
	}
	/**
	 * Overwrites every field except pm25, so a PM2.5 value set earlier survives a weather refresh.
	 */
	public void setWeatherLive(AMapLocalWeatherLive live) {
    	city = live.getCity();  
        weather = live.getWeather();  
        windDir = live.getWindDir();  
        windPower = live.getWindPower();
        humidity = live.getHumidity();  
        temperature = live.getTemperature();
    }
	public String getPm25() {
		return pm25;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	/**
	 * City is left out of this string.
	 */
	@Override
	public String toString() {
		return "WeatherInfo [pm25=" + pm25 + ", weather=" + weather + ", humidity=" + humidity + ", temperature="
				+ temperature + ", windPower=" + windPower + ", windDir=" + windDir + "]";
	}
    
    
}
