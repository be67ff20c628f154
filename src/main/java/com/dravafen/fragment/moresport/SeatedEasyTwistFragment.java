/*
 * Runs a timed seated-twist exercise screen. A setup pager checks for a recorded and paired device
 * and counts down ten seconds. A four-step popup countdown then starts live data fetching. Twist
 * packets come in through the event bus and are kept only while a session runs. Each packet is
 * handed to refreshUi through handler message 1, which picks the posture image and switches
 * between a green holding state, ticking message 7 once a second, and a yellow state that stops
 * the ticks. All timers are what-coded messages on the inherited mLocalHandler, so onHandMsg
 * dispatches them and enterMode sets every colour and label change.
 */
package com.dravafen.fragment.moresport;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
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

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.SeatedEasyTwistPackage;
import com.dravafen.app.communication.SideBendPackage;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Listens to clicks itself, and every clickable view in the layout is routed through onClick by
 * its id.
 */
public class SeatedEasyTwistFragment extends BaseRealTimeFragment implements
        View.OnClickListener {

    private LinearLayout ll_main;
    private ViewFlipper mViewFlipper;

    private ImageView imgv_top;
    private ImageView imgv_clip;
    private Button imgv_next;
    private ImageView imgv_retry;
    private ImageView imgv_close1;
    private ImageView imgv_close2;
    private ImageView imgv_loading;
    private ImageView imgv_help;
    private ImageView imgv_posture;

    private Button bt_control;
    private TextView tv_desc;
    private TextView tv_time;
    private TextView tv_count_time;

    private ViewFlipper mSubViewFlipper;

    private LinearLayout ll_popup_mode_time;
    private LinearLayout ll_popup_mode_nodevice;
    private LinearLayout ll_popup_mode_error;

    private Button bt_nodevice;

    /**
     * Colour the background currently shows. Each enterMode animation starts from it and then
     * stores its end colour here, so successive transitions chain without a jump.
     */
    private int mFromColor;
    private int mEndColor;

    /**
     * Seconds left in the pre-start countdown that message 6 shows. It is set back to 10 when it
     * reaches zero, and again in startcmd.
     */
    private int mTimeCount = 10;
    /**
     * Seconds already held in the deeper twist. The screen shows 10 - mTime, so 0 shows 10 and
     * reaching 10 ends the session.
     */
    private int mTime = 0;
    private int mFontSpecialSize = 0;
    private int mColor = 0;
    /**
     * Last mode passed to enterMode, or -1 when none. refreshUi compares against it so a repeated
     * state does not replay the colour animation.
     */
    private int mCurMode = -1;

    /**
     * Root view, kept as the anchor for showing and hiding the count popup.
     */
    private View mContentView;
    /**
     * Receive protocol shared through the ClipProtocol singleton. Its real-time flag and sport
     * type are switched on when fetching starts and off in stopMode and exit.
     */
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance()
            .getmReceiveProtocol();

    /**
     * 扭腰数据包
     */
    private SeatedEasyTwistPackage mSeatedEasyTwistPackage;

    /**
     * Creates a fresh packet holder and zeroes the held seconds on every attach, before
     * onCreateView draws the time from mTime.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSeatedEasyTwistPackage = new SeatedEasyTwistPackage();
        mTime = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_seatedeasytwist, container, false);

        // The popup is created per view, and its dismiss listener hands off to the inherited
        // popodismiss.
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });
        mContentView = contentView;

        mViewFlipper = (ViewFlipper) contentView
                .findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper) contentView
                .findViewById(R.id.sub_viewflipper);
        ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
        LinearLayout ll_sub1 = (LinearLayout) contentView
                .findViewById(R.id.ll_sub1);
        ll_popup_mode_time = (LinearLayout) contentView
                .findViewById(R.id.popup_mode_time);
        ll_popup_mode_nodevice = (LinearLayout) contentView
                .findViewById(R.id.popup_mode_nodevice);
        ll_popup_mode_error = (LinearLayout) contentView
                .findViewById(R.id.popup_mode_error);

        // tv_title and mTitle are inherited fields; the title is read from the layout text.
        tv_title = (TextView) contentView.findViewById(R.id.textView1);
        mTitle = tv_title.getText().toString();

        imgv_top = (ImageView) contentView.findViewById(R.id.imgv_top);
        imgv_clip = (ImageView) contentView.findViewById(R.id.imgv_clip);
        imgv_next = (Button) contentView.findViewById(R.id.imgv_sub_next);
        imgv_retry = (ImageView) contentView.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);
        bt_nodevice = (Button) contentView.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        imgv_close1 = (ImageView) contentView.findViewById(R.id.imgv_close1);
        imgv_close2 = (ImageView) contentView.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);
        imgv_loading = (ImageView) contentView.findViewById(R.id.imgv_loading);

        imgv_help = (ImageView) contentView.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);

        imgv_posture = (ImageView) contentView.findViewById(R.id.imgv_posture);

        bt_control = (Button) contentView.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);

        tv_desc = (TextView) contentView.findViewById(R.id.tv_desc);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_count_time = (TextView) contentView.findViewById(R.id.tv_count_time);

        // initData writes to tv_time, so it must stay after the findViewById calls.
        initData();

        // Sizes are scaled from a 1242-wide design to the real screen width. With ScreenW = 1242,
        // the top image is 1142 high and the clip is 138 by 221 at left 570.
        ViewGroup.LayoutParams layoutParams = imgv_top.getLayoutParams();
        layoutParams.height = ScreenConfig.ScreenW * 1142 / 1242;
        imgv_top.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams) imgv_clip
                .getLayoutParams();
        par2.width = ScreenConfig.ScreenW * 138 / 1242;
        par2.height = ScreenConfig.ScreenW * 221 / 1242;
        // Lifts the clip by a fifth of its own height above the 700 design line. For ScreenW =
        // 1242 that is 700 - 44.2 = 655.8, cast down to 655.
        par2.topMargin = (int) (ScreenConfig.ScreenW * 700 / 1242 - par2.height * 0.2);
        par2.leftMargin = ScreenConfig.ScreenW * 570 / 1242;
        imgv_clip.setLayoutParams(par2);

        // When the layout animation of the first sub page ends, the clip image slides in.
        ll_sub1.setLayoutAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startClipAniamtion();
            }
        });
        return contentView;
    }

    @Override
    public void onDetach() {
        // stopMode turns off real-time fetching first. The listed handler messages are then
        // dropped so their ticks and steps do not run after detach.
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
        // The inherited media player is released only if one exists.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_control:
                if (mControlState == ControlState.START) {
                    enterMode(0);
                } else {
                    onClickControl();

                }
                break;
            case R.id.bt_nodevice:
                onClickNodeive();
                break;
            case R.id.imgv_sub_next:
                onClickNext();
                break;
            case R.id.imgv_close1:
                // Both close buttons leave the screen; imgv_close2 is disabled while a session
                // runs.
                exit();
                break;
            case R.id.imgv_close2:
                exit();
                break;
            case R.id.imgv_retry:
                onClickRetry();
                break;
            case R.id.imgv_help:
                onClickHelp();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread for the tag refresh_more_sport_time. A packet is kept only
     * while mControlState is STOP, which is set after startMode succeeds. The UI update is posted
     * as message 1 rather than run inline.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
    private void notifySeatedEasyTwistListener(
            SeatedEasyTwistPackage aSeatedEasyTwistPackage) {

        if (mControlState == ControlState.STOP) {
            this.mSeatedEasyTwistPackage = aSeatedEasyTwistPackage;
            mLocalHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onHandMsg(Message msg) {
        switch (msg.what) {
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
            case 6:
                // Removing any queued 6 first keeps a single countdown chain alive, for example
                // after a retry.
                mLocalHandler.removeMessages(6);

                SpannableStringBuilder ssb5 = new SpannableStringBuilder();
                SpannableResources.getSpecialTimeDigitSeconds(ssb5, mTimeCount,
                        Color.BLACK, mFontSpecialSize, false);
                tv_count_time.setText(ssb5);

                // Trace: starting at 10, the screen shows 10, 9 down to 1. After showing 1 the
                // count hits 0, so the page advances about nine seconds after the first number,
                // and the value is reset for the next time.
                mTimeCount--;
                if (mTimeCount == 0) {
                    mViewFlipper.showNext();
                    enterMode(0);
                    mTimeCount = 10;
                } else {
                    mLocalHandler.sendEmptyMessageDelayed(6, 1000);
                }
                break;
            case 7:
                // Removes pending 7s before scheduling the next one, so ticks queued by refreshUi
                // on each deeper packet are dropped whenever one tick runs.
                mLocalHandler.removeMessages(7);
                // The first tick makes mTime 1 and shows 9; the tenth tick shows 0 and ends the
                // hold.
                mTime++;

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableResources.getSpecialTimeDigitSeconds(ssb, 10 - mTime,
                        mColor, mFontSpecialSize, false);
                tv_time.setText(ssb);

                if (mTime == 10) {
                    // onClickControl runs its STOP branch here, stopping the session and entering
                    // mode 10. enterMode(1) then replaces that with the finish label.
                    mTime = 0;
                    onClickControl();
                    enterMode(1);
                } else {
                    mLocalHandler.sendEmptyMessageDelayed(7, 1000);
                }
                break;
            case 8:
                // An arg1 of 0 passes true to hideBle; any other value passes false.
                if (msg.arg1 == 0) {
                    hideBle(true);
                } else {
                    hideBle(false);
                }
                break;
            case 9:
                bleConnnectTimeOut();
                break;
        }
    }

    @Override
    protected void enterMode(int id) {
        mCurMode = id;
        Resources res = getResources();
        if (mCurMode == 0) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            // Mode 0 restarts the popup countdown from its first entry and runs its steps through
            // message 5.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);

            startPlayCount();
        } else if (mCurMode == 1) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            mLocalHandler.removeMessages(7);
            // Mode 1 clears mCurMode to -1, so the next refreshUi always enters its state again.
            mCurMode = -1;
            tv_desc.setText(R.string.seatedeasytwist_label1);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            stopMode();
        } else if (mCurMode == 2) {
            mEndColor = res.getColor(R.color.sense_green);
            tv_desc.setText(R.string.seatedeasytwist_label2);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            // Mode 2 starts the hold ticks; modes 4, 9, 10 and 11 cancel them.
            mLocalHandler.sendEmptyMessageDelayed(7, 1000);
        } else if (mCurMode == 4) {
            mLocalHandler.removeMessages(7);
            mEndColor = res.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.seatedeasytwist_label4);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mCurMode == 9) {
            mLocalHandler.removeMessages(7);
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            stopMode();
        } else if (mCurMode == 10) {
            mLocalHandler.removeMessages(7);
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", mFromColor, mEndColor);
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mCurMode == 11) {
            // Mode 11 only pauses the hold timer.
            pauseMode();
        }
    }

    @Override
    protected boolean pauseMode() {
        mLocalHandler.removeMessages(7);
        return true;
    }

    @Override
    protected boolean resumeMode() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(ssb, 10 - mTime, mColor,
                mFontSpecialSize, false);
        tv_time.setText(ssb);

        if (mBleSendProxy.isPaired()) {

            mReceiveProtocol.setRealTime(true);
            mBleSendProxy
                    .startFetchTimedata(19);
            mReceiveProtocol
                    .setmCurrentSportType(23);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onClickControl() {
        if (mControlState == ControlState.START) {
            if (startMode()) {
                // Closing is blocked while data is being fetched.
                imgv_close2.setEnabled(false);
                bt_control.setText(R.string.realtime_stop);
                mControlState = ControlState.STOP;
            }
        } else {
            if (stopMode()) {
                imgv_close2.setEnabled(true);
                bt_control.setText(R.string.realtime_start);
                mControlState = ControlState.START;
                enterMode(10);
            }
        }
    }

    /**
     * Loads the large digit size and the colours, then draws the starting time. mTime is 0 from
     * onAttach, so it shows 10.
     */
    private void initData() {
        Resources res = getResources();
        mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
        mFromColor = res.getColor(R.color.sense_realtime_base_color);
        mColor = res.getColor(R.color.sense_white);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(ssb, 10 - mTime, mColor,
                mFontSpecialSize, false);
        tv_time.setText(ssb);
    }

    /**
     * Slides the clip down from one own height above its place while fading from 0.4 to full
     * opacity over 800 ms. AnimationSet(false) lets each part keep its own interpolator.
     */
    private void startClipAniamtion() {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(alphaAnimation);
        imgv_clip.setVisibility(View.VISIBLE);
        imgv_clip.startAnimation(animationSet);
    }

    /**
     * Applies the latest stored packet. A twist direction of 0 shows the left image and 1 the
     * right; any other value leaves the image as it is.
     */
    private void refreshUi() {
        Resources res = getResources();
        mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
        mColor = res.getColor(R.color.sense_white);

        if (mSeatedEasyTwistPackage.getTwist_dir() == 0) {
            imgv_posture
                    .setImageResource(R.drawable.ic_realtime_seatedeasytwist_left);
        } else if (mSeatedEasyTwistPackage.getTwist_dir() == 1) {
            imgv_posture
                    .setImageResource(R.drawable.ic_realtime_seatedeasytwist_right);
        }

        // A deeper bend counts as holding, giving mode 2 and a queued hold tick; anything else
        // gives mode 4. enterMode runs only when the state changes, so steady packets do not
        // replay the animation.
        int curState = mCurMode;
        if (mSeatedEasyTwistPackage.getBendStatus() == SideBendPackage.BendStatus.deeper) {
            curState = 2;
            mLocalHandler.sendEmptyMessageDelayed(7, 1000);
        } else {
            curState = 4;
        }
        if (curState != mCurMode) {
            enterMode(curState);
        }
    }

    /**
     * Moves the setup pager to the loading page with a spinning icon and runs the device check one
     * second later through message 2.
     */
    private void onClickNext() {
        mSubViewFlipper.showNext();
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_all_time));
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void startcmd() {
        // Advances past the loading page, then shows exactly one of three panels: no device
        // recorded, a recorded but unpaired device, or the countdown when paired, which also
        // starts fetching.
        mSubViewFlipper.showNext();
        if (mDataBaseManager.getmDeviceInfo().isDevicehave()) {
            if (mBleSendProxy.isPaired()) {

                mReceiveProtocol.setRealTime(true);
                mBleSendProxy
                        .startFetchTimedata(19);
                mReceiveProtocol
                        .setmCurrentSportType(23);

                ll_popup_mode_error.setVisibility(View.GONE);
                ll_popup_mode_nodevice.setVisibility(View.GONE);
                ll_popup_mode_time.setVisibility(View.VISIBLE);
                // The countdown restarts at 10, and its first second is shown at once through
                // message 6.
                mTimeCount = 10;
                mLocalHandler.sendEmptyMessage(6);
            } else {
                ll_popup_mode_error.setVisibility(View.VISIBLE);
                ll_popup_mode_nodevice.setVisibility(View.GONE);
                ll_popup_mode_time.setVisibility(View.GONE);
            }
        } else {
            ll_popup_mode_error.setVisibility(View.GONE);
            ll_popup_mode_nodevice.setVisibility(View.VISIBLE);
            ll_popup_mode_time.setVisibility(View.GONE);
        }
    }

    /**
     * Steps the pager back so the delayed startcmd, whose showNext advances again, lands on the
     * result page with freshly chosen panels.
     */
    private void onClickRetry() {
        mSubViewFlipper.showPrevious();
        ll_popup_mode_error.setVisibility(View.GONE);
        ll_popup_mode_nodevice.setVisibility(View.GONE);
        ll_popup_mode_time.setVisibility(View.VISIBLE);

        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive() {
        exit();
    }

    /**
     * Opens the help page for sport code 23 in the language given by the lan string resource. That
     * string must parse as an integer or parseInt throws, and the host activity must be a
     * DravaFenCommonTabActivity for the cast.
     */
    private void onClickHelp() {
        SportHelpFragment fragment = new SportHelpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyurl", RequestManager.getSportHelp(23,
                Integer.parseInt(getResources().getString(R.string.lan))));
        bundle.putString("keytitle",
                getResources().getString(R.string.seatedeasytwist_title));
        fragment.setArguments(bundle);
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(
                fragment, "sportHelpFragment", true);
    }

    /**
     * Prepares a new session by clearing the packet, redrawing the remaining time and stamping the
     * start time before fetching. Without a paired device it reports the disconnect and returns
     * false, so onClickControl leaves the state at START.
     */
    private boolean startMode() {
        hideGpsIndicator();

        mSeatedEasyTwistPackage.reset();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(ssb, 10 - mTime, mColor,
                mFontSpecialSize, false);
        tv_time.setText(ssb);
        mSeatedEasyTwistPackage.setStart_time(System.currentTimeMillis());

        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy
                    .startFetchTimedata(19);
            mReceiveProtocol
                    .setmCurrentSportType(23);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        } else {
            bledisconnect();
            return false;
        }
    }

    /**
     * Cancels hold ticks and sends fetch code 1 and sport type -1 when paired. It always clears
     * the real-time flag, stamps the end time, then zeroes mTime and resets the packet. It always
     * returns true.
     */
    private boolean stopMode() {
        mLocalHandler.removeMessages(7);
        if (mBleSendProxy.isPaired()) {
            mBleSendProxy
                    .startFetchTimedata(1);
            mReceiveProtocol
                    .setmCurrentSportType(-1);
        }

        mReceiveProtocol.setRealTime(false);

        mSeatedEasyTwistPackage.setEnd_time(System.currentTimeMillis());

        mTime = 0;
        mSeatedEasyTwistPackage.reset();

        return true;
    }

    /**
     * Pops this screen only when the activity and fragment manager exist and the fragment is
     * resumed. Otherwise the call does nothing, including the real-time and fetch shutdown.
     */
    private void exit() {

        FragmentActivity aFragmentActivity = getActivity();

        if (null != aFragmentActivity) {
            FragmentManager aFragmentManager = aFragmentActivity
                    .getSupportFragmentManager();

            if (null != aFragmentManager && isResumed()) {
                mReceiveProtocol.setRealTime(false);

                if (mBleSendProxy.isPaired()) {
                    mBleSendProxy
                            .startFetchTimedata(1);
                }

                aFragmentManager.popBackStack();
            }
        }

    }

    /**
     * Handles one popup step per message 5. While mCounter is 0 to 3, it shows Counter[mCounter]
     * and schedules the next step in one second. On the fifth call it hides the popup, and
     * onClickControl toggles the session, starting it when the state is START.
     */
    protected void showCount() {
        if (mCounter < 4) {
            mLocalHandler.sendEmptyMessageDelayed(5, 1000);
            mTimerCountPop.showText(Counter[mCounter++]);
        } else {
            mTimerCountPop.hidePopup(mContentView, getActivity());
            onClickControl();

        }
    }
}
