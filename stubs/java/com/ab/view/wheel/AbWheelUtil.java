// Stand-in for AndBase's AbWheelUtil: sets up three AbWheelViews as a year, month and day picker.
package com.ab.view.wheel;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class AbWheelUtil {

    private AbWheelUtil() {
    }

    /**
     * Years run from startYear to startYear + endYearOffset; the wheels start at the default date
     * (at startYear-01-01 when initStart), which mText shows at once. The day wheel follows the
     * chosen year and month. okBtn writes the chosen date to mText; both buttons remove the dialog.
     */
    public static void initWheelDatePicker(AbActivity activity, final TextView mText,
            final AbWheelView mWheelViewY, final AbWheelView mWheelViewM, final AbWheelView mWheelViewD,
            Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
            int startYear, int endYearOffset, boolean initStart) {
        if (initStart) {
            defaultYear = startYear;
            defaultMonth = 1;
            defaultDay = 1;
        }
        mWheelViewY.setAdapter(new AbNumericWheelAdapter(startYear, startYear + endYearOffset));
        mWheelViewY.setCyclic(false);
        mWheelViewY.setCurrentItem(defaultYear - startYear);
        mWheelViewM.setAdapter(new AbNumericWheelAdapter(1, 12));
        mWheelViewM.setCyclic(true);
        mWheelViewM.setCurrentItem(defaultMonth - 1);
        mWheelViewD.setCyclic(true);
        Runnable fitDays = new Runnable() {
            @Override
            public void run() {
                Calendar month = new GregorianCalendar(Integer.parseInt(selected(mWheelViewY)),
                        mWheelViewM.getCurrentItem(), 1);
                mWheelViewD.setAdapter(new AbNumericWheelAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        };
        fitDays.run();
        mWheelViewD.setCurrentItem(Math.min(defaultDay, mWheelViewD.getAdapter().getItemsCount()) - 1);
        mWheelViewY.mOnChange = fitDays;
        mWheelViewM.mOnChange = fitDays;
        mText.setText(date(mWheelViewY, mWheelViewM, mWheelViewD));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
                mText.setText(date(mWheelViewY, mWheelViewM, mWheelViewD));
            }
        });
        if (cancelBtn != okBtn) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbDialogUtil.removeDialog(v.getContext());
                }
            });
        }
    }

    private static String selected(AbWheelView wheel) {
        return wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    private static String date(AbWheelView y, AbWheelView m, AbWheelView d) {
        return AbStrUtil.dateTimeFormat(selected(y) + "-" + selected(m) + "-" + selected(d));
    }
}
