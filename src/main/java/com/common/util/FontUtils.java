package com.common.util;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * The digit typeface from assets, loaded once, and spans that set it on a stretch of text.
 */
public class FontUtils {
	private static final String DIGIT_FONT = "fonts/digit.ttf";
	private static Typeface digitFont;

	public static synchronized Typeface getDigitFont(AssetManager assets) {
		if (digitFont == null) {
			digitFont = Typeface.createFromAsset(assets, DIGIT_FONT);
		}
		return digitFont;
	}

	/**
	 * A new span on each call, since one span object can cover only one range of a text.
	 */
	public static TypefaceSpan getDigitTypeFaceSpan(AssetManager assets) {
		return new DigitTypefaceSpan(getDigitFont(assets));
	}

	/**
	 * A second span for the same text, as getDigitTypeFaceSpan's can't be set on two ranges.
	 */
	public static TypefaceSpan getDigitTypeFaceSpan1(AssetManager assets) {
		return new DigitTypefaceSpan(getDigitFont(assets));
	}

	private static class DigitTypefaceSpan extends TypefaceSpan {
		private final Typeface typeface;

		DigitTypefaceSpan(Typeface typeface) {
			super("sans-serif");
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			apply(ds);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			apply(paint);
		}

		private void apply(Paint paint) {
			paint.setTypeface(typeface);
		}
	}
}
