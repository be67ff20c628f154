// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: an up arrow centred in a footer row.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final ImageView mArrow;

    /**
     * Shows only the arrow, with no title text or progress image as the library's ClassicsFooter
     * has.
     */
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_up_float);
        addView(mArrow);
        setDrawableSize(20);
    }

    /** Size of the arrow, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = Math.round(size * getResources().getDisplayMetrics().density);
        mArrow.setLayoutParams(new LayoutParams(px, px));
        return this;
    }
}
