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
import com.dravafen.app.communication.RopeSkippingPackage;
import com.dravafen.app.communication.RealTimeType;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The rope-skipping workout: counts, calories, pace and best from the clip's real-time rope
 * packages; a finished session with skips is stored as sport item 11 and queued for upload. It
 * runs as JackJumpFragment does, on the same screen layout.
 */
public class RopeSkiippingFragment extends BaseRealTimeFragment implements View.OnClickListener{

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

	private TextView tv_rope_cnt;
	private TextView tv_left;
	private TextView tv_center;
	private TextView tv_right;

	private View mContentView;

	private long mTime = 0;
	private CountDownTimer mCountDownTimer;

	private LinkedBlockingQueue<RopeSkippingPackage> mRopePackages = null;
	private RopeSkippingPackage mRopePackage;

	private int mFontSpecialSize = 0;
	private int mColor = 0;

	private int mFromColor;
	private int mEndColor;

	private int mSpeed = 0;

	private float mWalkTime;
	private int mSteps;

	private int mCurMode = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mRopePackages = new LinkedBlockingQueue<RopeSkippingPackage>();
		mRopePackage = new RopeSkippingPackage();
		mTime = 0;
		mCountDownTimer = new CountDownTimer(7L*24*3600*1000,1000) {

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
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_jackjump, container, false);

		mTimerCountPop = new TimerCountPop(getActivity());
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
		tv_title.setText(R.string.rope_title);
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

		tv_rope_cnt = (TextView) root.findViewById(R.id.tv_speed);

		tv_left = (TextView) root.findViewById(R.id.tv_left);
		tv_center = (TextView) root.findViewById(R.id.tv_center);
		tv_right = (TextView) root.findViewById(R.id.tv_right);

		initData();

		ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
		params.height = ScreenConfig.ScreenW * 1142 / 1242;
		imgv_top.setLayoutParams(params);

		RelativeLayout.LayoutParams paramsClip = (RelativeLayout.LayoutParams) imgv_clip.getLayoutParams();
		paramsClip.width = ScreenConfig.ScreenW * 138 / 1242;
		paramsClip.height = ScreenConfig.ScreenW * 221 / 1242;
		paramsClip.topMargin = (int) ( ScreenConfig.ScreenW * 562 / 1242 - paramsClip.height * 0.2);
		paramsClip.leftMargin = ScreenConfig.ScreenW * 600 / 1242;
		imgv_clip.setLayoutParams(paramsClip);

		return root;
	}

	@Override
	public void onDetach() {
		stopMode();

		for (int what = 1; what <= 9; what++) {
			mLocalHandler.removeMessages(what);
		}

		if(mMediaPlayer!= null){
			mMediaPlayer.release();
		}
		super.onDetach();
	}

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
			if(mControlState == ControlState.START){
				enterMode(0);
			}else{
				onClickControl();
			}
			break;
		}

	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "refresh_more_sport_time")
	private void notifyRopeListener(RopeSkippingPackage rsp) {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6, 30*1000);
		mLocalHandler.sendEmptyMessageDelayed(7, 60*1000);

		// The session sums every package; the queue keeps the last 20 for the pace.
		mRopePackage.addRopeSkippingPackage(rsp);
		if(mRopePackages.size() < 20){
			mRopePackages.add(rsp);
		}else{
			mRopePackages.remove();
			mRopePackages.add(rsp);
		}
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
			enterMode(4);
			break;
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

	@Override
	protected boolean pauseMode() {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if(mBestComplete.getBest_finish_rope() < mRopePackage.getRope_cnt()) {
			mBestComplete.setBest_finish_rope(mRopePackage.getRope_cnt());
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("best_finish_rope", String.valueOf(mRopePackage.getRope_cnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(maps);
		}
		return true;
	}

	@Override
	protected boolean resumeMode() {
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		if(mBleSendProxy.isPaired()){
			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(RealTimeType.ROPESKIPPING);
			mReceiveProtocol.setmCurrentSportType(11);
			mLocalHandler.sendEmptyMessage(1);
		}else{
			return false;
		}
		return true;
	}

	@Override
	protected void onClickControl() {
		if(mControlState == ControlState.START){
			if(startMode()){
				imgv_close2.setEnabled(false);
				bt_control.setText(R.string.realtime_stop);
				mControlState = ControlState.STOP;
			}

		}else{
			if(stopMode()){
				imgv_close2.setEnabled(true);
				bt_control.setText(R.string.realtime_start);
				mControlState = ControlState.START;
				enterMode(10);
			}

		}
	}
	private void initData(){
		Resources resources = getResources();
		mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
		mFromColor =resources.getColor(R.color.sense_realtime_base_color);
		mColor = resources.getColor(R.color.sense_white);
		mSpeed = 0;

		tv_rope_cnt.setText(SpannableResources.getRopes(0, mColor, mFontSpecialSize, false));
		tv_left.setText(SpannableResources.getAccurateCalorie(0, mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateRopeSpeed(0, mColor, mFontSpecialSize, false));
		tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_rope(), mColor, mFontSpecialSize, false));
	}

	private void refreshUi(){
		Resources resources = getResources();
		mFontSpecialSize = resources.getDimensionPixelSize(R.dimen.font_title00);
		mColor = resources.getColor(R.color.sense_white);

		if(mRopePackages.size() >= 1) {
			mWalkTime = 0;
			mSteps = 0;
			for (RopeSkippingPackage rsp : mRopePackages) {
				mWalkTime += rsp.getRope_time();
				mSteps += rsp.getRope_cnt();
			}

			// Skips per minute over the queued packages.
			if(mWalkTime > 0){
				mSpeed = (int) (mSteps * 60/mWalkTime);
			}
		}

		tv_rope_cnt.setText(SpannableResources.getRopes(mRopePackage.getRope_cnt(), mColor, mFontSpecialSize, false));
		tv_left.setText(SpannableResources.getAccurateCalorie(mRopePackage.getRope_calories(), mColor, mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateRopeSpeed(mSpeed, mColor, mFontSpecialSize, false));

		if(mRopePackage.getRope_cnt() > mBestComplete.getBest_finish_rope()){
			tv_right.setText(SpannableResources.getRopes(mRopePackage.getRope_cnt(), mColor, mFontSpecialSize, false));
		}else{
			tv_right.setText(SpannableResources.getRopes(mBestComplete.getBest_finish_rope(), mColor, mFontSpecialSize, false));
		}

		checkCondition();

	}

	private void checkCondition() {
		if(mRopePackage.getRope_cnt() > 0) {
			if(mRopePackage.getRope_cnt() >= 20) {
				if(mCurMode != 3)
					enterMode(3);
			}else {
				if(mCurMode != 2)
                enterMode(2);
			}
		}
	}

	private void onClickNext() {
		mSubViewFlipper.showNext();
		imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time));
		mLocalHandler.sendEmptyMessageDelayed(2, 1000);

	}

	/**
	 * Paired: to the workout page and the countdown; device known but not paired: the retry page;
	 * no device: the no-device page.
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
		bundle.putString("keyurl", RequestManager.getSportHelp(11,
				Integer.parseInt(getResources().getString(R.string.lan))));
		bundle.putString("keytitle", getResources().getString(R.string.rope_title));
		fragment.setArguments(bundle);

		((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "sportHelpFragment", true);
	}

	private boolean startMode() {
		hideGpsIndicator();
		mRopePackage.reset();
		tv_count.setText(SpannableResources.getStringBySeconds(mTime));
		mRopePackage.setStart_time(System.currentTimeMillis());
		if(mBleSendProxy.isPaired()){

			mReceiveProtocol.setRealTime(true);
			mBleSendProxy.startFetchTimedata(RealTimeType.ROPESKIPPING);
			mReceiveProtocol.setmCurrentSportType(11);
			mCountDownTimer.start();

			mLocalHandler.sendEmptyMessage(1);
		}else{
			bledisconnect();
			return false;
		}

		return true;
	}

	private boolean stopMode() {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if(mBleSendProxy.isPaired()){
			mBleSendProxy.startFetchTimedata(1);
			mReceiveProtocol.setmCurrentSportType(-1);
		}
		mReceiveProtocol.setRealTime(false);
		mCountDownTimer.cancel();

		mRopePackage.setEnd_time(System.currentTimeMillis());

		// Only sessions with skips are stored and queued for upload.
		if(mRopePackage.getRope_cnt() > 0){
			mRopePackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(), mRopePackage.toJsonString1(),
					mRopePackage.toString(), "sport", 11, false);
			mDataBaseManager.insertRope(mRopePackage, mAccount.getUid());
			EventBus.getDefault().post("sport", "refresh_sport_time");
		}

		if(mBestComplete.getBest_finish_rope() < mRopePackage.getRope_cnt()) {
			mBestComplete.setBest_finish_rope(mRopePackage.getRope_cnt());
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("best_finish_rope", String.valueOf(mRopePackage.getRope_cnt()));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(), mBestComplete);
			mAccountReq.updateProfile(maps);
		}

		mTime = 0;
		mSpeed = 0;
		mRopePackages.clear();
		mRopePackage.reset();

		return true;
	}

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

	@Override
	protected void enterMode(int mode) {
		mCurMode = mode;
		if(mode == 0) {
			animateTo(R.color.sense_realtime_base_color, 0);
			mCounter = 0;
			mTimerCountPop.showPopup(mContentView, getActivity());
			mLocalHandler.sendEmptyMessage(5);
			startPlayCount();
		}else if(mode == 1){
			// 60 s without skips: the session is stopped and saved, and the user is told.
			animateTo(R.color.sense_realtime_base_color, 0);
			stopMode();
			if(mAlertDialog == null) {
				mAlertDialog = new AlertDialog(getActivity()).builder().setCancelable(false)
						.setMsg(getResources().getString(R.string.jumpjacks_label1)).setPositiveButton(
								getResources().getString(R.string.ok), new View.OnClickListener() {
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
			animateTo(R.color.sense_light_green, R.string.jumpjacks_label2);
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);
			mLocalHandler.sendEmptyMessageDelayed(6, 30*1000);
			mLocalHandler.sendEmptyMessageDelayed(7, 60*1000);
		}else if(mode == 3){
			animateTo(R.color.sense_green, R.string.jumpjacks_label3);
		}else if(mode == 4){
			// 30 s without skips; the 60 s timeout stays pending.
			mLocalHandler.removeMessages(6);
			animateTo(R.color.sense_yellow, R.string.jumpjacks_label4);
		}else if(mode == 9 || mode == 10) {
			mLocalHandler.removeMessages(6);
			mLocalHandler.removeMessages(7);
			animateTo(R.color.sense_realtime_base_color, 0);
			if(mode == 9) {
				stopMode();
			}
		}else if(mode == 11) {
			pauseMode();
		}
	}

	/**
	 * Fades the background from the last colour to this mode's colour and shows its hint (0: none).
	 */
	private void animateTo(int colorRes, int descRes) {
		mEndColor = getResources().getColor(colorRes);
		if(descRes == 0) {
			tv_desc.setText(null);
		}else{
			tv_desc.setText(descRes);
		}
		bt_control.setTextColor(mEndColor);
		ValueAnimator v = ObjectAnimator.ofInt(ll_main, "backgroundColor", mFromColor, mEndColor);
		v.setDuration(600);
		v.setEvaluator(new ArgbEvaluator());
		v.start();
		mFromColor = mEndColor;
	}

	protected void showCount() {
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
