/*
 * Runs a live deep-squat counting session fed by a paired BLE device. Before the session, a chain
 * of flipper pages checks whether a device is recorded and paired. A Start tap then shows a
 * four-step countdown popup, switches the device into real-time fetching for sport type 19 and
 * starts a one-second elapsed-time ticker. Each package from the EventBus is added to a session
 * total and to a window of the last 20 packages, and a handler message then redraws count,
 * calories, rate and best. Handler messages 6 and 7 are re-armed by each package: after 30 seconds
 * without data the screen turns yellow, and after 60 seconds the session stops. Stopping stores a
 * session with a positive count both locally and for upload, and records a new personal best.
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
import com.dravafen.app.communication.DeepSquatPackage;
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

public class DeepSquatFragment extends BaseRealTimeFragment implements View.OnClickListener {

    private View mContentView              = null;
    private ViewFlipper mViewFlipper       = null;
    private ViewFlipper mSubViewFlipper      = null;
    private LinearLayout ll_main           = null;
    private LinearLayout ll_sub1           = null;
    private ImageView imgv_retry           = null;
    private Button bt_nodevice             = null;
    private Button imgv_next                 = null;
    private ImageView imgv_close1          = null;
    private ImageView imgv_close2          = null;
    private ImageView imgv_help            = null;
    private ImageView imgv_loading         = null;
    private ImageView imgv_top             = null;
    private ImageView imgv_clip            = null;
    private Button bt_control              = null;
    private TextView tv_count              = null;
    private TextView tv_desc               = null;
    private TextView tv_squat_cnt          = null;
    private TextView tv_left               = null;
    private TextView tv_center             = null;
    private TextView tv_right              = null;
    
    /**
     * Taken from the ClipProtocol singleton when the fragment is constructed; startMode,
     * resumeMode, stopMode and exit switch its real-time flag and sport type.
     */
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    private CountDownTimer mCountDownTimer = null;
    /**
     * Elapsed seconds, counted by timer ticks rather than read from the clock; only onAttach and
     * stopMode reset it to 0.
     */
    private long mTime                     = 0;
    
    /**
     * Sliding window of at most 20 recent packages, used only to derive the rate; stopMode clears
     * it.
     */
    private LinkedBlockingQueue<DeepSquatPackage> mDeepSquatPackages = null;

    /**
     * Running total for the current session; startMode and stopMode both reset it.
     */
    private DeepSquatPackage mDeepSquatPackage  = null;
    
    private int mFontSpecialSize                = 0;
    private int mColor                          = 0;
    /**
     * mWalkTime and mSteps are recomputed from the window on each redraw; mSpeed keeps its last
     * value while the window is empty or its time sum is zero.
     */
    private float mWalkTime                     = 0.0f;
    private int mSteps                          = 0;
    private int mSpeed                          = 0; 

    /**
     * Stays -1 until the first enterMode call; enterMode handles 0, 1, 2, 3, 9, 10 and 11.
     */
    private int mCurMode                        = -1;
    
    /**
     * Colour that ll_main's next background animation starts from; each enterMode branch copies
     * its end colour here, so the next transition continues from the colour now shown.
     */
    private int mFromColor                      = 0;
    private int mEndColor                       = 0;
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The window and the accumulator are created here, before any view exists, so the
		// subscriber and refreshUi can use them without null checks.
		mDeepSquatPackages  = new LinkedBlockingQueue<DeepSquatPackage>();
		mDeepSquatPackage = new DeepSquatPackage();
		mTime               = 0;
        // The span is 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int. The timer
        // is used only for its one-second ticks, and the empty onFinish is not reached within a
        // normal session.
        mCountDownTimer = new CountDownTimer(7 * 24 * 3600 * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                mTime++;
                // tv_count is bound in onCreateView, so the timer has to be started only after the
                // view exists, which the button-driven startMode ensures.
                tv_count.setText(SpannableResources.getStringBySeconds(mTime));    
            }

            @Override
            public void onFinish()
            {
               
            }
        };
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deepsquat, container, false);
        // A new popup is made for each view, and its dismissal is forwarded to popodismiss.
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popodismiss();
            }
        });
        mContentView = v;
        mViewFlipper        = (ViewFlipper)v.findViewById(R.id.viewflipper);
        mSubViewFlipper     = (ViewFlipper)v.findViewById(R.id.sub_viewflipper);
        ll_main             = (LinearLayout)v.findViewById(R.id.ll_main);
        ll_sub1             = (LinearLayout)v.findViewById(R.id.ll_sub1);
        
        tv_title            = (TextView)v.findViewById(R.id.textView1);
        mTitle              = tv_title.getText().toString();
       
        imgv_top            = (ImageView)v.findViewById(R.id.imgv_top);
        imgv_clip            = (ImageView)v.findViewById(R.id.imgv_clip);
        imgv_next           = (Button)v.findViewById(R.id.imgv_sub_next);
        imgv_retry          = (ImageView)v.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);
        
        bt_nodevice             = (Button)v.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);
        
        imgv_next.setOnClickListener(this);
        imgv_close1             = (ImageView)v.findViewById(R.id.imgv_close1);
        imgv_close2             = (ImageView)v.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);
        imgv_loading            = (ImageView)v.findViewById(R.id.imgv_loading);

        imgv_help             = (ImageView)v.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);

        bt_control            = (Button)v.findViewById(R.id.bt_control);
        bt_control.setOnClickListener(this);
        
        tv_count            = (TextView)v.findViewById(R.id.tv_count_time);
        tv_desc             = (TextView)v.findViewById(R.id.tv_desc);
        tv_squat_cnt        = (TextView)v.findViewById(R.id.tv_squat_cnt);
        tv_left             = (TextView)v.findViewById(R.id.tv_left);
        tv_center           = (TextView)v.findViewById(R.id.tv_center);
        tv_right            = (TextView)v.findViewById(R.id.tv_right);
        
        // initData writes into the text views, so it has to run after the lookups above.
        initData();
        
        ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
        // Sizes are scaled from a 1242-wide design. For ScreenW = 1080, the top image height is
        // 1080 * 1142 / 1242 = 993 after integer truncation.
        params.height = ScreenConfig.ScreenW * 1142 / 1242;
        imgv_top.setLayoutParams(params);
        

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imgv_clip
                .getLayoutParams();
        lp1.width = (((ScreenConfig.ScreenW * 138) / 1242) );
        lp1.height = (((ScreenConfig.ScreenW * 221)/ 1242)  );
        // The division happens in int before the cast to double, so any fraction is lost. For
        // ScreenW = 1080: the height is 192, 756000 / 1242 = 608, 608 - 192 * 0.2 = 569.6, giving
        // topMargin 569 and leftMargin 495.
        double temp = (double) (ScreenConfig.ScreenW * 700 / 1242);
        temp = temp - lp1.height * 0.2;
        lp1.topMargin = (int) temp;
        lp1.leftMargin = (ScreenConfig.ScreenW * 570)/1242;

        imgv_clip.setLayoutParams(lp1);
    
        
        // The clip image is animated only after ll_sub1's layout animation has finished.
        ll_sub1.setLayoutAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                startClipAniamtion();
            }

        });
        
        return v;
    }

    @Override
    public void onDetach()
    {
        // stopMode runs here even when no session is active, so a running session with a positive
        // count is still saved before the fragment goes away.
        stopMode();
        // Drops the queued message codes so that delayed steps, such as the 60-second auto-stop or
        // the countdown step, cannot fire after detach.
        mLocalHandler.removeMessages(2);
        mLocalHandler.removeMessages(1);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(4);
        mLocalHandler.removeMessages(5);
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);

        mLocalHandler.removeMessages(8);
        mLocalHandler.removeMessages(9);
        
        // mMediaPlayer is released only when it exists.
        if(mMediaPlayer != null)
        {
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
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgv_help:
            {
                onClickHelp();
                break;
            }
            case R.id.bt_control:
            {
            	// When idle, the button starts the countdown through mode 0 instead of calling
            	// startMode directly; the session begins when showCount finishes its steps.
            	if(mControlState == ControlState.START)
            	{
            		enterMode(0);
            	}
            	else
            	{
            		onClickControl();
            	}
                break;
            }
            case R.id.imgv_retry:
            {
                onClickRetry();
                break;
            }
            case R.id.imgv_close1:
            // Both close icons share exit; onClickControl disables imgv_close2 while a session is
            // running.
            case R.id.imgv_close2:
            {
                exit();
                break;
            }
            case R.id.imgv_sub_next:
            {
                onClickNext();
            	break;
            }
            case R.id.bt_nodevice:
            {
                onClickNodeive();
            	break;
            }
            default:
                break;
        }
    }
    
    /**
     * Delivered on the main thread for the tag "refresh_more_sport_time". Each package pushes both
     * inactivity deadlines back: mode 3 after 30 s and auto-stop after 60 s.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
	private void notifyDeepSquatPackageListener(DeepSquatPackage data) {		
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
		mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
	       
		mDeepSquatPackage.addDeepSquatPackage(data);
		// FIFO window: while 20 packages are held, the oldest is removed before the new one is
		// appended, so the size stays 20.
		if(mDeepSquatPackages.size() < 20)
		{
			mDeepSquatPackages.add(data);
		}
		else
		{
			mDeepSquatPackages.remove();
			mDeepSquatPackages.add(data);
		}

		// Drawing is deferred to handler message 1 instead of being done inline.
		mLocalHandler.sendEmptyMessage(1);
	}

    @Override
    protected void onHandMsg(Message msg)
    {
        // Message codes: 1 redraw, 2 device check, 3 and 4 disconnect and connect, 5 countdown
        // step, 6 and 7 inactivity, 8 BLE indicator, 9 connect timeout.
        switch (msg.what)
        {
            case 1:
            {
                refreshUi();
                break;
            }
            case 5:
            {
            	showCount();
                break;
            }
            case 2:
            {
                startcmd();
                break;
            }
            case 3:
            {
            	bledisconnect();
                break;
            }
            case 4:
            {
            	bleconnect();
                break;
            }
            case 6:
            {
                // Enters the yellow mode only once, so a repeated 6 does not restart the colour
                // animation.
                if(mCurMode != 3)
            	{
            		enterMode(3);
            	}
            	
                break;
            }
            case 7:
            {
            	//暂停
            	onClickControl();
            	enterMode(1);
            	
                break;
            }
            case 8:
            {
            	// arg1 of 0 calls hideBle(true); any other value calls hideBle(false).
            	if(msg.arg1 == 0)
            	{
            		hideBle(true);
            	}
            	else
            	{
            		hideBle(false);
            	}
            	break;
            }
            case 9:
            {
            	bleConnnectTimeOut();
            	break;
            }
            default:
                break;
        }
    }
    
    @Override
    protected boolean pauseMode()
    {
    	// Only the inactivity deadlines are cancelled. The tick timer, the device fetch and the
    	// session total are left as they are.
    	mLocalHandler.removeMessages(6);
    	mLocalHandler.removeMessages(7);
        // The comparison is strict, so a count equal to the stored best writes nothing.
        if(mBestComplete.getBest_finish_deepsquat() < mDeepSquatPackage.getCnt())
    	{
        	mBestComplete.setBest_finish_deepsquat(mDeepSquatPackage.getCnt()); 
        	HashMap<String,String> hash = new HashMap<String,String>();
        	hash.put("best_finish_deepsquat", String.valueOf(mDeepSquatPackage.getCnt()));
        	// The best is saved locally under the user id and also sent as a profile field holding
        	// the count as a string.
        	DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
        	mAccountReq.updateProfile(hash);
    	}
    	return true;
    }
    
    @Override
    protected boolean resumeMode()
    {
    	// Redisplays the elapsed time but does not restart the tick timer.
    	tv_count.setText(SpannableResources.getStringBySeconds(mTime));
    	// When not paired, it returns false and leaves the protocol unchanged.
    	if(mBleSendProxy.isPaired())
    	{
    		mReceiveProtocol.setRealTime(true);
		    mBleSendProxy.startFetchTimedata(16);
		    mReceiveProtocol.setmCurrentSportType(19);
			mLocalHandler.sendEmptyMessage(1);
			return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    
    @Override
	protected void onClickControl() {
		// The state and button text change only when startMode or stopMode returns true. A failed
		// start, on an unpaired device, leaves the state at START.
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
				// Mode 10 returns the background to the base colour and clears the label.
				enterMode(10);
				
			}
		}

	}
    
    private void startClipAniamtion()
    {
        // AnimationSet(false) lets each child keep its own interpolator. The translate moves from
        // one own height above down into place, while the alpha rises from 0.4 to 1 over the same
        // 800 ms.
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(800);

        animationSet.addAnimation(translateAnimation);

        Animation alphaAnimation = new AlphaAnimation(0.4f, 1f);
        alphaAnimation.setDuration(800);

        animationSet.addAnimation(alphaAnimation);

        // The view is made visible just before it animates.
        imgv_clip.setVisibility(View.VISIBLE);
        imgv_clip.startAnimation(animationSet);
    }
    
    @SuppressWarnings("deprecation")
	private void initData()
    {   
        Resources res = getResources();
        mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);

        // Seeded with the base colour so that the first background animation starts from it.
        mFromColor = res.getColor(R.color.sense_realtime_base_color);
        
        mColor = res.getColor(R.color.sense_white);
        mSpeed = 0;
        
        // Count, calories and rate start at zero; the right column shows the stored best.
        tv_squat_cnt.setText(SpannableResources.getRopes(0, mColor, mFontSpecialSize, false));
        tv_left.setText(SpannableResources.getAccurateCalorie(0, mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));
		tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_deepsquat(), mColor, mFontSpecialSize, false));
    }
    
    
    @SuppressWarnings("deprecation")
	private void refreshUi()
    {
    	Resources res    = getResources();
    	mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
    	mColor           = res.getColor(R.color.sense_white);
    
    	// The rate comes only from the window, while the displayed count comes from the session
    	// total.
    	if(mDeepSquatPackages.size() >= 1)
    	{
    		
    			mWalkTime  = 0;
    			mSteps     = 0;
    			for(DeepSquatPackage tmp : mDeepSquatPackages)
    			{
    				mWalkTime += tmp.getTime_interval();
    				mSteps += tmp.getCnt();
    			}
    			if(mWalkTime > 0)
    			{
    				// Example: window intervals summing to 20 and counts summing to 10 give 10 *
    				// 60 / 20 = 30. The int-by-float result is truncated when cast.
    				mSpeed     = (int)(mSteps * 60/mWalkTime);
    			}
    	}
    
    	tv_squat_cnt.setText(SpannableResources.getRopes(mDeepSquatPackage.getCnt(), mColor, mFontSpecialSize,false));
    	
		// Calories are the package's own value plus basic calories for sport 19, computed from
		// body weight and the session interval truncated to int.
		tv_left.setText(SpannableResources.getAccurateCalorie(mDeepSquatPackage.getCalories() + AppUtil.calBasicCalories(19, mProfileForAdult.getWeight(), (int)mDeepSquatPackage.getTime_interval()), mColor, mFontSpecialSize, false));
		
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));
		// Shows the larger of the current count and the stored best; the stored best itself
		// changes only in pauseMode and stopMode.
		if(mDeepSquatPackage.getCnt() > mBestComplete.getBest_finish_deepsquat())
		{
			tv_right.setText(SpannableResources.getRopes(mDeepSquatPackage.getCnt(), mColor, mFontSpecialSize, false));
		}
		else
		{
			tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_deepsquat(), mColor, mFontSpecialSize, false));
		}
    	
		checkCondition();
    }
    
    private void checkCondition()
    {
    	// The first positive count moves to green mode 2, and later redraws skip this. After mode
    	// 3, the next redraw with a positive count returns to 2 and re-arms the deadlines.
    	if (mDeepSquatPackage.getCnt() > 0 && mCurMode != 2)
    	{
    		enterMode(2);
    	}
    }
    
    private void onClickNext()
    {
        // Shows the next page with a spinning loader and runs the device check one second later
        // through message 2.
        mSubViewFlipper.showNext();

        Animation rotateAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.rotate_all_time);
        imgv_loading.startAnimation(rotateAnimation);
        
        mLocalHandler.sendEmptyMessageDelayed(2,
                1000);
    }
    
    private void startcmd()
    {
    	    // Three outcomes. A paired device goes to the main session page and the countdown. A
    	    // recorded but unpaired device advances two sub pages. No recorded device advances
    	    // one.
    	    if(mDataBaseManager.getmDeviceInfo().isDevicehave())
    	    {
    	    	if(mBleSendProxy.isPaired())
                {
             	   mViewFlipper.showNext();
             	   enterMode(0);
                }
                else
                {
                   // Two pages forward, the same distance onClickRetry steps back before checking
                   // again.
                   mSubViewFlipper.showNext();
                   mSubViewFlipper.showNext();
                }
    	    }
    	    else
    	    {
    	    	mSubViewFlipper.showNext();
    	    }
    }
    
    private void onClickRetry()
    {
        // Returns two pages and re-runs the device check after one second.
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();

        mLocalHandler.sendEmptyMessageDelayed(2,
                1000);
    }
    
    private void onClickNodeive()
    {
    	exit();
    }
    
    private void onClickHelp() {
        SportHelpFragment sportHelpFragment = new SportHelpFragment();
        Bundle bundle = new Bundle();
        // R.string.lan must hold an integer, or parseInt throws. The host activity must be a
        // DravaFenCommonTabActivity, or the cast below throws.
        bundle.putString("keyurl", RequestManager.getSportHelp(19, Integer.parseInt(getResources().getString(R.string.lan))));
        bundle.putString("keytitle", getResources().getString(R.string.squat_title));
        sportHelpFragment.setArguments(bundle);
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(
        		sportHelpFragment, "sportHelpFragment", true);
    }
    
  
    private boolean startMode()
    {
        // The session total is cleared and the start time stamped even when the device turns out
        // to be unpaired.
        hideGpsIndicator();
        mDeepSquatPackage.reset();
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        mDeepSquatPackage.setStart_time(System.currentTimeMillis());

        if(mBleSendProxy.isPaired())
    	{
             // Order: real-time on, fetch mode 16, sport type 19, tick timer, immediate redraw,
             // then both inactivity deadlines armed.
             mReceiveProtocol.setRealTime(true);
     	     mBleSendProxy.startFetchTimedata(16);
     	     mReceiveProtocol.setmCurrentSportType(19);
	         mCountDownTimer.start();
    		
	    	 mLocalHandler.sendEmptyMessage(1);
	    	 mLocalHandler.removeMessages(6);
	    	 mLocalHandler.removeMessages(7);
		     mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
		     mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
		     
		     return true;
    	}
    	else
    	{
    		// When unpaired, bledisconnect is called and false is returned, so onClickControl
    		// keeps the START state.
    		bledisconnect();
    	    return false;
    	}
    }
    
    private boolean stopMode()
    {
    	// Every path returns true, so onClickControl always flips back to START after a stop.
    	mLocalHandler.removeMessages(6);
   	    mLocalHandler.removeMessages(7);
    	
    	// The device is put back on fetch mode 1 with sport type -1 only when paired; the
    	// real-time flag is cleared either way.
    	if(mBleSendProxy.isPaired())
    	{
    		 mBleSendProxy.startFetchTimedata(1);
    		 mReceiveProtocol.setmCurrentSportType(-1);
    	}
    	mReceiveProtocol.setRealTime(false);
    	mCountDownTimer.cancel();
    	mDeepSquatPackage.setEnd_time(System.currentTimeMillis());

    	// A session with a zero count is neither stored nor uploaded, and no refresh event is
    	// posted.
    	if(mDeepSquatPackage.getCnt() > 0)
    	{
    		// Total calories use the same formula as the on-screen value in refreshUi.
    		mDeepSquatPackage.setSumcalories(mDeepSquatPackage.getCalories() + AppUtil.calBasicCalories(19, mProfileForAdult.getWeight(), (int)mDeepSquatPackage.getTime_interval()));
		    mDeepSquatPackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(), mDeepSquatPackage.toJsonString1(),
												mDeepSquatPackage.toString(), "sport", 19,false);
			mDataBaseManager.insertDeepSquat(mDeepSquatPackage, mAccount.getUid());
			// Posts the string "sport" under the tag "refresh_sport_time" so that other
			// subscribers reload their sport data.
			EventBus.getDefault().post("sport", "refresh_sport_time");
    	}
	   
    	// The new best is saved both locally, per user, and through a profile update, as in
    	// pauseMode.
    	if(mBestComplete.getBest_finish_deepsquat() < mDeepSquatPackage.getCnt())
		{
			mBestComplete.setBest_finish_deepsquat(mDeepSquatPackage.getCnt()); 
	    	HashMap<String,String> hash = new HashMap<String,String>();
	    	hash.put("best_finish_deepsquat", String.valueOf(mDeepSquatPackage.getCnt()));
	    	DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
	    	mAccountReq.updateProfile(hash);
		}
    	
    	// Window, elapsed time and rate return to zero for the next session. tv_count keeps the
    	// old text until startMode rewrites it.
    	mDeepSquatPackages.clear();
    	mTime = 0;
    	mSpeed = 0;
    	mDeepSquatPackage.reset();
    	return true;
    }
    
    private void exit()
    {
        // The timer is cancelled even when one of the checks below returns early.
        if(mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        FragmentActivity ac = getActivity();
        if(ac == null)
        {
            return;
        }
        FragmentManager fm = ac.getSupportFragmentManager();
        if(fm == null)
        {
            return;
        }
        // When not resumed, it leaves without popping and without touching the real-time flag.
        if (!isResumed())
        {
            return;
        }
    	mReceiveProtocol.setRealTime(false);
    	if(mBleSendProxy.isPaired())
    	{
    		mBleSendProxy.startFetchTimedata(1);
    	}
        fm.popBackStack();
    }
    
    @Override
    @SuppressWarnings("deprecation")
	protected void enterMode(int mode)
    {
    	// mCurMode is stored before branching, so a value with no branch still replaces the
    	// current mode.
    	mCurMode = mode;
    	Resources res    = getResources();
    	if(mCurMode == 0)
    	{
    		mEndColor = res.getColor(R.color.sense_realtime_base_color);
    		tv_desc.setText(null);
    		bt_control.setTextColor(mEndColor);
    		// ArgbEvaluator blends the two colours per channel over 600 ms; plain int
    		// interpolation of "backgroundColor" would produce unrelated colours in between.
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
			
	    	// Resets the counter so that showCount starts at Counter[0]; message 5 is sent at
	    	// once.
	    	mCounter   = 0; 
	    	mTimerCountPop.showPopup(mContentView, getActivity());
	    	mLocalHandler.sendEmptyMessage(5);
	    	startPlayCount();
    	}
    	else if(mCurMode == 1)
    	{
    		mEndColor = res.getColor(R.color.sense_realtime_base_color);
    		tv_desc.setText(null);
    		bt_control.setTextColor(mEndColor);
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
		      /*停止*/
	    	stopMode();
	    	// The dialog is built once and reused. It cannot be cancelled, so only its OK button
	    	// closes it.
	    	if(mAlertDialog == null)
	    	{
		    	mAlertDialog = new AlertDialog(this.getActivity()).builder().setCancelable(false)
			    	.setMsg(res.getString(R.string.squat_label1))
			    	.setPositiveButton(res.getString(R.string.ok), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
						}
					});
	    	}
	    	if(!mAlertDialog.isShowing())
	    	{
	    		mAlertDialog.show();	
	    	}
    	}
    	else if(mCurMode == 2)
    	{
    		// Green mode means squats are arriving; it re-arms both inactivity deadlines.
    		mEndColor = res.getColor(R.color.sense_green);
    		tv_desc.setText(R.string.squat_label2);
    		bt_control.setTextColor(mEndColor);
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
	       
			mLocalHandler.removeMessages(6);
     	    mLocalHandler.removeMessages(7);
	     
			mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);		     
			mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
    	}
    	else if(mCurMode == 3)
    	{
    		// Yellow mode touches no timers, so the 60-second stop from the last package is still
    		// pending.
    		mEndColor = res.getColor(R.color.sense_yellow);
    		tv_desc.setText(R.string.squat_label3);
    		bt_control.setTextColor(mEndColor);
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
    	}
    	else if(mCurMode == 9)
    	{
    		// Mode 9 stops and stores the session the same way as mode 1, but shows no dialog.
    		mEndColor = res.getColor(R.color.sense_realtime_base_color);
    		tv_desc.setText(null);
    		bt_control.setTextColor(mEndColor);
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
	    	/*停止*/
	    	stopMode();
    	}
    	else if(mCurMode == 10)
    	{
    		mEndColor = res.getColor(R.color.sense_realtime_base_color);
    		tv_desc.setText(null);
    		bt_control.setTextColor(mEndColor);
    		ValueAnimator anima = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
			anima.setDuration(600);
			anima.setEvaluator(new ArgbEvaluator());
			anima.start();
			mFromColor = mEndColor;
    	}
    	else if(mCurMode == 11)
    	{
    		// Mode 11 only persists a new best through pauseMode, with no colour change.
    		pauseMode();
    	}
    }
    
    protected void showCount()
    {
    	// Trace: calls with mCounter 0 to 3 show Counter[0] to Counter[3] one second apart. The
    	// fifth call, with mCounter 4, hides the popup and calls onClickControl, which runs
    	// startMode while the state is still START.
    	if(mCounter < 4)
    	{
    		mLocalHandler.sendEmptyMessageDelayed(5, 1000);
    		mTimerCountPop.showText(Counter[mCounter++]);
    	}
    	else
    	{
    		mTimerCountPop.hidePopup(mContentView, getActivity());
    		onClickControl();
    	}
    }
}
