package com.dravafen.app.service;

/**
 * Wraps native methods, provided by libgpscorrect (src/main/c), which the class loads itself.
 */
public class GpsCorrect {

    static {
        System.loadLibrary("gpscorrect");
    }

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
