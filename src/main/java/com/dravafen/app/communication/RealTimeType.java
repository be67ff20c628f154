/*
 * Integer codes for kinds of realtime data and exercise, plus a two-value flag for whether the app
 * is in the foreground or background.
 */
package com.dravafen.app.communication;

public class RealTimeType {
	
	public static final int STAIR = 6;
	// 应用在前在后台的标志
		public static final int APP_BACK = 0;
		/**
		 * These two flag values, 0 and 1, are not used by any of the type codes in this class.
		 */
		public static final int APP_FRAONT = 1;
	
	public static final int STEPS = 3;

	
	public static final int GESTURE = 2;
	
	// 睡眠
	public static final int SLEEP = 5;
	
	public static final int ROPESKIPPING = 7; // 跳绳
	
	public static final int BATMINTON = 4; // 羽毛球
	public static final int PUSHUP = 9;// 俯卧撑
	public static final int SITUP = 10;// 仰卧起坐
	
	public static final int CALLISTHENICS = 12; // 健身操
	public static final int HULAHOPE = 11; // 呼啦圈
	
	public static final int HEALTHWALK = 13; // 健身步行
	public static final int JACKJUMP = 14; // 开合跳
	public static final int PULLUP = 15; // 引体向上
	
	public static final int DEEPSQUAT = 16; // 深蹲
	public static final int PLANK = 17; // 平板支撑
	public static final int SIDEBEND = 18; // 侧弯
	public static final int SEATEDEASYTWIST = 19; // 坐姿轻扭
	
	public static final int MIDEA = 20;
	
	public static final int DIAPERS_OPEN = 100;
	
	public static final int DIAPERS_CLOSE = 101;
	
	
}
