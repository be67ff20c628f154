package com.android.framework.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab indicator as inflated under a light indicator theme: its tabs take their text colours
 * from the theme of the context it is inflated in.
 */
public class TabPageLightIndicator extends TabPageIndicator {

	public TabPageLightIndicator(Context context) {
		super(context);
	}

	public TabPageLightIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
