package com.dravafen.app.service;

/**
 * Wraps native methods; a native library providing them must be loaded before any call, or an
 * UnsatisfiedLinkError is thrown.
 */
public class GpsCorrect {

    public GpsCorrect() {
    }

    /*
     *初始化gps校正器
     */
    public native void init();

    /*
     * 返回gps校正参数
     */
    public native int unit();

    /*
     *校正算法
     */
    public native int paramter_filter(GpsOriginal last, GpsOriginal now);
}
