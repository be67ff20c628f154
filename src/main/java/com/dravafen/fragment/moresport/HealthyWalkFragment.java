/*
 * Runs a live walking session screen. The user steps through setup pages, then a countdown of four
 * entries starts the band's live feed, and incoming walk packages drive the step count, pace and a
 * colored coaching state until the user stops. Packages arrive on the main thread through the
 * event bus tag refresh_more_sport_time. Each one is added to a session total and kept in a window
 * of 20, and handler message 1 then runs refreshUi, which feeds checkCondition and enterMode. Two
 * delayed messages act as watchdogs: 6 fires 30 s after the last package and 7 fires 60 s after
 * it. startMode must come before stopMode, which saves the session, updates the best step count
 * and clears all counters.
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

import com.common.util.FontUtils;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.HealthWalkPackage;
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

/**
 * Clicks from every button go through onClick. All timed work goes through mLocalHandler from the
 * base class and is dispatched in onHandMsg.
 */
public class HealthyWalkFragment extends BaseRealTimeFragment implements View.OnClickListener
{
	private ViewFlipper mViewFlipper;
	private ViewFlipper mSubViewFlipper;
	private LinearLayout ll_main;
	private ImageView imgv_top;
	private ImageView imgv_clip;
	private Button imgv_next;
	private ImageView imgv_retry;
	private ImageView imgv_close1;
	private ImageView imgv_close2;
	private ImageView imgv_loading;
	private ImageView imgv_help;
	private TextView mTextDigit;
	private Button bt_control;
	private TextView tv_count;
	private TextView tv_desc;
	private Button bt_nodevice;
	
	private TextView tv_speed;
	private TextView tv_left;
	private TextView tv_center;
	private TextView tv_right;
	
	private View mContentView;
	
	private int mFromColor;
	private int mEndColor;
	
	/**
	 * Taken from the ClipProtocol singleton when the fragment is built. The real-time flag and the
	 * sport type set on it decide how the feed is handled, and every exit path turns the real-time
	 * flag off again.
	 */
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
	
	/**
	 * Running total for the session. Each received package is added into it, and it supplies the
	 * steps, calories and walk time shown. stopMode saves it and resets it.
	 */
	private HealthWalkPackage mHealthWalkPackage;
	/**
	 * Elapsed seconds, advanced once per timer tick. checkNoStep compares it against 30.
	 */
	private long mTime = 0;
	private CountDownTimer mCountDownTimer;
	/**
	 * Sliding window of the last 20 packages. It is used only for the pace figures, and only once
	 * it is full; stopMode clears it.
	 */
	private LinkedBlockingQueue<HealthWalkPackage> mHealthWalkPackages = null;
	private int mFontSpecialSize = 0;
	private int mColor = 0;
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A fresh window, session package and clock are created on every attach.
		mHealthWalkPackages = new LinkedBlockingQueue<HealthWalkPackage>();
		mHealthWalkPackage = new HealthWalkPackage();
		mTime = 0;
		// Ticks every 1000 ms, and each tick adds one second to mTime and redraws the clock text.
		// startMode starts it, and stopMode and exit cancel it.
		mCountDownTimer = new CountDownTimer(604800000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				mTime++;
				tv_count.setText(SpannableResources.getStringBySeconds(mTime));
			}
			
			@Override
			public void onFinish()
			{
				
			}
		};
	}
	
	private float mSpeed = 0;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_healthwalk, container,
				false);
		mTimerCountPop = new TimerCountPop(getActivity());
		// Closing the countdown popup is passed to popodismiss in the base class.
		mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			
			@Override
			public void onDismiss()
			{
				popodismiss();
			}
		});
		mContentView = root;
		mViewFlipper = (ViewFlipper) root.findViewById(R.id.viewflipper);
		mSubViewFlipper = (ViewFlipper) root.findViewById(R.id.sub_viewflipper);
		ll_main = (LinearLayout) root.findViewById(R.id.ll_main);
		tv_title = (TextView) root.findViewById(R.id.textView1);
		mTitle = tv_title.getText().toString();
		imgv_top = (ImageView) root.findViewById(R.id.imgv_top);
		imgv_clip = (ImageView) root.findViewById(R.id.imgv_clip);
		imgv_next = (Button) root.findViewById(R.id.imgv_sub_next);
		imgv_retry = (ImageView) root.findViewById(R.id.imgv_retry);
		imgv_retry.setOnClickListener(this);
		bt_nodevice = (Button) root.findViewById(R.id.bt_nodevice);
		bt_nodevice.setOnClickListener(this);
		imgv_next.setOnClickListener(this);
		imgv_close1 = (ImageView) root.findViewById(R.id.imgv_close1);
		imgv_close2 = (ImageView) root.findViewById(R.id.imgv_close2);
		imgv_close1.setOnClickListener(this);
		imgv_close2.setOnClickListener(this);
		imgv_loading = (ImageView) root.findViewById(R.id.imgv_loading);
		imgv_help = (ImageView) root.findViewById(R.id.imgv_help);
		imgv_help.setOnClickListener(this);
		mTextDigit = (TextView) root.findViewById(R.id.ts_digit);
		mTextDigit.setTypeface(FontUtils.getDigitFont(getActivity().getAssets()));
		bt_control = (Button) root.findViewById(R.id.bt_control);
		bt_control.setOnClickListener(this);
		tv_count = (TextView) root.findViewById(R.id.tv_count_time);
		tv_desc = (TextView) root.findViewById(R.id.tv_desc);
		
		tv_speed = (TextView) root.findViewById(R.id.tv_speed);
		tv_left = (TextView) root.findViewById(R.id.tv_left);
		tv_center = (TextView) root.findViewById(R.id.tv_center);
		tv_right = (TextView) root.findViewById(R.id.tv_right);
		
		// initData must run after the views above are bound, because it writes into tv_speed and
		// the other text views.
		initData();
		
		ViewGroup.LayoutParams lp = imgv_top.getLayoutParams();
		// Sizes are scaled from a 1242-wide design to the real screen width with integer division.
		// With ScreenW 1080, the top image is 1080*1142/1242 = 993 px high.
		lp.height = ScreenConfig.ScreenW * 1142 / 1242;
		imgv_top.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imgv_clip
				.getLayoutParams();
		lp2.width = ScreenConfig.ScreenW * 138 / 1242;
		lp2.height = ScreenConfig.ScreenW * 221 / 1242;
		// The clip image is raised by a fifth of its own height. With ScreenW 1080 its height is
		// 192, and 1080*562/1242 = 488 minus 38.4 gives 449 after the int cast. Its leftMargin is
		// 521.
		lp2.topMargin = (int) (ScreenConfig.ScreenW * 562 / 1242 - lp2.height
				* 0.2);
		lp2.leftMargin = ScreenConfig.ScreenW * 600 / 1242;
		imgv_clip.setLayoutParams(lp2);
		return root;
	}
	
	@Override
	public void onDetach()
	{
		// stopMode runs first, so an active session is saved before detach. The pending handler
		// messages are then dropped, so no redraw, countdown or watchdog fires on a detached
		// fragment.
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
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		super.onDetach();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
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
				// In the START state the button does not start the session at once: mode 0 shows
				// the countdown, and showCount calls onClickControl when it ends. In any other
				// state the button stops the session directly.
				if (mControlState == ControlState.START)
				{
					enterMode(0);
				} else
				{
					onClickControl();
				}
				break;
		}
	}
	
	/**
	 * Runs on the main thread for each live package. Both watchdogs are re-armed so they measure
	 * time since the latest package. The package is then added to the session total and to the
	 * window, and message 1 asks for a redraw.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
	private void notifyHealthWalkListener(HealthWalkPackage healthWalkPackage)
	{
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6, 30000L);
		mLocalHandler.sendEmptyMessageDelayed(7, 60000L);
		mHealthWalkPackage.addHealthWakPackage(healthWalkPackage);
		// keep only the latest 20 packages
		if (mHealthWalkPackages.size() < 20)
		{
			mHealthWalkPackages.add(healthWalkPackage);
		} else
		{
			// When the window is full the oldest package is dropped first, so the 21st arrival
			// removes the 1st and the size stays at 20.
			mHealthWalkPackages.remove();
			mHealthWalkPackages.add(healthWalkPackage);
		}
		mLocalHandler.sendEmptyMessage(1);
	}
	
	private float mWalkTime;
	private int mSteps;
	@Override
	protected void onHandMsg(Message msg)
	{
		// Message codes: 5 is a countdown tick, 1 a redraw, 2 the device check, 3 and 4 the band
		// connection dropping and coming back, 6 the no-step check, 7 the long-silence stop, 8 the
		// BLE indicator with arg1 == 0 passed as hideBle's flag, and 9 the connection timeout.
		switch (msg.what)
		{
			case 5:
				showCount();
				break;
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
			case 6:
				checkNoStep();
				break;
			case 7:
				// After 60 s without a package, the session is stopped through onClickControl, and
				// mode 1 then shows the notice dialog.
				onClickControl();
				enterMode(1);
				break;
			case 8:
				if(msg.arg1 == 0)
				{
					hideBle(true);
				}else
				{
					hideBle(false);
				}
				break;
			case 9:
				bleConnnectTimeOut();
				break;
		}
	}
	
	@Override
	protected boolean pauseMode()
	{
		// Pausing drops both watchdogs, so a paused session is not stopped for lack of packages.
		// If this session beats the stored best step count, the new best is saved in local
		// preferences and sent through updateProfile. The method always returns true.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if(mBestComplete.getBest_finish_hwalk() < mHealthWalkPackage.getWalk_step())
		{
			mBestComplete.setBest_finish_hwalk(mHealthWalkPackage.getWalk_step());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("best_finish_hwalk", String.valueOf(mHealthWalkPackage.getWalk_step()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(params);
		}
		return true;
	}
	
	@Override
	protected boolean resumeMode()
	{
		// Redraws the clock from mTime, which keeps its value while paused. Resuming works only if
		// the band is still paired: the live feed is requested again with the same arguments
		// startMode uses and a redraw is queued. Otherwise it returns false and nothing restarts.
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		if (mBleSendProxy.isPaired())
		{
			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(13);
			mReceiveProtocol.setmCurrentSportType(16);
			mLocalHandler.sendEmptyMessage(1);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onClickControl()
	{
		// The state and the button label change only when startMode or stopMode reports success. A
		// failed start with no paired band therefore leaves the button in START. While a session
		// runs, imgv_close2 is disabled, so the session has to be ended with this button.
		if (mControlState == ControlState.START)
		{
			if(startMode())
			{
				//禁用退出按钮
				imgv_close2.setEnabled(false);
				bt_control.setText(R.string.realtime_stop);
				mControlState = ControlState.STOP;
			}
		} else
		{
			if(stopMode())
			{
				//解锁退出按钮
				imgv_close2.setEnabled(true);
				bt_control.setText(R.string.realtime_start);
				mControlState = ControlState.START;
				// Mode 10 returns the background to the base color and clears the hint text.
				enterMode(10);
			}
		}
	}
	
	private void initData()
	{
		// Sets the idle readings before any package arrives: zero speed, calories and pace, the
		// stored best step count on the right, and 0 steps. It also takes the base color as the
		// starting point for the first background animation.
		Resources res = getResources();
		mFontSpecialSize = res
				.getDimensionPixelSize(R.dimen.font_title00);
		mFromColor = res.getColor(R.color.sense_realtime_base_color);
		mColor = res.getColor(R.color.sense_white);
		mSpeed = 0.0f;
		tv_speed.setText(SpannableResources.getAccurateSpeed(mSpeed, mColor, mFontSpecialSize, false));
		tv_left.setText(SpannableResources.getAccurateCalorie(0.0, mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateSpace(mSpeed,mColor, mFontSpecialSize, false));
		tv_right.setText(SpannableResources.getSteps(mBestComplete.getBest_finish_hwalk(), mColor, mFontSpecialSize, false));
		mTextDigit.setText(String.valueOf(0));
	}
	
	private int mSpace;
	private void refreshUi()
	{
		Resources res = getResources();
		mFontSpecialSize = res
				.getDimensionPixelSize(R.dimen.font_title00);
		mColor = res.getColor(R.color.sense_white);
		mSpace = 0;
		if (mHealthWalkPackages.size() >= 20)
		{
			mWalkTime = 0;
			mSteps = 0;
			for (HealthWalkPackage pk : mHealthWalkPackages)
			{
				mWalkTime += pk.getWalk_time();
				mSteps += pk.getWalk_step();
			}
			// 平均速度
			mSpeed = AppUtil.calSpeed(16,mProfileForAdult.getHeight(), mSteps, mWalkTime, mProfileForAdult.isMale());
			// 每分钟步数
			mSpace = (int) (mSteps * 60 / mWalkTime);
		}
		tv_speed.setText(SpannableResources.getAccurateSpeed(mSpeed, mColor, mFontSpecialSize, false));
		// Calories shown are the session's walk calories plus a basic figure worked out from the
		// profile weight and the session walk time cast to int.
		tv_left.setText(SpannableResources.getAccurateCalorie(mHealthWalkPackage.getWalk_calories() + AppUtil.calBasicCalories(16, mProfileForAdult.getWeight(), (int) mHealthWalkPackage.getWalk_time()), mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateSpace(mSpeed,mColor, mFontSpecialSize, false));
		mTextDigit.setText(String.valueOf(mHealthWalkPackage.getWalk_step()));
		// The right-hand reading shows the larger of the current step count and the stored best,
		// so a new record appears live before it is saved.
		if(mHealthWalkPackage.getWalk_step() > mBestComplete.getBest_finish_hwalk())
		{
			tv_right.setText(SpannableResources.getSteps(mHealthWalkPackage.getWalk_step(), mColor, mFontSpecialSize, false));
		}else
		{
			tv_right.setText(SpannableResources.getSteps(mBestComplete.getBest_finish_hwalk(), mColor, mFontSpecialSize, false));
		}
		checkCondition();
	}
	
	/**
	 * Last mode passed to enterMode. It is -1 until the first call, so the first check always
	 * enters a state. The comparisons against it stop the color animation from restarting on every
	 * package.
	 */
	private int mCurMode = -1;
	//每次检测条件是否满足变化
	private void checkCondition()
	{
		// Up to 20 steps counts as not yet walking, which is mode 2. Above that, pace picks the
		// state: under 90 steps per minute is mode 3, 90 to 119 is mode 4, and 120 and up is mode
		// 5. With 21 steps but a window not yet full, mSpace is 0 and mode 3 is chosen. If the
		// total walk time is not positive, the state is left as it is.
		int i = mHealthWalkPackage.getWalk_step();
		if(i <= 20)
		{
			if(mCurMode != 2)
			{
				enterMode(2);
			}
		}else if(mHealthWalkPackage.getWalk_time() > 0)
		{
			if(mSpace < 90)
			{
				if(mCurMode != 3)
				{
					enterMode(3);
				}
			}else if(mSpace >= 90 && mSpace < 120)
			{
				if(mCurMode != 4)
				{
					enterMode(4);
				}
			}else if(mSpace >= 120 )
			{
				if(mCurMode != 5)
				{
					enterMode(5);
				}
			}
					
		}
	}
	
	private void onClickNext()
	{
		// Moves the setup flipper on one page, starts the spinner and runs startcmd after 1 s
		// through message 2.
		mSubViewFlipper.showNext();
		imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_all_time));
		mLocalHandler.sendEmptyMessageDelayed(2, 1 * 1000);
	}
	
	private void startcmd()
	{
		// There are three outcomes. A known, paired device switches the main flipper to the
		// session page and starts the countdown. A known but unpaired device moves the sub flipper
		// two pages ahead. No known device moves it one page ahead.
		if (mDataBaseManager.getmDeviceInfo().isDevicehave())
		{
			if (mBleSendProxy.isPaired())
			{
				mViewFlipper.showNext();
				enterMode(0);
			} else
			{
				mSubViewFlipper.showNext();
				mSubViewFlipper.showNext();
			}
		} else
		{
			mSubViewFlipper.showNext();
		}
	}
	
	private void onClickRetry()
	{
		// Stepping back two pages undoes startcmd's unpaired jump and returns to the page shown
		// while checking. The check then runs again after 1 s.
		mSubViewFlipper.showPrevious();
		mSubViewFlipper.showPrevious();
		mLocalHandler.sendEmptyMessageDelayed(2, 1 * 1000);
	}
	
	private void onClickNodeive()
	{
		exit();
	}
	
	private void onClickHelp()
	{
		SportHelpFragment fragment = new SportHelpFragment();
		Bundle args = new Bundle();
		// R.string.lan must hold an integer string, or parseInt throws NumberFormatException. The
		// value 16 is the sport type this screen uses throughout.
		args.putString(
				"keyurl",
				RequestManager.getSportHelp(16, Integer.parseInt(getResources().getString(R.string.lan))));
		args.putString("keytitle",getResources().getString(R.string.healthwalk_title));
		fragment.setArguments(args);
		((DravaFenCommonTabActivity)getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment",true);
	}
	
	private boolean startMode()
	{
		// Starts a session: the session package is cleared and given a fresh start time before the
		// band is asked for live data. The clock text shows mTime, which onAttach and stopMode
		// leave at 0. Without a paired band, bledisconnect handles the failure, and returning
		// false keeps the control state unchanged.
		hideGpsIndicator();
		//重新开始要把数据清零
		mHealthWalkPackage.reset();
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		mHealthWalkPackage.setStart_time(System.currentTimeMillis());
		if (mBleSendProxy.isPaired())
		{
			mReceiveProtocol.setRealTime(true);
			// 13 and sport type 16 are the same values resumeMode sends; stopMode and exit send 1
			// to end the feed.
			mBleSendProxy.startFetchTimedata(13);
			mReceiveProtocol.setmCurrentSportType(16);
			mCountDownTimer.start();
			mLocalHandler.sendEmptyMessage(1);
			return true;
		}
		bledisconnect();
		return false;
	}
	
	private boolean stopMode()
	{
		// Ends a session and always returns true. The watchdogs are cancelled first, so a late
		// message cannot trigger another stop. The feed is switched back only if the band is still
		// paired, but the real-time flag is cleared either way.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if (mBleSendProxy.isPaired())
		{
			mBleSendProxy.startFetchTimedata(1);
			mReceiveProtocol
			.setmCurrentSportType(-1);
		}
		mReceiveProtocol.setRealTime(false);
		mCountDownTimer.cancel();
		/**
		 * 结束时间
		 */
		mHealthWalkPackage.setEnd_time(System.currentTimeMillis());
		// Sessions with no steps are not stored. Otherwise the package goes to the upload queue
		// and the local walk table, and refresh_sport_time tells listeners to reload.
		if (mHealthWalkPackage.getWalk_step() > 0)
		{
			mHealthWalkPackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(), mHealthWalkPackage.toJsonString1(),mHealthWalkPackage.toString(), "sport",16, false);
			mDataBaseManager.insertHealthWalk(mHealthWalkPackage,mAccount.getUid());
			EventBus.getDefault().post("sport", "refresh_sport_time");
		}
		// The best-count check must come before the reset below, because it reads the session's
		// step count.
		if(mBestComplete.getBest_finish_hwalk() < mHealthWalkPackage.getWalk_step())
		{
			mBestComplete.setBest_finish_hwalk(mHealthWalkPackage.getWalk_step());
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("best_finish_hwalk", String.valueOf(mHealthWalkPackage.getWalk_step()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(params);
		}
		// Clears the window, clock and speed so the next start begins from zero.
		mHealthWalkPackages.clear();
		mTime = 0;
		mSpeed = 0.0f;
		mHealthWalkPackage.reset();
		return true;
	}
	
	private void exit()
	{
		if (mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			FragmentManager fManager = activity.getSupportFragmentManager();
			if (fManager == null || !(isResumed()))
			{
				return;
			}
			mReceiveProtocol.setRealTime(false);
			if(mBleSendProxy.isPaired())
			{
				mBleSendProxy.startFetchTimedata(1);
			}
			fManager.popBackStack();
		}
	}
	
	private void checkNoStep()
	{
		// Runs 30 s after the last package or after mode 2 is entered. If less than 30 s of clock
		// has passed it shows the mode 8 hint, otherwise the mode 7 hint. The session keeps
		// running until message 7 arrives.
		if(mTime < 30L)
		{
			if(mCurMode != 8)
			{
				enterMode(8);
			}
			
		}else 
		{
			if(mCurMode != 7)
			{
				enterMode(7);
			}
		}
	}
	
	@Override
	protected void enterMode(int mode)
	{
		// Most modes animate ll_main's background from mFromColor to a mode color over 600 ms,
		// tint the control text and set the hint. mFromColor is then updated so the next animation
		// starts from the color now shown. Mode 0 starts the countdown, modes 1 and 9 also stop
		// the session, mode 2 re-arms the watchdogs, mode 6 does nothing and mode 11 pauses.
		mCurMode = mode;
		Resources res = getResources();
		if (mode == 0)
		{
			mEndColor = res.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
			// mCounter is reset before message 5 is sent, so showCount begins with the first
			// countdown entry.
			mCounter = 0;
			mTimerCountPop.showPopup(mContentView, getActivity());
			mLocalHandler.sendEmptyMessage(5);
			// 准备播放
			startPlayCount();
		} else if (mode == 1)
		{
			mEndColor = res.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
			stopMode();
			// The dialog is built once and reused, and the isShowing check keeps a second copy
			// from stacking on top.
			if (mAlertDialog == null)
			{
				mAlertDialog = new AlertDialog(getActivity()).builder()
						.setCancelable(false)
						.setMsg(res.getString(R.string.healthwalk_label1))
						.setPositiveButton(res.getString(R.string.ok),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mAlertDialog.dismiss();
									}
								});
				
			}
			if (!mAlertDialog.isShowing())
			{
				mAlertDialog.show();
			}
		} 
		else if (mode == 2)
		{
			mEndColor = res.getColor(R.color.sense_light_green);
			tv_desc.setText(R.string.healthwalk_label2);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
					"backgroundColor", mFromColor, mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
			// Mode 2 re-arms both watchdogs. Even if no packages arrive at all after the
			// countdown, the no-step hint comes after 30 s and the stop after 60 s.
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);
			mLocalHandler.sendEmptyMessageDelayed(6, 30000L);
			mLocalHandler.sendEmptyMessageDelayed(7, 60000L);
		}else if(mode == 3)
		{
			mEndColor = res.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.healthwalk_label3);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
					"backgroundColor", mFromColor, mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 4)
		{
			mEndColor = res.getColor(R.color.sense_green);
			tv_desc.setText(R.string.healthwalk_label4);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 5)
		{
			mEndColor = res.getColor(R.color.sense_orange);
			tv_desc.setText(R.string.healthwalk_label5);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 6)
		{
		}else if(mode == 7)
		{
			mEndColor = res.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.healthwalk_label7);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 8)
		{
			mEndColor = res.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.healthwalk_label8);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 9)
		{
			mEndColor = res.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
			stopMode();
		}else if(mode == 10)
		{
			mEndColor = res.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator colorAnimation = ObjectAnimator.ofInt(
					ll_main, "backgroundColor", mFromColor,
					mEndColor);
			colorAnimation.setDuration(600); // milliseconds
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.start();
			mFromColor = mEndColor;
		}else if(mode == 11)
		{
			pauseMode();
		}
	}
	
	
	protected void showCount()
	{
		// Shows one countdown entry per second. For mCounter 0 to 3 it shows Counter[mCounter] and
		// reschedules itself, four entries in all. On the fifth call it hides the popup, starts
		// the session through onClickControl and enters mode 2.
		if (mCounter < 4)
		{
			mLocalHandler.sendEmptyMessageDelayed(5,
					1000);
			mTimerCountPop.showText(Counter[mCounter++]);
		} else
		{
			mTimerCountPop.hidePopup(mContentView, getActivity());
			onClickControl();
			enterMode(2);
		}
	}
}
