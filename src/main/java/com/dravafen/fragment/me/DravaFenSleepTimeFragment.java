/*
 * Guides the user through placing a clip and checking its angle, then shows their sleep posture
 * for four minutes. The next button clears the shared TimeSleepAngle, sets the ReceiveProtocol
 * real-time flag and shows a loading panel. mLocalHandler then polls the stored angle every 500 ms
 * and, after 800 ms, checks the device and pairing to start fetching or to show an error panel.
 * Once the Z angle is positive, the angle panel allows continuing only inside a range. Continuing
 * registers this fragment as the SleepTimeListener and starts a countdown. onDestroyView undoes
 * the listener, the real-time flag, the angles and full screen.
 */
package com.dravafen.fragment.me;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.TimeDataCenter;
import com.dravafen.app.model.TimeSleepAngle;
import com.dravafen.app.storage.DataManager;

/**
 * 睡眠姿势检测界面：检测夹子角度，之后按收到的睡姿切换背景和文字
 */
public class DravaFenSleepTimeFragment extends Fragment implements ReceiveProtocol.SleepTimeListener{

    /**
     * Root of the inflated layout; refresh animates its background colour, so it must stay the
     * same view while the fragment shows.
     */
    private View sleeplayout = null;
    private TextView sleep_popup_mode_time_exit = null;
    private ImageView sleep_popupimageclose = null;
    private ImageView sleep_popupimageretry = null; 
    private Button sleep_popupimagenext = null;
    private TextView sleep_popup_mode_time_angle = null;
    private Button sleep_popup_mode_time_enext = null;
    private Button sleep_popup_mode_angle_finish = null;
    private Button sleep_popup_errormode_nodevice_ok = null;
    private LinearLayout sleep_mpopup_mode = null;
    private LinearLayout sleep_mpopup_mode_time = null;
    private LinearLayout sleep_mpopup_mode_error = null;
    private LinearLayout sleep_mpopup_mode_nodevice = null;
    private LinearLayout sleep_popup_angle = null;
    private LinearLayout sleep_mpopup_moding =null;
    private ImageView imgv_loading;
    private ImageView imgv_clip;
    private ImageView imgv_woman;
    private TextView tv_title,tv_desc;
    /**
     * Set by sleep_mpopup_mode_exit. If the pop could not run because the fragment was not
     * resumed, onResume pops the back stack on return and then clears the flag.
     */
    private boolean isExit;
    /**
     * Holds the background colour now shown, so each posture animation starts where the last one
     * ended; both it and mEndColor start as the on-back colour.
     */
    private int mFromColor;
    private int mEndColor;
    private int mRightColor;
    private int mErrorColor;
    /**
     * Duration in milliseconds of each background colour transition in refresh.
     */
    private static final int ANIMATION_DELAY=600;
    
    private BleProxy mBleSendProxy = BleProxy.getInstance();
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    /**
     * Posture-panel countdown, created when continuing and cancelled in onDestroyView.
     */
    private TimeCount time;
    

    /**
     * Codes for mLocalHandler: 1 redraws the angle every 500 ms, 2 checks device and pairing once,
     * 3 polls for the first angle, 4 carries a posture in arg1.
     */
    private static final int MSG_WHAT_SLEEP_INIT_DATA = 1;
    private static final int MSG_WHAT_SLEEP_STARTTIME_DATA =2;
    private static final int MSG_WHAT_SLEEP_DETECTING = 3;
    private static final int MSG_WHAT_SLEEP_REFRESH = 4;
    
  
    //本地的handler，用于刷新画面的数据
    private Handler mLocalHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            
            case MSG_WHAT_SLEEP_INIT_DATA:{
            	// Dropping any pending copy before redrawing keeps a single 500 ms chain, even
            	// when sleep_mpopup_mode_time_show starts a second one.
            	mLocalHandler.removeMessages(MSG_WHAT_SLEEP_INIT_DATA);
            	sleep_Show_Rotation();
            	
            	break;
            }
            case MSG_WHAT_SLEEP_STARTTIME_DATA:{
            	
            	
            	// Three outcomes: no recorded device shows the no-device panel, a device that is
            	// not paired shows the retry panel, and otherwise fetching starts with argument 5.
            	if(DataManager.getInstance().getmDeviceInfo().isDevicehave()){
            		if(mBleSendProxy.isPaired()){
                		mBleSendProxy.startFetchTimedata(5);
                    }else{
                    	sleep_mpopup_mode_error_show();
                    }

            	}else{
            		//没有设备，显示无设备的提示
            		sleep_mpopup_mode_error_nodevice_show();
            	}
            	break;
            	
            }
            
            case MSG_WHAT_SLEEP_DETECTING:{
            	// Same de-duplication as for the redraw chain, applied to the 500 ms detecting
            	// poll.
            	mLocalHandler.removeMessages(MSG_WHAT_SLEEP_DETECTING);
            	showDetecting();
            	break;
            }
            case MSG_WHAT_SLEEP_REFRESH:{
            	// arg1 is the posture code packed by notifySleep.
            	refresh(msg.arg1);
            	break;
            }
            
            default:
                break;
            }
           
        }
    };


    private void startClipAniamtion(){
		//动画 - 夹子
    	
    	
		AnimationSet animationset = new AnimationSet(false);
		// AnimationSet(false) lets each child keep its own interpolator. Over 800 ms the clip
		// drops from one own height above its laid-out spot to level while sliding right by 1.8
		// own widths, and fades from 0.4 to full opacity. fillAfter holds the end offset, so the
		// clip rests 1.8 widths to the right until clearAnimation.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.8f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(800);
		animationset.addAnimation(animation);
				
		AlphaAnimation alphaAnim=new AlphaAnimation(0.4f, 1.0f);
		alphaAnim.setDuration(800);
		
		animationset.setFillAfter(true);
		
		animationset.addAnimation(alphaAnim);
		imgv_clip.setVisibility(View.VISIBLE);
		imgv_clip.startAnimation(animationset);
    }


    @Override
    public final View onCreateView(android.view.LayoutInflater inflater,android.view.ViewGroup container,android.os.Bundle savedInstanceState){
    	
    	
    	// Full screen is switched on here and switched off again by quitFullScreen from
    	// onDestroyView.
    	getActivity().getWindow().setFlags( 
                WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        sleeplayout = inflater.inflate(R.layout.sleep_popup_refresh_layout, container, false);
        Resources res = getResources();
        mErrorColor = res.getColor(R.color.red);
        mRightColor = res.getColor(R.color.sense_sport);
        mFromColor =res.getColor(R.color.sense_onback);;
        mEndColor= mFromColor;
        TextView coachDesc = (TextView) sleeplayout.findViewById(R.id.tv_coach_desc);
        coachDesc.setText(Html.fromHtml(res.getString(R.string.coachdesc)));
        
        imgv_woman = (ImageView) sleeplayout.findViewById(R.id.imgv_woman_sleep);
        DisplayMetrics metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams layoutParams = imgv_woman.getLayoutParams();
        // Keeps the image at a 1242:1142 ratio of screen width; on a 1080 px wide screen, 1080 *
        // 1142 / 1242 gives 993 px.
        layoutParams.height = metrics.widthPixels * 1142 / 1242;
        imgv_woman.setLayoutParams(layoutParams);
        
        imgv_clip = (ImageView) sleeplayout.findViewById(R.id.imgv_clip);
        
        //计算高度，夹子的尺寸，摆放方式
        RelativeLayout.LayoutParams clipLayoutParams = (RelativeLayout.LayoutParams)imgv_clip.getLayoutParams();
        // Clip size and offsets are fractions of screen width on the same 1242 scale; on 1080 px,
        // 1080 * 1400 / 12420 truncates to 121 px square.
        clipLayoutParams.width = metrics.widthPixels * 200 * 7 / 12420;
        clipLayoutParams.height = metrics.widthPixels * 200 * 7 / 12420;
        //夹子上移自身高度的20%
        clipLayoutParams.topMargin = (int)(metrics.widthPixels * 362 / 1242  - 0.2 * clipLayoutParams.height);
        // On 1080 px, 1080 * 560 / 1242 truncates to 486 px.
        clipLayoutParams.leftMargin = metrics.widthPixels * 560 / 1242;
        imgv_clip.setLayoutParams(clipLayoutParams);
        
        //布局动画走完之后启动夹子的动画
        sleep_mpopup_mode = (LinearLayout) sleeplayout.findViewById(R.id.popup_mode);
        // The clip only slides in once the intro panel's layout animation has finished.
        sleep_mpopup_mode.setLayoutAnimationListener(new Animation.AnimationListener() {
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
        
        sleep_mpopup_mode_time = (LinearLayout) sleeplayout.findViewById(R.id.popup_mode_time);
        sleep_mpopup_mode_error = (LinearLayout) sleeplayout.findViewById(R.id.popup_mode_error);
        sleep_mpopup_mode_nodevice = (LinearLayout)sleeplayout.findViewById(R.id.popup_mode_nodevice);
        sleep_popup_angle = (LinearLayout) sleeplayout.findViewById(R.id.popup_angle);
        sleep_mpopup_moding = (LinearLayout) sleeplayout.findViewById(R.id.popup_moding);//提取动画
        sleep_popup_mode_time_exit = (TextView) sleeplayout.findViewById(R.id.popup_mode_time_exit);
        sleep_popup_mode_time_angle = (TextView) sleeplayout.findViewById(R.id.tv_angle);
        sleep_popup_mode_time_enext = (Button) sleeplayout.findViewById(R.id.popup_mode_time_enext);
        imgv_loading = (ImageView) sleeplayout.findViewById(R.id.imgv_loading);

        sleep_popup_mode_time_enext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click while unpaired does nothing; when paired, the passing mode starts with
				// argument 5 and the posture panel replaces the angle panel.
				if(mBleSendProxy.isPaired()){
					mBleSendProxy.startPassTimedata(5);
					sleep_mpopup_mode_time_angle();
				}
				
			}
		});
        
        tv_title = (TextView) sleeplayout.findViewById(R.id.tv_title);
        tv_desc = (TextView) sleeplayout.findViewById(R.id.tv_desc);
        sleep_popup_mode_angle_finish = (Button) sleeplayout.findViewById(R.id.popup_mode_angle_finish);
        // The finish button, the no-device OK button and the close image all leave through
        // sleep_mpopup_mode_exit.
        sleep_popup_mode_angle_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sleep_mpopup_mode_exit();
			}
		});
        sleep_popup_errormode_nodevice_ok = (Button)sleeplayout.findViewById(R.id.bt_nodevice);
        sleep_popup_errormode_nodevice_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sleep_mpopup_mode_exit();
			}
		});
        
        sleep_popupimageclose = (ImageView) sleeplayout.findViewById(R.id.popupimageclose);
        sleep_popupimageclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sleep_mpopup_mode_exit();
			}
		});
        
        sleep_popupimagenext = (Button) sleeplayout.findViewById(R.id.popupimagenext);
        sleep_popupimagenext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(imgv_clip.getVisibility()!=View.VISIBLE)startClipAniamtion();
				
		        startClipAniamtion();
				
				mReceiveProtocol.setRealTime(true);//首先设置为等待数据，
				TimeSleepAngle sleepangle = TimeDataCenter.getInstance().getmTimeSleepAngle();
				//角度清零，收到新数据后才进入下一步
				sleepangle.setmSleepAngleX(0);
				sleepangle.setmSleepAngleY(0);
				sleepangle.setmSleepAngleZ(0);
				
				// Entering the loading panel starts both the 500 ms angle poll and the 800 ms
				// device check.
				sleep_mpopup_moding_show();
			}
		});
        
        sleep_popupimageretry =(ImageView)sleeplayout.findViewById(R.id.popup_mode_error_retry);
        sleep_popupimageretry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry re-enters the loading panel without clearing the angles or setting the
				// real-time flag, so an angle already above zero moves straight to the angle
				// panel.
				sleep_mpopup_moding_show();
			}
		});
        
        return sleeplayout;
    };
    
    
    
    
   
    @Override
	public void onResume() {
		super.onResume();
		// Completes an exit requested while the fragment was paused, such as the countdown
		// finishing in the background.
		if(isExit){
	        //退出当前界面
	        FragmentActivity activity=getActivity();
	        if (activity != null) {
	            FragmentManager fm = activity.getSupportFragmentManager();
	            if (fm != null && isResumed()) {
	                fm.popBackStack();
	            }
	        }
	    }
	    isExit=false;

	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed and the timer cancelled first, so no posture message or onFinish
		// reaches views being torn down.
		mReceiveProtocol.removeSleepTimeListener();
		if(time!=null){
			time.cancel();
		}
    	// The real-time flag must be read before it is cleared below; while it is still set and
    	// the clip is paired, fetching is restarted with argument 1.
    	if(mReceiveProtocol.isRealTime() && mBleSendProxy.isPaired()){
    		mBleSendProxy.startFetchTimedata(1);
    	}
    	
    	//角度清零
    	TimeSleepAngle sleepangle = TimeDataCenter.getInstance().getmTimeSleepAngle();
		mReceiveProtocol.setRealTime(false);
		sleepangle.setmSleepAngleX(0);
		sleepangle.setmSleepAngleY(0);
		sleepangle.setmSleepAngleZ(0);
		quitFullScreen();
		
		// Without removing all four codes, the self-reposting 500 ms chains would keep running
		// against views that no longer exist.
		mLocalHandler.removeMessages(MSG_WHAT_SLEEP_INIT_DATA);
	  	mLocalHandler.removeMessages(MSG_WHAT_SLEEP_DETECTING);
	  	mLocalHandler.removeMessages(MSG_WHAT_SLEEP_STARTTIME_DATA);
	  	mLocalHandler.removeMessages(MSG_WHAT_SLEEP_REFRESH);
	}


    //退出全屏模式  
    private void quitFullScreen() {  
        // Clears the full-screen flag set in onCreateView and also FLAG_LAYOUT_NO_LIMITS.
        final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();  
        final Window window = getActivity().getWindow();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        window.setAttributes(attrs);  
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
    }  
    
    
    private void showDetecting(){
        TimeSleepAngle model = TimeDataCenter.getInstance().getmTimeSleepAngle();
        // A Z angle above zero means fresh data arrived after the angles were zeroed; until then
        // this reposts itself every 500 ms.
        if(model.getmSleepAngleZ()>0){
        	sleep_mpopup_mode_time_show();
        }else{
        	mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SLEEP_DETECTING, 500);
        }
    }





    
    public void sleep_Show_Rotation(){
        TimeSleepAngle model = TimeDataCenter.getInstance().getmTimeSleepAngle();
        // Zero still means no data, so the panel keeps its last text. Only 150 < Z < 180 counts as
        // correct: 165.7 shows "165°" in the right colour and enables continue, while exactly 150
        // or 180 shows in red with continue disabled.
        if(model.getmSleepAngleZ()>0){
        	//那么就是数据收集到了
            sleep_popup_mode_time_angle.setText(String.valueOf((int)model.getmSleepAngleZ())+"°");
            if(model.getmSleepAngleZ()>150&&model.getmSleepAngleZ()<180){
            	sleep_popup_mode_time_angle.setTextColor(mRightColor);
            	sleep_popup_mode_time_enext.setEnabled(true);
            }else{
            	sleep_popup_mode_time_angle.setTextColor(mErrorColor);
            	sleep_popup_mode_time_enext.setEnabled(false);
            }
        }
        
        // Reposts unconditionally, so the angle redraws every 500 ms until onDestroyView removes
        // the message.
        mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SLEEP_INIT_DATA, 500);
    }


    private void sleep_mpopup_moding_show(){
    	sleep_mpopup_mode.setVisibility(View.GONE);
    	sleep_mpopup_moding.setVisibility(View.VISIBLE);
        sleep_mpopup_mode_time.setVisibility(View.GONE);
        sleep_mpopup_mode_error.setVisibility(View.GONE);
        sleep_mpopup_mode_nodevice.setVisibility(View.GONE);
        // Continue stays disabled until sleep_Show_Rotation sees an angle in range.
        sleep_popup_mode_time_enext.setEnabled(false);
        imgv_loading.setVisibility(View.VISIBLE);
        imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
        showDetecting();
        
        // The device check runs 800 ms later, so a quick angle can switch panels before any error
        // panel appears.
        mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SLEEP_STARTTIME_DATA, 800);
    }
    
    
    //显示角度检测界面
    private void sleep_mpopup_mode_time_show(){
    	//停止加载动画
    	imgv_loading.clearAnimation();
    	imgv_loading.setVisibility(View.GONE);
    	
    	sleep_mpopup_moding.setVisibility(View.GONE);
    	sleep_mpopup_mode.setVisibility(View.GONE);
    	sleep_mpopup_mode_time.setVisibility(View.VISIBLE);
    	sleep_mpopup_mode_error.setVisibility(View.GONE);
    	sleep_mpopup_mode_nodevice.setVisibility(View.GONE);
    	// sleep_Show_Rotation called next sets the angle text and re-enables continue if the angle
    	// is in range.
    	sleep_popup_mode_time_enext.setEnabled(false);
        
        sleep_Show_Rotation();
     }
    
    /**
     * Shown when a device is recorded but not paired; its retry image re-enters the loading panel.
     */
    private void sleep_mpopup_mode_error_show(){
    	
    	//停止加载动画
    	imgv_loading.clearAnimation();
    	imgv_loading.setVisibility(View.GONE);
    	sleep_mpopup_moding.setVisibility(View.GONE);
    	sleep_mpopup_mode.setVisibility(View.GONE);
        sleep_mpopup_mode_time.setVisibility(View.GONE);
        sleep_mpopup_mode_error.setVisibility(View.VISIBLE);
        sleep_mpopup_mode_nodevice.setVisibility(View.GONE);
    }
    
    
    private void sleep_mpopup_mode_error_nodevice_show(){
    	
    	
    	// Only hides the loading image; the OK button on this panel leaves the screen.
    	imgv_loading.setVisibility(View.GONE);
    	
    	sleep_mpopup_moding.setVisibility(View.GONE);
        sleep_mpopup_mode.setVisibility(View.GONE);
        sleep_mpopup_mode_time.setVisibility(View.GONE);
        sleep_mpopup_mode_error.setVisibility(View.GONE);
        sleep_mpopup_mode_nodevice.setVisibility(View.VISIBLE);
     }
    
    
    private void sleep_mpopup_mode_time_angle(){
    	//切换到睡姿界面，监听睡姿并开始4分钟倒计时
    	imgv_clip.clearAnimation();
    	imgv_clip.setVisibility(View.GONE);
    	
    	imgv_woman.setVisibility(View.GONE);
    	sleep_popupimageclose.setVisibility(View.GONE);
    	
    	sleep_mpopup_mode.setVisibility(View.GONE);
    	sleep_mpopup_mode_time.setVisibility(View.GONE);
    	sleep_mpopup_mode_error.setVisibility(View.GONE);
    	sleep_mpopup_mode_nodevice.setVisibility(View.GONE);
        sleep_popup_angle.setVisibility(View.VISIBLE);
        
        // Shows the on-back title before any posture arrives; since mFromColor already holds the
        // on-back colour, this first animation causes no visible change.
        refresh(0);
        mReceiveProtocol.addSleepTimeListener(this);
        
        // 240000 ms is four minutes, ticking every 500 ms; onTick shows the minutes left.
        time = new TimeCount(240000, 500);
        time.start();
    }

    private void sleep_mpopup_mode_exit(){
    	FragmentActivity activity=getActivity();
    	if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null && isResumed()) {
                fm.popBackStack();
            }
        }
    	// Set even when the pop ran, so a later onResume also pops.
    	isExit=true;
     }



	@Override
	public void notifySleep(long posture) {
		// Posts to mLocalHandler so the views change on that handler's thread. The long is cast to
		// int to fit arg1.
		mLocalHandler.obtainMessage(MSG_WHAT_SLEEP_REFRESH, (int)posture,0).sendToTarget();
	}
	//按睡姿以属性动画切换背景色，并更新文字
    private void refresh(int sleepPosture) {
    	Resources res =getResources();
    	// Codes 0 to 4 map to back, stomach, left side, right side and sitting up; any other code
    	// leaves colour and text unchanged.
    	if(sleepPosture==0){
    		mEndColor = res.getColor(R.color.sense_onback);
    		// The "backgroundColor" property is driven through the view's background colour
    		// setter, and ArgbEvaluator blends each channel instead of the raw integers.
    		ObjectAnimator anim = ObjectAnimator.ofInt(sleeplayout, "backgroundColor", mFromColor, mEndColor);
    		anim.setDuration(ANIMATION_DELAY);
    		anim.setEvaluator(new ArgbEvaluator());
    		anim.start();
    		// Saving the target lets the next posture animate from this colour.
    		mFromColor = mEndColor;
    		tv_title.setText(R.string.th_posture_on_back);
    		tv_desc.setText(R.string.time_sleep_posture_on_back_desc);
    	}else if(sleepPosture==1){
    		mEndColor = res.getColor(R.color.sense_onstomack);
    		ObjectAnimator anim = ObjectAnimator.ofInt(sleeplayout, "backgroundColor", mFromColor, mEndColor);
    		anim.setDuration(ANIMATION_DELAY);
    		anim.setEvaluator(new ArgbEvaluator());
    		anim.start();
    		mFromColor = mEndColor;
    		tv_title.setText(R.string.th_posture_on_stomach);
    		tv_desc.setText(R.string.time_sleep_posture_on_stomach_desc);
		}else if(sleepPosture==2){
			mEndColor = res.getColor(R.color.sense_leftside);
			ObjectAnimator anim = ObjectAnimator.ofInt(sleeplayout, "backgroundColor", mFromColor, mEndColor);
    		anim.setDuration(ANIMATION_DELAY);
    		anim.setEvaluator(new ArgbEvaluator());
    		anim.start();
    		mFromColor = mEndColor;
			tv_title.setText(R.string.th_posture_left_side);
			tv_desc.setText(R.string.time_sleep_posture_left_side_desc);
		}else if(sleepPosture==3){
			mEndColor = res.getColor(R.color.sense_rightside);
			ObjectAnimator anim = ObjectAnimator.ofInt(sleeplayout, "backgroundColor", mFromColor, mEndColor);
    		anim.setDuration(ANIMATION_DELAY);
    		anim.setEvaluator(new ArgbEvaluator());
    		anim.start();
    		mFromColor = mEndColor;
			tv_title.setText(R.string.th_posture_right_side);
			tv_desc.setText(R.string.time_sleep_posture_right_side_desc);
		}else if(sleepPosture==4){
			mEndColor = res.getColor(R.color.sense_situp);
			ObjectAnimator anim = ObjectAnimator.ofInt(sleeplayout, "backgroundColor", mFromColor, mEndColor);
    		anim.setDuration(ANIMATION_DELAY);
    		anim.setEvaluator(new ArgbEvaluator());
    		anim.start();
    		mFromColor = mEndColor;
			tv_title.setText(R.string.time_sleep_posture_get_up);
			tv_desc.setText(R.string.time_sleep_posture_get_up_desc);
		}
    	
    }





	class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {         
             super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
        }
        @Override    
        public void onFinish() {//计时完毕时触发
        	// Leaving pops the back stack if resumed; otherwise the pop waits for onResume.
        	sleep_mpopup_mode_exit();
        }     
       
        @Override     
        public void onTick(long millisUntilFinished) {//计时过程显示    
        	// The shown value is the current minute, counted from four: 200000 ms left shows "4",
        	// 150000 shows "3", 61000 shows "2", and 60000 or less shows "1".
        	if(millisUntilFinished > 180000){
				sleep_popup_mode_time_exit.setText("4");
			}else if(millisUntilFinished > 120000){
				sleep_popup_mode_time_exit.setText("3");
			}else if(millisUntilFinished > 60000){
				sleep_popup_mode_time_exit.setText("2");
			}else{
				sleep_popup_mode_time_exit.setText("1");
			}
        }  

    }
}
