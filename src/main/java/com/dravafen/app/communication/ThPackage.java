/*
 * Decodes temperature and humidity from a device payload and renders them, with the header stamp
 * as record_time, either as a log line or as JSON under "th". createPackage does all the scaling,
 * so the getters return ready values.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件概要：温湿度数据包
 */
public class ThPackage extends PackageBase {
    public static final String TAG = "th";

    private double temperature;
    private double humidity;

    private ThPackage() {
    }

    public static ThPackage createPackage(int record, int status, long stamp,
                                          byte[] content) {
        ThPackage p = new ThPackage();
        p.record = record;
        p.status = status;
        p.stamp = stamp;
        p.timeline = System.currentTimeMillis();
        // The 16-bit raw value takes content[6] as its leading hex digits and content[5] as its
        // trailing ones.
        byte[] temperature = new byte[]{content[6], content[5]};
        p.temperature = Integer.parseInt(DigitalUtil.bytesToHexString(temperature), 16);
        // Values of 32768 and up are made negative by subtracting them from 32768, then the result
        // is divided by ten. Raw 32868 gives -100 and then -10.0, while raw 250 gives 25.0.
        p.temperature = p.temperature >= 32768 ? (32768 - p.temperature) : p.temperature;
        p.temperature = p.temperature / 10;

        byte[] humidity = new byte[]{content[7]};
        p.humidity = Integer.parseInt(DigitalUtil.bytesToHexString(humidity), 16);
        // Humidity becomes a fraction by dividing by 100, and anything above 1 is capped: a byte
        // of 55 gives 0.55, and 120 gives 1.0.
        p.humidity = p.humidity / 100f;
        if (p.humidity > 1) {
            p.humidity = 1.00f;
        }
        return p;
    }

    @Override
    public String toString() {
        String format = "th|temperature:" + temperature + ",humidity:" + humidity + ",record_time:" +
                TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false) +
                ",timeline:" + timeline;
        return format;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("record_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("temperature", temperature);
            obj.put("humidity", humidity);
            obj.put("timeline", timeline);
            ja.put(obj);
            jo.put("th", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Same fields as toJsonString, returned as a bare object without the "th" array.
     */
    @Override
    public String toJsonString1() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("record_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
            obj.put("temperature", temperature);
            obj.put("humidity", humidity);
            obj.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }
}
