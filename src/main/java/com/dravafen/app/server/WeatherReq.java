/*
 * Looks up the PM2.5 reading for a city over HTTP and reports the outcome through the default
 * EventBus under the WEATHERPMTAG tag. pullWeatherPM queues a Volley string request. On success
 * the body goes to parseWeather, which stores the value in the shared WeatherInfo and posts a
 * ServerStatus. A network failure posts ServerError. Callers subscribe to the tag, then read the
 * value through getmWeatherInfo.
 */
package com.dravafen.app.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.WeatherInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 天气查询
 */
public class WeatherReq {
	public static final String WEATHERPMTAG = "WEATHERPMTAG";
	private static final String WEATHER_API = "http://api.lib360.net/open/pm2.5.json?city=";// PM2.5

	private WeatherInfo mWeatherInfo = new WeatherInfo();

	public WeatherReq() {

	}

	public WeatherInfo getmWeatherInfo() {
		return mWeatherInfo;
	}

	/**
	 * 根据城市查询PM2.5
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void pullWeatherPM(String city) throws UnsupportedEncodingException {

		// Percent-encoding as UTF-8 keeps non-ASCII city names valid in the query string.
		String url = WEATHER_API + URLEncoder.encode(city, "utf-8");
		Response.Listener<String> resListener = new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				try {
					parseWeather(response);
				} catch (JSONException ex) {

					// A body that is not valid JSON lands here, so listeners see ParseError
					// instead of a thrown exception on the response thread.
					EventBus.getDefault().post(HealthKitReq.ServerStatus.ParseError,
							WEATHERPMTAG);
				}
			}
		};
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError,
						WEATHERPMTAG);
			}
		};
		StringRequest dravafenRequest = new StringRequest(url, resListener,
				reqErrorListener) {
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(dravafenRequest,
				getClass().getName());

	}

	private void parseWeather(String response) throws JSONException {
		// A null body or the literal "[]" counts as no data and posts Empty. An object without a
		// pm25 key posts nothing at all, so a listener gets no status for that reply.
		if (response != null && !response.equalsIgnoreCase("[]")) {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("pm25")) {
				mWeatherInfo.setPm25(jsonObject.getString("pm25"));
				EventBus.getDefault()
						.post(HealthKitReq.ServerStatus.Ok, WEATHERPMTAG);
			}
		} else {
			EventBus.getDefault().post(HealthKitReq.ServerStatus.Empty,
					WEATHERPMTAG);
		}
	}
}
