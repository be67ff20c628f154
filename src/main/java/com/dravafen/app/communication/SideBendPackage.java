/*
 * Turns a decoded side-bend reading into a package object and renders it as a pipe-delimited log
 * line, or as JSON under sport item id 22. createPackage fills the shared header fields and reads
 * direction and angle from the payload. Start and end times stay 0 until setStart_time and
 * setEnd_time are called, so call those before any of the string methods.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideBendPackage extends PackageBase {//侧弯

    /**
     * Read as a signed Java byte from content[5], so it holds a value from -128 to 127.
     */
    private int twist_dir;//方向
    protected int twist_angle;//度数
    private long start_time;
    private long end_time;

    public int getTwist_dir() {
        return twist_dir;
    }

    public int getTwist_angle() {
        return twist_angle;
    }

    /**
     * Stamps timeline with the current wall-clock time at decode, separate from the device stamp.
     * content needs at least seven bytes, or reading content[6] throws.
     */
    public static SideBendPackage createPackage(int record, int status, long stamp,
                                                byte[] content) {
        SideBendPackage sbp = new SideBendPackage();
        sbp.record = record;
        sbp.status = status;
        sbp.stamp = stamp;
        sbp.timeline = System.currentTimeMillis();
        sbp.twist_dir = content[5];
        sbp.twist_angle = content[6];
        return sbp;
    }

    public enum BendStatus {
        center,
        deep,
        deeper;

    }

    /**
     * Buckets the absolute angle so left and right bends grade the same: below 20 is center, 20 to
     * 39 is deep, and 40 and up is deeper. An angle of -25 gives abs 25 and so deep.
     */
    public BendStatus getBendStatus() {
        BendStatus status = BendStatus.center;
        int temp = Math.abs(twist_angle);
        if (temp < 20) {
            status = BendStatus.center;
        } else if (temp < 40) {
            status = BendStatus.deep;
        } else {
            status = BendStatus.deeper;
        }
        return status;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    @Override
    public String toString() {
        String format = "sport|sport_item_id:22,twist_dir:" + twist_dir + ",twist_angle:" +
                twist_angle + ",start_time:" +
                TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false) +
                ",end_time:" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",timeline:" + timeline;
        return format;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject sport_item = new JSONObject();
        try {
            sport_item.put("sport_item_id", 22);
            sport_item.put("twist_dir", twist_dir);
            sport_item.put("twist_angle", twist_angle);
            // Unlike toString, these timestamps are formatted with the last flag set to true.
            sport_item.put("start_time",
                    TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sport_item.put("end_time",
                    TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sport_item.put("timeline", timeline);
            ja.put(sport_item);
            jo.put("sport", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns the bare item object without the "sport" array wrapper, and leaves out start_time.
     */
    @Override
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sport_item_id", 22);
            obj.put("twist_dir", twist_dir);
            obj.put("twist_angle", twist_angle);
            obj.put("end_time",
                    TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
