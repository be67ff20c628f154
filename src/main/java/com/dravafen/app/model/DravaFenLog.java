/*
 * Holds one bug or crash report for upload to a server, as public mutable fields. Each string
 * starts as "default" except deviceId, which starts null. toString joins every field into one
 * "log|name:value,..." line in a fixed order.
 */
package com.dravafen.app.model;

/**
 * 产生bug想服务器的上报日志数据封装对象
 * 
 * 
 */
public class DravaFenLog {
	/**
	 * 设备类型 android
	 */
	public static final String DEVICETYPE = "android";
	/** 设备Id */
	public String deviceId;
	/** 当前登录的uid */
	public String uid = "default";
	/** 设备当前的系统版本号：android::4.2.2，ios:8.3 */
	public String osversion = "default";
	/** 设备名称：HTC S592 ，PhoneX */
	public String devicename = "default";
	/** bug类型：bug,crash . */
	public String buglytype = "default";
	/** 该log的所有信息 */
	public String buglydesc = "default";
	/** 设备详细信息，格式：sdk=19##version=4.4.2##ip=10.0.0.9##network=1 */
	public String deviceinfo = "default";
	/** 从bugly获取的数据，上报时转化为base64串 */
	public String buglyinfo = "default";
	public String createtime = "default";
	/**
	 * Set to the same literal as DEVICETYPE instead of being read from it, so editing one leaves
	 * the other unchanged.
	 */
	public String devicetype = "android";

	public DravaFenLog() {
	}
	
	
	@Override
	public String toString() {
		return "log|deviceId:" + deviceId + ",uid:" + uid + ",osversion:" + osversion + ",devicename:" + devicename + ",buglytype:" + buglytype + ",buglydesc:" + buglydesc + ",deviceinfo:"
				+ deviceinfo + ",buglyinfo:" + buglyinfo + ",createtime:" + createtime + ",devicetype:" + devicetype;
	}

}
