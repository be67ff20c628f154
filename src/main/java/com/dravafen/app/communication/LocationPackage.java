/*
 * Holds one GPS point with its fix time and converts it between the server's JSON form, a map
 * LatLng and a log line. parseJson reads the three required keys through the constructor, which
 * stamps the current time. It then replaces that stamp with the JSON's timeline when one is
 * present, so a round trip through toJsonString1 keeps the original creation time.
 */
package com.dravafen.app.communication;

import com.amap.api.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One accepted GPS point of a run: the time of the fix as text, and its longitude and latitude
 * in degrees. Uploaded under the tag "location"; the server's location list comes back in the
 * same form.
 */
public class LocationPackage extends PackageBase {
    public static final String TAG = "location";
    private String location_time;
    private double longitude;
    private double latitude;

    public LocationPackage(String time, double longitude, double latitude) {
        this.location_time = time;
        this.longitude = longitude;
        this.latitude = latitude;
        // timeline records when the phone built this object, which is separate from the fix time
        // kept in location_time.
        this.timeline = System.currentTimeMillis();
    }

    public static LocationPackage parseJson(JSONObject json) throws JSONException {
        LocationPackage p = new LocationPackage(json.getString("location_time"), json.getDouble("longitude"),
                json.getDouble("latitude"));
        // optLong falls back to the constructor's stamp, so a record without timeline gets the
        // parse time. A missing location_time, longitude or latitude throws instead.
        p.timeline = json.optLong("timeline", p.timeline);
        return p;
    }

    public LatLng getLatLng() {
        // LatLng takes latitude first, the reverse of the field and constructor order.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return TAG + "|location_time:" + location_time + ",longitude:" + longitude + ",latitude:" + latitude
                + ",timeline:" + timeline;
    }

    /**
     * All four fields are written here, and PackageBase.toJsonString forwards to this method, so
     * this is the form that is sent.
     */
    @Override
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("location_time", location_time);
            obj.put("longitude", longitude);
            obj.put("latitude", latitude);
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
