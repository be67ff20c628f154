/*
 * Converts date strings, Calendars and epoch millis between the device's default time zone and
 * fixed GMT+08:00, using the shared formatters in DravaFenDateFormate or formatters that callers
 * pass in. Most methods set the zone on the formatter they receive, and that zone stays on the
 * shared instance for its next user. Values kept through DravaFenControl track a once-a-day
 * upgrade check and the last refresh time, and two methods pack and unpack date fields as bits.
 */
package com.dravafen.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravafen.app.R;
import com.dravafen.app.storage.DravaFenControl;
import com.zaldeto.utils.DigitalUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 工具类
 */
public class TimeZoneUtils {

    /**
     * Formatter and Calendar get the same zone, so the Calendar's fields read back as the string's
     * wall-clock values.
     */
    public static Calendar parse(String str, SimpleDateFormat sdf, boolean isLocalTimeZone) throws ParseException {
        Calendar cal = Calendar.getInstance();

        if (isLocalTimeZone) {
            cal.setTimeZone(TimeZone.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        cal.setTime(sdf.parse(str));
        return cal;
    }

    /**
     * 验证是不是当天
     */
    public static boolean checkAppUpgrade(SimpleDateFormat sdf, boolean isLocalTimeZone) {

        // True when nothing is stored under "appcheckupgrade" or the stored date differs from
        // today's; once SaveCurDate has run with the same formatter and zone, later calls that day
        // return false.
        if (isLocalTimeZone) {
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        String sCurDate = sdf.format(new Date());
        String sPreDate = DravaFenControl.restoreString("appcheckupgrade", null);

        if (sPreDate == null) {
            return true;
        } else {
            if (!sPreDate.equalsIgnoreCase(sCurDate)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 保存日期
     */
    public static void SaveCurDate(SimpleDateFormat sdf, boolean isLocalTimeZone) {

        // Writes today's date, in the chosen zone, under the key that checkAppUpgrade compares
        // against.
        if (isLocalTimeZone) {
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }

        String sCurDate = sdf.format(new Date());
        DravaFenControl.saveString("appcheckupgrade", sCurDate);
    }

    /**
     * These are static and shared, so zone changes made by the methods here carry over between
     * callers; only SDF2Eng fixes a locale, and the rest use the device default.
     */
    public static interface DravaFenDateFormate {
        public SimpleDateFormat SDF1 = new SimpleDateFormat("yyyy-MM-dd");
        public SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public SimpleDateFormat SDF2Eng = new SimpleDateFormat("HH:mm:ss MMM dd yyyy", Locale.US);
        public SimpleDateFormat SDF3 = new SimpleDateFormat("MM-dd HH:mm:ss");
        public SimpleDateFormat SDF4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        public SimpleDateFormat SDHM = new SimpleDateFormat("HH:mm");
        public SimpleDateFormat SDMDHM = new SimpleDateFormat("MM-dd HH:mm");
        public SimpleDateFormat SDF5 = new SimpleDateFormat("HH");
    }

    /**
     * "08:30" gives 8*60+30 = 510; input without a colon throws ArrayIndexOutOfBoundsException,
     * and non-numeric parts throw NumberFormatException.
     */
    public static int convertTimeToMinute(String time) {

        String[] s = time.split(":");
        return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
    }

    public static String convertDateFormate1(String date, SimpleDateFormat sdf1, SimpleDateFormat sdf2, boolean isLocal) {

        // Reads the input as GMT+08:00 time and formats the same instant with sdf2, in the device
        // zone or GMT+08:00; on a device at GMT+00:00, "2024-01-01 18:00" with isLocal gives
        // "2024-01-01 10:00". A parse failure returns "N/A".
        try {
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

            Date d = sdf1.parse(date);
            if (isLocal) {
                sdf2.setTimeZone(TimeZone.getDefault());
            } else {
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            }
            return sdf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    public static String convertDateFormateLocal1(String date, SimpleDateFormat sdf1, SimpleDateFormat sdf2, boolean isLocal) {

        // Like convertDateFormate1, but the input is read as device time.
        try {
            sdf1.setTimeZone(TimeZone.getDefault());
            Date d = sdf1.parse(date);

            if (isLocal) {
                sdf2.setTimeZone(TimeZone.getDefault());
            } else {
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            }
            return sdf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    public static String convertDateFormateLocal2(String date, SimpleDateFormat sdf1, SimpleDateFormat sdf2, boolean isLocal) {

        // Same steps as convertDateFormateLocal1.
        try {
            sdf1.setTimeZone(TimeZone.getDefault());
            Date d = sdf1.parse(date);

            if (isLocal) {
                sdf2.setTimeZone(TimeZone.getDefault());
            } else {
                sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            }
            return sdf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    public static String convertTimeZoneFromLocalToGmt8(String date, SimpleDateFormat sdf1) throws ParseException {

        // One formatter does both sides and is left in GMT+08:00; at GMT+01:00, "2024-01-01 10:00"
        // becomes "2024-01-01 17:00".
        sdf1.setTimeZone(TimeZone.getDefault());
        Date d = sdf1.parse(date);

        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf1.format(d);
    }


    public static String convertCalTimeZoneFromLocalToGmt_8(String currentCal){
        // Parses the time on a fixed date in the device zone, then reads hour and minute back in
        // that same zone without padding, so "09:05" returns "9:5".
        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = simpleDateFormat.parse("2018-3-11 "+currentCal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = d.getTime();
        Calendar calGMT0 = Calendar.getInstance();
        calGMT0.setTimeInMillis(time);
        int hour = calGMT0.get(Calendar.HOUR_OF_DAY);
        int minute = calGMT0.get(Calendar.MINUTE);
        return hour+ ":" + minute ;
    }

    public static String convertTimeZoneFromGmt8ToLocal(String date, SimpleDateFormat sdf1) throws ParseException {

        // Mirror of convertTimeZoneFromLocalToGmt8; the formatter is left in the device zone.
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date d = sdf1.parse(date);

        sdf1.setTimeZone(TimeZone.getDefault());
        return sdf1.format(d);
    }

    public static String convertTimeZoneFromGmt8ToLocal1(String date, String timeZoneID, SimpleDateFormat sdf1)
            throws ParseException {

        // A null or empty timeZoneID means device time; TimeZone.getTimeZone maps an unknown ID to
        // GMT.
        if (TextUtils.isEmpty(timeZoneID)) {
            sdf1.setTimeZone(TimeZone.getDefault());
        } else {
            sdf1.setTimeZone(TimeZone.getTimeZone(timeZoneID));
        }
        Date d = sdf1.parse(date);

        sdf1.setTimeZone(TimeZone.getDefault());
        return sdf1.format(d);
    }

    public static Calendar convertCalTimeZoneFromLocalToGmt8(String date, SimpleDateFormat sdf1) throws ParseException {

        // The returned Calendar holds the parsed instant unchanged; only its fields read in
        // GMT+08:00.
        sdf1.setTimeZone(TimeZone.getDefault());
        Date d = sdf1.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTime(d);
        return cal;
    }

    public static Calendar convertCalTimeZoneFromGmt8ToLocal(String date, SimpleDateFormat sdf1) throws ParseException {

        // Parses as GMT+08:00; the Calendar's fields then read in device time.
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date d = sdf1.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(d);
        return cal;
    }

    public static String getMessageDate(String message_date) {
        // Same day as now gives "HH:mm", same year gives "MM-dd HH:mm", and anything else
        // "yyyy-MM-dd HH:mm". For example, "2024-05-06 14:03:22" read on that day gives "14:03".
        // The day test uses device time, and an unparseable string returns null.
        Date now = new Date();
        Date d;
        try {
            d = DravaFenDateFormate.SDF2.parse(message_date);
            if (now.getYear() == d.getYear()) {
                if (now.getMonth() == d.getMonth() && now.getDate() == d.getDate()) {
                    return DravaFenDateFormate.SDHM.format(d);
                } else {
                    return DravaFenDateFormate.SDMDHM.format(d);
                }
            }
            return DravaFenDateFormate.SDF4.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getLongTimeByString(String str, SimpleDateFormat sdf, boolean isGmt) {
        // isGmt true reads the string as device time and false as GMT+08:00; any exception returns
        // 0.
        if (isGmt) {
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        try {
            return sdf.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算本地时间和北京时间的时区差
     */
    public static long calLocalZoneforGMT8() {
        // Both offsets include DST at this moment; at GMT+01:00 without DST the result is 3600000
        // - 28800000 = -25200000 ms.
        Calendar cal = Calendar.getInstance();
        long local = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long time_GMT8 = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);


        cal.setTimeZone(TimeZone.getDefault());
        return local - time_GMT8;
    }

    /**
     * 获得上次更新时间
     */
    public static String getLastRefreshTime(Context context) {

        // Now is stored before anything else, so each call moves the mark; with nothing stored
        // yet, the result is null.
        long lastRefreshTime = DravaFenControl.restoreLong("KEY_LAST_REFRESH1", 0);
        DravaFenControl.saveLong("KEY_LAST_REFRESH1", System.currentTimeMillis());
        String s = null;
        if (lastRefreshTime == 0L) {
            return s;
        }
        StringBuffer sb = new StringBuffer(context.getResources().getString(R.string.pull_to_refresh_sub_label));
        sb.append("  ");

        convertTimeToString2(System.currentTimeMillis(),
                DravaFenDateFormate.SDF1, true);
        String sLastRefreshTime = convertTimeToString2(lastRefreshTime,
                DravaFenDateFormate.SDF1, true);
        // Same day means equal "yyyy-MM-dd" strings in device time.
        boolean isSameDay = sLastRefreshTime.equalsIgnoreCase(convertTimeToString2(System.currentTimeMillis(),
                DravaFenDateFormate.SDF1, true));
        if (isSameDay) {
            // SDF2 output begins with the 10-character SDF1 date, so cutting that prefix leaves "
            // 14:03:22" from "2024-05-06 14:03:22".
            sb.append(context.getResources().getString(R.string.day_today))
                    .append(" ")
                    .append(
                            convertTimeToString2(lastRefreshTime, DravaFenDateFormate.SDF2,
                                    true).substring(sLastRefreshTime.length()));
        } else {
            sb.append(convertTimeToString2(lastRefreshTime,
                    DravaFenDateFormate.SDF2, true));
        }
        s = sb.toString();
        return s;
    }

    /**
     * 获得上次更新时间
     */
    public static String getLastRefreshTime2(Context context) {

        // Uses a separate key, so this mark advances independently of getLastRefreshTime's.
        long lastRefreshTime = DravaFenControl.restoreLong("KEY_LAST_REFRESH12", 0);

        DravaFenControl.saveLong("KEY_LAST_REFRESH12", System.currentTimeMillis());
        String s = null;
        if (lastRefreshTime == 0L) {
            return s;
        }
        StringBuffer sb = new StringBuffer(context.getResources().getString(R.string.pull_to_refresh_sub_label));
        sb.append("  ");

        String sLastRefreshTime = convertTimeToString2(lastRefreshTime,
                DravaFenDateFormate.SDF1, true);
        boolean isSameDay = sLastRefreshTime.equalsIgnoreCase(convertTimeToString2(System.currentTimeMillis(),
                DravaFenDateFormate.SDF1, true));
        if (isSameDay) {
            sb.append(context.getResources().getString(R.string.day_today))
                    .append(" ")
                    .append(
                            convertTimeToString2(lastRefreshTime, DravaFenDateFormate.SDF2,
                                    true).substring(sLastRefreshTime.length()));
        } else {
            sb.append(convertTimeToString2(lastRefreshTime,
                    DravaFenDateFormate.SDF2, true));
        }
        s = sb.toString();
        return s;
    }

    public static byte[] convertTimeToByte(long time) {
        byte[] timeBytes = new byte[4];
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int seconds = cal.get(Calendar.SECOND);
        int minutes = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR) - 2000;
        // Bit positions: year-2000 from 26, month 22, day 17, hour 12, minute 6, second 0. The
        // fields don't overlap, so XOR acts as OR; 2024-01-02 03:04:05 gives
        // 0x60000000+0x400000+0x40000+0x3000+0x100+5 = 0x60443105.
        int alltime = (year << 26) ^ (month << 22) ^ (day << 17) ^ (hour << 12) ^ (minutes << 6) ^ seconds;
        // Hex pairs are taken from the right and stored from the array's last index back, giving
        // {0x60, 0x44, 0x31, 0x05}; unfilled leading bytes stay 0.
        String hex = Integer.toHexString(alltime);
        int l = hex.length();
        int i = timeBytes.length - 1;
        while (l >= 2) {
            timeBytes[i] = (byte) Integer.parseInt(hex.substring(l - 2, l), 16);
            l -= 2;
            i--;
        }
        return timeBytes;
    }


    public static long parseTime(byte timeData3, byte timeData2, byte timeData1, byte timeData0, byte cpuIdData0) {
        byte[] data = {timeData3, timeData2, timeData1, timeData0, cpuIdData0};
        long timeAllData = DigitalUtil.bytesToLong(data);
        // Only month, day, hour, minute and second come from the bytes; the year is the current
        // one.
        long seconds = timeAllData & 0x3f;
        long minutes = timeAllData >>> 8 & 0x3f;
        long hour = timeAllData >>> 14 & 0x3f;
        long day = timeAllData >>> 20 & 0x1f;
        long month = timeAllData >>> 25 & 0x1f;
        Calendar cal = Calendar.getInstance();
        // A month later than the current one is taken as last year's: in March (MONTH 2), month 12
        // gives 2 < 11.
        if (cal.get(Calendar.MONTH) < month - 1) {
            cal.set(cal.get(Calendar.YEAR) - 1, (int) month - 1, (int) day, (int) hour, (int) minutes, (int) seconds);
        } else {
            cal.set(cal.get(Calendar.YEAR), (int) month - 1, (int) day, (int) hour, (int) minutes, (int) seconds);
        }
        // This get makes the Calendar compute its instant from the fields in the device zone.
        // setTimeZone then keeps that instant, so the result treats the fields as device time.
        // Milliseconds stay from the current clock.
        Log.e("hu", "--calendar=" + cal.get(Calendar.HOUR_OF_DAY));
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Log.e("hu", "--calendar=" + cal.get(Calendar.HOUR_OF_DAY));
        return cal.getTimeInMillis();
    }


    /**
     * 时间戳转换
     */
    public static String convertTimeToString2(long time, SimpleDateFormat sdf,
                                              boolean isGmt) {

        // isGmt true means the device zone and false means GMT+08:00; the zone stays set on the
        // formatter.
        if (isGmt) {
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }
        return sdf.format(time);
    }

    public static String convertyymmddToString2(int year, int month, int day) {
        // Month is used as given: (2024, 3, 7) gives "2024-03-07".
        return String.format("%d-%02d-%02d", year, month, day);
    }

    public static String getlastdayTime(int dayCount, SimpleDateFormat sdf, boolean isGmt) {
        Calendar cal = Calendar.getInstance();
        if (isGmt) {
            sdf.setTimeZone(TimeZone.getDefault());
            cal.setTimeZone(TimeZone.getDefault());
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        }

        // Calendar rolls over leniently: from 2024-03-02, dayCount 5 sets day -3, which normalises
        // to 2024-02-26.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - dayCount);
        return sdf.format(cal.getTime());
    }

    public static String getlastdayTime1(int dayCount) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        // Subtracts whole 24-hour spans rather than calendar days, and formats in the device zone.
        Date date = new Date(System.currentTimeMillis() - dayCount * 3600 * 24
                * 1000L);
        return sdf.format(date);
    }
}
