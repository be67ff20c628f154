/*
 * Decodes one rope-skipping reading from a raw package and turns it into a sport record.
 * createPackage reads three 16-bit values, each taking its lower-index byte as the low byte: count
 * from bytes 5 and 6, calories from bytes 7 and 8, and time from bytes 9 and 10, with the last two
 * divided by 1000. Instances can total others through addRopeSkippingPackage after reset. Start
 * and end times default to 0 and need setting before getWalkRun or serialization.
 */
package com.dravafen.app.communication;

import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RopeSkippingPackage extends PackageBase {
    public static final String TAG = "sport";
    private int rope_cnt;
    private float rope_calories;
    private float rope_time;
    private long start_time;
    private long end_time;

    /**
     * Each pair is reversed before hex parsing, so bytes 5=0x10 and 6=0x02 give hex 0210, a count
     * of 528. Each raw value spans 0 to 65535, so calories and time span 0 to 65.535 after
     * scaling; calorie bytes 0x88 and 0x13 give 5000, stored as 5.0. timeline is the creation time
     * in milliseconds.
     */
    static RopeSkippingPackage createPackage(int record, int status, long stamp,
                                       byte[] clipData) {
        RopeSkippingPackage sPackage = new RopeSkippingPackage();
        sPackage.record = record;
        sPackage.status = status;
        sPackage.stamp = stamp;
        sPackage.timeline = System.currentTimeMillis();
        sPackage.rope_cnt = Integer.parseInt(
                DigitalUtil.bytesToHexString(new byte[]{clipData[6],
                        clipData[5]}), 16);
        sPackage.rope_calories = Integer.parseInt(
                DigitalUtil.bytesToHexString(new byte[]{clipData[8],
                        clipData[7]}), 16);
        sPackage.rope_calories = sPackage.rope_calories / 1000f;

        sPackage.rope_time = Integer.parseInt(
                DigitalUtil.bytesToHexString(new byte[]{clipData[10],
                        clipData[9]}), 16);
        sPackage.rope_time = sPackage.rope_time / 1000f;
        return sPackage;
    }

    public int getRope_cnt() {
        return rope_cnt;
    }

    public float getRope_time() {
        return rope_time;
    }

    public float getRope_calories() {
        return rope_calories;
    }

    public void reset() {
        rope_cnt =0;
        rope_time = 0;
        rope_calories = 0;
    }

    /**
     * Adds the other package's totals into this one; start, end and timeline stay as they are.
     */
    public void addRopeSkippingPackage(RopeSkippingPackage sPackage) {
        rope_cnt +=sPackage.rope_cnt;
        rope_time +=sPackage.rope_time;
        rope_calories +=sPackage.rope_calories;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
    /**
     * Maps the totals onto a WalkRun for uid: count becomes steps, time becomes duration, sport
     * item is 11, and the record is marked as not from the server with upload_status true.
     */
    public WalkRun getWalkRun(String uid) {
        WalkRun walkRun = new WalkRun();
        walkRun.setUid(uid);
        walkRun.setStart_time(start_time);
        walkRun.setEnd_time(end_time);
        walkRun.setCalorie(rope_calories);
        walkRun.setDuration(rope_time);
        walkRun.setIsFromserver(false);
        walkRun.setSteps(rope_cnt);
        walkRun.setSport_item_id(11);
        walkRun.setUpload_status(true);
        return walkRun;
    }

    @Override
    public String toString() {
        // showduration is written as a side effect: times below 1 report 1 and others are
        // truncated, so 0.4 gives 1 and 12.7 gives 12.
        showduration= rope_time<1? 1:(int)rope_time;
        String string = TAG + "|sport_item_id:"+11+",calorie:" + rope_calories
                +",duration:" + showduration+",cnt:"+rope_cnt
                + ",start_time:" + TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                + ",end_time:" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
                 + ",timeline:" +  timeline;
        return string;
    }
    /**
     * Wraps the record in a one-element array under the sport key; start and end times are
     * formatted here with last argument true, while toString passes false.
     */
    @Override
    public String toJsonString() {
        showduration= rope_time<1? 1:(int)rope_time;
        JSONObject rootobject=new JSONObject();
        JSONArray sportarray=new JSONArray();
        JSONObject sportobject=new JSONObject();
        try {
            sportobject.put("sport_item_id",11);
            sportobject.put("calorie",rope_calories);
            sportobject.put("cnt",rope_cnt);
            sportobject.put("duration",showduration);
            sportobject.put("start_time",TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sportobject.put("end_time",TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            sportobject.put("timeline",timeline);
            sportarray.put(sportobject);
            rootobject.put(TAG,sportarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootobject.toString();
    }


    /**
     * Holds the same fields as toJsonString but as a bare object, the form ReceiveProtocol hands
     * to insertUpLoadData.
     */
    @Override
    public String toJsonString1() {
        showduration= rope_time<1? 1:(int)rope_time;
        JSONObject sportobject=new JSONObject();
            try {
                sportobject.put("sport_item_id",11);
                sportobject.put("calorie",rope_calories);
                sportobject.put("cnt",rope_cnt);
                sportobject.put("duration",showduration);
                sportobject.put("start_time",TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
                sportobject.put("end_time",TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
                sportobject.put("timeline",timeline);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return sportobject.toString();
    }
}
