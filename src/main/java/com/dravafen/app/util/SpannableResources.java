/*
 * Builds display text for durations, clock times, fitness figures and progress labels, mostly as
 * SpannableStringBuilder values. In most of them the number part gets a digit typeface from
 * FontUtils, an AbsoluteSizeSpan and usually a ForegroundColorSpan, while the unit words from
 * string resources stay unstyled. Most methods read the application through
 * DravaFenApplication.INSTANCE for assets, resources, the 24-hour setting and the isChinese
 * language flag. Span offsets come from the lengths of the formatted numbers, and several methods
 * add fixed offsets that depend on how long the localized unit strings are. Methods that receive a
 * builder append to it but place their spans from index 0.
 */
package com.dravafen.app.util;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.common.util.FontUtils;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.zaldeto.utils.DigitalUtil;

/**
 * All members are static, so the methods are called directly on the class without an instance.
 * Only mStartPos carries a value from one statement to the next.
 */
public class SpannableResources {

    /**
     * Start index of the styled number inside the builder. It is written right after the leading
     * label is appended and read later in the same call to bound the spans. Because it is static,
     * all calls share it, but each method that reads it assigns it first, so a value left by an
     * earlier call is not used.
     */
    private static int mStartPos;

    /**
     * Formats a second count as mm:ss below one hour and as hh:mm:ss from one hour on, padding
     * each field to at least two digits. For example, 75 is 1 minute and 15 seconds, giving
     * "01:15", while 3725 is 62 minutes and takes the hour branch to give "01:02:05". Hours are
     * not capped, so 360000 seconds gives "100:00:00".
     */
    public static String getStringBySeconds(long second) {

        StringBuffer tmp = new StringBuffer();
        // remain first holds whole minutes. Integer division drops the seconds, so 59 gives 0 and
        // routes to the seconds-only branch below.
        long remain = second / 60;
        if (remain > 0) { // when time >= 1min
            // Under 60 whole minutes the text has two fields, minutes and then seconds.
            if (remain < 60) { //when time < 1h
                if (remain >= 10) {
                    tmp.append(remain);
                } else {
                    // A single-digit minute gets a leading zero, so 5 minutes prints as 05.
                    tmp.append("0").append(remain);
                }
                // remain is reused for the leftover seconds, which are 0 to 59 for non-negative
                // input.
                remain = second % 60;

                //分钟秒
                if (remain >= 10) {
                    tmp.append(":").append(remain);
                } else {
                    tmp.append(":0").append(remain);
                }
            } else { // when >= 1h
                // hour is whole hours taken from the minute count; for example, 62 minutes gives
                // 1.
                long hour = remain / 60;
                if (hour >= 10) {
                    tmp.append(hour);
                } else {
                    tmp.append("0").append(hour);
                }

                // remain becomes the minutes within the hour; for example, 62 % 60 = 2, printed as
                // :02.
                remain = remain % 60;
                if (remain >= 10) {
                    tmp.append(":").append(remain);
                } else {
                    tmp.append(":0").append(remain);
                }
                // The seconds come from the original argument rather than from remain, because
                // remain has already been reduced to minutes.
                remain = second % 60;
                //时分秒
                if (remain >= 10) {
                    tmp.append(":").append(remain);
                } else {
                    tmp.append(":0").append(remain);
                }
            }
        } else {
            // Below one minute the minutes field is the constant 00 and remain is the raw second
            // count. A negative argument also lands here, because -5 / 60 is 0 in Java integer
            // division.
            remain = second;
            if (remain >= 10) { // 10s-1min
                // Covers 10 to 59 seconds; for example, 42 gives "00:42".
                tmp.append("00").append(":").append(remain);
            } else { // 0s-9s
                // Covers 0 to 9 seconds, which get an extra zero; for example, 7 gives "00:07".
                tmp.append("00").append(":0").append(remain);
            }
        }
        return tmp.toString();
    }


    /**
     * Builds a clock time from an hour h (0 to 23 expected) and a minute m, following the device
     * setting read by DateFormat.is24HourFormat. In 24-hour mode the whole text, such as "07:05",
     * gets the size span and the digit typeface. In 12-hour mode an am or pm resource label and a
     * space come first, and the spans start at index 3. isDP makes textSize a dip value when true
     * and a pixel value when false.
     */
    public static SpannableStringBuilder getStringHHMM(int h, int m, int textSize, boolean isDP) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The TypefaceSpan is built from the application's assets by FontUtils, and each branch
        // attaches it once.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        boolean is24HourFormat = DateFormat.is24HourFormat(DravaFenApplication.INSTANCE);
        // hour is the value that gets printed. It starts as h and is remapped only in 12-hour
        // mode.
        int hour = h;
        if (is24HourFormat) {
            // Zero padding keeps both fields two digits wide, so hour 7 and minute 5 print as
            // 07:05.
            if (h < 10) {
                builder.append("0").append(String.valueOf(hour)).append(":");
            } else {
                builder.append(String.valueOf(hour)).append(":");
            }
            if (m < 10) {
                builder.append("0").append(String.valueOf(m));
            } else {
                builder.append(String.valueOf(m));
            }
            // Both spans run from 0 to the full length, because new
            // SpannableString(builder.toString()).length() equals builder.length().
            // SPAN_INCLUSIVE_INCLUSIVE lets them grow if text is later inserted at either end.
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(builder.toString()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The typeface span shares the size span's range. Each span affects a different text
            // attribute, so their order does not change the result.
            builder.setSpan(typefaceSpan, 0, new SpannableString(builder.toString()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            Resources res = DravaFenApplication.INSTANCE.getResources();
            // Hours 13 to 23 get the pm label and have 12 subtracted, so 13:05 renders as the pm
            // label, a space and "01:05".
            if (h > 12) { //下午
                hour = h - 12;
                builder.append(res.getString(R.string.alarm_pm)).append(" ");
            } else {
                // Hour 0 is printed as 12 with the am label, so 0:30 becomes 12:30.
                if (h == 0) {
                    builder.append(res.getString(R.string.alarm_am)).append(" ");
                    hour = 12;
                } else if (h == 12) {
                    builder.append(res.getString(R.string.alarm_pm)).append(" ");
                } else {
                    builder.append(res.getString(R.string.alarm_am)).append(" ");
                }
            }
            // After remapping, inputs 0 to 23 yield an hour of 1 to 12, padded to two digits like
            // the 24-hour branch.
            if (hour < 10) {
                builder.append("0").append(String.valueOf(hour)).append(":");
            } else {
                builder.append(String.valueOf(hour)).append(":");
            }
            if (m < 10) {
                builder.append("0").append(String.valueOf(m));
            } else {
                builder.append(String.valueOf(m));
            }
            // Index 3 is fixed rather than computed from the label length. The spans cover the
            // fourth character to the end, which is the time digits when the label plus its space
            // takes three characters.
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 3, new SpannableString(builder.toString()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            builder.setSpan(typefaceSpan, 3, new SpannableString(builder.toString()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    //展示时分
    public static SpannableStringBuilder showHm(int mHours, int mMins) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The inner String.format turns each "%%" into "%", producing the pattern "%02d:%02d"
        // without consuming its arguments. The outer format applies that pattern, so 7 and 5 give
        // "07:05" and the third argument is ignored. No spans are added.
        String str = String.format(String.format("%%02d:%%02d", mHours, mMins, mMins) + "", mHours, mMins, mMins);
        builder.append(str);
        return builder;

    }


    /**
     * 获取正确显示的时分秒，并获取分钟的整数
     */
    public static int getSpecialTimeDigitIgnoreSeconds(SpannableStringBuilder builder, int secs, int defaultColor, int textSize, boolean isDP) {
        // Appends a rounded duration to builder as value and unit text: minutes, then hours plus
        // minutes, then days plus hours, chosen by range. Each number gets the digit typeface,
        // textSize and defaultColor. The spans start at 0, so builder is expected to be empty. The
        // return value is total rounded minutes below 86400 seconds and total rounded hours from
        // 86400 on, so callers must know which range they passed.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        // The unit words come from the walk_minu, walk_hour and walk_day resources.
        Resources res = DravaFenApplication.INSTANCE.getResources();
        if (secs < 60) {
            // Math.round on a float rounds half up, so 29 seconds gives 0 and 30 gives 1, and the
            // text reads that digit followed by the minute unit.
            int min = Math.round(secs / 60.0F);
            // A single space separates the number from its unit. The spans cover only the digits,
            // whose length is taken from a fresh String.valueOf(min).
            builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_minu));
            builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return min;
        } else if (secs < 3600) {
            // Rounds to whole minutes: 89 seconds gives 1 and 90 gives 2, because 1.5 rounds up.
            int min = Math.round(secs / 60.0F);
            // Values from 3570 to 3599 seconds round to 60 minutes and are shown as "1" with the
            // hour unit, yet the method still returns 60.
            if(min == 60) {
                builder.append(String.valueOf(1)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return min;
        } else if (secs < 86400) {
            // hour is truncated, minute is the rounded remainder and minutes is the rounded total.
            // For 5430 seconds: hour 1, minute round(1830 / 60 = 30.5) = 31 and minutes
            // round(90.5) = 91, so the text is 1 hour 31 minutes and the return is 91.
            int hour = secs / 3600;
            int minute = Math.round(secs % 3600 / 60.0F);
            int minutes = Math.round(secs / 60.0F);
            // A remainder under 30 seconds rounds minute to 0, so only the hour part appears; for
            // example, 3620 gives "1" with the hour unit.
            if(minute == 0) {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // The layout is hour, space, hour unit, space, minute, space, minute unit. The
                // offsets of the second number below depend on this layout.
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour)).append(" ").append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The minute digits start at len(hour) + 1 + len(hour unit) + 1. The +4 used for
                // Chinese matches a two-character hour unit and the +6 used otherwise matches a
                // four-character one. For hour 2 in the Chinese layout, the minute spans start at
                // 1 + 4 = 5.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    // The minute digits get a separate span from FontUtils.getDigitTypeFaceSpan1,
                    // because typefaceSpan is already attached to the hour digits.
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+4, new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+6, new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return minutes;
        } else {
            // From one day on, day is truncated, hour is the rounded remainder in hours and hours
            // is the rounded total that gets returned. For 93600 seconds: day 1, hour round(7200 /
            // 3600) = 2 and hours 26.
            int day = secs/86400;
            int hour = Math.round(secs%86400/3600.0F);
            int hours = Math.round(secs / 3600.0F);
            // If the leftover rounds to 0 hours, only the day count and day unit appear; for
            // example, 87000 seconds leaves 600 seconds, which rounds to 0.
            if(hour == 0) {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // The layout is day, space, day unit, space, hour, space, hour unit.
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day)).append(" ").append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The hour digits start at len(day) + 1 + len(day unit) + 1. The +3 for Chinese
                // fits a one-character day unit and the +5 otherwise fits a three-character one.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+3, new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+5, new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            // This branch returns total rounded hours, unlike the minute counts returned by the
            // shorter ranges.
            return hours;
        }
    }


    //获取特殊形体显示的数字
    public static SpannableStringBuilder getSpecialDigit(int number) {
        // Renders an integer in the digit typeface with no size or color span. The span covers the
        // whole String.valueOf text, so a minus sign on a negative number is styled too.
        String num = String.valueOf(number);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num);
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(number)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Appends the number followed directly by "%", so 45 gives "45%". It styles only the digits
     * with the typeface and size, leaving the percent sign plain. The spans start at 0, so any
     * text already in builder would fall inside them.
     */
    public static void getSpecialPercent(SpannableStringBuilder builder, int number, int textSize, boolean isDP) {
        String num = String.valueOf(number);
        builder.append(num).append("%");
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        builder.setSpan(typefaceSpan, 0, new SpannableString(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    //获取特殊形体显示的时间格式(时分秒)
    public static SpannableStringBuilder getSpecialTime(String number, int defaultColor, int textSize, boolean isDP) {
        // Wraps an already formatted string, such as the mm:ss output of getStringBySeconds, and
        // styles all of it with the digit typeface, size and color. The string is neither parsed
        // nor checked.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(number);
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        // String.valueOf on a String returns the same text, so all three spans cover the same full
        // range.
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(number)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(number).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(number).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 获取正确显示的时分秒，并获取分钟的整数
     */
    public static int getSpecialTimeDigitIgnoreSeconds(int secs) {
        // Rounds secs the same way the builder overloads round their return value, then converts
        // the result back to seconds: whole minutes below one day and whole hours from one day on.
        // The first three branches compute the same value. For example, 89 gives 60, 90 gives 120
        // and 3599 gives 3600.
        if (secs < 60) {
            int min = Math.round(secs / 60.0F);
            return min * 60;
        } else if (secs < 3600) {
            int min = Math.round(secs / 60.0F);
            return min * 60;
        } else if (secs < 86400) {
            int min = Math.round(secs / 60.0F);
            return min * 60;
        } else {
            // From one day on, the resolution drops to hours: 88199 seconds (about 24.4997 h)
            // gives 86400, while 88200 (24.5 h) rounds up to 25 hours, or 90000.
            int hours = Math.round(secs / 3600.0F);
            return hours * 3600;
        }
    }

    /**
     * 获取正确显示的秒
     */
    public static int getSpecialTimeDigitSeconds(SpannableStringBuilder builder, int secs, int defaultColor, int textSize, boolean isDP) {
        // Appends secs followed by the seconds unit and styles the digits. It returns secs
        // unchanged and does no range split or rounding, so 125 shows as "125" with the seconds
        // unit. The spans start at 0, so builder should be empty.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        Resources res = DravaFenApplication.INSTANCE.getResources();
        // The seconds unit comes from the walk_second resource and follows a single space.
        builder.append(String.valueOf(secs)).append(" ").append(res.getString(R.string.walk_second));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(secs)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(secs)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(secs)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return secs;
    }

    /**
     * 获取正确显示的秒
     */
    public static void getSpecialStrTimeDigitSeconds(SpannableStringBuilder builder, String string, int defaultColor, int textSize, boolean isDP) {
        // String form of the same layout: the caller's text, a space and the seconds unit. The
        // spans cover exactly string.length() characters, so whatever string holds, digits or not,
        // is styled.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        Resources res = DravaFenApplication.INSTANCE.getResources();
        builder.append(string).append(" ").append(res.getString(R.string.walk_second));
        builder.setSpan(typefaceSpan, 0, new SpannableString(string).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(string).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(string).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * 获取正确显示的时分秒,带有秒
     */
    public static int getSpecialTimeDigitSecond(SpannableStringBuilder builder, int secs, int defaultColor, int lessTenColor, int textSize, boolean isDP, int duration) {
        // Appends a duration that keeps seconds below one hour. It shows seconds alone under a
        // minute, minutes plus seconds under an hour, then hours plus rounded minutes, then days
        // plus rounded hours. The return value is secs below 60, rounded total minutes below a day
        // and rounded total hours after, so its unit depends on the range. The hour and day
        // figures choose between defaultColor and lessTenColor as the branches below show. The
        // spans start at 0, so builder should be empty.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        Resources res = DravaFenApplication.INSTANCE.getResources();
        if (secs < 60) {
            // min holds the raw second count here; for example, 42 shows "42" with the seconds
            // unit and returns 42.
            int min = secs;
            // Under a minute no rounding occurs, because the text and the return value both use
            // secs directly.
            builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_second));
            builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return min;
        } else if (secs < 3600) {

            // The text uses the truncated minute and the exact second, but the return value is the
            // rounded total. For example, 150 seconds shows 2 minutes 30 seconds and returns
            // round(2.5) = 3.
            int min = Math.round(secs / 60.0F);
            int minute = secs / 60;
            int second = secs % 60;
            // An exact multiple of 60 omits the seconds part; for example, 120 gives "2" with the
            // minute unit.
            if (second == 0) {
                builder.append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu)).append(" ").append(String.valueOf(second)).append(" ").append(res.getString(R.string.walk_second));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The second digits start at len(minute) + 1 + len(minute unit) + 1. The +4 and +6
                // offsets therefore match a two-character minute unit in Chinese and a
                // four-character one otherwise.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(minute)).length()+4, new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(minute)).length()+4,new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(minute)).length()+4,new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(minute)).length()+6, new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(minute)).length()+6,new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(minute)).length()+6,new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return min;
        } else if (secs < 86400) {
            // Uses the same rounding as the minute-only method: 5430 seconds gives hour 1, minute
            // 31 and a return of 91.
            int hour = secs / 3600;
            int minute = Math.round(secs % 3600 / 60.0F);
            int minutes = Math.round(secs / 60.0F);
            if (minute == 0) {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                //小时不小于10时使用第二种颜色
                if (hour < 10) {
                    builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(lessTenColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

            } else {
                // The layout is hour, space, hour unit, space, minute, space, minute unit. Only
                // the two numbers are styled.
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour)).append(" ").append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                //小时不小于10时使用第二种颜色
                if (hour < 10) {
                    builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(lessTenColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // The minute digits follow the same hour-based color choice as the hour digits. So
                // 10 hours 5 minutes paints both numbers with lessTenColor, and 9 hours 5 minutes
                // paints both with defaultColor.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+4, new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    //小时不小于10时使用第二种颜色
                    if (hour < 10) {
                        builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(lessTenColor), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+6, new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    //小时不小于10时使用第二种颜色
                    if (hour < 10) {
                        builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(lessTenColor), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

            }
            return minutes;
        } else {
            int day = secs / 86400;
            int hour = Math.round(secs % 86400 / 3600.0F);
            int hours = Math.round(secs / 3600.0F);
            // When the leftover rounds to 0 hours, only the day appears and its digits use
            // lessTenColor. In the two-part text the day digits use defaultColor instead.
            if (hour == 0) {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(lessTenColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // The layout is day, space, day unit, space, hour, space, hour unit.
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day)).append(" ").append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Here the hour digits' color depends on the language: defaultColor in the Chinese
                // layout and lessTenColor in the other. The offsets +3 and +5 match a
                // one-character and a three-character day unit.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+3, new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+5, new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(lessTenColor), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return hours;
        }
    }

    /**
     * 获取正确显示的时分秒,带有秒
     */
    public static int getSpecialTimeDigitSecond(SpannableStringBuilder builder, int secs, int defaultColor, int textSize, boolean isDP) {
        // Has the same ranges, layout, offsets and return values as the overload above, but every
        // number is painted in defaultColor.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        Resources res = DravaFenApplication.INSTANCE.getResources();
        if (secs < 60) {
            int min = secs;
            builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_second));
            builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return min;
        } else if (secs < 3600) {

            // min is the rounded total returned, while minute and second are the exact split used
            // in the text.
            int min = Math.round(secs / 60.0F);
            int minute = secs / 60;
            int second = secs % 60;
            // For example, 3540 seconds is 59 minutes with second 0, so only "59" and the minute
            // unit appear and 59 is returned.
            if (second == 0) {
                builder.append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu)).append(" ").append(String.valueOf(second)).append(" ").append(res.getString(R.string.walk_second));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The +4 and +6 offsets follow the minute unit's length, as in the overload above.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(minute)).length()+4, new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(minute)).length()+4,new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(minute)).length()+4,new SpannableString(String.valueOf(minute)).length()+4+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(minute)).length()+6, new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(minute)).length()+6,new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(minute)).length()+6,new SpannableString(String.valueOf(minute)).length()+6+new SpannableString(String.valueOf(second)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return min;
        } else if (secs < 86400) {
            // For 36000 seconds, hour is 10 and minute is 0, so the text is "10" with the hour
            // unit and the return value is 600.
            int hour = secs / 3600;
            int minute = Math.round(secs % 3600 / 60.0F);
            int minutes = Math.round(secs / 60.0F);
            if (minute == 0) {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour)).append(" ").append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+4, new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+6, new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return minutes;
        } else {
            // For 172800 seconds, day is 2 and hour is 0, so the text is "2" with the day unit and
            // the return value is 48.
            int day = secs / 86400;
            int hour = Math.round(secs % 86400 / 3600.0F);
            int hours = Math.round(secs / 3600.0F);
            if (hour == 0) {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day)).append(" ").append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The +3 and +5 offsets fit a one-character day unit in Chinese and a
                // three-character one otherwise.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+3, new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+5, new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return hours;
        }
    }

    /**
     * 获取正确显示的时分秒，并获取分钟的整数(不带秒)
     */
    public static int getSpecialTimeDigitIgnoreSeconds1(SpannableStringBuilder builder, int secs, int defaultColor, int textSize, boolean isDP) {
        // Uses the same rounding, text and return values as getSpecialTimeDigitIgnoreSeconds. The
        // one difference is that in the hours-and-minutes case the hour unit word also receives a
        // size span.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        Resources res = DravaFenApplication.INSTANCE.getResources();
        if (secs < 60) {
            int min = Math.round(secs / 60.0F);
            builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_minu));
            builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return min;
        } else if (secs < 3600) {
            int min = Math.round(secs / 60.0F);
            if(min == 60) {
                builder.append(String.valueOf(1)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(1)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(min)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(min)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return min;
        } else if (secs < 86400) {
            int hour = secs / 3600;
            int minute = Math.round(secs % 3600 / 60.0F);
            int minutes = Math.round(secs / 60.0F);
            if(minute == 0) {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour)).append(" ").append(String.valueOf(minute)).append(" ").append(res.getString(R.string.walk_minu));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The extra AbsoluteSizeSpan starts at len(hour) + 1, just after the space, and
                // covers two characters in Chinese, which is the hour unit when it has that
                // length. It is SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at its edges is
                // not enlarged.
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(new AbsoluteSizeSpan(textSize,isDP), new SpannableString(String.valueOf(hour)).length()+1,new SpannableString(String.valueOf(hour)).length()+3,(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+4, new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize,isDP), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+4,new SpannableString(String.valueOf(hour)).length()+4+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // For hour 3 the non-Chinese unit span covers indices 2 to 6, and the minute
                    // digits begin at 1 + 6 = 7.
                    builder.setSpan(new AbsoluteSizeSpan(textSize,isDP), new SpannableString(String.valueOf(hour)).length()+1,new SpannableString(String.valueOf(hour)).length()+5,(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
                    builder.setSpan(FontUtils.getDigitTypeFaceSpan1(DravaFenApplication.INSTANCE.getAssets()), new SpannableString(String.valueOf(hour)).length()+6, new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize,isDP), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(hour)).length()+6,new SpannableString(String.valueOf(hour)).length()+6+new SpannableString(String.valueOf(minute)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return minutes;
        } else {
            // The days branch matches the first method. For example, 100000 seconds gives day 1,
            // hour round(13600 / 3600 = 3.78) = 4 and a return of round(27.8) = 28.
            int day = secs/86400;
            int hour = Math.round(secs%86400/3600.0F);
            int hours = Math.round(secs / 3600.0F);
            if(hour == 0) {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.append(String.valueOf(day)).append(" ").append(res.getString(R.string.walk_day)).append(" ").append(String.valueOf(hour)).append(" ").append(res.getString(R.string.walk_hour));
                builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(day)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if(DravaFenApplication.INSTANCE.isChinese()) {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+3, new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+3,new SpannableString(String.valueOf(day)).length()+3+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(typefaceSpan, new SpannableString(String.valueOf(day)).length()+5, new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(defaultColor), new SpannableString(String.valueOf(day)).length()+5,new SpannableString(String.valueOf(day)).length()+5+new SpannableString(String.valueOf(hour)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    hour = builder.length();
                }
            }
            return hours;
        }
    }

    //display calories consumed
    public static SpannableStringBuilder getAccurateCalorie(double kellogg, int defaultColor, int textSize, boolean isDP) {
        // Formats kellogg with one decimal using String.format without a Locale, so the decimal
        // separator follows the device's default format locale; 12.34 gives "12.3". Only the
        // number gets the typeface, size and color, and the lost_calorie unit follows after a
        // space.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String cal = String.format("%.1f", kellogg);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(cal).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.lost_calorie));
        // String.valueOf on the already formatted String yields the same text, so the spans end at
        // the last formatted digit.
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Works like getAccurateCalorie, except that the unit text after the number, including the
     * separating space, is fixed at 12 dip and the number's color depends on its sign.
     */
    public static SpannableStringBuilder getAccurateCalorie1(double kellogg, int unenoughCalColor, int enoughCalColor, int textSize, boolean isDP) {
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String cal = String.format("%.1f", kellogg);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(cal).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.lost_calorie));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // end is the full text length, so the 12 dip span runs from the end of the number to the
        // end of the text.
        int end = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(12,true), new SpannableString(String.valueOf(cal)).length(),end,  Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The test uses the raw value rather than the rounded text. So 0.04 prints as "0.0" yet
        // gets enoughCalColor, while 0 and negative values get unenoughCalColor.
        if (kellogg > 0d) {
            builder.setSpan(new ForegroundColorSpan(enoughCalColor), 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(unenoughCalColor), 0, new SpannableString(String.valueOf(cal)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    //散步-速度
    public static SpannableStringBuilder getAccurateSpeed(double kmh, int defaultColor, int textSize, boolean isDP) {
        // Prints two decimals in the default locale, so 5.678 gives "5.68", followed by a space
        // and the speed_unit string. Only the digits are styled.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num = String.format("%.2f", kmh);// 保留2位小数
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.speed_unit));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //跳绳-速度
    public static SpannableStringBuilder getAccurateRopeSpeed(int speed, int defaultColor, int textSize, boolean isDP) {
        // The number is String.valueOf of the int, and the outer String.valueOf on a String
        // returns the same text. The spans cover only the digits, and speed_rope_unit follows
        // after a space.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num = String.valueOf(String.valueOf(speed));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.speed_rope_unit));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //跳跃-速度
    public static SpannableStringBuilder getAccurateJumpSpeed(int speed, int defaultColor, int textSize, boolean isDP) {
        // Same layout as the rope variant, but with the speed_jump_unit string after the number.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num = String.valueOf(String.valueOf(speed));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.speed_jump_unit));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //display pace of walking and running
    public static SpannableStringBuilder getAccurateSpace(float kmh, int defaultColor, int textSize, boolean isDP) {
        // Converts a speed in km/h into a pace in seconds per kilometre. It writes the pace as
        // minutes followed by ' and seconds followed by ", then a space and pace_unit. The spans
        // cover only the pace text held in tmp.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuffer tmp = new StringBuffer();
        // A speed of exactly 0 would make 3600f / kmh Infinity, so it is special-cased to the text
        // 0".
        if (kmh == 0) { // when speed = 0
            tmp.append("0\"");
        } else {
            // 3600 / kmh is seconds per kilometre, truncated by the int cast. For example, 10 km/h
            // gives 360, 12.5 km/h gives 288 and 7 km/h gives 514 (514.28 truncated).
            int totalSec = (int) (3600f / kmh);//将km/h转换为每公里所需秒数
            int min = totalSec / 60;
            // Minutes are written only when there is at least one, so 100 km/h (36 seconds) shows
            // just 36".
            if (min > 0) { // when time >= 1min
                tmp.append(min).append("'");
            }
            int secs = totalSec % 60;
            // Zero seconds are still written as 0", so 10 km/h shows 6'0" and 12.5 km/h shows
            // 4'48". A negative speed makes both parts zero or negative, so neither test passes
            // and the text is 0".
            if (secs > 0) { // when second > 0
                tmp.append(secs).append("\"");
            } else { // when second = 0
                tmp.append("0\"");
            }
        }
        builder.append(tmp.toString()).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.pace_unit));
        // String.valueOf(tmp) rebuilds the pace text, so the spans end where the space before the
        // unit begins.
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(tmp)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(tmp)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(tmp)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //display pace of walking and running
    public static String getAccurateSpaceStr(float kmh) {
        // Produces the same pace text as getAccurateSpace, without the unit or spans. For example,
        // 12.5 gives 4'48" and 0 gives 0".
        StringBuffer tmp = new StringBuffer();
        if (kmh == 0) { // when speed = 0
            tmp.append("0\"");
        } else {
            int totalSec = (int) (3600f / kmh);//将km/h转换为每公里所需秒数
            int min = totalSec / 60;
            if (min > 0) { // when time >= 1min
                tmp.append(min).append("'");
            }
            int secs = totalSec % 60;
            if (secs > 0) { // when second > 0
                tmp.append(secs).append("\"");
            } else { // when second = 0
                tmp.append("0\"");
            }
        }
        return tmp.toString();
    }

    //sitting-rate
    public static SpannableStringBuilder getSitokAngle(int angle, int textSize, int deFaultColor, boolean isDP) {
        // Appends the value, a space and "%", as in "45 %", and styles only the digits, including
        // a leading minus sign for negative input. The argument order here is textSize and then
        // color, unlike most other methods in the class.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(angle + " %");
        // Adding 0 leaves the length unchanged, so the span ends just before the space.
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(deFaultColor), 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //坐-斜角度
    public static SpannableStringBuilder getSitokAngleSit(int angle, int textSize, int deFaultColor, int alertColor, boolean isDP) {
        // The digits use deFaultColor below 80 and alertColor from 80 up, so 79 and 80 fall on
        // different sides. The typeface and size spans are the same for both cases.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(angle + " %");
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (angle < 80) {
            builder.setSpan(new ForegroundColorSpan(deFaultColor), 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(alertColor), 0, new SpannableString(String.valueOf(angle)).length() + 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    //展示公里数
    public static SpannableStringBuilder getDistance(double distanceMi, int defaultColor, int textSize, boolean isDP) {
        // distanceMi is divided by 1000 and printed with one decimal, followed by a space and
        // target_dis. String.format rounds half up, so 1250 gives "1.3" and 49 gives "0.0".
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num = String.format("%.1f", distanceMi / 1000);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.target_dis));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //展示公里数(保留2位小数)
    public static SpannableStringBuilder getDistance2(double distanceMi, int defaultColor, int textSize, boolean isDP) {
        // Two-decimal variant of getDistance: 1234 gives "1.23" and 9 gives "0.01".
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num = String.format("%.2f", distanceMi / 1000);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.target_dis));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //展示米
    public static SpannableStringBuilder getAltitude(float distanceMi, int defaultColor, int textSize, boolean isDP) {
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        // Math.round of a float returns an int rounded half up, so 12.5 gives "13" and -12.5 gives
        // "-12".
        String num = Math.round(distanceMi) + "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(num).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.target_dis_meter));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(num)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    // use this for steps
    public static SpannableStringBuilder getSteps(long step, int defaultColor, int textSize, boolean isDP) {
        // Unlike most methods here, the size and color spans cover the whole text including
        // target_step, while the typeface covers only the digits.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The count, a space and the unit are joined into one String before appending, so
        // builder.length() read afterwards is the full length.
        builder.append(step + " " + DravaFenApplication.INSTANCE.getResources().getString(R.string.target_step));
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(step)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    // use this for ropes
    public static SpannableStringBuilder getRopes(long step, int defaultColor, int textSize, boolean isDP) {
        // In Chinese the count is followed by a space and target_rope; in other languages only the
        // digits are appended. In both cases the spans cover just the digits.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(DravaFenApplication.INSTANCE.isChinese()) {
            builder.append(step + " " + DravaFenApplication.INSTANCE.getResources().getString(R.string.target_rope));
        } else {
            builder.append(""+step);
        }
        builder.setSpan(typefaceSpan, 0, new SpannableString(String.valueOf(step)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(String.valueOf(step)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(String.valueOf(step)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    // use this for healthrealdata
    public static SpannableStringBuilder getHealthRealValue(double cal, int defaultColor, int textSize, String unit, boolean isDP,boolean isInt) {
        // isInt selects an int cast, which truncates toward zero, so 72.9 gives "72" and -0.5
        // gives "0". Otherwise it uses DigitalUtil.getDecimal with decimalFormat4. The unit
        // argument is appended only in Chinese, and other languages get the number alone.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String num;
        if(isInt) {
            num = String.valueOf((int)cal);
        } else {
            num = DigitalUtil.getDecimal(cal, DigitalUtil.decimalFormat4);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(DravaFenApplication.INSTANCE.isChinese()) {
            builder.append(num + " " + unit);
        } else {
            builder.append(""+num);
        }
        // The span length comes from num itself, so it matches whichever formatting branch
        // produced the text.
        builder.setSpan(typefaceSpan, 0, new SpannableString(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), 0, new SpannableString(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), 0, new SpannableString(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    // use this for steps with sub string
    public static SpannableStringBuilder getSteps(String substring, long step, int defaultColor, int textSize, boolean isDP) {
        // Writes substring and a space, then the count, with target_step added only in Chinese.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(substring).append(" ");
        if(DravaFenApplication.INSTANCE.isChinese()) {
            builder.append(step + " " + DravaFenApplication.INSTANCE.getResources().getString(R.string.target_step));
        } else {
            builder.append(""+step);
        }
        // The spans start at substring.length() + 1, the first digit, and end after the digits.
        // For substring "Today" and 8000 they cover indices 6 to 10.
        builder.setSpan(typefaceSpan, substring.length()+1, new SpannableString(String.valueOf(step)).length()+substring.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize, isDP), substring.length()+1, new SpannableString(String.valueOf(step)).length()+substring.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), substring.length()+1, new SpannableString(String.valueOf(step)).length()+substring.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //今日达标率
    public static SpannableStringBuilder getFinish(int cur, int target, int defaultColor, boolean isInteger) {
        // finish is the truncated integer percentage cur * 100 / target, so 4500 of 6000 gives 75
        // and 5999 of 6000 gives 99. A zero target gives 0 rather than dividing by zero. cur * 100
        // is int arithmetic, so it wraps once cur exceeds Integer.MAX_VALUE / 100.
        int finish = target == 0 ? 0 : (cur * 100 / target);
        // isInteger caps the shown value at 100; without it, 9000 of 6000 would print 150.
        if (isInteger && finish > 100) {
            finish = 100;
        }
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.today_finish);
        builder.append(str).append(" ");
        // mStartPos marks the first digit, just after today_finish and its space. The spans use a
        // fixed 15 dip size rather than a size supplied by the caller.
        mStartPos = builder.length();
        // The text ends with a space and then "%", as in "75 %", and only the digits are styled.
        builder.append(String.valueOf(finish)).append(" ").append("%");
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(defaultColor), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Produces the same text as getFinish, but picks the digit color from the final value. It uses
     * color1 for 0, color2 for 1 to 79 and color3 for 80 or more. A negative finish, which comes
     * from a negative cur, matches none of the tests and gets no color span.
     */
    public static SpannableStringBuilder getFinish1(int cur, int target, int color2, int color3, int color1, boolean isInteger) {
        int finish = target == 0 ? 0 : (cur * 100 / target);
        if (isInteger && finish > 100) {
            finish = 100;
        }
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.today_finish);
        builder.append(str).append(" ");
        mStartPos = builder.length();
        // mStartPos plus the digit count bounds every span, so the space and "%" stay unstyled.
        builder.append(String.valueOf(finish)).append(" ").append("%");
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (finish < 80 && finish >0){
            builder.setSpan(new ForegroundColorSpan(color2), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (finish >= 80 ){
            builder.setSpan(new ForegroundColorSpan(color3), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if ( finish==0){
            builder.setSpan(new ForegroundColorSpan(color1), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }
    /**
     * Two-color variant: values below 80, including 0 and negatives, use color2, and values of 80
     * or more use color3. With isInteger set, the capped value of 100 also gets color3.
     */
    public static SpannableStringBuilder getFinish1(int cur, int target, int color2, int color3,   boolean isInteger) {
        int finish = target == 0 ? 0 : (cur * 100 / target);
        if (isInteger && finish > 100) {
            finish = 100;
        }
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.today_finish);
        builder.append(str).append(" ");
        mStartPos = builder.length();
        builder.append(String.valueOf(finish)).append(" ").append("%");
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The test runs after the cap, so with isInteger an input above target is treated as
        // exactly 100.
        if (finish < 80){
            builder.setSpan(new ForegroundColorSpan(color2), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }else{
            builder.setSpan(new ForegroundColorSpan(color3), mStartPos, mStartPos + new SpannableString(String.valueOf(finish)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    //坐显示

    public static SpannableStringBuilder sitshowinfo(int SedSeconds, int yellow) {
        // Builds the sit_no_ok label, a space, the seconds value, another space and
        // sit_seconds_show. Only the number is styled, at 15 dip and in the given color.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_no_ok);
        builder.append(str).append(" ");
        mStartPos = builder.length();
        // mStartPos was taken before this append, so the spans start exactly at the first digit of
        // SedSeconds.
        builder.append(String.valueOf(SedSeconds)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_seconds_show));
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(SedSeconds)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(SedSeconds)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(yellow), mStartPos, mStartPos + new SpannableString(String.valueOf(SedSeconds)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //坐长时间小时

    public static SpannableStringBuilder longsitshowinfo(int SedHous, int yellow) {
        // Follows the same pattern, with sit_long_ok before the number and sit_show after it.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_long_ok);
        builder.append(str).append(" ");
        mStartPos = builder.length();
        builder.append(String.valueOf(SedHous)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_show));
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(SedHous)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(SedHous)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(yellow), mStartPos, mStartPos + new SpannableString(String.valueOf(SedHous)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder longsitWarnshowinfo(int invitaintime, int itemRed) {
        // Follows the same pattern, with sit_invitain_warn before the number, sit_ms after it and
        // the digits painted in itemRed.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_invitain_warn);
        builder.append(str).append(" ");
        mStartPos = builder.length();
        builder.append(String.valueOf(invitaintime)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_ms));
        builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(invitaintime)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(invitaintime)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(itemRed), mStartPos, mStartPos + new SpannableString(String.valueOf(invitaintime)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder longProgressWarnshowinfo(int addop, int deFaultColor) {
        // Unlike the other label methods, no space separates the sit_sensitivity_mit label from
        // the number, so mStartPos equals the label's length. sit_sensitivity_value and
        // sit_sensitivity_alert follow the number, each after a space.
        TypefaceSpan typefaceSpan = FontUtils.getDigitTypeFaceSpan(DravaFenApplication.INSTANCE.getAssets());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str0 = DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_sensitivity_mit);
        builder.append(str0);
        mStartPos = builder.length();
        if (addop > 0) {
            // A positive value gets a "+" that is styled along with the digits, so 3 shows as "+3"
            // and the span covers two characters.
            String str = "+" + (addop);
            builder.append(str).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_sensitivity_value)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_sensitivity_alert));
            builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(str).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(str).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(deFaultColor), mStartPos, mStartPos + new SpannableString(str).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // Zero and negative values use String.valueOf, so -2 keeps its minus sign inside the
            // span and 0 shows as "0".
            builder.append(String.valueOf(addop)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_sensitivity_value)).append(" ").append(DravaFenApplication.INSTANCE.getResources().getString(R.string.sit_sensitivity_alert));
            builder.setSpan(typefaceSpan, mStartPos, mStartPos + new SpannableString(String.valueOf(addop)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(15,true), mStartPos, mStartPos + new SpannableString(String.valueOf(addop)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(deFaultColor), mStartPos, mStartPos + new SpannableString(String.valueOf(addop)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * A time of -1 means no value and yields "N/A". Any other value is passed to
     * TimeZoneUtils.convertTimeToString2 with true as the third argument.
     */
    public static String getDateString(long time) {
        if (time == -1) {
            return "N/A";
        } else {
            // The format constant depends on the language: SDF2 in Chinese and SDF2Eng otherwise.
            if(DravaFenApplication.INSTANCE.isChinese()) {
                return TimeZoneUtils.convertTimeToString2(time, TimeZoneUtils.DravaFenDateFormate.SDF2, true);
            } else {
                return TimeZoneUtils.convertTimeToString2(time, TimeZoneUtils.DravaFenDateFormate.SDF2Eng, true);
            }
        }
    }
}
