package com.dravafen.app.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change that shrinks and fades the pages sliding out and grows the one sliding in. position
 * is the page's offset from the centre in page widths: 0 is fully shown, -1 and 1 are just off
 * screen.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		// Shift the page back towards the centre by the room the scaling frees on either side.
		float margin = page.getWidth() * (1 - scale) / 2;
		page.setTranslationX(position < 0 ? margin : -margin);
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
