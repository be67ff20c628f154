/*
 * Holds one GPS fix as plain public fields so it can be passed to the native
 * GpsCorrect.paramter_filter. One factory fills it from a live AMapLocation plus a separately
 * supplied distance, the other from a stored GpsSample. getLatLng turns the coordinates back into
 * a map LatLng. Neither factory sets D or testint, so both stay 0.
 */
package com.dravafen.app.service;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dravafen.app.model.GpsSample;

/**
 * 算法的类
 */
public class GpsOriginal {
    public double longtitude;//gps经度
    public double latitude;//gps纬度
    public double speed;//gps速度实时  m/s
    public double distance;//运动距离 m 在算法类中调用C++层
    public double D;//距离的单位 m
    public long timestamp;//gps 时间戳
    public int testint;

    @Override
    public String toString() {
        return "GpsOriginal [longtitude=" + longtitude + ", latitude="
                + latitude + ", speed=" + speed + ", distance=" + distance
                + ", timestamp=" + timestamp + "]";
    }



    /**
     * The timestamp is stored in seconds: getTime() milliseconds are divided by 1000 and
     * truncated, so 1500000000999 ms becomes 1500000000.
     */
    public static GpsOriginal getGpsOriginal(AMapLocation mapLocation, double aMapLocationDis) {
        GpsOriginal gpsOriginal = new GpsOriginal();
        //经度
        gpsOriginal.longtitude = mapLocation.getLongitude();
        //纬度
        gpsOriginal.latitude = mapLocation.getLatitude();
        //gps速度
        gpsOriginal.speed = mapLocation.getSpeed();
        //时间戳
        gpsOriginal.timestamp = mapLocation.getTime() / 1000;
        //GPS 高德距离
        gpsOriginal.distance = aMapLocationDis;
        return gpsOriginal;
    }

    /**
     * getLongTime is copied without the division used above, so samples from the two factories
     * compare correctly only if it already returns seconds.
     */
    public static GpsOriginal getGpsOriginal(GpsSample gpsSample) {
        GpsOriginal gpsOriginal = new GpsOriginal();
        //经度
        gpsOriginal.longtitude = gpsSample.getLatLng().longitude;
        //纬度
        gpsOriginal.latitude = gpsSample.getLatLng().latitude;
        //gps速度
        gpsOriginal.speed = gpsSample.getmSpeed();
        //时间戳
        gpsOriginal.timestamp = gpsSample.getLongTime();
        //GPS 高德距离
        gpsOriginal.distance = gpsSample.getDistance();
        return gpsOriginal;
    }

    public LatLng getLatLng() {
        LatLng latLng = new LatLng(latitude, longtitude);
        return latLng;
    }

}
