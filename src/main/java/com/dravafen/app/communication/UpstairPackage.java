/*
 * Decodes one stair-climbing record from a device byte frame into stair totals, then turns them
 * into an Upstairs database row or into text and JSON. createPackage fills the inherited record,
 * status, stamp and timeline fields and reads each metric from a fixed offset. Start and end times
 * are not in the frame, so callers must set them through the setters before getUpstairs or any
 * output method, or they stay 0. reset and addUpstairPackage let one instance act as a running
 * total over several decoded packages.
 */
package com.dravafen.app.communication;

import com.dravafen.app.storage.database.Upstairs;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpstairPackage extends PackageBase {

	public static final String TAG = "sport";
	
	private int stairs_steps;//步数
	private int stairs_up_floor;//上楼层数
	private int stairs_down_floor;//下楼层数
	private float stairs_calories;//总热量
	private float stairs_up_distance;//上楼距离
	private float stairs_down_distance;//下楼距离
	/**
	 * After createPackage this holds seconds, because the raw 0.001 s count is divided by 1000.
	 */
	private float stairs_time;//上下楼总用时 单位为0.001s
	/**
	 * Set from frame bytes 16-17. Readings of 32768 or more are stored as 0.
	 */
	private float stairs_altitude;
	private long start_time;//开始时间
	private long end_time;//结束时间
	/**
	 * Raw frame byte 7, from 0 to 255. Any non-zero value routes floors and distance into the down
	 * fields.
	 */
	private int  stairs_status;
	
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	public void setStairs_status(int stairs_status) {
		this.stairs_status = stairs_status;
	}
	
	/**
	 * Reads params indexes 5 to 17, so an array shorter than 18 bytes throws
	 * ArrayIndexOutOfBoundsException. Each two-byte field passes the higher index first, so the
	 * hex text reads as a little-endian unsigned value. For example, params[5]=0xE8 and
	 * params[6]=0x03 give "03E8", which parses to 1000 and yields a stairs_time of 1.0 s.
	 */
	static UpstairPackage createPackage(int sequence, int type, long timeStamp,
			byte[] params) {
		UpstairPackage package1 = new UpstairPackage();
		package1.record = sequence;
		package1.status = type;
		package1.stamp = timeStamp;
		package1.timeline = System.currentTimeMillis();
		
		//处理上下楼总用时与台阶状态
		String temp = null;
		int mTemp = 0;
		temp = DigitalUtil.bytesToHexString(new byte[] { params[6], params[5] });//注意顺序
		mTemp  = Integer.parseInt(temp, 16);
		package1.stairs_time = (float) mTemp ;
		package1.stairs_time = package1.stairs_time/1000;//0.001s单位
		temp = DigitalUtil.bytesToHexString(new byte[] { params[7] });//注意顺序
		mTemp  = Integer.parseInt(temp, 16);
		package1.stairs_status = mTemp;
		//步数
		temp = DigitalUtil.bytesToHexString(new byte[] { params[9], params[8] });//注意顺序
		mTemp  = Integer.parseInt(temp, 16);
		package1.stairs_steps = mTemp;
		// Bytes 10-11 and 14-15 carry floors and distance for one direction only. An up package
		// leaves both down fields at 0, and a down package leaves both up fields at 0. Distance is
		// in hundredths, so a raw 250 becomes 2.5.
		if (package1.stairs_status > 0) {
			//下楼层数
			temp = DigitalUtil.bytesToHexString(new byte[] { params[11],
					params[10] });// 注意顺序
			mTemp = Integer.parseInt(temp, 16);
			package1.stairs_down_floor = mTemp;
			//下楼距离
			temp = DigitalUtil.bytesToHexString(new byte[] { params[15],
					params[14] });// 注意顺序
			mTemp = Integer.parseInt(temp, 16);
			package1.stairs_down_distance = mTemp;
			package1.stairs_down_distance = package1.stairs_down_distance / 100;
		} else {
			//上楼层数
			temp = DigitalUtil.bytesToHexString(new byte[] { params[11],
					params[10] });// 注意顺序
			mTemp = Integer.parseInt(temp, 16);
			package1.stairs_up_floor = mTemp;
			
			//上楼距离
			temp = DigitalUtil.bytesToHexString(new byte[] { params[15],
					params[14] });// 注意顺序
			mTemp = Integer.parseInt(temp, 16);
			package1.stairs_up_distance = mTemp;
			package1.stairs_up_distance = package1.stairs_up_distance / 100;
		}
		

		//总热量
		temp = DigitalUtil.bytesToHexString(new byte[] { params[13], params[12] });//注意顺序
		mTemp  = Integer.parseInt(temp, 16);
		package1.stairs_calories = (float) mTemp;
		// Calories arrive in thousandths, so a raw 1500 becomes 1.5.
		package1.stairs_calories = package1.stairs_calories/1000;//0.001单位
		
		
		//海拔
		temp = DigitalUtil.bytesToHexString(new byte[] { params[17], params[16] });//注意顺序
		mTemp  = Integer.parseInt(temp, 16);
		package1.stairs_altitude = mTemp;
		// A raw value with the top bit set, such as 0xFFFF (65535), would be negative as a signed
		// 16-bit number. Such values are stored as 0 instead.
		if(package1.stairs_altitude >= 32768){
			
			package1.stairs_altitude = 0;
		}
		return package1;
	}
	
	/**
	 * Copies the totals into a new Upstairs row for the given user, marked as not from the server.
	 * Duration is in seconds, and stairs_status is not carried over.
	 */
	public Upstairs getUpstairs(String username){
		
		Upstairs upstairs = new Upstairs();
		upstairs.setAltitude(stairs_altitude);
		upstairs.setCalorie(stairs_calories);
		upstairs.setDown_distance(stairs_down_distance);
		upstairs.setDown_floor(stairs_down_floor);
		upstairs.setDuration(stairs_time);
		upstairs.setEnd_time(end_time);
		upstairs.setIsFromserver(false);
		upstairs.setSport_item_id(11);
		upstairs.setStart_time(start_time);
		upstairs.setSteps(stairs_steps);
		upstairs.setUid(username);
		upstairs.setUp_distance(stairs_up_distance);
		upstairs.setUp_floor(stairs_up_floor);
		upstairs.setUpload_status(true);
		return upstairs;
		
	}
	public int getStairs_status() {
		return stairs_status;
	}
	
	
	public int getStairs_steps() {
		return stairs_steps;
	}

	public int getStairs_up_floor() {
		return stairs_up_floor;
	}

	public int getStairs_down_floor() {
		return stairs_down_floor;
	}

	public float getStairs_calories() {
		return stairs_calories;
	}

	public float getStairs_up_distance() {
		return stairs_up_distance;
	}

	public float getStairs_down_distance() {
		return stairs_down_distance;
	}

	public float getStairs_altitude() {
		return stairs_altitude;
	}

	public void setStairs_altitude(float stairs_altitude) {
		this.stairs_altitude = stairs_altitude;
	}
	
	public float getStairs_time() {
		return stairs_time;
	}
	
	/**
	 * Zeroes only the summed metrics and altitude. start_time, end_time and stairs_status keep
	 * their values across a reset.
	 */
	public void reset() {
		        stairs_steps = 0; // 步数
				stairs_up_floor = 0; // 上楼层数
				stairs_down_floor = 0; // 下楼层数
				stairs_calories = 0; // 总热量
				stairs_up_distance = 0; // 上楼距离
				stairs_down_distance = 0; // 下楼距离
				stairs_altitude = 0;
				stairs_time = 0;
	}
	
	/**
	 * Adds the other package's step, floor, calorie, distance and time totals into this one.
	 * Altitude, start and end times and status are not merged and keep this object's own values.
	 * Call reset first to start a fresh total.
	 */
	public void addUpstairPackage(UpstairPackage upstairPackage){
		this.stairs_steps += upstairPackage.stairs_steps;
		this.stairs_up_floor += upstairPackage.stairs_up_floor; // 上楼层数
		this.stairs_down_floor += upstairPackage.stairs_down_floor; // 下楼层数
		this.stairs_calories += upstairPackage.stairs_calories; // 总热量
		this.stairs_up_distance += upstairPackage.stairs_up_distance; // 上楼距离
		this.stairs_down_distance += upstairPackage.stairs_down_distance; // 下楼距离
		this.stairs_time+=upstairPackage.stairs_time;
		
	}
	
	@Override
	public String toString() {
		
		// Writes the inherited showduration as a side effect. Durations under one second show as 1
		// and others are truncated, so 0.4 s gives 1 and 12.7 s gives 12.
		showduration = stairs_time < 1 ? 1 : (int)stairs_time;
		
		// Builds pipe-prefixed key:value text. The times are formatted with a last argument of
		// false, whereas both JSON methods pass true.
		return TAG + "|" + "sport_item_id" + ":" + "7" + ","  + "calorie" + ":" + stairs_calories + "," + "duration" + ":"
				+ showduration + "," + "steps" + ":" + stairs_steps + "," + "start_time" + ":"
						+ TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false) + "," + "end_time"
						+ ":" + TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
						+ "," + "altitude" + ":" + stairs_altitude + "," + "up_distance" + ":" + stairs_up_distance + ","
						+ "down_distance" + ":" + stairs_down_distance + "," + "up_floors" + ":" + stairs_up_floor + "," + "down_floors"
						+ ":" + stairs_down_floor + "," + "timeline" + ":" + timeline;
				 
	}
	
	@Override
	public String toJsonString() {
		
		showduration = stairs_time < 1 ? 1 : (int)stairs_time;
		
		JSONObject mObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject Object = new JSONObject();
		// Wraps the single record in an array under the "sport" key, giving {"sport":[{...}]}.
		try {
			Object.put("sport_item_id", 7);
			Object.put("calorie", stairs_calories);
			Object.put("duration", showduration);
			Object.put("steps", stairs_steps);
			Object.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("altitude", stairs_altitude);
			Object.put("up_distance", stairs_up_distance);
			Object.put("down_distance", stairs_down_distance);
			Object.put("up_floors", stairs_up_floor);
			Object.put("down_floors", stairs_down_floor);
			Object.put("timeline", timeline);
			jsonArray.put(Object);
			mObject.put(TAG, jsonArray);
			
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed, and the fields put so far are still
			// returned.
			e.printStackTrace();
		}
		
		
		
		return mObject.toString();
	}
	
	/**
	 * Holds the same fields as toJsonString but returns the bare object, without the array
	 * wrapper.
	 */
	@Override
	public String toJsonString1() {

		showduration = stairs_time < 1 ? 1 : (int) stairs_time;
		
		JSONObject Object = new JSONObject();
		try {
			Object.put("sport_item_id", 7);
			Object.put("calorie", stairs_calories);
			Object.put("duration", showduration);
			Object.put("steps", stairs_steps);
			Object.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("altitude", stairs_altitude);
			Object.put("up_distance", stairs_up_distance);
			Object.put("down_distance", stairs_down_distance);
			Object.put("up_floors", stairs_up_floor);
			Object.put("down_floors", stairs_down_floor);
			Object.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Object.toString();
	}
}
