/*
 * Turns a seven-bit weekday mask into display text, using the string resources of the application
 * instance.
 */
package com.dravafen.fragment.alarm;

import android.content.res.Resources;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.R;

/**
 * Text for a weekday repeat mask, bit k being the day of R.string.alarm_repeat_value(k+1).
 */
public class AlarmUtil {
    private static final int[] DAYS = {R.string.alarm_repeat_value1, R.string.alarm_repeat_value2,
            R.string.alarm_repeat_value3, R.string.alarm_repeat_value4, R.string.alarm_repeat_value5,
            R.string.alarm_repeat_value6, R.string.alarm_repeat_value7};

    /**
     * No day gives the default text, all seven "every day", otherwise the days in order.
     */
    public static String getRepeat(int repeat, int defaultResId) {
        Resources res = DravaFenApplication.INSTANCE.getResources();
        // Bits above the seventh are ignored, so they neither add days nor spoil the every-day
        // check.
        repeat &= 0x7f;
        if (repeat == 0) {
            return res.getString(defaultResId);
        }
        // 0x7f is all seven bits set.
        if (repeat == 0x7f) {
            return res.getString(R.string.alarm_repeat_everyday);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < DAYS.length; i++) {
            // For example, mask 5 (bits 0 and 2) gives the texts of alarm_repeat_value1 and
            // alarm_repeat_value3, joined by ", ".
            if ((repeat & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(res.getString(DAYS[i]));
            }
        }
        return sb.toString();
    }
}
