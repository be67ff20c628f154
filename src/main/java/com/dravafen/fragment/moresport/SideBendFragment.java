/*
 * Runs a timed side-bend exercise screen fed by a paired device. The next, retry and no-device
 * buttons walk the sub flipper through device checks. startcmd then shows the exercise page, and
 * enterMode(0) runs a four-step countdown popup whose last tick calls onClickControl to start
 * fetching. Incoming SideBendPackage events are kept only while mControlState is STOP and reach
 * refreshUi through handler message 1. refreshUi picks the posture image and switches between
 * green page 2 and yellow page 4. Message 7 counts seconds held in the target bend, shown as 10
 * minus mTime, and at 10 stops the session and shows page 1.
 */
package com.dravafen.fragment.moresport;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.SideBendPackage;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 侧弯界面
 */
public class SideBendFragment extends BaseRealTimeFragment implements View.OnClickListener{
    private ViewFlipper mViewFlipper;
    private ViewFlipper mSubViewFlipper;
    private ImageView imgv_close1;
    private ImageView imgv_close2;
    private ImageView imgv_retry;
    private ImageView imgv_clip;
    private ImageView imgv_top;//顶部的标图片
    private ImageView imgv_loading;//加载动画
    private ImageView imgv_help;
    private ImageView imgv_posture;
    private Button imgv_next;
    private Button bt_nodevice;
    private Button bt_control;
    private TextView tv_desc;
    private TextView tv_time;
    private LinearLayout ll_main;
    private View mContentView;

    /**
     * Latest package from the event bus. It stays null until notifySideBendListener stores one,
     * and refreshUi reads it, so message 1 must only be sent after a store.
     */
    private SideBendPackage mSideBendPackage;//用于存储数据过来的数据
    /**
     * Shared receive-protocol object. startMode and resumeMode set its real-time flag and current
     * sport type, and stopMode and exit clear them.
     */
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    /**
     * Seconds accumulated in the target bend. The time text shows 10 - mTime, so mTime 3 displays
     * 7. It is reset to 0 by onAttach, by stopMode and when it reaches 10.
     */
    private int mTime = 0;
    /**
     * Pixel size and color of the time digits, loaded by initData; refreshUi sets mColor back to
     * white.
     */
    private int mFontSpecialSize = 0;
    private int mColor = 0;
    /**
     * Page last passed to enterMode, with -1 meaning none, so the next refreshUi always enters its
     * page. refreshUi compares against it so the color animation does not restart on every
     * package.
     */
    private int mCurMode = -1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attachment starts at zero, so the time text opens at 10.
        mTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebend,container,false);
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });
        mContentView = view;
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        mSubViewFlipper = (ViewFlipper)view.findViewById(R.id.sub_viewflipper);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_sub1);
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
        imgv_posture = (ImageView) view.findViewById(R.id.imgv_posture);
        bt_control = (Button) view.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_time = (TextView) view.findViewById(R.id.tv_time);

        // initData must run before the time text below, because it loads mColor and
        // mFontSpecialSize; left at 0, the digits would get size 0 and color 0.
        initData();

        /*====设置字体===*/
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(builder,10-mTime,mColor,mFontSpecialSize,false);
        tv_time.setText(builder);


        /*====设置顶部图片高度，以1242宽的设计稿为基准===*/
        ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
        // Integer math, multiplying before dividing: with ScreenW 1080, the height is
        // 1080*1142/1242 = 993.
        params.height = ScreenConfig.ScreenW*1142/1242;
        imgv_top.setLayoutParams(params);

        /*====设置夹子的位置和高度===*/
        RelativeLayout.LayoutParams  params2 = (RelativeLayout.LayoutParams)imgv_clip.getLayoutParams();
        params2.width = ScreenConfig.ScreenW * 138 / 1242;
        params2.height = ScreenConfig.ScreenW *221 /1242;
        // The clip sits 20% of its own height above the 700 mark. For ScreenW 1080 this gives
        // width 120, height 192, topMargin 608 - 38.4 = 569 after the int cast, and leftMargin
        // 495.
        params2.topMargin = (int) (ScreenConfig.ScreenW*700/1242 -  params2.height* 0.2);
        params2.leftMargin = ScreenConfig.ScreenW* 570 /1242;
        imgv_clip.setLayoutParams(params2);



        // Chains the clip drop to the end of ll_sub1's layout animation.
        linearLayout.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束后，启动夹子放下的动画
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
        // Stops fetching and resets mTime, then drops the listed pending messages so no queued
        // tick, countdown, start step or timeout runs after detach.
        stopMode();
        mLocalHandler.removeMessages(2);
        mLocalHandler.removeMessages(1);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(5);
        mLocalHandler.removeMessages(8);

        mLocalHandler.removeMessages(9);
        mLocalHandler.removeMessages(7);

        /*====关闭声音===*/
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_control:
                // While idle (START), the control button runs the countdown page, whose last tick
                // calls onClickControl to start; while running, it stops directly.
                if (mControlState == ControlState.START) {
                    enterMode(0);
                } else {
                    onClickControl();
                }
                break;
            case R.id.imgv_sub_next:
                onClickNext();
                break;
            case R.id.imgv_retry:
                onClickRetry();
                break;
            case R.id.imgv_help:
                onClickHelp();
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
        }
    }

    /**
     * 刷新UI数据的回调
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "refresh_more_sport_time")
    private void notifySideBendListener(SideBendPackage sideBendPackage){
        // mControlState becomes STOP only after startMode succeeds, so packages are kept only
        // while a session runs. The UI update is posted as message 1.
        if (mControlState == ControlState.STOP) {
            mSideBendPackage = sideBendPackage;
            mLocalHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 实现抽象方法
     * @param msg
     */
    @Override
    protected void onHandMsg(Message msg) {
        switch (msg.what){
            case 1:
                //更新UI
                refreshUi();

                break;
            case 7:
                //计时刷新
                mLocalHandler.removeMessages(7);
                mTime ++;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableResources.getSpecialTimeDigitSeconds(builder,10-mTime,mColor,mFontSpecialSize,false);
                tv_time.setText(builder);
                // After ten counted seconds, onClickControl stops the session and also runs
                // enterMode(10); enterMode(1) then shows the finish text.
                if (mTime == 10) {
                    mTime  = 0 ;
                    onClickControl();
                    enterMode(1);
                } else {
                    // If not yet 10, the next tick is scheduled a second later. enterMode(4)
                    // removes it to pause counting without resetting mTime, so holding 4 s,
                    // slipping, then holding again resumes from 6 shown.
                    mLocalHandler.sendEmptyMessageDelayed(7,1000);
                }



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
                //倒计时
                showCount();
                break;
            case 8:
                // arg1 0 passes true to hideBle; any other value passes false.
                if (msg.arg1 ==0) {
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


    /**
     * 实现抽象点击控制
     */
    @Override
    protected void onClickControl() {
        /*====如果当前是开始状态===*/
        if (mControlState == ControlState.START){

            // State, button text and close button change only if startMode succeeds; when
            // unpaired, the state stays START.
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
                // Page 10 cancels the tick and returns the background and button text to the base
                // color.
                enterMode(10);
            }

        }
    }

    /**
     * 恢复运动模式
     * @return
     */
    @Override
    protected boolean resumeMode() {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(builder,10-mTime,mColor,mFontSpecialSize,false);
        tv_time.setText(builder);

        // Same start sequence as startMode, but without hiding the GPS indicator or reporting a
        // disconnect; returns false when unpaired.
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            // stopMode sends 1 here and sets the sport type to -1 in place of these 18 and 22.
            mBleSendProxy.startFetchTimedata(18);
            //此时更新的协议
            mReceiveProtocol.setmCurrentSportType(22);
        } else {
            return false;
        }
        return true;
    }


    /**
     * 暂停
     * @return
     */
    @Override
    protected boolean pauseMode() {
        // Pausing is not supported, so this always reports failure.
        return false;
    }


    /**
     * 初始化数据
     */
    private void initData(){
        Resources resources = getResources();
        // mFromColor is seeded with the base color so the first enterMode animation starts from
        // it.
        mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
        mFromColor = resources.getColor(R.color.sense_realtime_base_color);
        mColor = resources.getColor(R.color.sense_white);



    }

    /**
     * 夹子动画
     */
    private void startClipAniamtion(){
        AnimationSet animationSet = new AnimationSet(false);
        // Slides the clip from one own height above its place down to it, while fading from 0.4 to
        // full opacity, both over 800 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f,1.0f);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(alphaAnimation);
        // Made visible before starting so the animation is drawn.
        imgv_clip.setVisibility(View.VISIBLE);
        imgv_clip.startAnimation(animationSet);

    }

    /**
     * 更新界面
     */
    private void refreshUi(){
        int curMode = -1;
        mColor = getResources().getColor(R.color.sense_white);
        // Direction 0 or 1 picks the left or right image unless the status is center. Any other
        // direction leaves the image unchanged.
        if (mSideBendPackage.getTwist_dir()==0) {//左
            if (mSideBendPackage.getBendStatus() == SideBendPackage.BendStatus.center) {
                imgv_posture.setImageResource(R.drawable.ic_realtime_sidebend_center);
            } else {
                imgv_posture.setImageResource(R.drawable.ic_realtime_sidebend_left);
            }
        } else if (mSideBendPackage.getTwist_dir()==1){//右
            if (mSideBendPackage.getBendStatus() == SideBendPackage.BendStatus.center) {
                imgv_posture.setImageResource(R.drawable.ic_realtime_sidebend_center);
            } else {
                imgv_posture.setImageResource(R.drawable.ic_realtime_sidebend_right);
            }
        }

        /*====判断当前是处于哪个状态===*/
        if (mSideBendPackage.getBendStatus() == SideBendPackage.BendStatus.deeper) {//侧弯达标
            // Page 2 (green) while the bend is deep enough, otherwise page 4 (yellow). Each deep
            // package also queues a tick, which the handler collapses.
            curMode = 2;
            mLocalHandler.sendEmptyMessageDelayed(7,1000);
        } else{//侧弯不达标
            curMode = 4;
        }

        // Entering only on change keeps the 600 ms color animation from restarting on every
        // package.
        if (curMode != mCurMode) {
            enterMode(curMode);
        }
    }


    /**
     * 点击开始的时候
     */
    private void onClickNext(){
        // Shows the spinner page, then runs startcmd a second later through message 2.
        mSubViewFlipper.showNext();
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_all_time));
        mLocalHandler.sendEmptyMessageDelayed(2,1000);
    }

    /**
     * Three outcomes. A recorded, paired device shows the exercise page and starts the countdown.
     * A recorded but unpaired device skips two sub pages. No device advances one page.
     * onClickRetry steps back two pages from the skip, landing on the spinner page.
     */
    private void startcmd(){
        /*====这个时候的页面有四种（我的设备有无,侧身蓝牙有无）===*/
        if (mDataBaseManager.getmDeviceInfo().isDevicehave()) {//我的设备有
            if (mBleSendProxy.isPaired()) {//侧身蓝牙有
                //充当这个时候不需要连接了
                mViewFlipper.showNext();
                //直接进入倒计时
                enterMode(0);
            } else {//侧身蓝牙没有
                mSubViewFlipper.showNext();
                mSubViewFlipper.showNext();

            }
        } else {//我的设备没有
            mSubViewFlipper.showNext();
        }

    }



    /**
     * 点击重试按钮的时候
     */
    private void onClickRetry(){
        // Back two pages, then the device check reruns a second later.
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2,1000);
    }

    /**
     * 点击没有设备按钮的时候
     */
    private void onClickNodeive(){
        exit();
    }


    /**
     * 打开帮助界面
     */
    private void onClickHelp(){
        SportHelpFragment fragment = new SportHelpFragment();
        Bundle args = new Bundle();
        // Help URL for sport 22 and the language code in R.string.lan, which must parse as an
        // integer or parseInt throws. The host must be a DravaFenCommonTabActivity for the cast
        // below.
        args.putString(SportHelpFragment.KEY_URL,RequestManager.getSportHelp(22,Integer.parseInt(getResources().getString(R.string.lan))));
        args.putString(SportHelpFragment.KEY_TITLE,getResources().getString(R.string.sidebend_title));
        fragment.setArguments(args);
        ((DravaFenCommonTabActivity)getActivity()).addFragmentWithoutBottom(fragment,"sportHelpFragment",true);
    }


    private boolean startMode() {
        // Redraws the time text from mTime before fetching starts.
        hideGpsIndicator();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitSeconds(builder,10-mTime,mColor,mFontSpecialSize,false);
        tv_time.setText(builder);

        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(18);
            //此时更新的协议
            mReceiveProtocol.setmCurrentSportType(22);
        } else {
            // When unpaired, the disconnect is reported and false is returned, so onClickControl
            // keeps the START state.
            bledisconnect();
            return false;
        }
        return true;
    }


    /**
     * 停止
     */
    private boolean stopMode() {
        // Only a paired device is told to stop. The real-time flag and mTime are cleared either
        // way, and the result is always true.
        if (mBleSendProxy.isPaired()) {
            mBleSendProxy.startFetchTimedata(1);
            mReceiveProtocol.setmCurrentSportType(-1);
        }
        mReceiveProtocol.setRealTime(false);
        mTime = 0;
        return true;
    }


    /**
     * 直接退出
     */
    private void exit() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                // Pops only while resumed; otherwise exit leaves the fragment and the fetch state
                // untouched.
                if (isResumed()) {
                    mReceiveProtocol.setRealTime(false);
                    if (mBleSendProxy.isPaired()) {
                        mBleSendProxy.startFetchTimedata(1);
                    }
                    fm.popBackStack();
                }
            }
        }
    }





    /**
     *标准模式下背景的
     */
    private int mFromColor;
    private int mEndColor;
    /**
     * Switches the screen to a page: 0 countdown, 1 finished, 2 bend reached, 4 bend not reached,
     * 9 and 10 stopped. 6 and other values only update mCurMode. Each page with a color tweens
     * ll_main's background from mFromColor to that color over 600 ms.
     */
    @Override
    protected void enterMode(int page) {

        this.mCurMode = page;

        Resources resources = getResources();

        if (page == 0) {
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            // ArgbEvaluator blends each color channel separately; plain interpolation of the
            // packed ARGB ints would pass through unrelated colors.
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            // The target becomes the next start color, so the following page animates from what is
            // shown.
            mFromColor = mEndColor;
            // The countdown restarts from Counter[0]; message 5 drives showCount.
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView,getActivity());
            mLocalHandler.sendEmptyMessage(5);
            startPlayCount();
        } else if (page == 1) {
            mLocalHandler.removeMessages(7);
            // Cleared after the assignment above, so the next package always re-enters page 2 or
            // 4.
            mCurMode = -1;
            imgv_posture.setImageResource(R.drawable.ic_realtime_sidebend_center);
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(R.string.sidebend_label1);
            bt_control.setTextColor(mEndColor);
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            mFromColor = mEndColor;
            // When reached from the tick, onClickControl has already stopped; stopMode again
            // clears mTime and the real-time flag.
            stopMode();
        } else if (page == 2) {
            mEndColor = resources.getColor(R.color.sense_green);
            tv_desc.setText(R.string.sidebend_label2);
            bt_control.setTextColor(mEndColor);
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            mFromColor = mEndColor;
            mLocalHandler.sendEmptyMessageDelayed(7,1000);
        } else if (page == 4) {
            mLocalHandler.removeMessages(7);
            mEndColor = resources.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.sidebend_label4);
            bt_control.setTextColor(mEndColor);
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            mFromColor = mEndColor;
        } else if (page == 6) {
            //不做处理
        } else if (page == 9) {//停止
            // Like page 10, but also calls stopMode.
            mLocalHandler.removeMessages(7);
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            mFromColor = mEndColor;
            stopMode();
        } else if (page == 10) {//停止
            mLocalHandler.removeMessages(7);
            mEndColor = resources.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator animator = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
            animator.setDuration(600);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            mFromColor = mEndColor;
        }
    }


    /**
     * 开始前的倒计时
     */
    protected void showCount() {
        // Shows Counter[0] to Counter[3] one second apart. The fifth call, four seconds after the
        // first, hides the popup and calls onClickControl, which starts the session because the
        // state is still START.
        if (mCounter<4) {
            mLocalHandler.sendEmptyMessageDelayed(5,1000);
            mTimerCountPop.showText(Counter[mCounter++]);
        } else {
            mTimerCountPop.hidePopup(mContentView,getActivity());
            onClickControl();
        }
    }
}
