/*
 * Shows a summary of the current sport session against the user's step target and passes it to the
 * host activity to be captured and shared. When sport info exists, the background and title show
 * whether the target was reached. The text views are filled with progress, calories, distance,
 * duration and steps, and a share starts automatically one second later through the handler.
 * Tapping the content area runs the same share path. A share needs a successful screenshot from
 * the activity; once one succeeds it is reused for later shares from the same view.
 */
package com.dravafen.fragment.share;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.SportInfo;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

public class DravaFenShareFragment extends Fragment {

    /**
     * True once the activity reports a successful screenshot; onCreateView resets it so a new view
     * is captured again.
     */
    private boolean isBitmap;

    private static final int MSG_START_SHARE = 1;

    /**
     * Top margin of the content area in a layout HEIGHT pixels tall; both values are scaled to the
     * real screen height in onCreateView.
     */
    private static final int MARGIN = 1222;

    private static final int HEIGHT = 2208;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed
     * automatic share.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SHARE:
                    startShare();
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isBitmap = false;

        View view = inflater.inflate(R.layout.fragment_share_sport, container, false);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        view.findViewById(R.id.rl_clickcontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare();
            }
        });

        DataManager dataManager = DataManager.getInstance();
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        // Scale the content area from a 2208px-high reference layout to the current screen
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
        // Multiplies before dividing so integer math keeps precision: with ScreenH 1920, topMargin
        // = 1920 * 1222 / 2208 = 1062 and height = 1920 * 986 / 2208 = 857, so margin plus height
        // fills the screen to within a pixel lost to truncation.
        params.topMargin = ScreenConfig.ScreenH * MARGIN / HEIGHT;
        params.height = ScreenConfig.ScreenH * (HEIGHT - MARGIN) / HEIGHT;
        llContent.setLayoutParams(params);
        TextView tvCompleteProgress = (TextView) view.findViewById(R.id.tv_complete_progress);
        TextView tvSteps = (TextView) view.findViewById(R.id.tv_steps);

        TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
        TextView tvCenter = (TextView) view.findViewById(R.id.tv_center);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);


        long steps = dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType);

        SportInfo info = dataManager.getmCurSportInfo();
        if (info != null) {
            // Reaching the target exactly counts as complete: a target of 10000 with 10000 steps
            // picks the complete background.
            if (info.mSteps >= steps) {
                view.setBackgroundResource(R.drawable.bg_sport_goal_complete);
                tvTitle.setText(R.string.share_complete_title);
            } else {
                view.setBackgroundResource(R.drawable.bg_sport_goal_uncomplete);
                tvTitle.setText(R.string.share_uncomplete_title);
            }
            Resources resources = getResources();
            int color = resources.getColor(R.color.sense_white3);
            int titleLeftSize = resources.getDimensionPixelSize(R.dimen.font_title0);
            tvCompleteProgress.setText(SpannableResources.getFinish(info.mSteps, (int) steps, color, false));

            tvLeft.setText(SpannableResources.getAccurateCalorie(info.mCalories, color, titleLeftSize, false));
            tvCenter.setText(SpannableResources.getDistance(info.mDistance, color, titleLeftSize, false));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Duration is cast to int and written into the builder without seconds.
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(builder, (int) info.mDuration, color, titleLeftSize, false);
            tvRight.setText(builder);

            int stepColor = resources.getColor(R.color.black);
            int stepTitleSize = resources.getDimensionPixelSize(R.dimen.font_title3);

            tvSteps.setText(SpannableResources.getSteps(info.mSteps, stepColor, stepTitleSize, false));

            // The automatic share is scheduled only when sport info exists; without it the view
            // keeps its layout defaults and shares only on tap.
            mHandler.sendEmptyMessageDelayed(MSG_START_SHARE, 1000);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops a pending automatic share so startShare does not run after the fragment has left
        // its activity.
        mHandler.removeMessages(MSG_START_SHARE);
    }

    private void onClickBack() {
        ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
    }

    private void startShare() {
        // Retries the screenshot on each call until it succeeds; after that the stored result is
        // reused.
        if (!isBitmap) {
            isBitmap = ((DravaFenShareActivity) getActivity()).takeScreenShot();
        }

        // Sharing opens only when a screenshot is available, so a failed capture makes the call do
        // nothing.
        if (isBitmap) {
            ((DravaFenShareActivity) getActivity()).openShare();
        }
    }
}
