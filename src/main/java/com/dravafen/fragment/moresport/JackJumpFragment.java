/*
 * Drives a live jumping-jacks session screen fed by a paired Bluetooth device. Sub-page buttons
 * lead to a device check, and a pop-up countdown then starts the session. Packages arriving on the
 * event bus update the count, calories and speed through the local handler and move the screen
 * between colour-coded modes. Inactivity timers and the stop button end the session, which saves
 * the record and any new best.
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
import com.dravafen.app.communication.JackJumpPackage;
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
 * Handler message codes are shared across methods: 1 refresh, 2 device check, 3 disconnect, 4
 * connect, 5 countdown tick, 6 and 7 inactivity, 8 Bluetooth indicator, 9 connect timeout.
 */
public class JackJumpFragment extends BaseRealTimeFragment implements View.OnClickListener{

	/**
	 * Shared receive protocol, switched into and out of real-time mode around each session.
	 */
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();

	private ViewFlipper mViewFlipper, mSubViewFlipper;

	private LinearLayout ll_main;
	private ImageView imgv_top;
	private ImageView imgv_clip;

	private ImageView imgv_retry;
	private Button bt_nodevice;

	private Button imgv_next;
	private ImageView imgv_loading;

	private ImageView imgv_close1;
	private ImageView imgv_close2;
	private ImageView imgv_help;

	private Button bt_control;

	private TextView tv_count;
	private TextView tv_desc;

	private TextView tv_jackjump_cnt;
	private TextView tv_left;
	private TextView tv_center;
	private TextView tv_right;

	private View mContentView;

	/**
	 * Elapsed session seconds, counted up by the countdown timer's ticks rather than derived from
	 * its remaining time.
	 */
	private long mTime = 0;
	private CountDownTimer mCountDownTimer;

	/**
	 * Rolling window of the newest 20 packages, used only for the speed figure.
	 */
	private LinkedBlockingQueue<JackJumpPackage> mJackJumpPackages = null;
	/**
	 * Running session total; each incoming package is merged into it, and it is reset at start and
	 * stop.
	 */
	private JackJumpPackage mJackJumpPackage;

	private int mFontSpecialSize = 0;
	private int mColor = 0;

	/**
	 * Background colour the next mode transition animates from, updated after each animation so
	 * transitions chain.
	 */
	private int mFromColor; 
	private int mEndColor; 

	private int mSpeed = 0;

	private float mWalkTime;
	private int mSteps;

	/**
	 * Last mode entered, used by checkCondition so the same mode is not re-entered on every
	 * package.
	 */
	private int mCurMode = -1;

	/**
	 * Builds the queue, total package and session timer before any view exists; the timer's tick
	 * writes to tv_count, so it must only be started after onCreateView.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mJackJumpPackages = new LinkedBlockingQueue<JackJumpPackage>();
		mJackJumpPackage = new JackJumpPackage();
		mTime = 0;
		// one week, ticking every second
		mCountDownTimer = new CountDownTimer(7L*24*3600*1000,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// One tick per second, so mTime reads as whole seconds, e.g. 75 shows as one
				// minute fifteen.
				mTime++;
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

	/**
	 * Inflates the layout, wires the clickable views, fills the zero figures through initData,
	 * then sizes the header image and clip icon in proportion to screen width.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_jackjump, container, false);

		//弹窗
		mTimerCountPop = new TimerCountPop(getActivity());
		// Closing the countdown pop-up in any way runs the shared dismiss handling.
		mTimerCountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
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

		bt_control = (Button) root.findViewById(R.id.bt_control);
		bt_control.setOnClickListener(this);

		tv_count = (TextView) root.findViewById(R.id.tv_count_time);

		tv_desc = (TextView) root.findViewById(R.id.tv_desc);

		tv_jackjump_cnt = (TextView) root.findViewById(R.id.tv_speed);

		tv_left = (TextView) root.findViewById(R.id.tv_left);
		tv_center = (TextView) root.findViewById(R.id.tv_center);
		tv_right = (TextView) root.findViewById(R.id.tv_right);

		initData();

		// Keeps the header at the 1142:1242 aspect ratio of the screen width; with a 1080 px
		// screen, 1080*1142/1242 gives 993 px.
		ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
		params.height = ScreenConfig.ScreenW * 1142 / 1242;
		imgv_top.setLayoutParams(params);

		// Positions the clip icon on a 1242-unit design grid; at 1080 px width: 120 wide, 192
		// high, left 521, top 488 minus 20% of 192, i.e. 449 after truncation.
		RelativeLayout.LayoutParams paramsClip = (RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
		paramsClip.width = ScreenConfig.ScreenW * 138 / 1242;
		paramsClip.height = ScreenConfig.ScreenW * 221 / 1242;
		paramsClip.topMargin = (int) ( ScreenConfig.ScreenW * 562 / 1242 - paramsClip.height * 0.2);
		paramsClip.leftMargin = ScreenConfig.ScreenW * 600 / 1242;
		imgv_clip.setLayoutParams(paramsClip);


		return root;
	}

	/**
	 * Ends any running session before detaching, so its data is stored and the device stops
	 * streaming.
	 */
	@Override
	public void onDetach() {
		stopMode();

		// Drops pending handler messages so none fire against the detached fragment.
		mLocalHandler.removeMessages(2);
		mLocalHandler.removeMessages(1);

		mLocalHandler.removeMessages(4);
		mLocalHandler.removeMessages(4);
		mLocalHandler.removeMessages(5);

		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.removeMessages(8);
		mLocalHandler.removeMessages(9);

		if(mMediaPlayer!= null){
			mMediaPlayer.release();
		}
		super.onDetach();
	}

	/**
	 * Both close buttons leave the screen the same way; the no-device button also just exits.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.imgv_help:
			onClickHelp();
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
		case R.id.bt_nodevice:
			onClickNodeive();
			break;	
		case R.id.bt_control:
			// Start goes through the countdown (mode 0) rather than starting directly; stop calls
			// onClickControl at once.
			if(mControlState == ControlState.START){
				enterMode(0);
			}else{
				onClickControl();
			}
			break;
		}

	}

	/**
	 * Runs on the main thread for each package posted under this tag.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
	private void notifyJackJumpListener(JackJumpPackage jjp) {
		// Any new package restarts both inactivity timers: mode 4 after 30 s, auto-stop after 60
		// s.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6, 30*1000);
		mLocalHandler.sendEmptyMessageDelayed(7, 60*1000); 


		mJackJumpPackage.addJackJumpPackage(jjp);
		// keep only the latest 20 packages for the speed calculation
		if(mJackJumpPackages.size() < 20){
			mJackJumpPackages.add(jjp);
		}else{
			// At 20 entries the oldest is dropped first, so the window never exceeds 20.
			mJackJumpPackages.remove();
			mJackJumpPackages.add(jjp);
		}
		// The UI refresh is queued on the handler rather than run inline.
		mLocalHandler.sendEmptyMessage(1);
	}

	/**
	 * Dispatches the handler message codes; code 8 shows the Bluetooth indicator state when arg1
	 * is 0 and the other state otherwise.
	 */
	@Override
	protected void onHandMsg(Message msg) {
		switch (msg.what) {
		case 1:
			refreshUi();
			break;
		case 2:					//跳转页面
			startcmd();
			break;
		case 3:
			bledisconnect();
			break;
		case 4:   			//蓝牙连接上
			bleconnect();
			break;
		case 5:
			showCount();
			break;
		// 30 s without a package switches to the yellow slow-down mode.
		case 6:
			enterMode(4);
			break;
		// 60 s without a package stops the session through the control toggle, then shows the
		// auto-stop dialog via mode 1.
		case 7:
			onClickControl();
			enterMode(1);
			break;
		case 8:
			int arg = msg.arg1;
			if(arg == 0) {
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
	 * Cancels inactivity timers and stores a new best count locally and on the profile; always
	 * reports success.
	 */
	@Override
	protected boolean pauseMode() {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		// Same best-record update as in stopMode, but without ending or resetting the session.
		if(mBestComplete.getBest_finish_jackjump() < mJackJumpPackage.getCnt()) {
			mBestComplete.setBest_finish_jackjump(mJackJumpPackage.getCnt());
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("best_finish_jackjump", String.valueOf(mJackJumpPackage.getCnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(maps);
		}
		return true;
	}

	/**
	 * Restores the timer text and, only if paired, restarts real-time streaming; returns false
	 * when unpaired so the caller can react.
	 */
	@Override
	protected boolean resumeMode() {
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		if(mBleSendProxy.isPaired()){
			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(14);
			mReceiveProtocol.setmCurrentSportType(17);
			mLocalHandler.sendEmptyMessage(1);
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Toggles start and stop; the button label, state and close button change only when the mode
	 * call returns true.
	 */
	@Override
	protected void onClickControl() {
		if(mControlState == ControlState.START){
			if(startMode()){
				imgv_close2.setEnabled(false);
				bt_control.setText(R.string.realtime_stop);
				mControlState = ControlState.STOP;
			}

		}else{
			// The close button is re-enabled here, having been disabled while the session ran.
			if(stopMode()){
				imgv_close2.setEnabled(true);
				bt_control.setText(R.string.realtime_start);
				mControlState = ControlState.START;
				enterMode(10);
			}

		}
	}
	/**
	 * Caches the title font size and colours and shows zero figures; the right field starts at the
	 * stored best count.
	 */
	private void initData(){
		Resources resources = getResources();
		mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
		mFromColor =resources.getColor(R.color.sense_realtime_base_color);
		mColor = resources.getColor(R.color.sense_white);
		mSpeed = 0;

		tv_jackjump_cnt.setText(SpannableResources.getRopes(0, mColor, mFontSpecialSize, false));
		tv_left.setText(SpannableResources.getAccurateCalorie(0, mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(0, mColor, mFontSpecialSize, false));
		tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_jackjump(), mColor, mFontSpecialSize, false));
	}

	/**
	 * Recomputes speed from the rolling window, then redraws count, calories, speed and best, and
	 * finally updates the mode.
	 */
	private void refreshUi(){
		Resources resources = getResources();
		mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
		mColor = resources.getColor(R.color.sense_white);

		// With an empty window the previous mSpeed is kept.
		if(mJackJumpPackages.size() >= 1) {
			mWalkTime = 0;
			mSteps = 0;
			for (JackJumpPackage jjp : mJackJumpPackages) {
				mWalkTime += jjp.getTime_interval();
				mSteps += jjp.getCnt();
			}

			if(mWalkTime > 0){
				// Count times 60 over summed intervals; counts of 30 over intervals summing 40
				// give 45. A zero interval total leaves speed unchanged.
				mSpeed = (int) (mSteps * 60/mWalkTime);
			}
		}

		tv_jackjump_cnt.setText(SpannableResources.getRopes(mJackJumpPackage.getCnt(), mColor, mFontSpecialSize, false));
		// Calories are the device figure plus a basal amount computed from body weight and the
		// session interval.
		tv_left.setText(SpannableResources.getAccurateCalorie(mJackJumpPackage.getCalories() 
				+ AppUtil.calBasicCalories(17, mProfileForAdult.getWeight(), (int)mJackJumpPackage.getTime_interval()), mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateJumpSpeed(mSpeed, mColor, mFontSpecialSize, false));

		// Shows whichever is higher, the live count or the stored best.
		if(mJackJumpPackage.getCnt() > mBestComplete.getBest_finish_jackjump()){
			tv_right.setText(SpannableResources.getRopes(mJackJumpPackage.getCnt(), mColor, mFontSpecialSize, false));
		}else{
			tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_jackjump(), mColor, mFontSpecialSize, false));
		}

		checkCondition();

	}

	/**
	 * Count 1 to 19 selects mode 2, 20 or more selects mode 3; zero changes nothing.
	 */
	private void checkCondition() {
		if(mJackJumpPackage.getCnt() > 0) {
			if(mJackJumpPackage.getCnt() >= 20) {
				// The mCurMode guards stop mode 2 from restarting its timers and animation on
				// every package.
				if(mCurMode != 3)
					enterMode(3);
			}else {
				if(mCurMode != 2)
                enterMode(2);
			}
		}
	}

	/**
	 * Advances to the loading sub-page, spins the indicator, and runs the device check one second
	 * later.
	 */
	private void onClickNext() {
		mSubViewFlipper.showNext();
		imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
		mLocalHandler.sendEmptyMessageDelayed(2, 1000);

	}

	/**
	 * Paired device: moves to the session page and starts the countdown. Known but unpaired
	 * device: skips two sub-pages to the retry page. No device: advances one sub-page.
	 */
	private void startcmd() {
		if(mDataBaseManager.getmDeviceInfo().isDevicehave()){
			if(mBleSendProxy.isPaired()){
				mViewFlipper.showNext();
				enterMode(0);
			}else{
				mSubViewFlipper.showNext();
				mSubViewFlipper.showNext();
			}
		}else{
			mSubViewFlipper.showNext();
		}
	}

	/**
	 * Steps back the two sub-pages startcmd skipped and repeats the check after one second.
	 */
	private void onClickRetry() {
		mSubViewFlipper.showPrevious();
		mSubViewFlipper.showPrevious();
		mLocalHandler.sendEmptyMessageDelayed(2, 1000);
	}


	private void onClickNodeive() {
		exit();
	}

	/**
	 * Opens the help page with a URL built from the sport code and the numeric language resource;
	 * parseInt throws if that string is not a number.
	 */
	private void onClickHelp() {
		SportHelpFragment fragment = new SportHelpFragment();
		Bundle bundle = new Bundle();
		bundle.putString("keyurl", RequestManager.getSportHelp(17, 
				Integer.parseInt(getResources().getString(R.string.lan))));
		bundle.putString("keytitle", getResources().getString(R.string.jumpjacks_title));
		fragment.setArguments(bundle);

		((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment", true);
	}

	/**
	 * Resets the total and stamps the start time, then streams only if paired; unpaired runs the
	 * disconnect handling and returns false, so the state does not change.
	 */
	private boolean startMode() {
		hideGpsIndicator();
		mJackJumpPackage.reset();
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		mJackJumpPackage.setStart_time(System.currentTimeMillis());
		if(mBleSendProxy.isPaired()){

			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(14);
			mReceiveProtocol.setmCurrentSportType(17);
			mCountDownTimer.start();

			mLocalHandler.sendEmptyMessage(1);
		}else{
			bledisconnect();
			return false;
		}

		return true;
	}

	/**
	 * Order matters: streaming stops, the end time is set, the session is stored and the best
	 * updated, all before the totals are reset.
	 */
	private boolean stopMode() {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		// The device is told to stop fetching only while paired; real-time mode is turned off
		// regardless.
		if(mBleSendProxy.isPaired()){
			mBleSendProxy.startFetchTimedata(1);
			mReceiveProtocol.setmCurrentSportType(-1);
		}
		mReceiveProtocol.setRealTime(false);
		mCountDownTimer.cancel();

		mJackJumpPackage.setEnd_time(System.currentTimeMillis());

		// Sessions with zero count are not stored or uploaded.
		if(mJackJumpPackage.getCnt() > 0){
			mJackJumpPackage.setSumcalories(mJackJumpPackage.getCalories() + AppUtil.calBasicCalories(17, mProfileForAdult.getWeight(), (int)mJackJumpPackage.getTime_interval()));
			mJackJumpPackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(), mJackJumpPackage.toJsonString1(), 
					mJackJumpPackage.toString(), "sport", 17, false);
			mDataBaseManager.insertJackjump(mJackJumpPackage, mAccount.getUid());
			//刷新运动历史记录
			EventBus.getDefault().post("sport", "refresh_sport_time");
		}

		// Uses the count before reset, so a new best is saved even when this session is not
		// stored.
		if(mBestComplete.getBest_finish_jackjump() < mJackJumpPackage.getCnt()) {
			mBestComplete.setBest_finish_jackjump(mJackJumpPackage.getCnt());
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("best_finish_jackjump", String.valueOf(mJackJumpPackage.getCnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(maps);
		}

		// Clears elapsed time, speed and window so the next start begins from zero.
		mTime = 0;
		mSpeed = 0;
		mJackJumpPackages.clear();
		mJackJumpPackage.reset();		

		return true;
	}

	/**
	 * The timer is cancelled first in every case; streaming and back-stack pop happen only when
	 * the fragment is resumed.
	 */
	private void exit(){
		if(mCountDownTimer!=null){
			mCountDownTimer.cancel();
		}
		
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity == null) {
			return;
		}
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		if(fragmentManager == null) {
			return;
		}
		if(isResumed()) {
			mReceiveProtocol.setRealTime(false);
			if(mBleSendProxy.isPaired()){
				mBleSendProxy.startFetchTimedata(1);
			}
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Each colour mode animates the background to a new colour, sets the button text colour and
	 * the hint, and some also stop the session or reschedule the inactivity timers.
	 */
	@Override
	protected void enterMode(int mode) {
		mCurMode = mode;
		final Resources resources = getResources();
		if(mode == 0) {
			mEndColor =resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			// ArgbEvaluator blends each colour channel; plain int interpolation would pass through
			// unrelated colours.
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
			mCounter = 0;
			// Mode 0 resets the counter and shows the countdown pop-up; the first tick runs at
			// once, the rest each second.
			mTimerCountPop.showPopup(mContentView, getActivity());
			mLocalHandler.sendEmptyMessage(5);
			startPlayCount();
		}else if(mode == 1){ 
			mEndColor =resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
			stopMode();

			// The dialog is built once and reused; the isShowing check prevents a second show if
			// mode 1 is entered again.
			if(mAlertDialog == null) {
				mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false)
						.setMsg(resources.getString(R.string.jumpjacks_label1)).setPositiveButton(
								resources.getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										mAlertDialog.dismiss();
									}
								});
			}
			if(!mAlertDialog.isShowing()) {
				mAlertDialog.show();
			}

		}else if(mode == 2){ 
			mEndColor =resources.getColor(R.color.sense_light_green);
			tv_desc.setText(R.string.jumpjacks_label2);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
			// Entering mode 2 also starts the inactivity timers, covering the gap before any
			// package arrives.
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);
			mLocalHandler.sendEmptyMessageDelayed(6, 30*1000);
			mLocalHandler.sendEmptyMessageDelayed(7, 60*1000); 
		}else if(mode == 3){ 
			mEndColor =resources.getColor(R.color.sense_green);
			tv_desc.setText(R.string.jumpjacks_label3);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
		}else if(mode == 4){ //30s不增加自动慢速
			// Only the 30 s message is cleared, so the 60 s auto-stop still fires if no package
			// arrives.
			mLocalHandler.removeMessages(6);

			mEndColor =resources.getColor(R.color.sense_yellow);
			tv_desc.setText(R.string.jumpjacks_label4);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
		}else if(mode == 9) { 
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);

			mEndColor =resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;
			stopMode();
		}else if(mode == 10) {
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);

			mEndColor =resources.getColor(R.color.sense_realtime_base_color);
			tv_desc.setText(null);
			bt_control.setTextColor(mEndColor);
			ValueAnimator v =ObjectAnimator.ofInt(ll_main, "backgroundColor",mFromColor, mEndColor);
			v.setDuration(600);
			v.setEvaluator(new ArgbEvaluator());
			v.start();
			mFromColor = mEndColor;

		}else if(mode == 11) {
			pauseMode();
		}



	}
	/**
	 * Shows four countdown steps one second apart; the fifth call hides the pop-up, starts the
	 * session and enters mode 2.
	 */
	protected void showCount() {
		// mCounter runs 0 to 3 as the index into Counter, then reaches 4 and ends the countdown.
		if(mCounter < 4) {
			mLocalHandler.sendEmptyMessageDelayed(5, 1000);
			mTimerCountPop.showText(Counter[mCounter++]);
		}else {
			mTimerCountPop.hidePopup(mContentView, getActivity());
			onClickControl();
			enterMode(2);
		}
	}
}
