/*
 * Styles a SpannableStringBuilder in place and returns that same builder: every digit character
 * gets a foreground color plus an absolute pixel size of fontSize, and every other character gets
 * a size of 12dp. The digit color depends on the text. Text with "day" or "天" uses color2. Text
 * with "hour" or "小时" compares its leading number with nub. Any other text uses color1, or mcolor
 * in the sleep variant when mode is 0. Spans are added, never removed, so calling twice on one
 * builder stacks spans, and the later span of a kind takes effect.
 */
package com.dravafen.app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class ResetFontStyle {

	/**
	 * The "day" test runs before the "hour" test, so text holding both, such as "1天2小时", always
	 * takes the color2 branch.
	 */
	public static SpannableStringBuilder resetStringFont(
			SpannableStringBuilder style, int color1, int color2, int nub,
			int fontSize) {
		String now = style.toString();
		if (now.contains("day") || now.contains("天")) {
			int srlen = now.length();
			for (int i = 0; i < srlen; i++) {
				char ch = now.charAt(i);
				if (Character.isDigit(ch)) {
					style.setSpan(
							new ForegroundColorSpan(color2),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					style.setSpan(
							new AbsoluteSizeSpan(fontSize, false),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					// The true flag makes 12 a dip value, while the digit spans pass false so
					// fontSize is raw pixels; SPAN_INCLUSIVE_INCLUSIVE lets text inserted at
					// either edge of a character inherit its span.
					style.setSpan(
							new AbsoluteSizeSpan(12, true),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			return style;
		} else if (now.contains("hour") || now.contains("小时")) {
			int nowData = 0;
			try {
				// Tries the first two characters as a number. For "5小时" the parse of "5小" throws,
				// and for a one-character string substring throws, so the catch parses just "5". A
				// string that does not start with a digit still throws from the fallback.
				nowData = Integer.parseInt(now.substring(0, 2));
			} catch (Exception e) {
				// only a single leading digit
				nowData = Integer.parseInt(now.substring(0, 1));
			}
			int srlen = now.length();
			for (int i = 0; i < srlen; i++) {
				char ch = now.charAt(i);
				// nub is the threshold. For "12小时" with nub 8, 12 >= 8 gives color2; for "5小时"
				// with nub 8, 5 < 8 gives color1.
				if (nowData >= nub) {
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(color2),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				} else {
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(color1),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
			return style;
		} else {
			int srlen = now.length();
			for (int i = 0; i < srlen; i++) {
				char ch = now.charAt(i);
				// Character.isDigit also accepts non-ASCII Unicode digits, so full-width digits
				// are styled the same way.
				if (Character.isDigit(ch)) {
					style.setSpan(
							new ForegroundColorSpan(color1),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					style.setSpan(
							new AbsoluteSizeSpan(fontSize, false),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					style.setSpan(
							new AbsoluteSizeSpan(12, true),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			return style;
		}
	}
	
	/**
	 * SleepSlownum的特殊颜色控制：不含天和小时时，若mode==0，则数字显示mcolor的颜色，
	 * 否则显示color1的颜色
	 */
	public static SpannableStringBuilder resetSleepStringFont(SpannableStringBuilder style,int color1,int color2,int nub,int fontSize,int mode,int mcolor) {
		String now = style.toString();
		if (now.contains("day") || now.contains("天")) {
			int srlen = now.length();
			for (int i = 0; i < srlen; i++) {
				char ch = now.charAt(i);
				if (Character.isDigit(ch)) {
					style.setSpan(
							new ForegroundColorSpan(color2),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					style.setSpan(
							new AbsoluteSizeSpan(fontSize, false),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					style.setSpan(
							new AbsoluteSizeSpan(12, true),
							i,
							i + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			return style;
		} else if (now.contains("hour") || now.contains("小时")) {
			int nowData = 0;
			try {
				// Same two-then-one character parse as in resetStringFont, with the same failure
				// when the text starts with a non-digit.
				nowData = Integer.parseInt(now.substring(0, 2));
			} catch (Exception e) {
				// only a single leading digit
				nowData = Integer.parseInt(now.substring(0, 1));
			}
			int srlen = now.length();
			for (int i = 0; i < srlen; i++) {
				char ch = now.charAt(i);
				if (nowData >= nub) {
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(color2),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				} else {
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(color1),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
			return style;
		} else {
			int srlen = now.length();
			// Only this branch differs from resetStringFont: mode 0 swaps color1 for mcolor, and
			// any other mode behaves exactly like the plain version.
			if(mode==0){
				for (int i = 0; i < srlen; i++) {
					char ch = now.charAt(i);
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(mcolor),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				return style;
			}else{
				for (int i = 0; i < srlen; i++) {
					char ch = now.charAt(i);
					if (Character.isDigit(ch)) {
						style.setSpan(
								new ForegroundColorSpan(color1),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(fontSize, false),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else {
						style.setSpan(
								new AbsoluteSizeSpan(12, true),
								i,
								i + 1,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				return style;
			}
		}
	}

	/**
	 * Applies no day, hour or threshold logic: digits always take the single color and the
	 * fontSize pixel size, and other characters take 12dp.
	 */
	public static SpannableStringBuilder resetSleepStringFont1(
			SpannableStringBuilder style, int color, int fontSize) {
		String now = style.toString();
		int srlen = now.length();
		for (int i = 0; i < srlen; i++) {
			char ch = now.charAt(i);
			if (Character.isDigit(ch)) {
				style.setSpan(
						new ForegroundColorSpan(color),
						i,
						i + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				style.setSpan(
						new AbsoluteSizeSpan(fontSize, false),
						i,
						i + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				style.setSpan(
						new AbsoluteSizeSpan(12, true),
						i,
						i + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}
}
