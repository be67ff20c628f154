/*
 * Turns a decoded shock reading into a package and renders it as a pipe-delimited log line or as
 * JSON. The event time is the header stamp itself; createPackage reads the shock type from
 * content[5] and stamps timeline with the current time.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SitPackage extends PackageBase {
    static final String TAG = "shock";

    protected int shock_toggel;
    protected int shock_type;

    private SitPackage() {
    }

    /**
     * content must hold at least seven bytes. Both fields are signed bytes, so their values run
     * from -128 to 127.
     */
    static SitPackage createPackage(int record, int status, long stamp, byte[] content) {
        SitPackage p = new SitPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        p.shock_type = content[5];
        p.shock_toggel = content[6];
        return p;
    }

    @Override
    public String toString() {
        String format = "shock|shock_type:" + shock_type + ",shock_time:" + TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false) + ",timeline:" + timeline;
        return format;
    }

    /**
     * Wraps the single shock object in a one-element array under the key "shock". A JSONException
     * is printed, and whatever was built so far is still returned.
     */
    @Override
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject shock = new JSONObject();
        try {
            shock.put("shock_type", shock_type);
            shock.put("shock_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            shock.put("timeline", timeline);
            ja.put(shock);
            jo.put("shock", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Same fields as toJsonString, but as a bare object.
     */
    @Override
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("shock_type", shock_type);
            obj.put("shock_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
