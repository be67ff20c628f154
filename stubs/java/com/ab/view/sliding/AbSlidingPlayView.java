// Stand-in for AndBase's AbSlidingPlayView: the app only declares fields of this type, so it is a
// plain container that a layout may hold.
package com.ab.view.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AbSlidingPlayView extends LinearLayout {

    /**
     * Plays nothing, unlike AndBase's, which pages through the views added to it.
     */
    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
