/*
 * Decodes one sport record from a device frame into duration, steps, calories, speed and a
 * trailing byte, and turns it into a Sport row, a log line or JSON. The four-argument
 * createPackage reads fixed offsets 5 to 13, while the three-argument one leaves every metric at
 * zero. record, status, stamp, timeline and showduration are inherited; status is written out as
 * sport_item_id, and each output method recomputes showduration before use.
 */
package com.dravafen.app.communication;

import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RunPackage extends PackageBase {
	protected float run_speed;// 速度
	protected float run_calories;// 卡路里
	protected float run_time;// 时间
	protected int run_step;// 步数
	static final String TAG = "sport";// 标签
	/**
	 * Holds data[13] sign-extended, so it ranges from -128 to 127; equals and hashCode compare it,
	 * but no output method writes it.
	 */
	private float realtime;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// floatToIntBits compares bit patterns, so NaN matches NaN while 0.0f and -0.0f differ;
		// equals follows the same rule.
		result = prime * result + Float.floatToIntBits(realtime);
		result = prime * result + Float.floatToIntBits(run_calories);
		result = prime * result + Float.floatToIntBits(run_speed);
		result = prime * result + run_step;
		result = prime * result + Float.floatToIntBits(run_time);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RunPackage other = (RunPackage) obj;

		if (Float.floatToIntBits(realtime) != Float.floatToIntBits(other.realtime))
			return false;
		if (Float.floatToIntBits(run_calories) != Float.floatToIntBits(other.run_calories))
			return false;
		if (Float.floatToIntBits(run_speed) != Float.floatToIntBits(other.run_speed))
			return false;
		if (run_step != other.run_step)
			return false;
		if (Float.floatToIntBits(run_time) != Float.floatToIntBits(other.run_time))
			return false;
		return true;
	}

	private RunPackage() {

	}

	static RunPackage createPackage(int item, int period, long timeStamp, byte[] data) {
		RunPackage runPackage = new RunPackage();
		runPackage.record = item;
		runPackage.status = period;
		runPackage.stamp = timeStamp;
		runPackage.timeline = System.currentTimeMillis();
		// Each field copies its two bytes higher index first and parses the hex text in base 16;
		// data must hold at least 14 bytes because index 13 is read last.
		byte[] time = new byte[] { data[6], data[5] };
		runPackage.run_time = Integer.parseInt(DigitalUtil.bytesToHexString(time), 16);

		byte[] step = new byte[] { data[8], data[7] };
		runPackage.run_step = Integer.parseInt(DigitalUtil.bytesToHexString(step), 16);

		byte[] cal = new byte[] { data[10], data[9] };
		runPackage.run_calories = Integer.parseInt(DigitalUtil.bytesToHexString(cal), 16);
		// Division happens on the float field, so a raw 1234 becomes 12.34 calories; speed is
		// scaled the same way.
		runPackage.run_calories = runPackage.run_calories / 100;

		byte[] speed = new byte[] { data[12], data[11] };
		runPackage.run_speed = Integer.parseInt(DigitalUtil.bytesToHexString(speed), 16);
		runPackage.run_speed = runPackage.run_speed / 100;

		runPackage.realtime = data[13];
		return runPackage;
	}

	/**
	 * 创建数据包
	 * 
	 * @param records
	 *            包类型
	 * @param status
	 *            运动类型 (int型)
	 * @param timeStamp
	 *            时间戳
	 * @return 返回包信息
	 */
	static RunPackage createPackage(int records, int status, long timeStamp) {
		RunPackage runPackage = new RunPackage();
		runPackage.record = records;
		runPackage.status = status;
		runPackage.stamp = timeStamp;
		runPackage.timeline = System.currentTimeMillis();
		return runPackage;
	}

	/**
	 * 生成运动记录
	 * 
	 * @param uid
	 *            用户id
	 * @return 运动记录
	 */
	Sport getSport(String uid) {
		Sport sport = new Sport();
		sport.setCalorie(run_calories);
		// The cast drops any fraction of run_time, and speed and realtime are not carried into the
		// Sport.
		sport.setDuration((int) run_time);
		sport.setSport_item_id(status);
		sport.setSteps(run_step);
		sport.setUid(uid);
		sport.setUpload_status(true);
		sport.setStart_time(stamp);
		sport.setIsFromserver(false);
		return sport;
	}

	/**
	 * 运动数据
	 */
	@Override
	public String toString() {
		// Durations below one are shown as 1 and others truncated, so the zero run_time of the
		// three-argument factory prints as 1.
		if (run_time < 1.0f) {
			showduration = 1;
		} else {
			showduration = (int) run_time;
		}
		// start_time is formatted with false as the last argument, whereas both JSON methods pass
		// true.
		return TAG + "|" + "sport_item_id" + ":" + status + "," + "steps" + ":" + run_step + "," + "calorie" + ":"
				+ run_calories + "," + "duration" + ":" + showduration + "," + "speed" + ":" + run_speed + ","
				+ "start_time" + ":" + TimeZoneUtils
						.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
				+ "," + "timeline" + ":" + timeline;
	}

	@Override
	public String toJsonString() {
		
		if (run_time < 1.0f) {
			showduration = 1;
		} else {
			showduration = (int) run_time;
		}
		// The record object is wrapped in an array under TAG, giving {"sport":[{...}]};
		// toJsonString1 returns the same keys unwrapped.
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("sport_item_id", status);
			obj1.put("start_time", TimeZoneUtils
					.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			obj1.put("calorie", run_calories);
			obj1.put("steps", run_step);
			obj1.put("duration", showduration);
			obj1.put("speed", run_speed);
			obj1.put("timeline", timeline);

			arr.put(obj1);
			obj.put(TAG, arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public String toJsonString1() {

		if (run_time < 1.0f) {
			showduration = 1;
		} else {
			showduration = (int) run_time;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("sport_item_id", status);
			obj.put("start_time", TimeZoneUtils
					.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			obj.put("calorie", run_calories);
			obj.put("steps", run_step);
			obj.put("duration", showduration);
			obj.put("speed", run_speed);
			obj.put("timeline", timeline);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
