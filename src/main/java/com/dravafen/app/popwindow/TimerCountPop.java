/*
 * Shows a screen-sized transparent popup centred over a parent view, with one text view set in a
 * digit typeface, and dims the host activity while it is up. showPopup and hidePopup pair the
 * popup's visibility with the activity window's alpha. showText changes the text only while the
 * popup is showing, so it has an effect only after showPopup.
 */
package com.dravafen.app.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.FontUtils;
import com.dravafen.app.R;
import com.dravafen.app.util.ScreenConfig;

public class TimerCountPop extends PopupWindow {

    private View mContentView;

    private TextView mTextView;

    public TimerCountPop(Context context) {
        super(context);
        init(context);
    }


    /**
     * Does nothing if the popup is already showing. Otherwise it dims the activity window to 40%
     * opacity after showing.
     */
    public void showPopup(View parent, Activity activity) {
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.4f;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Restores full window opacity and then dismisses, but only while the popup is showing.
     */
    public void hidePopup(View parent, Activity activity) {
        if (this.isShowing()) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
            dismiss();
        }
    }

    public void showText(String txt) {
        if (this.isShowing()) {
            mTextView.setText(txt);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sized from ScreenConfig's stored screen dimensions, which are read once at construction.
        setWidth(ScreenConfig.ScreenW);
        setHeight(ScreenConfig.ScreenH);

        mContentView = inflater.inflate(R.layout.pop_timer, null);
        Typeface dftf = FontUtils.getDigitFont(context.getAssets());
        mTextView = (TextView) mContentView.findViewById(R.id.tv_timer);
        mTextView.setTypeface(dftf);
        setContentView(mContentView);

        setFocusable(true);
        // Touches outside the popup do not dismiss it.
        setOutsideTouchable(false);
        update();
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

}
