/*
 * Runs a timed plank exercise driven by angle readings from a paired BLE clip. The user first
 * calibrates: readings arriving over EventBus set a reference angle, and a countdown popup then
 * runs before counting begins. While running, each reading is compared with the reference. Inside
 * the allowed range a one-second handler tick adds to the elapsed seconds; outside it the tick
 * stops and a 60-second delayed message ends the session. Stopping saves the run to the local
 * database and upload queue and updates the stored best time, with handler message codes linking
 * these steps and enterMode recoloring the layout for each state.
 */
package com.dravafen.fragment.moresport;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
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

import com.android.volley.VolleyLog;
import com.common.util.FontUtils;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.PlankPackage;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PlankFragment extends BaseRealTimeFragment implements View.OnClickListener {

    /**
     * Largest allowed difference in degrees between a reading and REF_ANGLE, exclusive: a
     * difference of exactly 20 counts as out of position.
     */
    public static final int ANGLERANGE = 20;
    /**
     * Reference angle captured during calibration; being static, every instance in the process
     * shares it and it outlives the fragment.
     */
    public static int REF_ANGLE;
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    private ViewFlipper mSubViewFlipper, mViewFlipper;
    /**
     * Latest reading while running; stopMode fills its start, end, time and calorie fields before
     * saving and then resets it.
     */
    private PlankPackage mPlankPackage;
    private TextView tv_count, tv_desc, tv_left, tv_right, tv_angle;
    private Button bt_control;
    /**
     * Seconds held in position this session, advanced only by message 6 and cleared by stopMode.
     */
    private int mTime = 0;
    private int mFontSpecialSize = 0, mColor = 0;
    private LinearLayout ll_main, ll_popup_mode_time, ll_popup_mode_nodevice, ll_popup_mode_error;
    private int mErrorColor, mRightColor;
    /**
     * False until the calibration popup's next button is tapped; decides whether incoming readings
     * set the reference or are checked against it.
     */
    private boolean isCorrected = false;
    private ImageView imgv_retry, imgv_loading, imgv_close1, imgv_close2, imgv_help, imgv_top, imgv_clip;
    private Button bt_nodevice, imgv_next, popup_mode_time_enext;
    /**
     * Current background color of ll_main, used as the start of the next color animation and
     * updated after each one.
     */
    private int mFromColor;
    private View mContentView;
    private int mEndColor;
    /**
     * Last mode passed to enterMode; starting at -1 means the first checked reading always
     * triggers a mode change.
     */
    private int mCurMode = -1;
    /**
     * Wall-clock start of the session in milliseconds, set by startMode and copied into the
     * package by stopMode.
     */
    private long start_time;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so startMode and stopMode have a package even before any reading arrives.
        mPlankPackage = new PlankPackage();
        mTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plank, container, false);
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });
        mContentView = view;
        // mViewFlipper moves from calibration to the run screen in onClickPopNext; mSubViewFlipper
        // steps through the device check pages.
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper) view.findViewById(R.id.sub_viewflipper);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        LinearLayout ll_sub1 = (LinearLayout) view.findViewById(R.id.ll_sub1);
        ll_popup_mode_time = (LinearLayout) view.findViewById(R.id.popup_mode_time);
        ll_popup_mode_nodevice = (LinearLayout) view.findViewById(R.id.popup_mode_nodevice);
        ll_popup_mode_error = (LinearLayout) view.findViewById(R.id.popup_mode_error);

        popup_mode_time_enext = (Button) view.findViewById(R.id.popup_mode_time_enext);
        popup_mode_time_enext.setOnClickListener(this);
        // Disabled until a calibration reading between 1 and 89 degrees arrives.
        popup_mode_time_enext.setEnabled(false);

        tv_title = (TextView) view.findViewById(R.id.textView1);
        mTitle = tv_title.getText().toString();
        imgv_top = (ImageView) view.findViewById(R.id.imgv_top);
        imgv_clip = (ImageView) view.findViewById(R.id.imgv_clip);

        imgv_next = (Button) view.findViewById(R.id.imgv_sub_next);
        imgv_retry = (ImageView) view.findViewById(R.id.imgv_retry);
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
        tv_count.setTypeface(FontUtils.getDigitFont(getActivity().getAssets()));
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_angle = (TextView) view.findViewById(R.id.tv_angle);
        // initData writes tv_left and tv_right, so it must run after those lookups.
        initData();

        ViewGroup.LayoutParams layoutParams = imgv_top.getLayoutParams();
        // Sizes are scaled from the screen width by fixed ratios over 1242; a 1080-pixel width
        // gives a top image 1080*1142/1242 = 992 pixels tall, integer division truncating.
        layoutParams.height = ScreenConfig.ScreenW * 1142 / 1242;
        imgv_top.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams loyoutParams1 = (RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
        loyoutParams1.width = ScreenConfig.ScreenW * 138 / 1242;
        loyoutParams1.height = ScreenConfig.ScreenW * 221 / 1242;
        // With width 1080: height is 1080*221/1242 = 192, so topMargin = 608 - 38.4 = 569.6, cast
        // down to 569; the clip sits a fifth of its own height higher.
        loyoutParams1.topMargin = (int) (ScreenConfig.ScreenW * 700 / 1242 - loyoutParams1.height * 0.2);
        loyoutParams1.leftMargin = ScreenConfig.ScreenW * 570 / 1242;

        imgv_clip.setLayoutParams(loyoutParams1);

        // The clip image is animated only once the sub layout's own layout animation finishes.
        ll_sub1.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startClipAniamtion();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        // Stop first so a running session is saved and the device stops real-time fetching before
        // the fragment goes away.
        stopMode();
        //clear all msg
        mLocalHandler.removeMessages(4);
        // Pending codes would otherwise still fire on the handler after detach, such as the
        // 60-second auto-stop or the countdown step.
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(5);
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(2);
        mLocalHandler.removeMessages(7);
        mLocalHandler.removeMessages(8);
        mLocalHandler.removeMessages(9);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_control:
                // From the idle state the button runs the countdown (enterMode 0), which calls
                // onClickControl itself when it ends; while running it stops at once.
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
            case R.id.imgv_retry:
                onClickRetry();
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
            case R.id.popup_mode_time_enext:
                onClickPopNext();
                break;
        }
    }


    /**
     * Delivered on the main thread for each reading posted under this tag, so views can be touched
     * directly.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
    private void notifyPlankListener(PlankPackage plankPackage) {
        if (!isCorrected) {
            REF_ANGLE = plankPackage.getAngle();
            tv_angle.setText(String.valueOf(REF_ANGLE) + "°");
            // A reading of 35 enables the next button in the sport color; 0 or 90 disables it and
            // shows red.
            if (REF_ANGLE > 0 && REF_ANGLE < 90) {
                popup_mode_time_enext.setEnabled(true);
                tv_angle.setTextColor(mRightColor);
            } else {
                popup_mode_time_enext.setEnabled(false);
                tv_angle.setTextColor(mErrorColor);
            }
        } else if (mControlState == ControlState.STOP) {
            mPlankPackage = plankPackage;
            checkCondition();
        }
    }

    @Override
    protected void onHandMsg(Message msg) {
        // Codes: 2 starts the device check, 3 and 4 disconnect and connect, 5 steps the countdown,
        // 6 is the one-second tick, 7 the auto-stop, 8 hides the BLE indicator per arg1, 9 a
        // connect timeout.
        switch (msg.what) {
            case 4:
                bleconnect();
                break;
            case 3:
                bledisconnect();
                break;
            case 5:
                showCount();
                break;
            case 6:
                // Each tick reschedules itself at the end, so counting continues until something
                // removes code 6.
                mTime++;
                tv_count.setText(SpannableResources.getStringBySeconds(mTime));
                SpannableStringBuilder stringBuilder5 = new SpannableStringBuilder();
                SpannableResources.getSpecialTimeDigitSecond(stringBuilder5, mTime, mColor, mFontSpecialSize, false);
                tv_right.setText(stringBuilder5);
                float caloriesDoing = AppUtil.calcPlankCalorie(mTime, mProfileForAdult.getWeight());
                SpannableStringBuilder stringBuilder0 = SpannableResources.getAccurateCalorie(caloriesDoing, mColor, mFontSpecialSize, false);
                tv_left.setText(stringBuilder0);
                SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder();
                // The right text ends up showing the larger of the current and best time; 45 s
                // against a best of 60 still shows 60.
                if (mTime > mBestComplete.getBest_finish_plank()) {
                    SpannableResources.getSpecialTimeDigitSecond(stringBuilder1, mTime, mColor, mFontSpecialSize, false);
                    tv_right.setText(stringBuilder1);
                } else {
                    SpannableResources.getSpecialTimeDigitSecond(stringBuilder1, mBestComplete.getBest_finish_plank(), mColor, mFontSpecialSize, false);
                    tv_right.setText(stringBuilder1);
                }
                mLocalHandler.sendEmptyMessageDelayed(6, 1000);
                break;
            case 2:
                startcmd();
                break;
            case 7:
                // When the auto-stop fires, onClickControl stops and saves the session (state
                // START, mode 10), then mode 1 stops again with mTime already 0 and shows the
                // out-of-position dialog.
                mLocalHandler.removeMessages(7);
                onClickControl();
                enterMode(1);
                break;
            case 8:
                if (msg.arg1 == 0) {
                    hideBle(true);
                } else {
                    hideBle(false);
                }
                break;
            case 9:
                bleConnnectTimeOut();
                break;
            default:
                break;
        }
    }

    /**
     * Saves a new best time when the current run exceeds it. Like stopMode, this path uploads
     * it and saves it to the user's preferences.
     */
    @Override
    protected boolean pauseMode() {
        mLocalHandler.removeMessages(7);
        // Unlike stopMode, mTime is kept here, so resumeMode can continue the count from it.
        if (mBestComplete.getBest_finish_plank() < mTime) {
            mBestComplete.setBest_finish_plank(mTime);
            HashMap<String, String> params = new HashMap<>();
            params.put("best_finish_plank", String.valueOf(mTime));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);// store locally
            mAccountReq.updateProfile(params); // upload
        }
        return true;
    }

    @Override
    protected boolean resumeMode() {
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        // Restarts the same fetch and sport type as startMode; returns false when the clip is not
        // paired.
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(17);
            mReceiveProtocol.setmCurrentSportType(20);
            return true;
        }
        return false;
    }

    @Override
    protected void onClickControl() {
        if (mControlState == ControlState.START) {
            // State changes only when startMode succeeds; with no pairing the button stays on
            // start.
            if (startMode()) {
                imgv_close2.setEnabled(false);
                bt_control.setText(R.string.realtime_stop);
                mControlState = ControlState.STOP;
            }
        } else {
            // stopMode always returns true, so stopping always switches back to start and resets
            // colors with mode 10.
            if (stopMode()) {
                imgv_close2.setEnabled(true);
                bt_control.setText(R.string.realtime_start);
                mControlState = ControlState.START;
                enterMode(10);
            }
        }
    }

    /**
     * Caches colors and span font size, then shows zero calories and the stored best time before
     * any session runs.
     */
    private void initData() {
        Resources mRes = getResources();
        mFontSpecialSize = mRes.getDimensionPixelSize(R.dimen.font_title00);
        mFromColor = mRes.getColor(R.color.sense_realtime_base_color);
        mColor = mRes.getColor(R.color.sense_white);
        mErrorColor = mRes.getColor(R.color.red);
        mRightColor = mRes.getColor(R.color.sense_sport);
        SpannableStringBuilder stringBuilder0 = SpannableResources.getAccurateCalorie(0.0, mColor, mFontSpecialSize, false);
        tv_left.setText(stringBuilder0);
        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSecond(stringBuilder1, mBestComplete.getBest_finish_plank(), mColor, mFontSpecialSize, false);
        tv_right.setText(stringBuilder1);
    }

    /**
     * Slides the clip from one own height above into place while fading from 0.4 to full opacity,
     * both over 800 ms; false gives each animation its own interpolator.
     */
    private void startClipAniamtion() {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(alphaAnimation);

        imgv_clip.setVisibility(View.VISIBLE);
        imgv_clip.startAnimation(animationSet);
    }

    private void checkCondition() {
        // Deviation from the calibrated angle: REF_ANGLE 45 with a reading of 30 gives 15, mode 2;
        // a reading of 70 gives 25, mode 3.
        int currentAngle = Math.abs(REF_ANGLE - mPlankPackage.getAngle());
        int mode = 3; // out of the angle range by default
        if (currentAngle < ANGLERANGE) {
            mode = 2;
        }
        // Only a change calls enterMode, so repeated readings in the same state do not reschedule
        // the tick or the 60-second timer.
        if (mode != mCurMode) {
            enterMode(mode);
        }
    }


    private void onClickNext() {
        // Moves to the loading page, spins it, and runs startcmd a second later via code 2.
        mSubViewFlipper.showNext();
        Animation mRunningAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.rotate_all_time);
        imgv_loading.startAnimation(mRunningAnimation);
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickPopNext() {
        // From here readings are compared with REF_ANGLE instead of replacing it.
        isCorrected = true;
        mViewFlipper.showNext();
        enterMode(0);
    }

    private void startcmd() {
        // Leaves the loading page and shows one pane: calibration when paired, error when a device
        // is recorded but not paired, or no-device otherwise.
        mSubViewFlipper.showNext();
        if (mDataBaseManager.getmDeviceInfo().isDevicehave()) {
            if (!mBleSendProxy.isPaired()) {
                ll_popup_mode_time.setVisibility(View.GONE);
                ll_popup_mode_error.setVisibility(View.VISIBLE);
                ll_popup_mode_nodevice.setVisibility(View.GONE);
            } else {
                // Real-time fetching starts here so calibration readings arrive before the session
                // does.
                mReceiveProtocol.setRealTime(true);
                mBleSendProxy.startFetchTimedata(17);
                mReceiveProtocol.setmCurrentSportType(20);
                ll_popup_mode_time.setVisibility(View.VISIBLE);
                ll_popup_mode_error.setVisibility(View.GONE);
                ll_popup_mode_nodevice.setVisibility(View.GONE);
            }
        } else {
            ll_popup_mode_time.setVisibility(View.GONE);
            ll_popup_mode_error.setVisibility(View.GONE);
            ll_popup_mode_nodevice.setVisibility(View.VISIBLE);
        }
    }

    private void onClickRetry() {
        // Back to the loading page; code 2 then checks the device again and moves forward.
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive() {
        exit();
    }

    private void onClickHelp() {
        SportHelpFragment fragment = new SportHelpFragment();
        Bundle bundle = new Bundle();
        // The lan string resource must parse as an integer or parseInt throws; 20 is the same
        // sport type used for the protocol and upload.
        bundle.putString("keyurl", RequestManager.getSportHelp(20, Integer.parseInt(getResources().getString(R.string.lan))));
        bundle.putString("keytitle", getResources().getString(R.string.plank_title));
        // The cast after this line requires the host activity to be a DravaFenCommonTabActivity.
        fragment.setArguments(bundle);
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment", true);
    }

    /**
     * Resets the package and displays, records the start time and starts real-time fetching; when
     * not paired it reports a disconnect and returns false.
     */
    private boolean startMode() {
        hideGpsIndicator();
        mPlankPackage.reset();
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        SpannableStringBuilder stringBuilder0 = SpannableResources.getAccurateCalorie(0.0, mColor, mFontSpecialSize, false);
        tv_left.setText(stringBuilder0);
        start_time = System.currentTimeMillis();
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(17);
            mReceiveProtocol.setmCurrentSportType(20);
            return true;
        }
        bledisconnect();
        return false;
    }

    /**
     * Ends a session: cancels the tick and auto-stop, stops device fetching, saves the run only
     * when at least one second was counted, and always returns true.
     */
    private boolean stopMode() {
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        if (mBleSendProxy.isPaired()) {
            mBleSendProxy.startFetchTimedata(1);
            mReceiveProtocol.setmCurrentSportType(-1);
        }
        mReceiveProtocol.setRealTime(false);
        // Start and end times are set even for an empty run, but only a run with mTime above 0 is
        // stored.
        mPlankPackage.setStart_time(start_time);
        mPlankPackage.setEnd_time(System.currentTimeMillis());
        if (mTime > 0) {
            mPlankPackage.setTimeline(System.currentTimeMillis());
            // Two calorie values from the same time and weight: the basic figure is stored as
            // calories and passed to insertPlank, the other as sumcalories.
            float total = AppUtil.calcBasicPlankCalorie(mTime, mProfileForAdult.getWeight());
            mPlankPackage.setCalories(total);
            mPlankPackage.setSumcalories(AppUtil.calcPlankCalorie(mTime, mProfileForAdult.getWeight()));
            mPlankPackage.setTime_interval(mTime);
            VolleyLog.e("mPlankPackage=" + mPlankPackage.toString());
            mDataBaseManager.insertUpLoadData(mAccount.getUid(), mPlankPackage.toJsonString1(), mPlankPackage.toString(), "sport", 20, false);
            mDataBaseManager.insertPlank(mPlankPackage, mAccount.getUid(), total, mTime);
            // Tells listeners of refresh_sport_time that a new sport record was saved.
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }

        // Best time is compared before mTime is cleared below, so this order matters.
        if (mBestComplete.getBest_finish_plank() < mTime) {
            mBestComplete.setBest_finish_plank(mTime);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("best_finish_plank", String.valueOf(mTime));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);// store locally
            mAccountReq.updateProfile(params); // upload
        }
        // Clearing here means a second stopMode call, as from enterMode 1 or 9 after a stop, saves
        // nothing more.
        mTime = 0;
        mPlankPackage.reset();
        return true;
    }

    private void exit() {
        // Does nothing unless attached and resumed, so a tap during a transition does not pop the
        // back stack.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null && isResumed()) {
                // Turns off real-time mode and device fetching with the same code stopMode sends,
                // but leaves without saving the run.
                mReceiveProtocol.setRealTime(false);
                if (mBleSendProxy.isPaired()) {
                    mBleSendProxy.startFetchTimedata(1);
                }
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    protected void enterMode(int mode) {
        // Each branch animates ll_main's background from mFromColor to the mode's color over 600
        // ms; ArgbEvaluator blends color channels separately, which plain int interpolation would
        // not.
        mCurMode = mode;
        Resources mRes = getResources();
        if (mode == 0) {
            mEndColor = mRes.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;

            // Starts the countdown: code 5 runs showCount now and then every second until it
            // starts the session.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);
            startPlayCount();
        } else if (mode == 1) {
            mLocalHandler.removeMessages(6);
            mEndColor = mRes.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;
            stopMode();
            // Built once and reused; the isShowing check keeps a repeated auto-stop from showing
            // it twice.
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false).setMsg(mRes.getString(R.string.plank_label1))
                        .setPositiveButton(mRes.getString(R.string.ok), new View.OnClickListener() {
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
            // back in position: cancel the pending automatic stop and keep counting
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 1000);
            mEndColor = mRes.getColor(R.color.sense_green);
            tv_desc.setText(R.string.plank_label2);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;
        } else if (mode == 3) {
            // out of position: pause counting, stop automatically after 60 seconds
            mLocalHandler.removeMessages(6);
            // Staying out of position for 60 s without a return to mode 2 lets code 7, the
            // automatic stop, fire.
            mLocalHandler.sendEmptyMessageDelayed(7, 60000);
            mEndColor = mRes.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.plank_label3);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;
        } else if (mode == 9) { // error
            mLocalHandler.removeMessages(6);
            mEndColor = mRes.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;
            stopMode();
        } else if (mode == 10) {
            // Follows a manual stop from onClickControl: only the tick is cancelled and colors
            // reset, since saving already happened.
            mLocalHandler.removeMessages(6);
            mEndColor = mRes.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            objectAnimator.setDuration(600);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.start();
            mFromColor = mEndColor;
        } else if (mode == 11) {
            // Pausing keeps mTime so the count can resume from it.
            mLocalHandler.removeMessages(6);
            pauseMode();
        }
    }

    /**
     * Shows Counter entries 0 to 3 one second apart, then on the fifth call hides the popup and
     * starts the session through onClickControl; enterMode 0 resets mCounter beforehand.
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
