/*
 * Static helpers that build string maps of request fields for registration, an adult profile and a
 * baby profile, plus an instance helper for device fields. Birthdays are converted to GMT+8
 * through TimeZoneUtils, and every value is stored as a String.
 */
package com.dravafen.app;

import com.android.volley.VolleyLog;
import com.dravafen.app.util.TimeZoneUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DravaFenJson {
	
	/**
	 * 
	 * @Description 用户名密码注册
	 * @return code, identifier,password
	 */
	public static Map<String,String> getRegisterinfo(String code,String identifier,String pwd) {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("verification_code",code);
		mMap.put("identifier",identifier);
		mMap.put("password",pwd);
		return mMap;
	}
	
	/**
	 * 
	 * @param name 用户名
	 * @param sex 性别
	 * @param birth 生日
	 * @param weight 体重
	 * @param height 身高
	 * @param weight_u 体重单位
	 * @param height_u 身高单位
	 * @Description 成人
	 *
	 */
	public static Map<String, String> getInfoMap(String name, String sex, String birth, double weight, double height, String weight_u, String height_u) {
		// This map uses upper-case "CN" or "EN", chosen from mLang.
		String language = DravaFenApplication.mLang.equals("zh")?"CN":"EN";
		Map<String, String> mMap = new HashMap<String, String>();
		/*时间格式转换*/
		Calendar mCalendar = null;
		try {
			// If parsing fails, the calendar stays null and the three birth fields are left out of
			// the map.
			mCalendar = TimeZoneUtils.convertCalTimeZoneFromLocalToGmt8(birth, TimeZoneUtils.DravaFenDateFormate.SDF1);
		} catch (ParseException e) {
			VolleyLog.e("birthday has error");
		}
		VolleyLog.e("name=%s sex=%s birthday=%s weight_u=%s height_u=%s",name,sex,birth,weight_u,height_u);
		// The value is the device's default zone ID, such as "Asia/Shanghai".
		mMap.put("time_zone", TimeZone.getDefault().getID());
		mMap.put("nick", name);
		mMap.put("gender", sex);
		if (mCalendar != null) {
			mMap.put("birth_year", String.valueOf(mCalendar.get(Calendar.YEAR)));
			// Calendar.MONTH counts from 0, so March gives 2, which is sent as "3".
			mMap.put("birth_month", String.valueOf(mCalendar.get(Calendar.MONTH) + 1));
			mMap.put("birth_day", String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));
		}
		// The int casts cut off fractions, e.g. 170.9 is sent as "170".
		mMap.put("height",String.valueOf((int) height));
		mMap.put("weight",String.valueOf((int) weight));
		mMap.put("h_unit",height_u);
		mMap.put("w_unit",weight_u);
		mMap.put("default_lang",language);
		return mMap;
	}
	
	/**
	 * 
	 * @param bbName 婴儿名
	 * @param bbSex 婴儿性别
	 * @param birthday 婴儿生日
	 * @param bbWeight 婴儿体重
	 * @param bbHeight 婴儿身高
	 * @param diapersSize  尿裤尺寸   
	 */
	public static Map<String, String> getInfoBabyMap(String bbName, String bbSex, String birthday,int bbWeight , int bbHeight,String diapersSize) {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("time_zone", TimeZone.getDefault().getID());
		mMap.put("nick", bbName);
		mMap.put("gender", bbSex);
		try {
			// When parsing throws, the put is skipped, so the map has no "birthday" key.
			mMap.put("birthday",TimeZoneUtils.convertTimeZoneFromLocalToGmt8(birthday,TimeZoneUtils.DravaFenDateFormate.SDF1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mMap.put("height",String.valueOf(bbHeight));
		mMap.put("weight",String.valueOf(bbWeight));
		mMap.put("diapers_size",diapersSize);
		return mMap;
	}
	
	/**
	 * 
	 * @Description 设备信息数据结构
	 */
	public Map<String, String> getDeviceMap(String name, String type,String sn,String sver, String hver) {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("device_name",name);
			mMap.put("device_type",type);
			mMap.put("device_hardware_ver",hver);
			mMap.put("device_sn",sn);
			mMap.put("device_software_ver",sver);
			return mMap;
		}
}
