package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jumping-jack totals for sport item 17, in the count layout of the other workouts: count in
 * bytes 5 and 6, calories in 7 and 8 (thousandths), time in 9 and 10 (milliseconds), each
 * little-endian.
 */
public class JackJumpPackage extends PackageBase {
    private int cnt;
    private float calories;
    private float time_interval;
    private long start_time;
    private long end_time;
    public static final String TAG = "sport";

    public int getCnt() {
        return cnt;
    }

    public float getCalories() {
        return calories;
    }

    public float getTime_interval() {
        return time_interval;
    }

    static JackJumpPackage createPackage(int record, int status, long stamp, byte[] content) {
        JackJumpPackage p = new JackJumpPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        p.cnt = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[6], content[5]}), 16);
        p.calories = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[8], content[7]}), 16) / 1000f;
        p.time_interval = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{content[10], content[9]}), 16) / 1000f;
        return p;
    }

    public OtherSport getOtherSport(String uid) {
        OtherSport sport = new OtherSport();
        sport.setUid(uid);
        sport.setSport_item_id(17);
        sport.setCalorie(sumcalories);
        sport.setStart_time(start_time);
        sport.setEnd_time(end_time);
        sport.setDuration(time_interval);
        sport.setIsFromserver(false);
        sport.setUpload_status(true);
        sport.setGson(new Gson().toJson(this));
        return sport;
    }

    public void addJackJumpPackage(JackJumpPackage other) {
        this.cnt += other.cnt;
        this.time_interval += other.time_interval;
        this.calories += other.calories;
    }

    public void reset() {
        cnt = 0;
        time_interval = 0;
        calories = 0;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    @Override
    public String toString() {
        showduration = (int) (time_interval < 1 ? 1 : time_interval);
        return "sport|sport_item_id:17,calorie:" + calories + ",duration:" + showduration + ",cnt:" + cnt
                + ",start_time:" + TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",end_time:" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",timeline:" + timeline;
    }

    @Override
    public String toJsonString1() {
        showduration = (int) (time_interval < 1 ? 1 : time_interval);
        JSONObject obj = new JSONObject();
        try {
            obj.put("sport_item_id", 17);
            obj.put("calorie", calories);
            obj.put("cnt", cnt);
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
