/*
 * Decodes a sleep record from a device payload: duration, sleep state, lying posture, mode and
 * three angle bytes. It renders duration, state and posture as a log line or as JSON under
 * "sleep". Unlike the other packages, it overrides equals and hashCode, comparing inherited state
 * through super and then all seven sleep fields.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SleepPackage extends PackageBase {
    static final String TAG = "sleep";

    private long sleep_time;
    private long sleep_status;
    protected long sleep_layStatus;
    protected long sleep_mode;
    protected long sleep_bAngleX;
    protected long sleep_bAngleY;
    protected long sleep_bAngleZ;

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its upper and lower 32 bits, then mixed in
        // with the multiply-by-31 chain. This keeps hashCode in line with the fields that equals
        // compares.
        int result = super.hashCode();
        result = 31 * result + (int) (sleep_bAngleX ^ (sleep_bAngleX >>> 32));
        result = 31 * result + (int) (sleep_bAngleY ^ (sleep_bAngleY >>> 32));
        result = 31 * result + (int) (sleep_bAngleZ ^ (sleep_bAngleZ >>> 32));
        result = 31 * result + (int) (sleep_layStatus ^ (sleep_layStatus >>> 32));
        result = 31 * result + (int) (sleep_mode ^ (sleep_mode >>> 32));
        result = 31 * result + (int) (sleep_status ^ (sleep_status >>> 32));
        result = 31 * result + (int) (sleep_time ^ (sleep_time >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The superclass check runs before the class check, and the cast below relies on getClass
        // matching, so a subclass instance never equals a SleepPackage.
        if (!super.equals(o)) return false;

        if (getClass() != o.getClass()) return false;

        SleepPackage that = (SleepPackage) o;

        if (sleep_bAngleX != that.sleep_bAngleX) return false;
        if (sleep_bAngleY != that.sleep_bAngleY) return false;
        if (sleep_bAngleZ != that.sleep_bAngleZ) return false;
        if (sleep_layStatus != that.sleep_layStatus) return false;
        if (sleep_mode != that.sleep_mode) return false;
        if (sleep_status != that.sleep_status) return false;
        if (sleep_time != that.sleep_time) return false;

        return true;
    }

    private SleepPackage() {
    }

    /**
     * content needs at least thirteen bytes, since the last read is content[12]. Duration comes
     * from content[6] then content[5], as leading and trailing hex digits; every other field comes
     * from a single byte.
     */
    static SleepPackage createPackage(int record, int status, long stamp, byte[] content) {
        SleepPackage p = new SleepPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        byte[] sleept = new byte[]{content[6], content[5]};
        p.sleep_time = Integer.parseInt(DigitalUtil.bytesToHexString(sleept), 16);
        byte[] seperate = new byte[]{content[7]};
        p.sleep_status = Integer.parseInt(DigitalUtil.bytesToHexString(seperate), 16);
        byte[] truearray = new byte[]{content[8]};
        p.sleep_layStatus = Integer.parseInt(DigitalUtil.bytesToHexString(truearray), 16);
        // A posture byte of 0xff is stored as -1, so posture_type carries -1 rather than 255 for
        // that value.
        if (p.sleep_layStatus == 0xff) {
            p.sleep_layStatus = -1;
        }
        byte[] mode = new byte[]{content[9]};
        p.sleep_mode = Integer.parseInt(DigitalUtil.bytesToHexString(mode), 16);
        byte[] bAngleX = new byte[]{content[10]};
        p.sleep_bAngleX = Integer.parseInt(DigitalUtil.bytesToHexString(bAngleX), 16);
        byte[] bAngleY = new byte[]{content[11]};
        p.sleep_bAngleY = Integer.parseInt(DigitalUtil.bytesToHexString(bAngleY), 16);
        byte[] bAngleZ = new byte[]{content[12]};
        p.sleep_bAngleZ = Integer.parseInt(DigitalUtil.bytesToHexString(bAngleZ), 16);
        return p;
    }

    @Override
    public String toString() {
        // The log line uses the header stamp as start_time and labels sleep_status as sleep_type
        // and sleep_layStatus as posture_type, matching the JSON keys.
        String format = "sleep|duration:" + sleep_time + ",sleep_type:" + sleep_status + ",posture_type:" + sleep_layStatus + ",start_time:" + TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false) + ",timeline:" + timeline;
        return format;
    }

    @Override
    public String toJsonString() {
        showduration = (int) (sleep_time < 1 ? 1 : sleep_time);
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject sleep_item = new JSONObject();
        try {
            // The record start comes from the header stamp, and duration is written from
            // sleep_time as decoded.
            sleep_item.put("start_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sleep_item.put("duration", sleep_time);
            sleep_item.put("sleep_type", sleep_status);
            sleep_item.put("posture_type", sleep_layStatus);
            sleep_item.put("timeline", timeline);
            ja.put(sleep_item);
            jo.put("sleep", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public String toJsonString1() {
        showduration = (int) (sleep_time < 1 ? 1 : sleep_time);
        JSONObject obj = new JSONObject();
        try {
            obj.put("start_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("duration", sleep_time);
            obj.put("sleep_type", sleep_status);
            obj.put("posture_type", sleep_layStatus);
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
