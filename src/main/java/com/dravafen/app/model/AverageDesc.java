/*
 * Formats a chart target as its number followed by its unit, or as the bare number when no unit is
 * set.
 */
package com.dravafen.app.model;

/**
 * Label of a chart's target line: a number and an optional unit, e.g. "8k", "8h" or "80%".
 */
public class AverageDesc {
	private int digit;
	private String unit;

	public void setDigit(int digit) {
		this.digit = digit;
	}

	/**
	 * null means no unit.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		// Example: digit 8 with unit k gives 8k, and with a null unit gives 8; an unset digit
		// prints 0.
		return unit == null ? String.valueOf(digit) : digit + unit;
	}
}
