/*
 * Shows the three sleep-duration segments held in the shared SssInfo from CommonReq, their
 * combined total and a completion percentage, and redraws them on every resume. The total and
 * percent are built from the values returned by the three segment formatting calls rather than
 * from the raw fields, and the percent is written back into that same SssInfo. show_sleep_info
 * draws the ring once on each resume. The animated path in setProgress instead runs a 20 ms redraw
 * loop on mSportHandler, which ends when the ring stops reporting isDrawsContinue or when onDetach
 * removes the pending message.
 */
package com.dravafen.fragment.me;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.customview.CustomCircleProgress;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SssInfo;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ResetFontStyle;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.me.detail.DravaFenThSleepFragments;

//呼吸睡姿
public class SenseMySleepFragment extends Fragment {
    //呼吸睡姿的颜色
    private int color_sleep;
    protected CustomCircleProgress sleep_roundProgressBar;
    protected TextView sleep_progress_info = null;
    protected TextView sleep_progress_finish = null;
    protected TextView sleep_left_info = null;
    protected TextView sleep_center_info = null;
    protected TextView sleep_right_info = null;
    protected ImageView imgv_share = null;
    protected View sleep_start_icon = null;
    private int mColor;
    private int mNomalFontSize;
    /**
     * Resolved once when the fragment is constructed, so every resume calls getmSssInfo on this
     * same CommonReq instance.
     */
    private CommonReq mCommonReq = RequestManager.getInstance().getmCommonReq();
    private int mSpecialFontSize;
    int mNomalFont ;
    int mGreenColor;

    int zeroColor;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.pull_to_refresh_head_sleep, container, false);

       Resources resources=getResources();
        color_sleep=resources.getColor(R.color.sense_sleep);
        mNomalFontSize = resources.getDimensionPixelSize(R.dimen.font_title0);
        // mNomalFont is the title1 size used when the total is restyled, while mSpecialFontSize is
        // the larger size used when the total is first formatted.
        mNomalFont = resources.getDimensionPixelSize(R.dimen.font_title1);
        mSpecialFontSize = resources.getDimensionPixelSize(R.dimen.font_largest);
        mColor = resources.getColor(R.color.sense_white23);
        mGreenColor = resources.getColor(R.color.clip_green_color);

        zeroColor = resources.getColor(R.color.font_baby);
        sleep_start_icon = convertView.findViewById(R.id.sleep_start_icon);
        sleep_start_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DravaFenSleepTimeFragment dravaFenSleepTimeFragment=new DravaFenSleepTimeFragment();
                ((DravaFenCommonTabActivity)getActivity()).addMainFragment(dravaFenSleepTimeFragment,"SleepTimeFragment",true);
            }
        });

        imgv_share=(ImageView)convertView.findViewById(R.id.sleep_share_icon);
        // The share icon starts hidden; its handler assumes the host is a DravaFenShareActivity.
        imgv_share.setVisibility(View.GONE);
        imgv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon stays disabled while the screenshot and share calls run inside this
                // click.
                imgv_share.setEnabled(false);
                if(((DravaFenShareActivity)getActivity()).takeScreenShot()) {
                    ((DravaFenShareActivity)getActivity()).openShare();
                }
                imgv_share.setEnabled(true);

            }
        });
      
        sleep_progress_info = (TextView) convertView.findViewById(R.id.sleep_progress_info);
        sleep_progress_finish = (TextView) convertView.findViewById(R.id.sleep_progress_finish);
        sleep_left_info = (TextView) convertView.findViewById(R.id.sleep_left_info);
        sleep_center_info = (TextView) convertView.findViewById(R.id.sleep_center_info);
        sleep_right_info = (TextView) convertView.findViewById(R.id.sleep_right_info);

        sleep_roundProgressBar = (CustomCircleProgress) convertView.findViewById(R.id.sleep_roundProgressBar);


        convertView.findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the receive protocol stack and sets the detail data's selected position
                // to Integer.MAX_VALUE - 1 before adding the chart fragment without the bottom
                // bar.
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                DravaFenThSleepFragments dravaFenThSleepFragments = new DravaFenThSleepFragments();
                ServerTransaction.getInstance().getmThDetailData().setmCurSeletPos(Integer.MAX_VALUE-1);
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(dravaFenThSleepFragments, "UThSleepChat", true);
            }
        });
        return convertView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping pending message 3 ends any redraw loop still running after the fragment leaves
        // its activity.
        mSportHandler.removeMessages(3);
    }

 

    @Override
    public void onPause() {
        super.onPause();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Nothing here fetches new data; each resume re-renders whatever SssInfo CommonReq holds
        // at that moment.
        show_sleep_info(mCommonReq.getmSssInfo());
    }

	@Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

    private void refreshProgress() {
        // The next pass is scheduled only while the ring reports it is still drawing, so this
        // animation loop stops by itself.
        if (sleep_roundProgressBar.isDrawsContinue()) {
            sleep_roundProgressBar.invalidate();
            mSportHandler.sendEmptyMessageDelayed(3, 20);
        }
    }
	
	
	/**
	 * Animated mode sets the end percent and starts the loop immediately; otherwise drawonce
	 * renders the value in one step, as show_sleep_info does.
	 */
	public void setProgress(int proTmp, boolean isAnim) {
        if (isAnim) {
            sleep_roundProgressBar.setmEndpercent(proTmp);
            mSportHandler.sendEmptyMessage(3);
        } else {
            sleep_roundProgressBar.drawonce(proTmp);
        }
	}

    private Handler mSportHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 3:
                {
                    // Clearing queued 1 and 3 messages before refreshProgress reposts keeps at
                    // most one redraw pending after each pass.
                    mSportHandler.removeMessages(1);
                    mSportHandler.removeMessages(3);
                    refreshProgress();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void show_sleep_info(SssInfo sssInfo) {
        int colorAsleep = color_sleep;
        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
        // The value each formatting call returns is kept as a module flag, passed on to the reset
        // call and later summed for the total.
        int moduleFlag1=SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb1, sssInfo.getSleep_info_left_info(), mColor, mNomalFontSize,false);
        ResetFontStyle.resetSleepStringFont(ssb1, mColor, mColor, -1, mNomalFontSize,moduleFlag1,zeroColor);
        sleep_left_info.setText(ssb1);

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        int moduleFlag2=SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb2, sssInfo.getSleep_info_center_info(), mColor, mNomalFontSize,false);
        ResetFontStyle.resetSleepStringFont(ssb2, mColor, mColor, -1, mNomalFontSize,moduleFlag2,zeroColor);
        sleep_center_info.setText(ssb2);

        SpannableStringBuilder ssb3 = new SpannableStringBuilder();
        int moduleFlag3=SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb3, sssInfo.getSleep_info_right_info(), mColor, mNomalFontSize,false);
        ResetFontStyle.resetSleepStringFont(ssb3, mColor, mColor, -1, mNomalFontSize,moduleFlag3,zeroColor);
        sleep_right_info.setText(ssb3);

        SpannableStringBuilder ssb4 = new SpannableStringBuilder();
        // The sum of the three returned values is multiplied by 60 before formatting, and the
        // total uses the sleep colour and the larger special font.
        int moduleFlag4=SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb4, (moduleFlag1+moduleFlag2+moduleFlag3)*60, colorAsleep, mSpecialFontSize,false);
        ResetFontStyle.resetSleepStringFont(ssb4, colorAsleep, colorAsleep, -1, mNomalFont,moduleFlag4,zeroColor);
        sleep_progress_info.setText(ssb4);

        // Equal to (sum*60)*100/28800, the total passed to getFinish1 expressed as a percentage of
        // 28800, truncated and not capped: a sum of 240 gives 240*6000/28800 = 50, and a sum of
        // 600 gives 125.
        int percent = (moduleFlag1+moduleFlag2+moduleFlag3)*6000/28800;
        sleep_roundProgressBar.drawonce(percent);
        // This writes into the SssInfo passed in, which on resume is the shared object from
        // CommonReq.
        sssInfo.setmSleepPercent(percent);

        // The finish text gets the same multiplied total, with 28800 as the target.
        sleep_progress_finish.setText(SpannableResources.getFinish1((moduleFlag1+moduleFlag2+moduleFlag3)*60, 28800, mColor, color_sleep, false));
    }

}
