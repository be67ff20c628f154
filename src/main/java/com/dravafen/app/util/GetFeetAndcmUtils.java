/*
 * Builds height-wheel labels from whole inches and converts between those labels and centimetres.
 * Both directions round, so a label and its cm value map back to the same label.
 */
package com.dravafen.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Imperial height labels such as 5'9" for the height wheel, from 3'0" to 8'2" in whole inches,
 * and their conversion to and from whole centimetres.
 */
public class GetFeetAndcmUtils {

	/**
	 * 36 inches is 3'0" and 98 inches is 8'2".
	 */
	private static final int MIN_INCHES = 36;
	private static final int MAX_INCHES = 98;

	/**
	 * All labels, shortest first; index 30 is 5'6".
	 */
	public static List<String> getFeet() {
		List<String> list = new ArrayList<String>();
		for (int i = MIN_INCHES; i <= MAX_INCHES; i++) {
			list.add(label(i));
		}
		return list;
	}

	/**
	 * The label nearest to a height in cm, kept within the list, e.g. "175" gives 5'9".
	 */
	public static String getKeyValue(String cm) {
		// The float parse throws on text that is no number. Out-of-range heights are clamped, so
		// "300" gives 8'2".
		int inches = Math.round(Float.parseFloat(cm) / 2.54f);
		return label(Math.max(MIN_INCHES, Math.min(MAX_INCHES, inches)));
	}

	/**
	 * Whole centimetres for a label, e.g. 5'9" gives "175".
	 */
	public static String getValue(String feet) {
		// The label must have the form feet'inches"; the closing quote is dropped by stopping one
		// character early.
		int mark = feet.indexOf('\'');
		int inches = Integer.parseInt(feet.substring(0, mark)) * 12
				+ Integer.parseInt(feet.substring(mark + 1, feet.length() - 1));
		// For example, 5'9" is 69 inches, and 69 × 2.54 = 175.26, which rounds to "175".
		return String.valueOf(Math.round(inches * 2.54));
	}

	private static String label(int inches) {
		// Inches below 12 show as 0 without padding, so 60 inches gives 5'0".
		return inches / 12 + "'" + inches % 12 + "\"";
	}
}
