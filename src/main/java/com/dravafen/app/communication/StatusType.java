/*
 * Integer codes for device states and activities, numbered 1 through 23 without gaps. SitUp (13)
 * and SideBend (22) match the sport_item_id values written by SitUpPackage and SideBendPackage.
 */
package com.dravafen.app.communication;

/**
 * A plain holder of constants. Codes are compared as ints, so adding one means picking a number
 * not already in use.
 */
public class StatusType {
    public static final int Battery = 1;
    public static final int FallAlert = 2;//跌倒
    public static final int Walk = 3;
    public static final int Run = 4;
    public static final int NotWear = 5;
    public static final int Wear = 6;
    public static final int Upstair = 7;//上下楼梯
    public static final int Sleep = 8;
    public static final int Badminton = 9;//羽毛球
    public static final int Bicycle = 10;
    public static final int RopeSkipping = 11;//跳绳
    public static final int PushUp = 12;
    public static final int SitUp = 13;
    public static final int HulaUp = 14;//横滚
    public static final int Callisthenics = 15;//广播体操
    public static final int HealthWalk = 16;
    public static final int JackJump = 17;//开合跳
    public static final int PullUp = 18;
    public static final int DeepSquat = 19;//深蹲
    public static final int Plank = 20;//平板支撑
    public static final int Jogging = 21;//慢跑
    public static final int SideBend = 22;//侧弯
    public static final int SeatedEasyTwist = 23;
}
