/*
 * Holds one comma-separated GPS sample line and the values parsed from it, for GpsData's file
 * readers and its filter; each parse method reads a different subset of the same field layout.
 */
package com.dravafen.app.model;

import com.amap.api.maps.model.LatLng;

public class GpsSample {
	private double lng;
	private double lat;
	private String time;
	private String tmptime;
	private double accuracy;
	private double altitude;
	private String provider;
	private double mSpeed;
	private double distance;
	private LatLng latLng;

	public String toString() {
		// Uses tmptime, which only parseOriginalNormalGps fills, and the current point, which
		// reviewSample may replace with a corrected one.
		return tmptime + "," + latLng.longitude + "," + latLng.latitude;
	}

	public double getDistance() {
		return distance;
	}

	public double getAccuracy() {

		return accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getProvider() {
		return provider;
	}

	public double getmSpeed() {
		return mSpeed;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getTime() {
		return time;
	}

	public long getLongTime() {
		// Integer division drops the last three digits: "1234567" gives 1234.
		return Long.parseLong(time) / 1000;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * A sample is an error when distance divided by speed exceeds 1.2, e.g. distance 3 at speed 2
	 * gives 1.5; zero speed is never flagged.
	 */
	public boolean isErrorpoint() {
		boolean error = false;
		if (accuracy > 10.0) {
			if (mSpeed != 0) {
				double needtime = distance / mSpeed;
				if (needtime > 1.2) {
					error = true;
				}
			}
		} else {
			if (mSpeed != 0) {
				double needtime = distance / mSpeed;
				if (needtime > 1.2) {
					error = true;
				}
			}
		}
		return error;
	}

	public boolean parseGps(String line) {
		boolean result = false;
		String[] datas = line.split(",");
		if (datas != null && datas.length >= 3) {
			// Fields in order: 1 longitude, 2 latitude, 3 accuracy, 4 altitude, 5 provider, 6
			// speed, 7 distance; LatLng takes latitude first.
			lng = Double.parseDouble(datas[1].trim());
			lat = Double.parseDouble(datas[2].trim());
			accuracy = Double.parseDouble(datas[3].trim());
			altitude = Double.parseDouble(datas[4].trim());
			provider = datas[5].trim();
			mSpeed = Double.parseDouble(datas[6].trim());
			distance = Double.parseDouble(datas[7].trim());
			latLng = new LatLng(lat, lng);
			result = true;
		}
		return result;
	}

	public boolean parseNormalGps(String line) {
		boolean result = false;
		String[] datas = line.split(",");
		if (datas != null && datas.length >= 3) {
			lng = Double.parseDouble(datas[1].trim());
			lat = Double.parseDouble(datas[2].trim());

			latLng = new LatLng(lat, lng);
			result = true;
		}
		return result;
	}

	public boolean parseOriginalNormalGps(String line) {
		boolean result = false;
		String[] datas = line.split(",");
		if (datas != null && datas.length >= 3) {
			// Same layout as parseGps plus field 0 kept as text for toString and field 8 as the
			// time string.
			tmptime = datas[0].trim();
			lng = Double.parseDouble(datas[1].trim());
			lat = Double.parseDouble(datas[2].trim());
			accuracy = Double.parseDouble(datas[3].trim());
			altitude = Double.parseDouble(datas[4].trim());
			provider = datas[5].trim();
			mSpeed = Double.parseDouble(datas[6].trim());
			distance = Double.parseDouble(datas[7].trim());
			time = datas[8].trim();
			latLng = new LatLng(lat, lng);
			result = true;
		}
		return result;
	}
}
