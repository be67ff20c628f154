// Stand-in for AndBase's AbStrUtil: only the date formatting the app calls.
package com.ab.util;

public final class AbStrUtil {

    private AbStrUtil() {
    }

    /** Zero-pads each one-digit date or time part: "2023-5-7 8:3" gives "2023-05-07 08:03"; blank gives null. */
    public static String dateTimeFormat(String dateTime) {
        if (dateTime == null || dateTime.trim().isEmpty()) {
            return null;
        }
        return dateTime.trim().replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
    }
}
