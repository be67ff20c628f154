/*
 * Wraps a status change reported in the packet header. The payload is ignored, and the status code
 * itself is what gets logged and serialized as status_type.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatusSwitchPackage extends PackageBase {
    static final String TAG = "status";

    private StatusSwitchPackage() {
    }

    static StatusSwitchPackage createPackage(int record, int status, long stamp, byte[] content) {
        StatusSwitchPackage p = new StatusSwitchPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        // timeline is the negated current time, so it is negative for this package; for example, a
        // clock reading of 1000 ms becomes -1000.
        p.timeline = -System.currentTimeMillis();
        return p;
    }

    @Override
    public String toString() {
        String format = "status|status_type:" + status +
                ",status_time:" + TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false) +
                ",timeline:" + timeline;
        return format;
    }

    /**
     * Wraps the status object in a one-element array under "status". On a JSONException the trace
     * is printed and the partly built object is returned.
     */
    @Override
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject prop = new JSONObject();
        try {
            prop.put("status_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            prop.put("status_type", status);
            prop.put("timeline", timeline);
            ja.put(prop);
            jo.put("status", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Same three keys as toJsonString, without the array wrapper.
     */
    @Override
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("status_type", status);
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
