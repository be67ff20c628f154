/*
 * Static string checks built on regular expressions, a seconds-to-clock formatter, and date
 * strings counted back from the current time. Each method builds its own Pattern or
 * SimpleDateFormat on every call, so no state is shared between calls.
 */
package com.zaldeto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 是否是手机号
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1 and whose second digit is 3 to 9.
		Pattern p = Pattern.compile("^[1][3456789]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 是否email
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isEmail(String mobiles) {
		// After the @, the domain is either a bracketed three-number dotted prefix or dotted
		// labels, followed by a 2 to 4 letter ending or 1 to 3 digits and an optional closing
		// bracket.
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 是否是昵称
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isRegular(String str) {
		// Allows letters, digits, underscore and CJK ideographs in U+4E00..U+9FA5; the + rejects
		// an empty string.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\u4E00-\u9FA5]+$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 格式化时间
	 * 
	 * @param second
	 * @return
	 */
	public static String FormatMiss(long second) {

		// Hours are not wrapped at 24, so 3725 gives 01:02:05 and 360000 gives 100:00:00.
		long hh = second / 3600;
		String hour;
		if (hh > 9) {
			hour = hh + "";
		} else {
			hour = "0" + hh;
		}
		long mm = (second % 3600) / 60;

		String min;
		if (mm > 9) {
			min = mm + "";
		} else {
			min = "0" + mm;
		}
		long ss = (second % 3600) % 60;

		String se;
		if (ss > 9) {
			se = ss + "";
		} else {
			se = "0" + ss;
		}
		return hour + ":" + min + ":" + se;
	}

	public static String getHourMin(String longTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		try {
			Date d = sdf.parse(longTime);
			return sdf1.format(d);
		}
		catch (ParseException pe){
		}
		return "N/A";
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurretTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public static String getlastdayTime(int day) {
		String timeFormat = "yyyy-MM-dd";
		SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
		Calendar mycal = Calendar.getInstance();
		// The default lenient Calendar rolls a day-of-month below 1 back into earlier months, so
		// going back past the 1st still yields a real date.
		mycal.set(Calendar.DAY_OF_MONTH, mycal.get(Calendar.DAY_OF_MONTH)
				- day);
		return timeSdf.format(mycal.getTime());
	}

	public static String getlastdayTime1(int day) {
		String timeFormat = "%02d/%02d";
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.DAY_OF_MONTH, mycal.get(Calendar.DAY_OF_MONTH)
				- day);
		// Calendar.MONTH is zero-based, hence the +1 for the MM/dd output.
		return String.format(timeFormat, mycal.get(Calendar.MONTH) + 1,
				mycal.get(Calendar.DAY_OF_MONTH));
	}
}
