/*
 * Runs a real-time pull-up session screen. A setup flow checks for a recorded and paired device,
 * then a countdown popup leads into the session. Packages posted on the event bus update a running
 * total, a rolling speed over the latest 20 packages, and calories. Numbered handler messages
 * drive the UI: 1 refreshes, 2 checks the device, 5 ticks the countdown, 6 shows a no-motion
 * warning after 30 s and 7 stops after 60 s. enterMode recolors the screen per state, and
 * onClickControl toggles between startMode and stopMode. The mControlState, mCurMode and
 * mFromColor fields are shared between these methods, so the order of transitions matters.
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

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.PullUpPackage;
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

public class PullUpFragment extends BaseRealTimeFragment implements View.OnClickListener {
    private ImageView imgv_top, imgv_clip,imgv_retry;
    private Button imgv_next, bt_nodevice;
    private ViewFlipper mViewFlipper;
    private ViewFlipper mSubViewFlipper;
    private LinearLayout ll_main;
    private ImageView imgv_close1, imgv_close2, imgv_loading, imgv_help;
    private TextView tv_count, tv_desc, tv_pullup_cnt, tv_left, tv_center, tv_right;
    private Button bt_control;
    /**
     * The protocol comes from the ClipProtocol singleton. This fragment switches its real-time
     * flag and its current sport type (18 while running, -1 after stopping).
     */
    private ReceiveProtocol mReceiveProtocol =ClipProtocol.getInstance().getmReceiveProtocol();
    /**
     * Counts elapsed session seconds. Each timer tick adds one, and stopMode sets it back to zero.
     */
    private long mTime = 0;
    private CountDownTimer mCountDownTimer;
    /**
     * Rolling window of recent packages that is used only for the speed figure.
     * notifyPULLUPListener keeps it at 20 entries or fewer.
     */
    private LinkedBlockingQueue<PullUpPackage> mPullUpPackages = null;
    private int mFontSpecialSize = 0;
    private int mColor = 0;
    /**
     * Accumulates the whole session. startMode resets it before counting, and stopMode resets it
     * after storing.
     */
    private PullUpPackage mPullUpPackage;
    /**
     * mFromColor holds the last background color reached, so each new animation starts from where
     * the previous one ended.
     */
    private int mFromColor, mEndColor;
    private int mSpeed = 0;
    private View mContentView;
    /**
     * Stays -1 until the first enterMode call. The handler and checkCondition read it so they do
     * not re-enter mode 2 or 3 on every event.
     */
    private int mCurMode = -1;
    private float mWalkTime;
    private int mSteps;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mPullUpPackages = new LinkedBlockingQueue<PullUpPackage>();
        this.mPullUpPackage = new PullUpPackage();
        mTime = 0L;
        // Seven days is 604,800,000 ms, which still fits in an int. The timer works as an
        // open-ended one-second ticker: onTick adds to mTime instead of reading
        // millisUntilFinished. It is started only in startMode, after tv_count exists.
        mCountDownTimer = new CountDownTimer(7 * 24 * 3600 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTime += 1;
                tv_count.setText(SpannableResources.getStringBySeconds(mTime));
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pullup, container, false);
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });
        mContentView = view;
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper) view.findViewById(R.id.sub_viewflipper);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        tv_title = (TextView) view.findViewById(R.id.textView1);
        mTitle = tv_title.getText().toString();
        imgv_top = (ImageView) view.findViewById(R.id.imgv_top);
        imgv_clip = (ImageView) view.findViewById(R.id.imgv_clip);
        imgv_next = (Button) view.findViewById(R.id.imgv_sub_next);
        imgv_retry=(ImageView) view.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);
        bt_nodevice = (Button) view.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        imgv_close1 = (ImageView) view.findViewById(R.id.imgv_close1);
        imgv_close2 = (ImageView) view.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);
        imgv_loading = (ImageView) view.findViewById(R.id.imgv_loading);
        imgv_help = (ImageView) view.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);
        bt_control = (Button) view.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);
        tv_count = (TextView) view.findViewById(R.id.tv_count_time);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_pullup_cnt = (TextView) view.findViewById(R.id.tv_pullup_cnt);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_center = (TextView) view.findViewById(R.id.tv_center);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        initData();
        // sizes are scaled from a 1242px-wide design
        ViewGroup.LayoutParams layoutParams = imgv_top.getLayoutParams();
        // Multiplying before dividing keeps integer precision. For example, a 1080 px wide screen
        // gives 1080*1142/1242 = 993 px.
        layoutParams.height = ScreenConfig.ScreenW * 1142 / 1242;
        imgv_top.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
        params.width = ScreenConfig.ScreenW * 138 / 1242;
        params.height = ScreenConfig.ScreenW * 221 / 1242;
        // This lifts the clip image by 20% of its own height above the 562 design line. At 1080 px
        // wide, the height is 192, so the margin is (int)(488 - 38.4) = 449.
        params.topMargin = (int) (ScreenConfig.ScreenW * 562 / 1242 - params.height * 0.2);
        params.leftMargin = ScreenConfig.ScreenW * 600 / 1242;
        imgv_clip.setLayoutParams(params);
        return view;
    }

    @Override
    public void onDetach() {
        // stopMode runs first so a session with a nonzero count is saved and its timers cancelled.
        // Pending handler messages are then removed so none run after detach.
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
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDetach();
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
            case R.id.imgv_help:
                onClickHelp();
                break;
            case R.id.bt_control:
                // While idle, the button opens the countdown (mode 0) rather than starting
                // directly. The countdown itself calls onClickControl when it ends.
                if(mControlState==ControlState.START){
                    enterMode(0);
                }else{
                    onClickControl();
                }
                break;
            case R.id.imgv_close1:
                exit();
                break;
            case R.id.imgv_close2:
                exit();
                break;
        }
    }

    /**
     * Delivered on the main thread for this tag. Each package pushes both deadlines back: a
     * package arriving at 10 s moves the warning to 40 s and the auto stop to 70 s.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
    private void notifyPULLUPListener(PullUpPackage pup) {
        // restart the 30 s no-motion warning and the 60 s auto stop
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
        mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
        mPullUpPackage.addPullUpPackage(pup);
        // keep only the latest 20 packages for the speed calculation
        if (mPullUpPackages.size() < 20) {
            mPullUpPackages.add(pup);
        } else {
            mPullUpPackages.remove();
            mPullUpPackages.add(pup);
        }
        // The UI refresh is posted through message 1 and not called directly.
        mLocalHandler.sendEmptyMessage(1);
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
                // The warning is entered only once. Repeated messages 6 do not restart the color
                // animation.
                if (mCurMode != 3) {
                    enterMode(3);
                }
                break;
            case 7:
                // Toggles the control first, which stops and saves a running session and resets
                // the button. Mode 1 then shows the no-motion dialog.
                onClickControl();
                enterMode(1);
                break;
            case 8:
                // An arg1 of zero maps to hideBle(true). Any other value maps to hideBle(false).
                if (msg.arg1 == 0) {
                    hideBle(true);
                } else {
                    hideBle(false);
                }
                break;
            case 9:
                bleConnnectTimeOut();
        }
    }

    @Override
    protected boolean pauseMode() {
        // Cancels both deadlines, so a paused session neither warns nor stops itself.
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        // Pausing stores a new best and saves it to local preferences, like stopMode.
        if (mBestComplete.getBest_finish_pullup() < mPullUpPackage.getCnt()) {
            mBestComplete.setBest_finish_pullup(mPullUpPackage.getCnt());
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("best_finish_pullup", String.valueOf(mPullUpPackage.getCnt()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
            // Sends the new best to the profile under the same key that stopMode uses.
            mAccountReq.updateProfile(temp);
        }
        return true;
    }

    @Override
    protected boolean resumeMode() {
        // Restores the elapsed-time text. This makes the same fetch call and sport type 18 setting
        // as startMode, but does not restart the timer. It returns false when not paired.
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(15);
            mReceiveProtocol.setmCurrentSportType(18);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onClickControl() {
        if (mControlState == ControlState.START) {
            // The state flips to STOP only if startMode succeeds. When the device is not paired it
            // stays START and the button text is unchanged.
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
                // Mode 10 returns the background to the base color, with no dialog and no second
                // stop.
                enterMode(10);
            }
        }
    }

    /**
     * Called from onCreateView once the views exist. The count, calories and speed show zero, and
     * the right field shows the stored best.
     */
    private void initData() {
        Resources resources = getResources();
        mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
        mFromColor = resources.getColor(R.color.sense_realtime_base_color);
        mColor = resources.getColor(R.color.sense_white);
        this.mSpeed = 0;
        this.tv_pullup_cnt.setText(SpannableResources.getRopes(0L, mColor, mFontSpecialSize, false));
        this.tv_left.setText(SpannableResources.getAccurateCalorie(0.0, mColor, mFontSpecialSize, false));
        this.tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));
        this.tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_pullup(), mColor, mFontSpecialSize, false));
    }

    private void refreshUi() {
        Resources resources = getResources();
        mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
        mColor = resources.getColor(R.color.sense_white);
        // Speed is the summed counts times 60 divided by the summed intervals, truncated. For
        // example, 10 reps over an interval total of 30 gives 10*60/30 = 20. With an empty window
        // or a zero total, mSpeed keeps its previous value.
        if (mPullUpPackages.size() >= 1) {
            mWalkTime = 0;
            mSteps = 0;
            for (PullUpPackage pup : mPullUpPackages) {
                mWalkTime += pup.getTime_interval();
                mSteps += pup.getCnt();
            }
            if (mWalkTime > 0) {
                mSpeed = (int) (mSteps * 60 / mWalkTime);
            }
        }
        tv_pullup_cnt.setText(SpannableResources.getRopes(mPullUpPackage.getCnt(), mColor, mFontSpecialSize, false));
        // Calories are the package calories plus the basic calories for sport 18, from the profile
        // weight and the interval truncated to int.
        tv_left.setText(SpannableResources.getAccurateCalorie(mPullUpPackage.getCalories() + AppUtil.calBasicCalories(18, mProfileForAdult.getWeight(), (int) mPullUpPackage.getTime_interval()), mColor, mFontSpecialSize, false));
        tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));
        // The right field shows whichever is larger: the current count or the stored best.
        if (mPullUpPackage.getCnt() > mBestComplete.getBest_finish_pullup()) {
            tv_right.setText(SpannableResources.getRopes(mPullUpPackage.getCnt(), mColor, mFontSpecialSize, false));
        } else {
            tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_pullup(), mColor, mFontSpecialSize, false));
        }
        checkCondition();
    }

    private void checkCondition() {
        // The first nonzero count switches to the moving state. The mode check keeps later
        // refreshes from replaying its animation.
        if (mPullUpPackage.getCnt() > 0 && mCurMode != 2) {
            enterMode(2);
        }
    }

    /**
     * Advances the sub flipper to the loading page and spins the loading image. After 1 s, message
     * 2 runs startcmd.
     */
    private void onClickNext() {
        mSubViewFlipper.showNext();
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void startcmd() {
        // There are three outcomes. A recorded and paired device advances the main flipper and
        // opens the countdown. A recorded but unpaired device jumps the sub flipper two pages. No
        // recorded device moves it one page.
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
    private void onClickRetry(){
        // Steps the sub flipper back two pages, undoing the jump made for an unpaired device, and
        // repeats the device check after 1 s.
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive() {
        exit();
    }

    private void onClickHelp() {
        SportHelpFragment mSportHelpFragment = new SportHelpFragment();
        Bundle mBundle = new Bundle();
        // parseInt throws NumberFormatException if the R.string.lan resource is not an integer
        // string.
        mBundle.putString("keyurl", RequestManager.getSportHelp(18, Integer.parseInt(getResources().getString(R.string.lan))));
        mBundle.putString("keytitle", getResources().getString(R.string.pullups_title));
        mSportHelpFragment.setArguments(mBundle);
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(mSportHelpFragment, "sportHelpFragment", true);
    }

    /**
     * The accumulator is reset and stamped with the start time even when pairing fails. mTime is
     * not reset here; it starts from zero set in onAttach or stopMode.
     */
    private boolean startMode() {
        hideGpsIndicator();
        mPullUpPackage.reset();
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        mPullUpPackage.setStart_time(System.currentTimeMillis());
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(15);
            mReceiveProtocol.setmCurrentSportType(18);
            mCountDownTimer.start();
            mLocalHandler.sendEmptyMessage(1);
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            // Arms the 30 s warning and the 60 s auto stop. Any earlier pending copies are removed
            // first so only one of each is queued.
            mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
            mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
            return true;
        }
        // If the device is not paired, bledisconnect runs and false is returned, so onClickControl
        // leaves the control in START.
        bledisconnect();
        return false;
    }

    /**
     * Always returns true, whether or not the device is paired.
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
        mPullUpPackage.setEnd_time(System.currentTimeMillis());
        // Only sessions with at least one rep are stored: as an upload row, as a local pull-up
        // row, and announced with the refresh_sport_time event.
        if (mPullUpPackage.getCnt() > 0) {
            mPullUpPackage.setSumcalories(mPullUpPackage.getCalories() + AppUtil.calBasicCalories(18, mProfileForAdult.getWeight(), (int) mPullUpPackage.getTime_interval()));
            mPullUpPackage.setTimeline(System.currentTimeMillis());
            mDataBaseManager.insertUpLoadData(mAccount.getUid(), mPullUpPackage.toJsonString1(), mPullUpPackage.toString(), "sport", 18, false);
            mDataBaseManager.insertPullUp(mPullUpPackage, mAccount.getUid());
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }
        // The best is compared before the reset further down, because after reset the count can no
        // longer be read.
        if (mBestComplete.getBest_finish_pullup() < mPullUpPackage.getCnt()) {
            mBestComplete.setBest_finish_pullup(mPullUpPackage.getCnt());
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("best_finish_pullup", String.valueOf(mPullUpPackage.getCnt()));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
            mAccountReq.updateProfile(temp);
        }
        // Clears the window, elapsed time and speed so the next session begins from zero.
        mPullUpPackages.clear();
        mTime = 0;
        mSpeed = 0;
        mPullUpPackage.reset();
        return true;
    }

    /**
     * Cancels the ticker in every case. The back stack is popped only when an activity is present
     * and the fragment is resumed, and real-time mode is switched off first.
     */
    private void exit() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        FragmentActivity fact = getActivity();
        if (fact != null) {
            FragmentManager fragmentManger = fact.getSupportFragmentManager();
            if (fragmentManger != null && isResumed()) {
                mReceiveProtocol.setRealTime(false);
                if (mBleSendProxy.isPaired()) {
                    mBleSendProxy.startFetchTimedata(1);
                }
                fragmentManger.popBackStack();
            }
        }
    }

    @Override
    protected void enterMode(int mode) {
        // Set first so handler checks made during or after this call already see the new mode.
        mCurMode = mode;
        Resources resources = getResources();
        // Each mode except 11 animates ll_main from mFromColor to its own color over 600 ms.
        // ArgbEvaluator blends the color channels separately instead of treating the colors as
        // plain integers.
        if (mode == 0) {
            // prepare: show the countdown popup before starting
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
            // The counter restarts at 0 and message 5 fires at once. showCount then shows four
            // entries one second apart and starts the session on its fifth call, about 4 s later.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);
            startPlayCount();
        } else if (mode == 1) {
            // stopped after too long without motion
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
            // Stops the session before alerting. The non-cancelable dialog is built once, reused,
            // and shown only when it is not already visible.
            stopMode();
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false)
                        .setMsg(resources.getString(R.string.pullups_label1)).setPositiveButton(resources.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        } else if (mode == 2) {
            // moving
            mEndColor = resources.getColor(R.color.sense_green);
            tv_desc.setText(R.string.pullups_label2);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
            // Entering the moving state restarts both deadlines, the same way each incoming
            // package does.
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
            mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
        } else if (mode == 3) {
            // no motion warning
            mEndColor = resources.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.pullups_label3);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
        } else if (mode == 9) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
            stopMode();
        } else if (mode == 10) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator bgAnimator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            bgAnimator.setDuration(600);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
            mFromColor = mEndColor;
        } else if (mode == 11) {
            // Mode 11 only pauses: no color change and no description change.
            pauseMode();
        }
    }

    protected void showCount() {
        // The bound of 4 keeps mCounter within Counter's first four entries. The fifth call hides
        // the popup and toggles the control to start.
        if (mCounter < 4) {
            mLocalHandler.sendEmptyMessageDelayed(5, 1000);
            mTimerCountPop.showText(Counter[mCounter++]);
        } else {
            mTimerCountPop.hidePopup(mContentView, getActivity());
            onClickControl();
        }
    }
}
