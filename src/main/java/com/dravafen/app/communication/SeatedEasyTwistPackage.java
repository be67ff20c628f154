/*
 * Holds one seated twist reading, a signed direction and angle taken from bytes 5 and 6 of a
 * device frame, and reports it as a log line or JSON with sport_item_id fixed at 23 rather than
 * the inherited status. createPackage fills the reading and the inherited header fields, while
 * start and end times stay zero until setStart_time and setEnd_time are called, so those setters
 * must run before output. getBendStatus grades the angle into the bend levels of SideBendPackage.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatedEasyTwistPackage extends PackageBase{

	private int twist_dir;
	private int twist_angle;
	private long start_time;
	private long end_time;
	public int getTwist_dir() {
		return twist_dir;
	}
	public int getTwist_angle() {
		return twist_angle;
	}
	
	static SeatedEasyTwistPackage createPackage(int item, int period,long timeStamp,byte[] data) {
		SeatedEasyTwistPackage er=new SeatedEasyTwistPackage();
		er.record=item;
		er.status=period;
		er.stamp=timeStamp;
		er.timeline = System.currentTimeMillis();
		// Bytes are widened with their sign, so each value lies between -128 and 127; data needs
		// at least 7 bytes.
		er.twist_dir=data[5];
		er.twist_angle=data[6];
		
		return er;
	}
	/**
	 * Clears only direction and angle; the times and header fields keep their values.
	 */
	public void reset(){
		twist_dir=0;
		twist_angle=0;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	public SideBendPackage.BendStatus getBendStatus(){
		SideBendPackage.BendStatus status=SideBendPackage.BendStatus.center;
		// Thresholds apply to the magnitude, so -25 and 25 both give deep; under 20 is center and
		// 40 or more is deeper.
		int value=Math.abs(twist_angle);
		if(value<20){
			status=SideBendPackage.BendStatus.center;
		}else if(value<40){
			status=SideBendPackage.BendStatus.deep;
		}else {
			status=SideBendPackage.BendStatus.deeper;
		}
		return status;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	/**
	 * 显示的数据
	 */
	@Override
	public String toString() {
		return "sport"+"|"+"sport_item_id"+":"+23+","+"twist_dir"+":"+twist_dir+","
	+"twist_angle"+":"+twist_angle+","+"start_time"+":"+TimeZoneUtils.convertTimeToString2(start_time,TimeZoneUtils.DravaFenDateFormate.SDF2,false)
	+"," +"end_time"+":"+TimeZoneUtils.convertTimeToString2(end_time,TimeZoneUtils.DravaFenDateFormate.SDF2,false)
	+"," +"timeline"+":"+timeline;
	}
	/**
	 * json数据
	 */
	@Override
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("sport_item_id",23);
			obj1.put("twist_dir", twist_dir);
			obj1.put("twist_angle",twist_angle);
			obj1.put("start_time", TimeZoneUtils.convertTimeToString2(start_time,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			obj1.put("end_time", TimeZoneUtils.convertTimeToString2(end_time,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			obj1.put("timeline",timeline);

			arr.put(obj1);
			obj.put("sport", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	@Override
	public String toJsonString1() {
		// Unlike toJsonString, this flat form carries no start_time key.
		JSONObject obj = new JSONObject();
		try {
			obj.put("sport_item_id",23);
			obj.put("twist_dir", twist_dir);
			obj.put("twist_angle",twist_angle);
			obj.put("end_time", TimeZoneUtils.convertTimeToString2(end_time,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			obj.put("timeline",timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
}
