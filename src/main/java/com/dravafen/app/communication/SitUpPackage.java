/*
 * Holds a sit-up summary decoded from a device payload (count, calories and duration) and
 * serializes it to a log line, to JSON under sport item id 13, or to an OtherSport database
 * record. Packages can be merged into a running total with addSitUpPackage and zeroed with reset.
 * Start and end times are set separately and are 0 until then.
 */
package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitUpPackage extends PackageBase {
    private int cnt;//总次数
    private float calories;//卡路里
    private float time_interval;//总时长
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

    /**
     * Each 16-bit value is built from two payload bytes with the higher index first, so content[6]
     * supplies the leading hex digits and content[5] the trailing ones. For example, 0x12 and 0x34
     * give "1234", which parses to 4660.
     */
    static SitUpPackage createPackage(int record, int status, long stamp, byte[] content) {
        SitUpPackage p = new SitUpPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        byte[] cnt = new byte[]{content[6], content[5]};
        p.cnt = Integer.parseInt(DigitalUtil.bytesToHexString(cnt), 16);
        byte[] calory = new byte[]{content[8], content[7]};
        p.calories = Integer.parseInt(DigitalUtil.bytesToHexString(calory), 16);
        // Scales by 1000 in float, so a raw 1500 becomes 1.5.
        p.calories = p.calories / 1000f;
        byte[] time = new byte[]{content[10], content[9]};
        p.time_interval = Integer.parseInt(DigitalUtil.bytesToHexString(time), 16);
        // Dividing the float field by the int 1000 is still float division, so a raw 2500 becomes
        // 2.5 rather than 2.
        p.time_interval = p.time_interval / 1000;
        return p;
    }

    /**
     * Builds a record marked as local and uploaded. The calorie value comes from the inherited
     * sumcalories, and a Gson serialization of this whole package is stored alongside it.
     */
    public OtherSport getOtherSport(String uid) {
        OtherSport sport = new OtherSport();
        sport.setUid(uid);
        sport.setSport_item_id(13);
        sport.setCalorie(sumcalories);
        sport.setStart_time(start_time);
        sport.setEnd_time(end_time);
        sport.setDuration(time_interval);
        sport.setIsFromserver(false);
        sport.setUpload_status(true);
        String gson = new Gson().toJson(this);
        sport.setGson(gson);
        return sport;
    }

    /**
     * Adds only count, duration and calories; this package's start, end, timeline and header
     * fields are kept.
     */
    public void addSitUpPackage(SitUpPackage other) {
        this.cnt += other.cnt;
        this.time_interval += other.time_interval;
        this.calories += other.calories;
    }

    /**
     * Clears only the totals that addSitUpPackage accumulates, leaving start, end and timeline as
     * they were.
     */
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
        // Clamps the shown duration to at least one and truncates it: 0.4 becomes 1 and 2.7
        // becomes 2. The result is kept in the inherited showduration field.
        showduration = (int) (time_interval < 1 ? 1 : time_interval);
        String format = "sport|sport_item_id:13,calorie:" + calories + ",duration:" + showduration + ",start_time:" + TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false) + ",end_time:" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false) + ",timeline:" + timeline;
        return format;
    }

    @Override
    public String toJsonString() {
        showduration = (int) (time_interval < 1 ? 1 : time_interval);
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject sport_item = new JSONObject();
        try {
            sport_item.put("sport_item_id", 13);
            sport_item.put("calorie", calories);
            sport_item.put("cnt", cnt);
            sport_item.put("duration", showduration);
            sport_item.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sport_item.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sport_item.put("timeline", timeline);
            ja.put(sport_item);
            jo.put("sport", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public String toJsonString1() {
        showduration = (int) (time_interval < 1 ? 1 : time_interval);
        JSONObject obj = new JSONObject();
        try {
            obj.put("sport_item_id", 13);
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
