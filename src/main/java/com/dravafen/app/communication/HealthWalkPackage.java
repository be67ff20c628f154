package com.dravafen.app.communication;

import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Healthy-walk totals for sport item 16, in the layout of the live walk rows: time in bytes 5
 * and 6 (milliseconds), steps in 7 and 8, calories in 9 and 10 (thousandths), each
 * little-endian. Several packages sum into one session with addHealthWakPackage.
 */
public class HealthWalkPackage extends PackageBase {
    public static final String TAG = "sport";
    private float walk_time;
    private int walk_step;
    private float walk_calories;
    private long start_time;
    private long end_time;

    static HealthWalkPackage createPackage(int record, int status, long stamp, byte[] content) {
        HealthWalkPackage p = new HealthWalkPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        p.walk_time = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[6], content[5]}), 16) / 1000f;
        p.walk_step = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[8], content[7]}), 16);
        p.walk_calories = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[10], content[9]}), 16) / 1000f;
        return p;
    }

    public int getWalk_step() {
        return walk_step;
    }

    public float getWalk_time() {
        return walk_time;
    }

    public float getWalk_calories() {
        return walk_calories;
    }

    public void addHealthWakPackage(HealthWalkPackage other) {
        walk_step += other.walk_step;
        walk_time += other.walk_time;
        walk_calories += other.walk_calories;
    }

    public void reset() {
        walk_step = 0;
        walk_time = 0;
        walk_calories = 0;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public WalkRun getWalkRun(String uid) {
        WalkRun walkRun = new WalkRun();
        walkRun.setUid(uid);
        walkRun.setStart_time(start_time);
        walkRun.setEnd_time(end_time);
        walkRun.setCalorie(walk_calories);
        walkRun.setDuration(walk_time);
        walkRun.setIsFromserver(false);
        walkRun.setSteps(walk_step);
        walkRun.setSport_item_id(16);
        walkRun.setUpload_status(true);
        return walkRun;
    }

    @Override
    public String toString() {
        showduration = walk_time < 1 ? 1 : (int) walk_time;
        return TAG + "|sport_item_id:16,calorie:" + walk_calories + ",duration:" + showduration + ",steps:" + walk_step
                + ",start_time:" + TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",end_time:" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",timeline:" + timeline;
    }

    @Override
    public String toJsonString1() {
        showduration = walk_time < 1 ? 1 : (int) walk_time;
        JSONObject obj = new JSONObject();
        try {
            obj.put("sport_item_id", 16);
            obj.put("calorie", walk_calories);
            obj.put("steps", walk_step);
            obj.put("duration", showduration);
            obj.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
