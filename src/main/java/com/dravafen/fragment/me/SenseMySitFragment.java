/*
 * Shows today's sitting-posture summary. On resume, and on each "notify" event, it asynchronously
 * loads today's WearPackage rows for the signed-in user, totals their lock times, and renders the
 * totals, the share of time in posture 1 and a goal percentage, then pushes the three texts to the
 * notification. A "sit" event updates the posture title and the ring colour, then starts a redraw
 * loop on mSportHandler that reposts itself every 20 ms until onDetach removes it. EventBus
 * registration happens in onCreateView and is undone in onDetach. onCreateView also deletes stored
 * rows whose currentDay is not today's date string.
 */
package com.dravafen.fragment.me;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.activity.manager.NotificationManager;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.WearPackage;
import com.dravafen.app.customview.CustomCircleProgress;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SssInfo;
import com.dravafen.app.server.ClipDataNotify;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ResetFontStyle;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.me.detail.DravaFenSitpieChartFragments;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.async.FindMultiExecutor;
import org.litepal.crud.callback.FindMultiCallback;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

//今日坐姿
public class SenseMySitFragment extends Fragment {

    protected CustomCircleProgress sit_roundProgressBar;
    protected TextView sit_progress_info = null;

    TextView sit_title;
    protected ImageView imgv_share = null;
    protected View sit_start_icon = null;

    protected TextView sit_left_info = null;
    protected TextView sit_right_info = null;
    private int mColor;
    private int mNomalFontSize;
    /**
     * Holds the same font_title0 size as mNomalFontSize; it is divided by 5 (integer division) for
     * the accuracy text size and for messaguTextLen.
     */
    private int mNomalFontSize1;
    private int mNormalColor;
    private int mSpecialColor;
    private int mTitle1FontSize;
    /**
     * Pending async query from the latest queryAllData call; each call replaces it.
     */
    private FindMultiExecutor currentDay;

    int nomFontSize;
    TextView tv_goalTextView;

    //正确率
    private int mSpecialFontSize;

    private int font_baby;
    int mGreenColor;
    private TextView tv_sitTextView;
    /**
     * Formats the current time as HH:mm for the "sit since" text shown when a "notify" event
     * arrives.
     */
    private SimpleDateFormat df;
    /**
     * -2 marks that no positive total has been shown yet; show_sit_info sets both fields from the
     * first positive result and never resets them.
     */
    private int currLeftValue=-2;
    private int currRightValue=-2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View convertView = inflater.inflate(R.layout.pull_to_refresh_head_sit, container, false);


        Resources resources = getResources();

        mGreenColor=resources.getColor(R.color.clip_green_color);
        mNomalFontSize1=resources.getDimensionPixelSize(R.dimen.font_title0);
        mNomalFontSize = resources.getDimensionPixelSize(R.dimen.font_title0);
        mSpecialFontSize = resources.getDimensionPixelSize(R.dimen.font_title2);
        mTitle1FontSize =resources.getDimensionPixelSize(R.dimen.font_title1);
        nomFontSize = resources.getDimensionPixelSize(R.dimen.font_normal);
        mColor = getResources().getColor(R.color.sense_white23);
        font_baby = resources.getColor(R.color.font_baby);
        mNormalColor=resources.getColor(R.color.sense_white1);
        mSpecialColor=resources.getColor(R.color.sense_white3);
        sit_progress_info = (TextView) convertView.findViewById(R.id.sit_progress_info);
        tv_sitTextView = (TextView) convertView.findViewById(R.id.sit_progress_finish);
        df=new SimpleDateFormat("HH:mm");
        sit_left_info = (TextView) convertView.findViewById(R.id.sit_left_info);

        sit_right_info = (TextView) convertView.findViewById(R.id.sit_right_info);

        tv_goalTextView = (TextView) convertView.findViewById(R.id.tv_goal);

        // Seeds the goal text with a percent of 0 before any data is loaded.
        tv_goalTextView.setText(" " + SpannableResources.getSitokAngleSit(0, nomFontSize, Color.RED, mGreenColor, false));
        sit_title = (TextView) convertView.findViewById(R.id.sit_title);
        sit_roundProgressBar = (CustomCircleProgress) convertView.findViewById(R.id.sit_roundProgressBar);

        imgv_share = (ImageView) convertView.findViewById(R.id.sit_share_icon);
        // The share icon starts hidden; the click handler still casts the host to
        // DravaFenShareActivity, so this fragment must live in that activity if the icon is ever
        // shown.
        imgv_share.setVisibility(View.GONE);
        imgv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is disabled for the duration of the screenshot and share calls, which
                // run synchronously inside this click.
                imgv_share.setEnabled(false);
                if(((DravaFenShareActivity)getActivity()).takeScreenShot()) {
                    ((DravaFenShareActivity)getActivity()).openShare();
                }
                imgv_share.setEnabled(true);

            }
        });

        sit_start_icon = convertView.findViewById(R.id.sit_start_icon);
        sit_start_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DravaFenSitTimeFragment dravaFenSitTimeFragment = new DravaFenSitTimeFragment();
                ((DravaFenCommonTabActivity) getActivity()).addMainFragment(dravaFenSitTimeFragment, "SitTimeFragment", true);
            }
        });
        convertView.findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the receive protocol stack and sets the sit detail data's current date to
                // Integer.MAX_VALUE before the pie chart fragment is added without the bottom bar.
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                DravaFenSitpieChartFragments dravaFenSitpieChartFragments = new DravaFenSitpieChartFragments();
                ServerTransaction.getInstance().getmSitDetailData().setmCurDate(Integer.MAX_VALUE);
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(dravaFenSitpieChartFragments, "DravaFenSitpieChartFragments", true);
            }
        });

        //今天之前的全部清空
        DataSupport.deleteAll(WearPackage.class,"currentDay"+"!=?", WearPackage.stampToDate(""+System.currentTimeMillis()));
        return convertView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Removing pending message 3 stops the refresh loop, since refreshProgress reposts message
        // 3 on each pass; unregistering here pairs with the register call in onCreateView.
        mSportHandler.removeMessages(3);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the ring and schedules message 3 in 20 ms; the handler calls back here, so once
     * started this repeats every 20 ms with no stop condition of its own until onDetach.
     */
    private void refreshProgress() {
        sit_roundProgressBar.invalidate();
        mSportHandler.sendEmptyMessageDelayed(3, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads today's totals every time the fragment comes back to the foreground.
        queryAllData();


    }

    /**
     * 收到订阅的监听
     * @param mClipDataNotify
     */
    @Subscriber(tag = "notify")
    public void queayData(ClipDataNotify mClipDataNotify) {
        queryAllData();
        // The "since" label shows the wall-clock time this event was handled, not a time taken
        // from the notify payload.
        tv_sitTextView.setVisibility(View.VISIBLE);
        tv_sitTextView.setText(getString(R.string.sit_since)+" "+df.format(new Date()));
    }

    /**
     * 收到当前坐姿的监听
     * @param mClipDataNotify
     */
    @Subscriber(tag = "sit")
    public void currentSit(ClipDataNotify mClipDataNotify) {
        // posType is kept in a field and used both as the title array index and as the ring's
        // selected colour value.
        posType = mClipDataNotify.getPosType();
        setSit(posType);
        sit_roundProgressBar.setmSelectColor(posType);
        refreshProgress();
    }


    public void queryAllData () {

        // Matches rows for the current account's uid whose currentDay equals today's date,
        // produced by WearPackage.stampToDate from the current milliseconds as a string; the
        // result arrives in the callback below.
        currentDay = DataSupport.where("userId = ? and currentDay = ?", RequestManager.getInstance().getmAccountReq().getAccount().getUid(), WearPackage.stampToDate(System.currentTimeMillis() + "")).findAsync(WearPackage.class);
        currentDay.listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> list) {
                SssInfo sssInfo=new SssInfo();
                int leftTotalLockTime=0;
                int rightTotalLockTime=0;
                // A null or empty result leaves both totals at 0 and still calls show_sit_info, so
                // the views are refreshed even with no rows.
                if (list!=null&&list.size()>0) {
                    for (int i=0;i<list.size();i++) {
                        WearPackage wearPackage=(WearPackage)list.get(i);
                        // Every row adds its lock_time, cast to int, to the left total; only rows
                        // whose posture_type is not 1 also add to the right total, so left minus
                        // right is the time in posture 1. Example: rows (type 1, 30) and (type 2,
                        // 10) give left 40, right 10, centre 30.
                        leftTotalLockTime+=(int) wearPackage.getLock_time();
                        if (wearPackage.getPosture_type()!=1){
                            //右边值
                            rightTotalLockTime += (int) wearPackage.getLock_time();
                        }
                    }
                }

                //左边值
                sssInfo.setSit_info_left_info(leftTotalLockTime);
                sssInfo.setSit_info_right_info(rightTotalLockTime);
                sssInfo.setSit_info_center_info(leftTotalLockTime-rightTotalLockTime);
                show_sit_info(sssInfo);
            }
        });
    }

	/**
	 * Last posture type received from a "sit" event, -1 before any.
	 */
	private int posType = -1;

    /**
     * Animated mode sets the ring's end percent and sends message 3 now, entering the same 20 ms
     * redraw loop; otherwise the ring draws the value once.
     */
    public void setprogress(int proTmp, boolean isAnim) {
        if (isAnim) {
            sit_roundProgressBar.setmEndpercent(proTmp);
            mSportHandler.sendEmptyMessage(3);
        } else {
            sit_roundProgressBar.drawonce(proTmp);
        }
    }

    private Handler mSportHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Clearing queued 1 and 3 messages before refreshProgress posts a fresh 3
                // collapses duplicates into a single pending redraw.
                case 3: {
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


    public void show_sit_info(SssInfo sssInfo) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The left text is built from getRoundSumSit rather than the left total field, and its
        // return value leftInfo drives every branch below.
        int leftInfo = SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb, sssInfo.getRoundSumSit(), mColor, mNomalFontSize,false);
        if (leftInfo==0) {
            ResetFontStyle.resetStringFont(ssb, font_baby, Color.RED, 10, mNomalFontSize);
        }else{
            ResetFontStyle.resetStringFont(ssb, mColor, Color.RED, 10, mNomalFontSize);
        }
        sit_left_info.setText(ssb);

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        int right_info_sit = SpannableResources.getSpecialTimeDigitIgnoreSeconds(ssb2, sssInfo.getSit_info_right_info(), mColor, mNomalFontSize,false);
        // This also tests leftInfo, not right_info_sit, so the right text takes its colour from
        // whether the left value is zero.
        if (leftInfo==0) {
            ResetFontStyle.resetStringFont(ssb2, font_baby, Color.RED, 8, mNomalFontSize);
        }else{
            ResetFontStyle.resetStringFont(ssb2, mColor, Color.RED, 8, mNomalFontSize);
        }
        sit_right_info.setText(ssb2);
        // A positive leftInfo also guards the percent division below against dividing by zero.
        if(leftInfo>0){

            sit_progress_info.setTextColor(mSpecialColor);
            // The pixel dimension divided by 5 is applied as a DIP size, while messaguTextLen uses
            // the same number as a Paint text size in pixels to measure " %" for the left padding.
            sit_progress_info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mNomalFontSize1/5);
            sit_progress_info.setPadding((int)messaguTextLen(), 0,0, 0);
            sit_progress_info.requestLayout();
            // Percent of leftInfo not covered by right_info_sit, truncated by integer division:
            // leftInfo 50 and right 10 give (50-10)*100/50 = 80.
            int percent=(leftInfo-right_info_sit)*100/leftInfo;
            sit_progress_info.setText(SpannableResources.getSitokAngleSit(percent, mSpecialFontSize, Color.RED, mGreenColor, false));


            // Only the first positive result is captured; after that both fields differ from -2,
            // so the next check reduces to percent != 0.
            if(currLeftValue==-2&&currRightValue==-2){
                currLeftValue=leftInfo;
                currRightValue=right_info_sit;

            }
            if ((currLeftValue!=-2||currRightValue!=-2)&&percent!=0) {
                // The goal text caps the percent at 100 but keeps negatives; 80 or above turns it
                // green, lower values red. Example: leftInfo 40 and right 50 give (40-50)*100/40 =
                // -25, shown red.
                if(percent>100)percent=100;
                tv_goalTextView.setText(" "+SpannableResources.getSitokAngleSit(percent, nomFontSize, Color.RED, mGreenColor, false));

                if(percent>=80) {
                    tv_goalTextView.setTextColor(mGreenColor);
                }else{
                    tv_goalTextView.setTextColor(Color.RED);
                }
            }

            // The stored value is the absolute percent clamped to 0..100, so -25 becomes 25.
            if(percent<0)percent=-percent;
            percent=percent>100?100:percent;
            sssInfo.setmSitPercent(percent);
        }else{
            // With no positive leftInfo the stored percent is 0, and the accuracy text shows the
            // no-data string at the title1 pixel size.
            sssInfo.setmSitPercent(0);
            sit_progress_info.setTextColor(mNormalColor);
            sit_progress_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitle1FontSize);
            sit_progress_info.setText(R.string.sit_no_data);
        }
        // The notification receives the plain text of the three views, without their spans.
        NotificationManager.getNotiFicationUtilsManager().setNotificationManagerContent(sit_left_info.getText().toString(), sit_right_info.getText().toString(), sit_progress_info.getText().toString());
    }

    /**
     * Width in pixels of " %" at text size mNomalFontSize1/5, used as the accuracy text's left
     * padding.
     */
    public float messaguTextLen(){
        Paint paint=new Paint();
        paint.setTextSize(mNomalFontSize1/5);
        return paint.measureText(" %");
    }
    /**
     * Posture 1 shows a green title and every other type red; i indexes clip_postures_title
     * directly, so it must lie within that array.
     */
    public void setSit(int i) {
        if (i != 1) {
            sit_title.setTextColor(Color.RED);
        } else {
            sit_title.setTextColor(mGreenColor);
        }
        sit_title.setText(getResources().getStringArray(R.array.clip_postures_title)[i]);
    }
}
