/*
 * Stand-in for the weather service behind the AMap location SDK's requestWeatherUpdates
 * (com.amap.api.location): the weather comes from the app's server setting, never a fixed host.
 *
 * Contract the stand-in server answers:
 *   GET /weather?city=<city>&type=live   (or type=forecast)
 *     The URL is ServerUrl.rewrite("http://weather.amap.example/weather?city=...&type=..."), so it
 *     goes to the base URL of the system property "dravafen.server".
 *     city: URL-encoded (UTF-8) name of the city the device is in, as Android's Geocoder names it
 *     for the last known "gps" fix; empty when there is none (the server picks its city).
 *   200 with a JSON object.
 *     type=live: {"city": "...", "weather": "...", "windDir": "...", "windPower": "...",
 *                 "humidity": "...", "temperature": "..."}, all strings, all required. The app
 *                 drops the last character of "city" (the name's "city" suffix) before it asks
 *                 for PM2.5, so give the full name.
 *     type=forecast: any JSON object; no field is read.
 *   Any other answer (no connection, another status, a missing field) reaches the app as error
 *   code 1; a live answer with every field is error code 0.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.dravafen.app.server.ServerUrl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

final class LocalWeather {
	private LocalWeather() {
	}

	/** Fetches on a worker thread and calls the listener on the main thread. */
	static void request(final Context context, final boolean live, final AMapLocalWeatherListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = fetch(context, live);
				final AMapLocalWeatherLive result = new AMapLocalWeatherLive();
				if (live && json != null) {
					try {
						result.city = json.getString("city");
						result.weather = json.getString("weather");
						result.windDir = json.getString("windDir");
						result.windPower = json.getString("windPower");
						result.humidity = json.getString("humidity");
						result.temperature = json.getString("temperature");
						result.errorCode = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (live) {
							listener.onWeatherLiveSearched(result);
						} else {
							listener.onWeatherForecaseSearched(json == null ? null : new AMapLocalWeatherForecast());
						}
					}
				});
			}
		}).start();
	}

	private static JSONObject fetch(Context context, boolean live) {
		HttpURLConnection connection = null;
		try {
			String url = ServerUrl.rewrite("http://weather.amap.example/weather?city="
					+ URLEncoder.encode(city(context), "UTF-8") + "&type=" + (live ? "live" : "forecast"));
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String city(Context context) {
		try {
			Location last = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null && Geocoder.isPresent()) {
				List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
					return found.get(0).getLocality();
				}
			}
		} catch (Exception e) {
			// No permission or no geocoder: the server picks the city.
		}
		return "";
	}
}
