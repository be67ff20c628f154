/*
 * Runs a live push-up session screen. Setup pages check for a paired band, and a four-step
 * countdown popup then starts the session. Packages arriving over the event bus feed a session
 * total and a 20-item window; from these the screen shows count, calories, speed and best record,
 * while a one-second timer shows elapsed time. Every visual state goes through enterMode, which
 * fades the background from the last color to a new one. Handler messages route UI refresh,
 * pairing checks, countdown steps and the 30 s and 60 s inactivity timeouts. stopMode stores a
 * session that has a nonzero count, updates the best record and clears all session state.
 */
package com.dravafen.fragment.moresport;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.PushUpPackage;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PushUpFragment extends BaseRealTimeFragment implements View.OnClickListener {
    /**
     * mViewFlipper moves to the session page only when the pairing check passes; mSubViewFlipper
     * steps through the setup pages (onClickNext, startcmd and onClickRetry move it by one or two
     * pages).
     */
    private ViewFlipper mViewFlipper ,mSubViewFlipper;
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    private View mContentView;
    private LinearLayout ll_main;
    private TextView tv_count;
    private TextView tv_desc;
    private TextView tv_pushup_cnt;
    private TextView tv_left;
    private TextView tv_center;
    private TextView tv_right;
    private ImageView imgv_top;
    private ImageView imgv_clip;
    private ImageView imgv_retry;
    private ImageView imgv_close1;
    private ImageView imgv_close2;
    private ImageView imgv_loading;
    private ImageView imgv_help;
    private Button imgv_next;
    private Button bt_nodevice;
    private Button bt_control;
    private CountDownTimer mCountDownTimer;
    /**
     * Accumulates the whole session through addPushUpPackage; it is reset when a session starts
     * and again at the end of stopMode.
     */
    private PushUpPackage mPushUpPackage;
    /**
     * Sliding window of at most 20 recent packages, used only for the speed figure; stopMode
     * clears it.
     */
    private LinkedBlockingQueue<PushUpPackage> mPushUpPackages = null;
    /**
     * Elapsed seconds, raised by one on each timer tick rather than derived from the timer's
     * remaining time; stopMode sets it back to 0.
     */
    private long mTime = 0L;
    private int mFontSpecialSize = 0;
    private int mColor = 0;
    /**
     * Color the background was last animated to; each enterMode animation starts here, so
     * transitions chain without a jump.
     */
    private int mFromColor;
    private int mEndColor;
    private int mSpeed = 0;
    private int mSteps;
    private float mWalkTime;
    /**
     * Last status passed to enterMode, -1 before the first call; checkCondition and message 6
     * compare against it so an unchanged mode is not re-entered.
     */
    private int mCurMode = -1;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mPushUpPackages = new LinkedBlockingQueue<PushUpPackage>();
        mPushUpPackage = new PushUpPackage();
        mTime = 0l;
        // Seven days (86400000 ms × 7) with a one-second interval, so in practice the timer runs
        // until cancel is called; onFinish therefore does nothing.
        mCountDownTimer = new CountDownTimer(86400000L * 7, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTime++;
                tv_count.setText(SpannableResources.getStringBySeconds(mTime));
            }

            @Override
            public void onFinish() {

            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View localView = inflater.inflate(R.layout.fragment_pushup, container, false);
        // Dismissing the countdown popup hands control to popodismiss.
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            public void onDismiss()
            {
                popodismiss();
            }


        });
        mContentView = localView;
        mViewFlipper = (ViewFlipper)localView.findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper)localView.findViewById(R.id.sub_viewflipper);
        ll_main = (LinearLayout)localView.findViewById(R.id.ll_main);
        LinearLayout ll_sub1 = (LinearLayout)localView.findViewById(R.id.ll_sub1);
        tv_title = (TextView)localView.findViewById(R.id.textView1);
        mTitle = tv_title.getText().toString();
        imgv_top = (ImageView)localView.findViewById(R.id.imgv_top);
        imgv_clip = (ImageView)localView.findViewById(R.id.imgv_clip);
        imgv_next = (Button)localView.findViewById(R.id.imgv_sub_next);
        imgv_retry = (ImageView) localView.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);
        bt_nodevice = (Button)localView.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        imgv_close1 = (ImageView)localView.findViewById(R.id.imgv_close1);
        imgv_close2 = (ImageView)localView.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);
        imgv_loading = (ImageView)localView.findViewById(R.id.imgv_loading);
        imgv_help = (ImageView)localView.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);
        bt_control = (Button)localView.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);
        tv_count = (TextView)localView.findViewById(R.id.tv_count_time);
        tv_desc = (TextView)localView.findViewById(R.id.tv_desc);
        tv_pushup_cnt = (TextView)localView.findViewById(R.id.tv_pushup_cnt);
        tv_left = (TextView)localView.findViewById(R.id.tv_left);
        tv_center = (TextView)localView.findViewById(R.id.tv_center);
        tv_right = (TextView)localView.findViewById(R.id.tv_right);
        initData();
        //update layout
        ViewGroup.LayoutParams p = imgv_top.getLayoutParams();
        // Keeps the top image at the design's 1242:1142 ratio to screen width; on a 1080 px wide
        // screen, 1080*1142/1242 gives 993 px with integer division.
        p.height=ScreenConfig.ScreenW*1142/1242;
        imgv_top.setLayoutParams(p);

        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)imgv_clip.getLayoutParams();
        p2.width= ScreenConfig.ScreenW*138/1242;
        p2.height=ScreenConfig.ScreenW*221/1242;
        // Places the clip at 700/1242 of the width, raised by 20% of its own height; at 1080 px,
        // the height is 192 and 608 - 38.4 truncates to a 569 px margin.
        p2.topMargin=(int)(ScreenConfig.ScreenW*700/1242-p2.height*0.2);
        p2.leftMargin = ScreenConfig.ScreenW*570/1242;
        imgv_clip.setLayoutParams(p2);
        // When the layout animation of ll_sub1 finishes, the clip image drops into place.
        ll_sub1.setLayoutAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                startClipAniamtion();
            }
        });
        return localView;
    }

    @Override
    public void onDetach()
    {
        // Stops the session first so a counted session is stored, then drops the queued handler
        // messages listed here so they cannot reach views after detach.
        stopMode();
        mLocalHandler.removeMessages(2);
        mLocalHandler.removeMessages(1);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(5);
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        mLocalHandler.removeMessages(8);
        mLocalHandler.removeMessages(9);

        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
        }
        super.onDetach();

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgv_help:
                onClickHelp();
                break;
            case R.id.imgv_retry:
                onClickRetry();
                break;
            case R.id.bt_nodevice:
                onClickNodeive();
                break;
            case R.id.imgv_close1:
                exit();
                break;
            case R.id.imgv_close2:
                exit();
                break;
            case R.id.imgv_sub_next:
                onClickNext();
                break;
            case R.id.bt_control:
                // In START state the button first runs the countdown through enterMode(0), whose
                // last step calls onClickControl; in STOP state it stops right away.
                if (mControlState == ControlState.START)
                {
                    enterMode(0);
                }
                else
                {
                    onClickControl();
                }
                break;
        }

    }

    @Override
    protected void onHandMsg(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                refreshUi();
                break;
            case 2:
                startcmd();
                break;
            case 3:
                bledisconnect();
                break;
            case 4:
                bleconnect();
                break;
            case 5:
                showCount();
                break;
            // Message 6 arrives 30 s after the last package; it switches to the pause hint only
            // once.
            case 6:
                // no data for a while: show the pause hint
                if (mCurMode != 4)
                {
                    enterMode(4);
                }
                break;
            case 7:
                // no data for longer: stop the session
                onClickControl();
                enterMode(1);
                break;
            case 8:
                // arg1 of 0 passes true to hideBle; any other value passes false.
                if (msg.arg1 == 0)
                {
                    hideBle(true);
                }
                else
                {
                    hideBle(false);
                }
                break;
            case 9:
                bleConnnectTimeOut();
                break;
        }
    }

    /**
     * Runs on the main thread for events tagged refresh_more_sport_time. Each package cancels and
     * re-arms the 30 s and 60 s timers, so those fire only after a gap in data.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
    private void notifyPushUpListener(PushUpPackage pup)
    {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        mLocalHandler.sendEmptyMessageDelayed(6, 30000L);
        mLocalHandler.sendEmptyMessageDelayed(7, 60000L);
        mPushUpPackage.addPushUpPackage(pup);
        // keep only the latest packages for the speed calculation
        if (mPushUpPackages.size() < 20)
        {
            mPushUpPackages.add(pup);
        }
        else
        {
            mPushUpPackages.remove();
            mPushUpPackages.add(pup);
        }
        // The display is redrawn through handler message 1 instead of directly.
        mLocalHandler.sendEmptyMessage(1);
    }

    /**
     * Cancels both inactivity timers and records a new best when the count beats it; always
     * returns true.
     */
    @Override
    protected boolean pauseMode()
    {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        // A new best updates the in-memory record, saves it per user through DravaFenPreferences
        // and sends best_finish_pushup through updateProfile.
        if (mBestComplete.getBest_finish_pushup() < mPushUpPackage.getCnt())
        {
            mBestComplete.setBest_finish_pushup(mPushUpPackage.getCnt());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("best_finish_pushup", String.valueOf(mPushUpPackage.getCnt()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
            mAccountReq.updateProfile(map);
        }
        return true;
    }

    @Override
    protected boolean resumeMode()
    {
        // Restores the time display. Live fetching is switched back on only when the band is
        // paired; otherwise the method returns false.
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        if (mBleSendProxy.isPaired())
        {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(0x09);
            mReceiveProtocol.setmCurrentSportType(12);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        }
        return false;
    }

    @Override
    protected void onClickControl()
    {
        // Toggles the session. The state flips to STOP only when startMode returns true; stopMode
        // always returns true, so stopping always flips it back to START and resets the background
        // color through enterMode(10).
        if (mControlState == ControlState.START)
        {
            if (startMode() == true)
            {
                imgv_close2.setEnabled(false);
                bt_control.setText(R.string.realtime_stop);
                mControlState = ControlState.STOP;
            }
        }
        else
        {
            if (stopMode() == true)
            {
                imgv_close2.setEnabled(true);
                bt_control.setText(R.string.realtime_start);
                mControlState = ControlState.START;
                enterMode(10);
            }
        }
    }

    /**
     * Shows zeroed count, calories and speed, and fills the right column from the stored best
     * record.
     */
    private void initData()
    {
        Resources res = getResources();
        mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
        mFromColor = res.getColor(R.color.sense_realtime_base_color);
        mColor = res.getColor(R.color.sense_white);

        mSpeed = 0;
        tv_pushup_cnt.setText(SpannableResources.getRopes(0L, mColor, mFontSpecialSize, false));
        tv_left.setText(SpannableResources.getAccurateCalorie(0d, mColor, mFontSpecialSize, false));

        tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));
        tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_pushup(), mColor, mFontSpecialSize, false));

    }

    /**
     * Slides the clip down from one of its own heights above its place while fading it from 0.4 to
     * full opacity over 800 ms; AnimationSet(false) lets each child keep its own interpolator.
     */
    private void startClipAniamtion()
    {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                                       0.0f,
                                                                       Animation.RELATIVE_TO_SELF,
                                                                       0.0f,
                                                                       Animation.RELATIVE_TO_SELF,
                                                                       -1.0f,
                                                                       Animation.RELATIVE_TO_SELF,
                                                                       0.0f);
        translateAnimation.setDuration(800L);

        animationSet.addAnimation(translateAnimation);

        Animation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        alphaAnimation.setDuration(800L);
        animationSet.addAnimation(alphaAnimation);

        imgv_clip.setVisibility(View.VISIBLE);
        imgv_clip.startAnimation(animationSet);
    }

    private void refreshUi()
    {
        Resources res = getResources();
        mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
        mColor = res.getColor(R.color.sense_white);
        // Speed is the window's count total times 60 divided by its interval total. For example,
        // 30 counts over 45 units gives 30*60/45 = 40. If the total interval is 0, or the window
        // is empty, mSpeed keeps its previous value.
        if (mPushUpPackages.size() >= 1)
        {
            mWalkTime = 0;
            mSteps = 0;
            for (PushUpPackage pup : mPushUpPackages)
            {
                mWalkTime += pup.getTime_interval();
                mSteps += pup.getCnt();
            }
            if (mWalkTime > 0)
            {
                mSpeed = (int)(mSteps * 60 / mWalkTime);
            }
        }
        tv_pushup_cnt.setText(SpannableResources.getRopes(mPushUpPackage.getCnt(), mColor, mFontSpecialSize, false));
        // Calories are the package's own value plus calBasicCalories for sport type 12, the user's
        // weight and the interval truncated to int; stopMode stores the same sum.
        tv_left.setText(SpannableResources.getAccurateCalorie(mPushUpPackage.getCalories() + AppUtil.calBasicCalories(12,
                                                                                                   mProfileForAdult.getWeight(),
                                                                                                   (int)mPushUpPackage.getTime_interval()),
                                           mColor,
                                           mFontSpecialSize,
                                           false));

        tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));

        // While the current count beats the stored best, the best column shows the live count
        // instead.
        if (mPushUpPackage.getCnt() > mBestComplete.getBest_finish_pushup())
        {
            tv_right.setText(SpannableResources.getRopes(mPushUpPackage.getCnt(), mColor, mFontSpecialSize, false));
        }
        else
        {
            tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_pushup(), mColor, mFontSpecialSize, false));
        }
        checkCondition();
    }

    /**
     * Any count above 0 selects mode 2, except exactly 10, which selects mode 3. For example, 9
     * gives 2, 10 gives 3 and 11 gives 2 again. enterMode runs only on a change, so repeated
     * packages do not restart the color fade.
     */
    private void checkCondition()
    {
        int mode = mCurMode;
        if (mPushUpPackage.getCnt() > 0)
        {
            mode = (mPushUpPackage.getCnt() == 10) ? 3 : 2;
            if (mode != mCurMode)
            {
                enterMode(mode);
            }
        }
    }

    /**
     * Moves to the next setup page, spins the loading icon and runs the pairing check one second
     * later through message 2.
     */
    private void onClickNext()
    {
        mSubViewFlipper.showNext();
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);

    }

    /**
     * With a known device that is paired, it moves to the session page and starts the countdown.
     * With a device that is not paired, it skips two setup pages. With no device, it moves one
     * page.
     */
    private void startcmd()
    {
        if (mDataBaseManager.getmDeviceInfo().isDevicehave() == true)
        {
            if (mBleSendProxy.isPaired() == true)
            {
                mViewFlipper.showNext();
                enterMode(0);
            }
            else
            {
                mSubViewFlipper.showNext();
                mSubViewFlipper.showNext();
            }
        }
        else
        {
            mSubViewFlipper.showNext();
        }
    }

    /**
     * Steps back two setup pages and runs the pairing check again after one second.
     */
    private void onClickRetry()
    {
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive()
    {
        exit();

    }
    /**
     * Opens the help page for sport type 12. The language code is parsed as an int from
     * R.string.lan, so a non-numeric value throws NumberFormatException. The host must be a
     * DravaFenCommonTabActivity for the cast to succeed.
     */
    private void onClickHelp()
    {
        SportHelpFragment helpf = new SportHelpFragment();
        Bundle args = new Bundle();
        args.putString("keyurl", RequestManager.getSportHelp(12, Integer.parseInt(getResources()
                                                                                                 .getString(R.string
                                                                                                                    .lan))));
        args.putString("keytitle", getResources().getString(R.string.pushups_title));
        helpf.setArguments(args);
        ((DravaFenCommonTabActivity)getActivity()).addFragmentWithoutBottom(helpf, "sportHelpFragment", true);

    }

    /**
     * Resets the session and stamps its start time. When the band is paired, it starts live
     * fetching as sport type 12, starts the clock, redraws and arms the inactivity timers. When it
     * is not paired, it calls bledisconnect and returns false, so the control state stays START.
     */
    private boolean startMode()
    {
        hideGpsIndicator();
        mPushUpPackage.reset();
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        mPushUpPackage.setStart_time(System.currentTimeMillis());
        if (mBleSendProxy.isPaired())
        {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(0x09);
            mReceiveProtocol.setmCurrentSportType(12);
            mCountDownTimer.start();
            mLocalHandler.sendEmptyMessage(1);
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 30000L);
            mLocalHandler.sendEmptyMessageDelayed(7, 60000L);
            return true;
        }
        else
        {
            bledisconnect();
            return false;
        }
    }

    /**
     * Disarms the inactivity timers. The band is told to stop only when paired, but live mode is
     * switched off in every case. Stopping the clock before stamping the end time fixes the
     * session's duration.
     */
    private boolean stopMode()
    {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        if (mBleSendProxy.isPaired() == true)
        {
            mBleSendProxy.startFetchTimedata(0x01);
            mReceiveProtocol.setmCurrentSportType(-1);
        }
        mReceiveProtocol.setRealTime(false);
        mCountDownTimer.cancel();
        mPushUpPackage.setEnd_time(System.currentTimeMillis());
        // Only a session with at least one counted push-up is written: to the upload table as
        // sport 12, to the push-up table, and announced with refresh_sport_time for other
        // subscribers.
        if (mPushUpPackage.getCnt() > 0)
        {
            mPushUpPackage.setSumcalories(mPushUpPackage.getCalories() + AppUtil.calBasicCalories(12,
                                                                                                  mProfileForAdult.getWeight(),
                                                                                                  (int)mPushUpPackage.getTime_interval()));
            mPushUpPackage.setTimeline(System.currentTimeMillis());
            mDataBaseManager.insertUpLoadData(mAccount.getUid(),
                                              mPushUpPackage.toJsonString1(),
                                              mPushUpPackage.toString(),
                                              "sport",
                                              12,
                                              false);
            mDataBaseManager.insertPushup(mPushUpPackage, mAccount.getUid());
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }
        // Applies the same best-record update as pauseMode.
        if (mBestComplete.getBest_finish_pushup() < mPushUpPackage.getCnt())
        {
            mBestComplete.setBest_finish_pushup(mPushUpPackage.getCnt());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("best_finish_pushup", String.valueOf(mPushUpPackage.getCnt()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete); //保存最好记录
            mAccountReq.updateProfile(map);
        }
        // Clears the window, time and speed so the next session starts from zero.
        mPushUpPackages.clear();
        mTime = 0;
        mSpeed = 0;
        mPushUpPackage.reset();
        return true;
    }

    /**
     * Cancels the clock. It leaves the screen only when the activity exists and this fragment is
     * resumed, first switching live mode off and telling a paired band to stop fetching.
     */
    private void exit()
    {
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null && isResumed() == true)
            {
                mReceiveProtocol.setRealTime(false);
                if (mBleSendProxy.isPaired())
                {
                    mBleSendProxy.startFetchTimedata(0x01);
                }
                fm.popBackStack();
            }
        }
    }

    /**
     * Records the status, then applies it. Mode 0 is the countdown, 1 a timeout stop with a
     * dialog, 2 active (green, timers re-armed), 3 the tenth push-up, 4 the pause hint (yellow), 9
     * a stop without a dialog, 10 the base color after a manual stop and 11 pauseMode. Status 6
     * and unlisted values only update mCurMode.
     */
    @Override
    protected void enterMode(int status)
    {
        mCurMode = status;
        Resources res = getResources();

        if (status == 0)
        {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);

            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);

            // ArgbEvaluator blends each color channel separately; plain int interpolation of
            // packed ARGB values would pass through unrelated colors.
            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;
            // Restarts the countdown index and shows the first step at once through message 5.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);

            startPlayCount();
        }
        else if (status == 1)
        {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);

            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;
            stopMode();
            // The dialog is built once and reused; show is skipped while it is already on screen.
            if (mAlertDialog == null)
            {
                mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false)
                        .setMsg(res.getString(R.string.pushups_label1))
                        .setPositiveButton(res.getString(R.string.ok), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                mAlertDialog.dismiss();

                            }
                        });
            }
            if (mAlertDialog.isShowing() != true)
            {
                mAlertDialog.show();
            }

        }
        else if (status == 2)
        {
            mEndColor = res.getColor(R.color.sense_green);

            tv_desc.setText(R.string.pushups_label2);
            bt_control.setTextColor(mEndColor);

            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;

            // Entering the active mode re-arms both inactivity timers.
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 30000L);
            mLocalHandler.sendEmptyMessageDelayed(7, 60000L);

        }
        else if (status == 3)
        {
            mEndColor = res.getColor(R.color.sense_green);

            tv_desc.setText(R.string.pushups_label3);
            bt_control.setTextColor(mEndColor);

            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;

        }
        else if (status == 4)
        {

            mEndColor = res.getColor(R.color.sense_yellow);

            tv_desc.setText(R.string.pushups_label4);
            bt_control.setTextColor(mEndColor);

            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;

        }
        else if (status == 6)
        {
        }
        else if (status == 9)
        {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);

            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);

            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;
            stopMode();
        }
        else if (status == 10)
        {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);

            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);

            ValueAnimator anim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            anim.setDuration(600L);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            mFromColor = mEndColor;
        }
        else if (status == 11)
        {
            pauseMode();
        }
    }

    /**
     * Each call shows Counter[mCounter] and queues the next call one second later. After
     * Counter[0] to Counter[3], the fifth call sees 4, hides the popup and calls onClickControl,
     * which starts the session because the state is still START. Counter must hold at least four
     * entries.
     */
    protected void showCount()
    {
        if (mCounter < 4)
        {
            mLocalHandler.sendEmptyMessageDelayed(5, 1000L);
            mTimerCountPop.showText(Counter[mCounter++]);
        }
        else
        {
            mTimerCountPop.hidePopup(mContentView, getActivity());
            onClickControl();
        }
    }

}
