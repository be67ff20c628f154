/*
 * Runs a live sit-up session from data pushed by a paired band. The path is: the Next button shows
 * a loading page, and a delayed message checks for a device and pairing. A countdown popup
 * follows, and then the session starts. Each band package arrives on the main thread through
 * EventBus and is added to a running total and to a rolling queue of the last 20 packages. A
 * handler message then redraws the counts, speed and calories and picks a colour mode. Two delayed
 * messages, at 30 s and 60 s, fire only when no package has arrived in that time, and lead to a
 * warning and then an automatic stop that saves the session.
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
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.SitUpPackage;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 仰卧起坐
 * */
public class SitupFragment extends BaseRealTimeFragment implements View.OnClickListener 
{
	private TextView tv_desc;
	private TextView tv_count;
	private ImageView imgv_top;
	private ImageView imgv_clip;
	private ImageView imgv_retry;
	private ViewFlipper mViewFlipper;
	private ViewFlipper mSubViewFlipper;
	private LinearLayout ll_main;
	private Button imgv_next;
	private Button bt_nodevice;
	private ImageView imgv_close1;
	private ImageView imgv_close2;
	private ImageView imgv_loading;
	private ImageView imgv_help;
	private Button bt_control;
	private TextView  tv_situp_cnt;
	private TextView  tv_left;
	private TextView  tv_center;
	private TextView  tv_right;
	
	private View mContentView;
	private int mEndColor;
	private int mFromColor;
	/**
	 * Counts elapsed session seconds into mTime; it is started in startMode and cancelled in
	 * stopMode and exit.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Running total for the current session. stopMode saves it when its count is above zero, then
	 * resets it.
	 */
	private SitUpPackage mSitUpPackage;
	/**
	 * Last mode passed to enterMode. It starts at -1, which is no mode, so the first
	 * checkCondition with a positive count always enters a mode.
	 */
	private int mCurMode=-1;
	/**
	 * Taken from the ClipProtocol singleton when the fragment is constructed; it switches
	 * real-time reception on and off and sets the sport type.
	 */
	private ReceiveProtocol mReceiveProtocol=ClipProtocol.getInstance().getmReceiveProtocol();
	/**
	 * Creates the session state at attach time, so it exists before onCreateView and before any
	 * package can arrive.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 mSitUpPackages=new LinkedBlockingQueue<SitUpPackage>();
		 mSitUpPackage=new SitUpPackage();
		 mTime=0;
		 // The 7-day length, 604,800,000 ms, fits in an int and makes the timer run until it is
		 // cancelled. onTick increments mTime instead of reading millisUntilFinished, so the
		 // display continues from whatever mTime held, and stopMode sets it back to 0.
		 mCountDownTimer=new CountDownTimer(7*24*60*60*1000, 1000) {
			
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
	/**
	 * Inflates the layout, wires the click targets to onClick, and scales the artwork to the
	 * screen width before returning the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_situp, container, false);
		// Dismissing the countdown popup calls popodismiss.
		mTimerCountPop=new TimerCountPop(getActivity());
		mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				popodismiss();
			}
		});
		mContentView=view;
		mViewFlipper=(ViewFlipper) view.findViewById(R.id.viewflipper);
		mSubViewFlipper=(ViewFlipper) view.findViewById(R.id.sub_viewflipper);
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		LinearLayout ll_sub1=(LinearLayout) view.findViewById(R.id.ll_sub1);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		mTitle=tv_title.getText().toString();
		imgv_top =(ImageView) view.findViewById(R.id.imgv_top);
		imgv_clip=(ImageView) view.findViewById(R.id.imgv_clip);
		imgv_next =(Button) view.findViewById(R.id.imgv_sub_next);
		imgv_retry = (ImageView) view.findViewById(R.id.imgv_retry);
		imgv_retry.setOnClickListener(this);
		bt_nodevice=(Button) view.findViewById(R.id.bt_nodevice);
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
		tv_count=(TextView) view.findViewById(R.id.tv_count_time);
		tv_desc=(TextView) view.findViewById(R.id.tv_desc);
		tv_situp_cnt=(TextView) view.findViewById(R.id.tv_situp_cnt);
		tv_left=(TextView) view.findViewById(R.id.tv_left);
		tv_center=(TextView) view.findViewById(R.id.tv_center);
		tv_right=(TextView) view.findViewById(R.id.tv_right);
		initData();
		// Sizes use a 1242-wide design scaled to ScreenConfig.ScreenW. For a width of 1080 the top
		// image is 1080*1142/1242 = 993 px high.
		ViewGroup.LayoutParams topPaParams=imgv_top.getLayoutParams();
		topPaParams.height=ScreenConfig.ScreenW*1142/1242;
		imgv_top.setLayoutParams(topPaParams);
		RelativeLayout.LayoutParams clipParams=(RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
		// With width 1080 the clip is 1080*138/1242 = 120 wide and 1080*221/1242 = 192 high.
		clipParams.width=ScreenConfig.ScreenW*138/1242;
		clipParams.height=ScreenConfig.ScreenW*221/1242;
		// The integer division runs before the value becomes a double: 1080*700/1242 = 608. The
		// top margin is then (int)(608 - 192*0.2) = 569, which lifts the clip by a fifth of its
		// height, and the left margin is 1080*570/1242 = 495.
		double topMargin=ScreenConfig.ScreenW*700/1242;
		double bottomMargin=clipParams.height;
		clipParams.topMargin=(int)(topMargin-bottomMargin*0.2);
		clipParams.leftMargin=ScreenConfig.ScreenW*570/1242;
		imgv_clip.setLayoutParams(clipParams);
		// The clip drop animation starts only after ll_sub1's layout animation ends.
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
		return view;
	}

	
	/**
	 * Stops the session before detaching, so a session with a positive count is still saved. It
	 * also removes the pending handler messages, so none run on a detached fragment.
	 */
	@Override
	public void onDetach() 
	{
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
		if(mMediaPlayer!=null)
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
	public void onResume() {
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
	/**
	 * Both close buttons and the no-device button all lead to exit.
	 */
	@Override
	public void onClick(View v)
	{
	  switch (v.getId())
	  {
	    case R.id.imgv_close1:
	    	exit();
	      break;
		case R.id.imgv_close2:
			 exit();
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
		case R.id.bt_control:
			// In the START state the button opens the countdown (mode 0) and does not start right
			// away; showCount calls onClickControl when the countdown finishes.
			if(mControlState==ControlState.START)
			{
			   enterMode(0);
			}
			else
			{
				onClickControl();
			}
		  break;
	   default:break;
	  }
	}
	/**
	 *@notice: 来自手环的仰卧起坐数据
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
	private void notifySitUpListener(SitUpPackage sitUpPackage) 
	{
		// Each package pushes the 30 s and 60 s inactivity messages back, so they measure time
		// since the latest package.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6,30000L);
		mLocalHandler.sendEmptyMessageDelayed(7,60000L);
		mSitUpPackage.addSitUpPackage(sitUpPackage);
		// Keeps at most 20 packages: when the queue is full the oldest is removed before the new
		// one is added.
		if(mSitUpPackages.size()<20)
		{
			mSitUpPackages.add(sitUpPackage);
		}
		else
		{
			mSitUpPackages.remove();
			mSitUpPackages.add(sitUpPackage);
		}
		mLocalHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Runs the fragment's handler messages on the main thread. 1 redraws, 2 checks the device, 5
	 * ticks the countdown, 6 and 7 handle inactivity, and 3, 4, 8 and 9 handle band connection
	 * changes.
	 */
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
		case 5:
			showCount();
			break;
		case 6:
		    // Skips re-entering mode 2 when it is already shown, so the warning colour animation
		    // is not replayed.
		    if(mCurMode!=2)
		    {
		    	enterMode(2);
		    }
			break;
		    // After 60 s without data the session is stopped through onClickControl, which also
		    // resets the button. Mode 1 then shows a notice.
		    case 7:
			onClickControl();
			enterMode(1);
			break;
		case 8:
			 // arg1 of 0 passes true to hideBle; any other value passes false.
			 if(msg.arg1==0)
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
		case 4:
			bleconnect();
			break;
		case 3:
			bledisconnect();
			break;
			default: break;
		}
	}
	/**
	 * @notice: 暂停，保存最佳记录
	 */
	@Override
	protected boolean pauseMode()
	{
		// Cancels the inactivity messages, so a paused session does not stop itself automatically.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		// The best record only ever goes up. Like stopMode, it is written to preferences and sent
		// to the server.
		if(mBestComplete.getBest_finish_situp()<mSitUpPackage.getCnt())
		{
			mBestComplete.setBest_finish_situp(mSitUpPackage.getCnt());
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("best_finish_situp",String.valueOf(mSitUpPackage.getCnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(params);
		}
		return true;
	}
	/**
	 * @notice: 恢复实时数据获取
	 */
	@Override
	protected boolean resumeMode()
	{
		// Shows the saved elapsed time again. Real-time fetching restarts only with a paired band;
		// otherwise it returns false.
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		if(mBleSendProxy.isPaired())
		{
			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(10);
			mReceiveProtocol.setmCurrentSportType(13);
			mLocalHandler.sendEmptyMessage(1);
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * @notice: 开始结束点击
	 */
	@Override
	protected void onClickControl()
	{
		// Switches between START and STOP only when startMode or stopMode succeeds. The second
		// close button is disabled while a session runs.
		if(mControlState==ControlState.START)
		{
		  if(startMode())
		  {
		    imgv_close2.setEnabled(false);
			bt_control.setText(R.string.realtime_stop);
			mControlState=ControlState.STOP;
		  }
		}
		else
		{
		  if (stopMode()) 
		  {
			imgv_close2.setEnabled(true);
		    bt_control.setText(R.string.realtime_start);
			mControlState=ControlState.START;
			enterMode(10);
		  }
		}
	}
	private int mFontSpecialSize=0;
	private int mColor=0;
	private int mSpeed=0;
	private int mSteps;
	private float mWalkTime;
	private long mTime=0;
	/**
	 * Rolling window of up to 20 recent packages used for the speed figure; it is created in
	 * onAttach and cleared in stopMode.
	 */
	private LinkedBlockingQueue<SitUpPackage>  mSitUpPackages=null;
	/**
	 *@notice: 初始化数据
	 */
	private void initData()
	{
		// Fills the four figures with zeros and the stored best sit-up count before any data
		// arrives.
		Resources resources=getResources();
		mFontSpecialSize=resources.getDimensionPixelSize(R.dimen.font_title00);
		mFromColor=resources.getColor(R.color.sense_realtime_base_color);
		mColor=resources.getColor(R.color.sense_white);
		mSpeed=0;
		tv_situp_cnt.setText(SpannableResources.getRopes(0,mColor,mFontSpecialSize,false));
		tv_left.setText(SpannableResources.getAccurateCalorie(0,mColor,mFontSpecialSize,false));
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed,mColor,mFontSpecialSize,false));
		tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_situp(),mColor,mFontSpecialSize,false));
	}
	/**
	 * clip 下落淡入动画
	 */
	private void startClipAniamtion()
	{
		// The clip slides down from one full height above its place to its place while fading from
		// 40% to full opacity, both over 800 ms.
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation anim=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(800);
		animationSet.addAnimation(anim);
		AlphaAnimation alpanimation= new AlphaAnimation(0.4f, 1.0f);
	    alpanimation.setDuration(800);
	    animationSet.addAnimation(alpanimation);
		imgv_clip.setVisibility(View.VISIBLE);
		imgv_clip.startAnimation(animationSet);
	}
	/**
	 * Recomputes the speed from the queue and the totals from mSitUpPackage, then redraws and
	 * re-checks the mode.
	 */
	private void refreshUi() 
	{
		Resources resources=getResources();
		mFontSpecialSize=resources.getDimensionPixelSize(R.dimen.font_title00);
		mColor=resources.getColor(R.color.sense_white);
		// With an empty queue, or a zero interval sum, mSpeed keeps its previous value.
		if(mSitUpPackages.size()>=1)
		{
			mWalkTime=0;
			mSteps=0;
			Iterator<SitUpPackage> iterator=mSitUpPackages.iterator();
			while (iterator.hasNext()) 
			{
				SitUpPackage sitUpPackage=iterator.next();
				mWalkTime+=sitUpPackage.getTime_interval();
				mSteps+=sitUpPackage.getCnt();
			}
			if(mWalkTime>0)
			{
				// Speed is the count per 60 interval units. For example, window sums of 15 counts
				// over an interval of 30 give 15*60/30 = 30.
				mSpeed=(int)(mSteps*60/mWalkTime);
			}
		}
		tv_situp_cnt.setText(SpannableResources.getRopes(mSitUpPackage.getCnt(),mColor,mFontSpecialSize,false));
		// Calories are the package's own calories plus a basic amount for sport type 13, from the
		// profile weight and the session interval.
		tv_left.setText(SpannableResources.getAccurateCalorie(mSitUpPackage.getCalories()+AppUtil.calBasicCalories(13,mProfileForAdult.getWeight(),(int)(mSitUpPackage.getTime_interval())),mColor,mFontSpecialSize,false));
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed,mColor,mFontSpecialSize,false));
		// The best-record figure shows the current count as soon as it passes the stored best,
		// before the stored best is updated.
		if(mSitUpPackage.getCnt()>mBestComplete.getBest_finish_situp())
		{
		  tv_right.setText(SpannableResources.getRopes(mSitUpPackage.getCnt(),mColor,mFontSpecialSize,false));
		}
		else
		{
		  tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_situp(),mColor,mFontSpecialSize,false));
		}
		checkCondition();
	}
	/**
	 * @notice 条件检测--实时更新
	 */
	private void checkCondition()
	{
		// Picks a mode only once a count exists: speed 60 or less gives mode 4 at exactly 10
		// counts and mode 3 otherwise, and speed above 60 gives mode 5. For example, speed 45 with
		// 11 counts gives 3, and speed 70 gives 5.
		if(mSitUpPackage.getCnt()>0)
		{
	    	int mode;
			if(mSpeed<=60)
		    {
			    if(mSitUpPackage.getCnt()==10)
			    {
			    	mode=4;
			    }
			    else
			    {
			    	mode=3;
			    }
		    }
		    else
		    {
		    	mode=5;
		    }
			// Entering a mode only when it changes avoids replaying the colour animation on every
			// package.
			if(mCurMode!=mode)
			{
				enterMode(mode);
			}
		}
	}
	/**
	 * 下一步：显示加载动画并检查设备
	 */
	private void onClickNext()
	{
		// Shows the loading page and spinner; one second later message 2 runs startcmd.
		mSubViewFlipper.showNext();
		Animation	operatingAnim = AnimationUtils
		.loadAnimation(getActivity(),R.anim.rotate_all_time);
		imgv_loading.startAnimation(operatingAnim);
		mLocalHandler.sendEmptyMessageDelayed(2,1000);
	}
	/**
      *@notice: 检查蓝牙可行
      */
    private void startcmd()
	{
		// With a paired device the main flipper moves on and the countdown starts. A device that
		// is known but not paired moves the sub-flipper two pages on from the loading page; no
		// device moves it one page.
		if(mDataBaseManager.getmDeviceInfo().isDevicehave())
		{
			if(mBleSendProxy.isPaired())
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
	 *@notice: 重连
	 */
	private void onClickRetry()
	{
		// Steps back two pages, undoing the two showNext calls in startcmd to return to the
		// loading page, then checks again after one second.
		mSubViewFlipper.showPrevious();
		mSubViewFlipper.showPrevious();
		mLocalHandler.sendEmptyMessageDelayed(2,1000);
	}
	/**
	 *@notice: 忽略蓝牙
	 */
	private void onClickNodeive()
	{
		exit();
	}

	/**
	 * 帮助点击处理
	 */
	private void onClickHelp() 
	{
		SportHelpFragment fragment = new SportHelpFragment();
		Bundle bundle = new Bundle();
		// R.string.lan must hold an integer string, because it goes through Integer.parseInt to
		// choose the help language.
		bundle.putString("keyurl", RequestManager.getSportHelp(13,Integer.parseInt(getResources().getString(R.string.lan))));
		bundle.putString("keytitle", getResources().getString(R.string.crunch_title));
		fragment.setArguments(bundle);
		((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment", true);
	}
	/**
	 * @notice开始录制
	 */
	private boolean startMode()
	{
		hideGpsIndicator();
		// Clears the totals and stamps the start time before real-time data is requested, so early
		// packages add to a fresh session.
		mSitUpPackage.reset();
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		mSitUpPackage.setStart_time(System.currentTimeMillis());
		// Without a pairing nothing starts: bledisconnect runs and false keeps the button in
		// START.
		if(mBleSendProxy.isPaired())
		{
		  mReceiveProtocol.setRealTime(true);
		  mBleSendProxy.startFetchTimedata(10);
		  mReceiveProtocol.setmCurrentSportType(13);
		  mCountDownTimer.start();
		  mLocalHandler.sendEmptyMessage(1);
		  // Arms the inactivity messages from the start, so a session that never gets data still
		  // ends after 60 s.
		  mLocalHandler.removeMessages(6);
		  mLocalHandler.removeMessages(7);
		  mLocalHandler.sendEmptyMessageDelayed(6,30000L);
	      mLocalHandler.sendEmptyMessageDelayed(7,60000L);
		  return true;
		}
		else
		{
			bledisconnect();
			return false;
		}
	}
	/**
	 *@notice 结束录制
	 */
	private boolean stopMode()
	{
		// Cancels the inactivity messages first, so they cannot fire again once the session has
		// ended.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if(mBleSendProxy.isPaired())
		{
		  // Switches the band back to the value 1 and clears the sport type, but only while
		  // paired; real-time mode is turned off in every case.
		  mBleSendProxy.startFetchTimedata(1);
		  mReceiveProtocol.setmCurrentSportType(-1);
		}
		mReceiveProtocol.setRealTime(false);
		mCountDownTimer.cancel();
		mSitUpPackage.setEnd_time(System.currentTimeMillis());
		// Only sessions with at least one sit-up are written: total calories, a database row, an
		// upload record and a refresh_sport_time event.
		if(mSitUpPackage.getCnt()>0)
		{
			mSitUpPackage.setSumcalories(mSitUpPackage.getCalories()+AppUtil.calBasicCalories(13,mProfileForAdult.getWeight(),(int)(mSitUpPackage.getTime_interval())));
			mSitUpPackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(), mSitUpPackage.toJsonString1(), mSitUpPackage.toString(), "sport", 13,false);
			mDataBaseManager.insertSitup(mSitUpPackage,mAccount.getUid());
			EventBus.getDefault().post("sport", "refresh_sport_time");
		}
		// This runs before the reset at the end, so it reads the session's count; a higher count
		// updates preferences and the server profile.
		if(mBestComplete.getBest_finish_situp()<mSitUpPackage.getCnt())
		{
			mBestComplete.setBest_finish_situp(mSitUpPackage.getCnt());
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("best_finish_situp",String.valueOf(mSitUpPackage.getCnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(params);
		}
		// Always returns true, so onClickControl always goes back to START after a stop.
		mSitUpPackages.clear();
		mTime=0;
		mSpeed=0;
		mSitUpPackage.reset();
		return true;
	}
	/**
	 *@notice: 退出该界面
	 */
	private void exit()
	{
		// The timer is cancelled first, before the guard returns below.
		if(mCountDownTimer!=null)
		{
		  	mCountDownTimer.cancel();
		}
		FragmentActivity activity=getActivity();
		if(activity==null) return;
		FragmentManager fragmentManager=activity.getSupportFragmentManager();
	   // Does nothing more if the activity is gone or the fragment is not resumed.
	   if(fragmentManager==null||!this.isResumed()) return;
		mReceiveProtocol.setRealTime(false);
		if(mBleSendProxy.isPaired())
		{
		  mBleSendProxy.startFetchTimedata(1);
		}
	    // Removes this fragment by popping the back stack.
	    fragmentManager.popBackStack();
	}
	@Override
	protected void enterMode(int mode)
	{
		// Each mode animates ll_main's background to a colour and sets the hint text and button
		// colour. Modes 1 and 9 also stop the session, mode 11 saves the best record, and any
		// other value only sets mCurMode.
		mCurMode=mode;
		Resources resources=getResources();
		if(mode==0)
		{
			// 开始前倒计时
		    mEndColor= resources.getColor(R.color.sense_realtime_base_color);
		    tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			// ArgbEvaluator blends each colour channel; without it ofInt would step through the
			// packed int values. mFromColor is updated so the next change starts from the colour
			// shown now.
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
			// Resets the countdown index before message 5 starts the showCount ticks.
			mCounter=0;
			mTimerCountPop.showPopup(mContentView,getActivity());
			mLocalHandler.sendEmptyMessage(5);
			startPlayCount();
		}
		else if(mode==1)
		{
			// 长时间无数据：结束并提示
			mEndColor= resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
			stopMode();
			// The notice dialog is built once, cannot be cancelled, and is shown only when it is
			// not already showing.
			if(mAlertDialog==null)
			{
				mAlertDialog= new AlertDialog(getActivity()).builder()
								 .setCancelable(false)
								 .setMsg(resources.getString(R.string.crunch_label1))
								 .setPositiveButton(resources.getString(R.string.ok), new View.OnClickListener() 
								 {
									@Override
									public void onClick(View v) 
									{
										mAlertDialog.dismiss();
									}
								 });
			}
			if(!mAlertDialog.isShowing())
			{
				mAlertDialog.show();
			}
		}
		else if(mode==2)
		{
		  	mEndColor= resources.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.crunch_label2);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
		}
		else if(mode==3)
		{
			mEndColor= resources.getColor(R.color.sense_green);
			tv_desc.setText(R.string.crunch_label3);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
			// Re-arms the inactivity timers when entering mode 3.
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);
			mLocalHandler.sendEmptyMessageDelayed(6,30000L);
		    mLocalHandler.sendEmptyMessageDelayed(7,60000L);
		}
		else if(mode==4)
		{
		    mEndColor= resources.getColor(R.color.sense_green);
			tv_desc.setText(R.string.crunch_label4);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
		}
		else if(mode==5)
		{
		    mEndColor= resources.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.crunch_label5);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
		}
		else if(mode==9)
		{
			mEndColor= resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
			stopMode();
		}
		else if(mode==10)
		{
			mEndColor= resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator valueAnimator= ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor,mEndColor);
			valueAnimator.setDuration(600);
			valueAnimator.setEvaluator(new ArgbEvaluator());
			valueAnimator.start();
			mFromColor=mEndColor;
		}
		else if(mode==11)
		{
			// Saves a higher best count while the session keeps running.
			pauseMode();
		}
	}
	/**
	 *@notice: 显示开始录制前的动画
	 */
	protected void showCount()
	{
		// Shows the four Counter entries, one per second; on the fifth call it hides the popup and
		// starts the session through onClickControl, which is still in START.
		if(mCounter<4)
		{
			mLocalHandler.sendEmptyMessageDelayed(5, 1000);
			mTimerCountPop.showText(Counter[mCounter++]);
		}
		else
		{
			mTimerCountPop.hidePopup(mContentView,getActivity());
			onClickControl();
		}
	}
}
