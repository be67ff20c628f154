/*
 * Drives a stair-climbing session screen. A setup pager checks for a recorded and paired band, and
 * a four-step countdown popup starts the session. Climb packets arriving over the event bus then
 * update altitude, calories, steps and best distance. Control passes through the inherited
 * handler, where onHandMsg maps message codes 1 to 9 to refresh, setup, Bluetooth, countdown and
 * inactivity actions. enterMode recolors the background with a 600 ms color animation and sets the
 * status text, while startMode and stopMode bracket a session by toggling real-time fetching and
 * sport type 7 on the receive protocol.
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.UpstairPackage;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 爬楼界面
 *
 */
public class UpstairsFragment extends BaseRealTimeFragment implements View.OnClickListener {

    /**
     * Holds the session's climb data: created in onAttach, merged with each incoming packet, and
     * reset by both startMode and stopMode.
     */
    private UpstairPackage mUpstairPackage;
    private ViewFlipper mViewFlipper;
    private ViewFlipper mSubViewFlipper;


    private Button imgv_next;
    private ImageView imgv_retry, imgv_help, imgv_loading;
    private ImageView imgv_clip, imgv_top;
    private Button bt_control, bt_nodevice;
    private ImageView imgv_close1, imgv_close2;
    private LinearLayout ll_main;

    private TextView tv_count, tv_desc;
    private TextView tv_speed, tv_left, tv_center, tv_right;
    private View mContentView;

    /**
     * Counts elapsed seconds into mTime for display; started in startMode and cancelled in
     * stopMode and exit.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Taken from singletons when the fragment object is constructed, not in a lifecycle callback.
     */
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();

    private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();

    /**
     * Elapsed session seconds, raised by one per timer tick and zeroed by stopMode.
     */
    private long mTime = 0;

    private int mFontSpecialSize = 0;
    private int mFontTitleSize = 0;
    /**
     * mFromColor is the background color the next enterMode animation starts from; every mode sets
     * it to its end color after starting the animation, so transitions chain without a jump.
     */
    private int mFromColor, mEndColor;
    private int mColor = 0;

    /**
     * Last mode given to enterMode, -1 before any, so the first checkCondition always enters a
     * mode; checkCondition and checkNoStep compare against it to avoid restarting the same
     * animation on every packet.
     */
    private int mCurMode = -1;

    private TextView mTextDigit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mUpstairPackage = new UpstairPackage();

        mTime = 0;

        // one week, ticking every second
        mCountDownTimer = new CountDownTimer(604800000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is ignored; elapsed time is counted upward one per tick and
                // shown as seconds.
                mTime++;
                tv_count.setText(SpannableResources.getStringBySeconds(mTime));
            }

            // Nothing happens when the week runs out; the display just stops advancing.
            @Override
            public void onFinish() {

            }
        };

    }

    @Override
    public void onDetach() {
        // stopMode runs first, so a session above 15 steps is saved, fetching is switched back and
        // the counter is cancelled before pending messages are dropped.
        stopMode();
        // Drops pending messages 1, 2 and 4 through 9, so no delayed setup, countdown or
        // inactivity action fires after detach.
        mLocalHandler.removeMessages(2);
        mLocalHandler.removeMessages(1);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(5);
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        mLocalHandler.removeMessages(8);
        mLocalHandler.removeMessages(9);

        // Releases the inherited media player only if one exists.
        if (null != mMediaPlayer)
            mMediaPlayer.release();

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upstair, container, false);

        mTimerCountPop = new TimerCountPop(getActivity());

        // Dismissing the countdown popup hands off to the inherited popodismiss.
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });

        mContentView = v;

        mViewFlipper = (ViewFlipper) v.findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper) v.findViewById(R.id.sub_viewflipper);

        ll_main = (LinearLayout) v.findViewById(R.id.ll_main);

        tv_title = (TextView) v.findViewById(R.id.textView1);
        // Copies the layout's title text into the inherited mTitle.
        mTitle = tv_title.getText().toString();

        imgv_top = (ImageView) v.findViewById(R.id.imgv_top);
        imgv_clip = (ImageView) v.findViewById(R.id.imgv_clip);

        imgv_next = (Button) v.findViewById(R.id.imgv_sub_next);

        imgv_retry = (ImageView) v.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);

        bt_nodevice = (Button) v.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);

        imgv_next.setOnClickListener(this);

        imgv_close1 = (ImageView) v.findViewById(R.id.imgv_close1);
        imgv_close2 = (ImageView) v.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);

        imgv_loading = (ImageView) v.findViewById(R.id.imgv_loading);
        imgv_help = (ImageView) v.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);

        mTextDigit = (TextView) v.findViewById(R.id.ts_digit);

        bt_control = (Button) v.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);

        tv_count = (TextView) v.findViewById(R.id.tv_count_time);
        tv_desc = (TextView) v.findViewById(R.id.tv_desc);

        tv_speed = (TextView) v.findViewById(R.id.tv_speed);
        tv_left = (TextView) v.findViewById(R.id.tv_left);
        tv_center = (TextView) v.findViewById(R.id.tv_center);
        tv_right = (TextView) v.findViewById(R.id.tv_right);

        // initData writes to the text views, so it must follow the findViewById calls above.
        initData();

        // Sizes scale from a 1242-pixel-wide design with integer division: on a 1080-pixel screen
        // the top image is 1080*1142/1242 = 993 pixels tall.
        ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
        params.height = ScreenConfig.ScreenW * 1142 / 1242;
        imgv_top.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
        // The clip icon is 138 by 221 design units, which is 120 by 192 pixels at width 1080.
        params2.width = ScreenConfig.ScreenW * 138 / 1242;
        params2.height = ScreenConfig.ScreenW * 221 / 1242;

        // The top margin is the design offset 562 minus a fifth of the icon height, so the icon
        // rises above that point: at width 1080, 488 - 38.4 = 449.6, cast to 449. The left margin
        // there is 521.
        params2.topMargin = (int) (ScreenConfig.ScreenW * 562 / 1242 - params2.height * 0.2);
        params2.leftMargin = ScreenConfig.ScreenW * 600 / 1242;

        imgv_clip.setLayoutParams(params2);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Both close buttons exit, and bt_nodevice also exits through onClickNodeive.
        switch (view.getId()) {
            case R.id.imgv_sub_next:
                onClickNext();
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
            case R.id.imgv_help:
                onClickHelp();
                break;
            case R.id.bt_control:
                // Before a session, the control button runs the countdown (mode 0), which starts
                // the session when it ends; during a session it stops through onClickControl.
                if (mControlState == ControlState.START) {
                    enterMode(0);
                    return;
                }
                onClickControl();
                break;
            default:
                break;
        }

    }


    /**
     * Runs on the main thread for events tagged refresh_more_sport_time. Each packet restarts the
     * inactivity timers: 30 s until the no-step warning (message 6) and 60 s until the automatic
     * stop (message 7).
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
    private void notifyUpstair(UpstairPackage up) {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        mLocalHandler.sendEmptyMessageDelayed(6, 30000);
        mLocalHandler.sendEmptyMessageDelayed(7, 60000);

        // Packet values are merged into the session, while altitude and status are overwritten
        // with the latest reading; message 1 then redraws and re-evaluates the mode.
        mUpstairPackage.addUpstairPackage(up);
        mUpstairPackage.setStairs_altitude(up.getStairs_altitude());
        mUpstairPackage.setStairs_status(up.getStairs_status());
        mLocalHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onHandMsg(Message msg) {
        // Message 7 stops the session and then shows the auto-stop dialog through mode 1. Message
        // 8 calls hideBle(true) only when arg1 is 0, and hideBle(false) for any other value.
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
                checkNoStep();
                break;
            case 7:
                onClickControl();
                enterMode(1);
                break;
            case 8:
                if (msg.arg1 == 0)
                    hideBle(true);
                else
                    hideBle(false);
                break;
            case 9:
                bleConnnectTimeOut();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean pauseMode() {
        // Cancels the inactivity timers and records a new best distance, but does not stop
        // fetching or the counter; always returns false.
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        // Same best-distance update as in stopMode: in memory, in per-user preferences, then in
        // the server profile.
        if (mBestComplete.getBest_finish_stair() < mUpstairPackage.getStairs_up_distance()) {
            mBestComplete.setBest_finish_stair(mUpstairPackage.getStairs_up_distance());
            HashMap<String, String> params = new HashMap<>();
            params.put("best_finish_stair", String.valueOf(mUpstairPackage.getStairs_up_distance()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
            mAccountReq.updateProfile(params);
        }

        return false;
    }

    @Override
    protected boolean resumeMode() {

        // Resumes only with a paired device, setting real-time mode, fetch command 6 and sport
        // type 7 as startMode does. It does not reset the package or restart the counter, and
        // returns false when unpaired.
        if (!mBleSendProxy.isPaired()) {
            return false;
        } else {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(6);
            mReceiveProtocol.setmCurrentSportType(7);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        }
    }

    /**
     * Shows zeros and the stored best distance before any data arrives; the large digit uses the
     * title font and the others the smaller one.
     */
    private void initData() {
        Resources resources = getResources();
        mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
        mFontTitleSize = resources.getDimensionPixelSize(R.dimen.font_title10);

        // The first background animation starts from the base color.
        mFromColor = resources.getColor(R.color.sense_realtime_base_color);
        mColor = resources.getColor(R.color.sense_white);

        tv_speed.setText(SpannableResources.getAltitude(0.0f, mColor, mFontSpecialSize, false));
        tv_left.setText(SpannableResources.getAccurateCalorie(0.0, mColor, mFontSpecialSize, false));
        tv_center.setText(SpannableResources.getSteps(0L, mColor, mFontSpecialSize, false));
        tv_right.setText(SpannableResources.getAltitude(mBestComplete.getBest_finish_stair(), mColor, mFontSpecialSize, false));
        mTextDigit.setText(SpannableResources.getAltitude(0.0f, mColor, mFontTitleSize, false));
    }

    /**
     * Redraws all metrics from mUpstairPackage. Calories are the package value plus
     * AppUtil.calBasicCalories for sport 7, the profile weight and the session time truncated to
     * int.
     */
    private void refreshUi() {
        Resources resources = getResources();
        mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
        mColor = resources.getColor(R.color.sense_white);

        tv_speed.setText(SpannableResources.getAltitude(mUpstairPackage.getStairs_altitude(), mColor, mFontSpecialSize, false));
        tv_left.setText(SpannableResources.getAccurateCalorie(mUpstairPackage.getStairs_calories() + AppUtil.calBasicCalories(7, mProfileForAdult.getWeight(), (int) mUpstairPackage.getStairs_time()), mColor, mFontSpecialSize, false));
        tv_center.setText(SpannableResources.getSteps(mUpstairPackage.getStairs_steps(), mColor, mFontSpecialSize, false));
        mTextDigit.setText(SpannableResources.getAltitude(mUpstairPackage.getStairs_up_distance(), mColor, mFontTitleSize, false));

        // The best field shows the current distance once it passes the stored best, so 12 climbed
        // against a best of 10 shows 12; the stored best itself only changes on stop or pause.
        if (mUpstairPackage.getStairs_up_distance() > mBestComplete.getBest_finish_stair()) {
            tv_right.setText(SpannableResources.getAltitude(mUpstairPackage.getStairs_up_distance(), mColor, mFontSpecialSize, false));
        } else {
            tv_right.setText(SpannableResources.getAltitude(mBestComplete.getBest_finish_stair(), mColor, mFontSpecialSize, false));
        }

        checkCondition();
    }

    /**
     * Picks the mode from the latest packet, checked in order. Twenty steps or fewer gives mode 2
     * whatever the status. Otherwise status 1 gives 4, 0 gives 3 and 2 gives 100, and any other
     * status leaves the mode unchanged; for example, 25 steps with status 0 enters mode 3.
     */
    private void checkCondition() {
        if (mUpstairPackage.getStairs_steps() <= 20) {
            if (mCurMode != 2) {
                enterMode(2);
            }
        } else if (mUpstairPackage.getStairs_status() == 1) {
            if (mCurMode != 4) {
                enterMode(4);
            }
        } else if (mUpstairPackage.getStairs_status() == 0) {
            if (mCurMode != 3) {
                enterMode(3);
            }
        } else if (mUpstairPackage.getStairs_status() == 2) {
            if (mCurMode != 100) {
                enterMode(100);
            }
        }
    }

    /**
     * Advances the setup pager and spins the loading icon; after 1 s, message 2 runs startcmd.
     */
    private void onClickNext() {
        mSubViewFlipper.showNext();
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Routes on device state. A recorded and paired device moves to the session page and begins
     * the countdown, a recorded but unpaired device skips two setup pages, and no recorded device
     * advances one page.
     */
    private void startcmd() {
        if (mDataBaseManager.getmDeviceInfo().isDevicehave()) {
            if (mBleSendProxy.isPaired()) {
                mViewFlipper.showNext();
                enterMode(0);
            } else {
                mSubViewFlipper.showNext();
                mSubViewFlipper.showNext();
            }
        } else {

            mSubViewFlipper.showNext();

        }
    }

    /**
     * On a successful start, locks the second close button, relabels the control as stop and sets
     * STOP; a failed start leaves the state at START. Stopping always succeeds here, restoring the
     * button and label and entering neutral mode 10.
     */
    @Override
    protected void onClickControl() {
        if (mControlState == ControlState.START) {
            if (startMode()) {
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
     * Steps back over the two pages that startcmd skipped for an unpaired device, then retries the
     * check after 1 s.
     */
    private void onClickRetry() {
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive() {
        exit();
    }

    private void onClickHelp() {
        SportHelpFragment fragment = new SportHelpFragment();
        Bundle bundle = new Bundle();
        // The lan string resource must hold a number, or Integer.parseInt throws
        // NumberFormatException; 7 is the sport type used throughout.
        bundle.putString("keyurl", RequestManager.getSportHelp(7, Integer.parseInt(getResources().getString(R.string.lan))));
        bundle.putString("keytitle", getResources().getString(R.string.stair_title));
        fragment.setArguments(bundle);
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment", true);
    }

    /**
     * Resets the package before checking pairing, so even a failed start clears earlier data. With
     * no pairing, it calls bledisconnect and returns false.
     */
    private boolean startMode() {

        hideGpsIndicator();
        mUpstairPackage.reset();
        mUpstairPackage.setStart_time(System.currentTimeMillis());

        if (!mBleSendProxy.isPaired()) {
            bledisconnect();
            return false;
        } else {
            // Real-time mode, fetch command 6 and sport type 7 switch the device to live stair
            // data; the counter and a first redraw follow.
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(6);
            mReceiveProtocol.setmCurrentSportType(7);
            mCountDownTimer.start();
            mLocalHandler.sendEmptyMessage(1);
            return true;
        }
    }

    /**
     * Ends the session and always returns true. The device goes back to fetch command 1 only when
     * paired, but real-time mode is turned off and the counter is cancelled either way.
     */
    private boolean stopMode() {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        if (mBleSendProxy.isPaired()) {
            mBleSendProxy.startFetchTimedata(1);
            mReceiveProtocol.setmCurrentSportType(-1);
        }

        mReceiveProtocol.setRealTime(false);
        mCountDownTimer.cancel();
        mUpstairPackage.setEnd_time(System.currentTimeMillis());
        VolleyLog.e("mUpstairPackage.getStairs_steps()=" + mUpstairPackage.getStairs_steps());

        // Only sessions above 15 steps are stored: queued for upload as sport 7, inserted as a
        // stair record and announced with a refresh_sport_time event. Sessions of 15 steps or
        // fewer are dropped.
        if (mUpstairPackage.getStairs_steps() > 15) {
            mUpstairPackage.setTimeline(System.currentTimeMillis());

            mDataBaseManager.insertUpLoadData(mAccount.getUid(), mUpstairPackage.toJsonString1(), mUpstairPackage.toString(), "sport", 7, false);
            mDataBaseManager.insertStair(mUpstairPackage, mAccount.getUid());
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }

        // A new best climb distance is kept in memory, stored per user, and sent to the server.
        // pauseMode does the same.
        if (mBestComplete.getBest_finish_stair() < mUpstairPackage.getStairs_up_distance()) {
            mBestComplete.setBest_finish_stair(mUpstairPackage.getStairs_up_distance());
            HashMap<String, String> params = new HashMap<>();
            params.put("best_finish_stair", String.valueOf(mUpstairPackage.getStairs_up_distance()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);

            mAccountReq.updateProfile(params);
        }

        // Both are cleared after saving, so any later pauseMode or checkCondition sees zero steps.
        mTime = 0;
        mUpstairPackage.reset();
        return true;

    }

    /**
     * Cancels the counter, then leaves only if an activity exists and the fragment is resumed,
     * switching real-time fetching back to command 1 before popping the back stack. When the
     * fragment is not resumed, nothing else happens.
     */
    private void exit() {
        if (null != mCountDownTimer)
            mCountDownTimer.cancel();

        FragmentActivity activity = getActivity();
        if (null == activity)
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (null == fm)
            return;

        if (isResumed()) {
            mReceiveProtocol.setRealTime(false);
            if (mBleSendProxy.isPaired()) {
                mBleSendProxy.startFetchTimedata(1);
            }
            fm.popBackStack();
        }
    }

    private void checkNoStep() {
        // Message 6, sent 30 s after the last packet, shows the yellow no-step warning once.
        if (mCurMode != 7) {
            enterMode(7);
        }
    }

    @Override
    protected void enterMode(int mode) {

        // Set before the branch, so an unrecognised mode is still recorded but changes nothing on
        // screen.
        mCurMode = mode;

        Resources resources = getResources();
        // Modes 0, 1, 2, 9 and 10 use the base color with no description; 3 is orange, 4 and 100
        // green and 7 yellow, each with its own label.
        if (mode == 0) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
            // Resets the index so showCount steps through all four popup entries; message 5 starts
            // that loop.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);
            startPlayCount();
        } else if (mode == 1) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
            // Auto-stop: stopMode runs, and the dialog is built once, reused, and shown only when
            // not already visible.
            stopMode();
            if (null == mAlertDialog) {
                mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false)
                        .setMsg(resources.getString(R.string.stair_label1))
                        .setPositiveButton(resources.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
            }
            if (!mAlertDialog.isShowing())
                mAlertDialog.show();
        } else if (mode == 2) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
            // Mode 2 (started, too few steps) arms the 30 s warning and 60 s stop just as each
            // packet does, replacing any pending ones.
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 30000);
            mLocalHandler.sendEmptyMessageDelayed(7, 60000);
        } else if (mode == 3) {
            mEndColor = resources.getColor(R.color.sense_orange);
            tv_desc.setText(R.string.stair_label3);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
        } else if (mode == 4) {
            mEndColor = resources.getColor(R.color.sense_green);
            tv_desc.setText(R.string.stair_label4);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
        } else if (mode == 7) {
            mEndColor = resources.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.rope_label7);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
        } else if (mode == 9) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
            // Mode 9 stops the session without the dialog and without changing the control state.
            stopMode();
        } else if (mode == 10) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
        } else if (mode == 100) {
            mEndColor = resources.getColor(R.color.sense_green);
            tv_desc.setText(R.string.stair_label12);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            colorAnim.setDuration(600);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
            mFromColor = mEndColor;
        }
    }

    /**
     * Reschedules itself every second: calls one to four show Counter[0] to Counter[3]. The fifth
     * call, with mCounter at 4, hides the popup, starts the session through onClickControl while
     * the state is START, and enters mode 2.
     */
    private void showCount() {
        if (mCounter < 4) {
            mLocalHandler.sendEmptyMessageDelayed(5, 1000);
            mTimerCountPop.showText(Counter[mCounter++]);
        } else {
            mTimerCountPop.hidePopup(mContentView, getActivity());
            onClickControl();
            enterMode(2);
        }
    }
}
