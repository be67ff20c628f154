/*
 * Drives a full-screen sitting-posture coaching screen: a step-by-step guide, then device
 * detection, leg-angle calibration and a four-minute live posture check. Button clicks move the
 * flow through stacked popups whose visibilities are switched as a group, while a local Handler
 * runs 500 ms polling loops on the shared angle kept in TimeDataCenter and a delayed device check
 * through BleProxy. Once an angle is accepted, the fragment registers as the ReceiveProtocol sit
 * listener and compares each reported angle with that stored baseline to recolor the screen.
 * Leaving pops the back stack, deferred to onResume when the fragment is not resumed, and
 * onDestroyView undoes fullscreen, the listener, the timer, real-time mode and any pending
 * messages.
 */
package com.dravafen.fragment.me;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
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

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.TimeDataCenter;
import com.dravafen.app.storage.DataManager;

/**
 * Implements SitTimeListener so that, after calibration, live angles reach notifySit; it is
 * registered only in sit_mpopup_mode_time_angle and removed in onDestroyView.
 */
public class DravaFenSitTimeFragment extends Fragment implements ReceiveProtocol.SitTimeListener {

	/**
	 * Length in milliseconds of each background color transition in refreshSit.
	 */
	private static final int ANIMATION_DELAY = 600;
	private View sitlayout = null;
	/**
	 * Message codes for mLocalHandler; the INIT_DATA and DETECTING codes each drive a loop that
	 * re-posts itself every 500 ms until onDestroyView removes it.
	 */
	private static final int MSG_WHAT_SIT_INIT_DATA = 1;

	private static final int MSG_WHAT_SIT_STARTTIME_DATA = 2;

	private static final int MSG_WHAT_SIT_DETECTING = 3; // 姿态

	private static final int MSG_SIT_REFRESH = 4;

	// 弹出框的主界面
	private LinearLayout sit_mpopup_mode = null;
	// 校准前要扫腿的弹出框
	private LinearLayout sit_mpopup_mode_time = null;
	// 中间的倒计时
	private TextView sit_popup_mode_time_exit = null;
	// 人物图片
	private ImageView imgv_woman;
	// 关闭按钮
	private ImageView sit_popupimageclose = null;
	// 扫腿角度的重新扫
	private View sit_popupimageretry = null;
	// 下一步按钮
	private Button sit_popupimagenext = null;
	// 扫腿角度
	private TextView sit_popup_mode_time_angle = null;
	// 扫腿完成
	private Button sit_popup_mode_time_enext = null;
	// 扫腿完成
	private Button sit_popup_mode_angle_finish = null;
	// 没有设备
	private Button bt_nodevice = null;

	// 扫腿动画的图片
	private ImageView imgv_clip;
	// 扫腿的数字

	float number;

	// 扫腿角度
	private long mTimeangle = 0;

	// /////////每个角度的弹出框对应的弹出框的控件

	// 正在检测的弹出框
	private LinearLayout sit_mpopup_moding = null;
	// 出错的弹出框
	private LinearLayout sit_mpopup_mode_error = null;
	// 没有设备的弹出框
	private LinearLayout sit_mpopup_mode_nodevice = null;
	// 中间的正在扫腿的图片
	private ImageView imgv_loading;

	// /////////最后跳出的跳出框的角度

	// 整个角度的弹出框
	private LinearLayout sit_popup_angle = null;

	/**
	 * Four-minute countdown created once the angle is confirmed; kept in a field so onDestroyView
	 * can cancel it.
	 */
	private TimeCount time;

	// ////////发送
	private BleProxy mBleSendProxy = BleProxy.getInstance();
	/**
	 * Protocol singleton shared with the BLE layer; its real-time flag and sit listener are
	 * switched by this fragment and reset in onDestroyView.
	 */
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance()
			.getmReceiveProtocol();
	// 是否自动退出界面
	private boolean isExit = false;

	/**
	 * Created without a looper argument, so messages run on the thread that built the fragment;
	 * notifySit posts through it so view updates happen there.
	 */
	private Handler mLocalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_WHAT_SIT_INIT_DATA:

				// Drops duplicate refresh ticks before sit_Show_Rotation schedules the next one,
				// keeping a single 500 ms loop alive.
				mLocalHandler.removeMessages(MSG_WHAT_SIT_INIT_DATA);
				sit_Show_Rotation();

				break;

			case MSG_WHAT_SIT_STARTTIME_DATA:
				// Runs 1000 ms after the detecting popup opens: with no recorded device the
				// no-device popup is shown, with a device that is not paired the error popup is
				// shown, otherwise fetching of mode 2 time data is requested.
				if (DataManager.getInstance().getmDeviceInfo().isDevicehave()) {
					if (mBleSendProxy.isPaired()) {

						mBleSendProxy
								.startFetchTimedata(2);
					} else {
						sit_mpopup_mode_error_show();
					}
				} else {
					sit_mpopup_mode_error_nodevice_show();

				}
				break;

			case MSG_WHAT_SIT_DETECTING: // 角度
				VolleyLog.e("MSG_WHAT_SIT_DETECTING");
				// Same de-duplication as above for the detecting poll in showDetecting.
				mLocalHandler.removeMessages(MSG_WHAT_SIT_DETECTING);
				showDetecting();
				break;

			case MSG_SIT_REFRESH:
				// arg1 carries the angle already narrowed to int by notifySit.
				refreshSit(msg.arg1);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Shared store whose sit angle is reset to 0 before detection and on teardown, and read by the
	 * polling loops.
	 */
	private TimeDataCenter mTimeDataCenter = TimeDataCenter.getInstance();

	private TextView tv_title;

	private TextView tv_desc;

	/**
	 * Description resources for the two posture states; refreshSit picks the one for the opposite
	 * state at random, so the text shown on entering a state was chosen during the previous state.
	 */
	private int time_sit_posture_good_desc = R.string.time_sit_posture_good_desc1;
	private int time_sit_posture_not_good_desc = R.string.time_sit_posture_not_good_desc1;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Fullscreen is set here and cleared in quitFullScreen, called on exit and in
		// onDestroyView.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sitlayout = inflater.inflate(R.layout.sit_popup_refresh_layout_1,
				container, false);

		// Swaps the img_last image only when the kg_value string resource reads exactly "kg".
		if (getString(R.string.kg_value).equals("kg")) {
			((ImageView) sitlayout.findViewById(R.id.img_last))
					.setImageResource(R.drawable.ic_last_cn);
		}

		Resources resources = getResources();
		// mFromColor starts as the sit-ok color and then tracks the end color of each animation,
		// so the next color change starts from what is on screen.
		mErrorColor = resources.getColor(R.color.red);
		mRightColor = resources.getColor(R.color.sense_sport);
		mFromColor = resources.getColor(R.color.sense_sit_ok);
		mEndColor = mFromColor;
		/**
		 * View Initialize
		 */
		final TextView tvDesc1 = (TextView) sitlayout.findViewById(R.id.tv_sit_desc);
		imgv_woman = (ImageView) sitlayout.findViewById(R.id.imgv_woman);
		TextView bg_tv = (TextView) sitlayout.findViewById(R.id.bg_tv);
		ViewGroup.LayoutParams bgTvParams = bg_tv
				.getLayoutParams();
		bg_tv.setVisibility(View.GONE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		ViewGroup.LayoutParams painParams = imgv_woman.getLayoutParams();
		// Sizes are scaled from a 1242-pixel-wide reference; at widthPixels 1080 the figure
		// becomes 1080 * 1142 / 1242 = 993 pixels tall.
		painParams.height = displayMetrics.widthPixels * 1142 / 1242;
		bgTvParams.height = displayMetrics.widthPixels * 1142 / 1242;
		imgv_woman.setLayoutParams(painParams);
		bg_tv.setLayoutParams(bgTvParams);
		imgv_clip = (ImageView) sitlayout.findViewById(R.id.imgv_clip);
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) imgv_clip
				.getLayoutParams();
		// At width 1080 the clip is 156 px square, 330 px from the top, and the left margin works
		// out to 1080 * 1242 * 324 / 411 / 1242 = 851 px with integer division.
		rParams.width = displayMetrics.widthPixels * 180 / 1242;
		rParams.height = displayMetrics.widthPixels * 180 / 1242;
		rParams.topMargin = displayMetrics.widthPixels * 380 / 1242;
		rParams.leftMargin = displayMetrics.widthPixels * 1242 * 324 / 411
				/ 1242;
		imgv_clip.setLayoutParams(rParams);

		final ImageView imgv_handler = (ImageView) sitlayout.findViewById(R.id.imgv_handler);
		RelativeLayout.LayoutParams rH_Params = (RelativeLayout.LayoutParams) imgv_handler
				.getLayoutParams();
		// The handler image is twice the clip size and shifted up and left by half a clip (90
		// reference units), which centers it on the clip: at width 1080 it is 312 px at 252/773
		// against the clip's 156 px at 330/851.
		rH_Params.width = displayMetrics.widthPixels * 360 / 1242;
		rH_Params.height = displayMetrics.widthPixels * 360 / 1242;
		rH_Params.topMargin = displayMetrics.widthPixels * 380 / 1242
				- displayMetrics.widthPixels * 90 / 1242;
		rH_Params.leftMargin = displayMetrics.widthPixels * 1242 * 324 / 411
				/ 1242 - displayMetrics.widthPixels * 90 / 1242;
		imgv_handler.setLayoutParams(rH_Params);

		// Integer division makes this a whole number of clip widths; at width 1080 it is 410 / 156
		// = 2, used as the start offset of the clip slide.
		number = (int) (displayMetrics.widthPixels * 0.38f)
				/ (displayMetrics.widthPixels * 180 / 1242);
		sit_mpopup_mode = (LinearLayout) sitlayout
				.findViewById(R.id.popup_mode);
		// 弹出框
		sit_mpopup_mode.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The clip slide-in only starts after the popup layout animation ends.
			@Override
			public void onAnimationEnd(Animation animation) {

				startClipAniamtion();

			}
		});
		sit_mpopup_mode_time = (LinearLayout) sitlayout
				.findViewById(R.id.popup_mode_time);
		sit_mpopup_moding = (LinearLayout) sitlayout
				.findViewById(R.id.popup_moding);
		sit_mpopup_mode_error = (LinearLayout) sitlayout
				.findViewById(R.id.popup_mode_error);
		sit_mpopup_mode_nodevice = (LinearLayout) sitlayout
				.findViewById(R.id.popup_mode_nodevice);
		sit_popup_angle = (LinearLayout) sitlayout
				.findViewById(R.id.popup_angle);
		View rl_title = (View) sitlayout.findViewById(R.id.ll_title);
		final TextView tv_1 = (TextView) sitlayout.findViewById(R.id.tv_1);
		final TextView tv_3 = (TextView) sitlayout.findViewById(R.id.tv_3);
		final TextView tv_note_3 = (TextView) sitlayout.findViewById(R.id.tv_note_3);
		final View viewRl = sitlayout.findViewById(R.id.rll);
		final TextView tv_2 = (TextView) sitlayout.findViewById(R.id.tv_2);
		imgv_loading = (ImageView) sitlayout.findViewById(R.id.imgv_loading);

		sit_popup_mode_time_exit = (TextView) sitlayout
				.findViewById(R.id.popup_mode_time_exit);

		sit_popup_mode_time_angle = (TextView) sitlayout
				.findViewById(R.id.tv_angle);
		final TextView tv_title_1 = (TextView) sitlayout
				.findViewById(R.id.tv_title_1);

		sit_popup_mode_time_enext = (Button) sitlayout
				.findViewById(R.id.popup_mode_time_enext);
		final View rl = (View) sitlayout.findViewById(R.id.rl);
		sit_popup_mode_time_enext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the currently detected angle as the baseline that refreshSit compares
				// every later reading against.
				mTimeangle = mTimeDataCenter.getmTimeSitAngel().getTimeanglenum();
				
				mBleSendProxy
						.startPassTimedata(2);
				sit_mpopup_mode_time_angle();
			}
		});
		// 点击头部的退出图片
		sitlayout.findViewById(R.id.popupimagenext1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All close and finish buttons share sit_mpopup_mode_exit, so exiting is deferred
				// the same way whenever the fragment is not resumed.
				sit_mpopup_mode_exit();
			}
		});
		tv_title = (TextView) sitlayout.findViewById(R.id.tv_title);
		tv_desc = (TextView) sitlayout.findViewById(R.id.tv_desc);
		tv_title_1.setText(getString(R.string.coach_Wear));
		tvDesc1.setText(getString(R.string.sit_one));
		sit_popup_mode_angle_finish = (Button) sitlayout
				.findViewById(R.id.popup_mode_angle_finish);

		sit_popup_mode_angle_finish
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sit_mpopup_mode_exit();
					}
				});
		// Switches from the guide to the detection screen; the title becomes the sitdesc HTML,
		// which matches none of the guide titles, so the next-button click falls into its last
		// branch.
		tv_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewRl.setVisibility(View.VISIBLE);
				sitlayout.findViewById(R.id.ll_clip).setVisibility(
						View.GONE);
				tv_3.setVisibility(View.GONE);
				imgv_woman.setImageResource(R.drawable.ic_woman);
				rl.setVisibility(View.GONE);
				rl_title.setVisibility(View.GONE);
				imgv_clip.setVisibility(View.VISIBLE);
				tv_title_1
						.setText(Html.fromHtml(getString(R.string.sitdesc)));
				tv_2.setVisibility(View.VISIBLE);
				tv_note_3.setVisibility(View.GONE);
				tvDesc1.setVisibility(View.GONE);
				tv_title.setText(getString(R.string.coachmode).toString());
				// Reuses sit_popupimagenext, which is assigned further down in this method; it is
				// set by the time a click can run this.
				sit_popupimagenext.setText(getString(R.string.bt_next)
						.toString());
			}
		});
		final TextView tv_num = (TextView) sitlayout.findViewById(R.id.tv_num);
		bt_nodevice = (Button) sitlayout
				.findViewById(R.id.bt_nodevice);

		bt_nodevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sit_mpopup_mode_exit();
			}
		});
		tv_note_3.setVisibility(View.INVISIBLE);
		sit_popupimageclose = (ImageView) sitlayout
				.findViewById(R.id.popupimageclose);
		sit_popupimageclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sit_mpopup_mode_exit();
			}
		});

		sit_popupimagenext = (Button) sitlayout
				.findViewById(R.id.popupimagenext);
		// The guide step is decided by comparing the current title text with the step strings:
		// wear, then calibration, then experience, and any other title starts detection.
		sit_popupimagenext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_title_1.getText().toString()
						.equals(getString(R.string.coach_Wear))) {
					tv_title_1.setText(getString(R.string.coach_calibration));
					tvDesc1.setText(getString(R.string.sit_two));
					tv_num.setText("2");
					imgv_handler.setVisibility(View.VISIBLE);
					tv_1.setVisibility(View.VISIBLE);
					tv_1.setText(getString(R.string.coach_note_1));
					bg_tv.setVisibility(View.VISIBLE);
				} else if (tv_title_1.getText().toString()
						.equals(getString(R.string.coach_calibration))) {
					imgv_clip.setVisibility(View.INVISIBLE);
					tv_title_1.setText(getString(R.string.coach_experience));
					tvDesc1.setText(getString(R.string.sit_three));
					tv_num.setText("3");
					tv_note_3.setVisibility(View.VISIBLE);
					imgv_woman.setImageResource(R.drawable.model);
					sit_popupimagenext.setText(getString(R.string.sit_finsh));
					imgv_handler.setVisibility(View.GONE);
					tv_3.setVisibility(View.VISIBLE);
					tv_1.setVisibility(View.GONE);

				} else if (tv_title_1.getText().toString()
						.equals(getString(R.string.coach_experience))) {
					// Hiding viewRl here means the detection branch below will not start until
					// tv_3 makes it visible again.
					viewRl.setVisibility(View.GONE);

				} else {
					if (viewRl.getVisibility() != View.GONE) {
						// Real-time mode is switched on and the shared angle zeroed first, so the
						// detecting poll waits for a fresh reading above 0.
						mReceiveProtocol.setRealTime(true);
						mTimeDataCenter.getmTimeSitAngel().setTimeanglenum(0);
						sit_mpopup_moding_show();
					}
				}
			}
		});

		sit_popupimageretry = sitlayout
				.findViewById(R.id.popup_mode_error_retry);

		sit_popupimageretry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retry reruns the whole detecting sequence, including a new 1000 ms device check.
				sit_mpopup_moding_show();

			}
		});

		return sitlayout;

	}

	private int mErrorColor;
	private int mRightColor;
	private int mFromColor;
	private int mEndColor;

	/**
	 * Slides the clip image from number widths left and half that up to its laid-out place over
	 * 800 ms, while it fades from 0.4 to full opacity over 1600 ms; with fill-after off it stays
	 * in place when done.
	 */
	private void startClipAniamtion() {
		AnimationSet anim = new AnimationSet(false); // 创建动画集
		TranslateAnimation trAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -number,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -number / 2,
				Animation.RELATIVE_TO_SELF, 0);
		trAnim.setDuration(800);
		anim.addAnimation(trAnim);

		Animation alphaanim = new AlphaAnimation(0.4f, 1);
		alphaanim.setDuration(800 * 2);
		anim.addAnimation(alphaanim);
		anim.setFillAfter(false);
		imgv_clip.setVisibility(View.VISIBLE);
		imgv_clip.startAnimation(anim);

	}

	@Override
	public void onResume() {
		super.onResume();

		// isExit is set when an exit was requested, including one while the fragment was not
		// resumed, so the pop is done here instead.
		if (isExit) {

			FragmentActivity activity = getActivity();
			if (null != activity) {
				FragmentManager fm = activity.getSupportFragmentManager();
				if (null != fm && isResumed()) {
					fm.popBackStack();

				}
			}
		}

		// Cleared after every resume so an old exit request cannot pop the stack again later.
		isExit = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		quitFullScreen();

		// Unregisters the listener and cancels the countdown before the views go away, so no later
		// angle or tick reaches detached views.
		mReceiveProtocol.removeSitTimeListener();
		if (time != null) {
			time.cancel();
		}
		// If real-time mode was on and the device is still paired, fetching of mode 1 time data is
		// requested before the flag is dropped.
		if (mReceiveProtocol.isRealTime()) {
			if (mBleSendProxy.isPaired()) {
				mBleSendProxy.startFetchTimedata(1);

			}
		}
		mReceiveProtocol.setRealTime(false);

		mTimeDataCenter.getmTimeSitAngel().setTimeanglenum(0);
		// Removing every message code ends both 500 ms polling loops and any pending device check.
		mLocalHandler.removeMessages(MSG_WHAT_SIT_INIT_DATA);
		mLocalHandler.removeMessages(MSG_WHAT_SIT_DETECTING);
		mLocalHandler.removeMessages(MSG_WHAT_SIT_STARTTIME_DATA);

		mLocalHandler.removeMessages(MSG_SIT_REFRESH);

	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getActivity().getWindow()
				.getAttributes();
		// Clears the fullscreen bit in the window attributes and also clears
		// FLAG_LAYOUT_NO_LIMITS, leaving the window in normal layout.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setAttributes(attrs);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}

	/**
	 * Countdown that displays the remaining whole minutes and leaves the screen when time runs
	 * out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Exits through the same path as the buttons, so it is deferred to onResume if the
			// fragment is not resumed at that moment.
			sit_mpopup_mode_exit();

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Shows the minute currently running out: with 240000 ms total, 150000 ms left is
			// above 120000 and shows "3", and the last 60000 ms show "1".
			if (millisUntilFinished > 180000) {
				sit_popup_mode_time_exit.setText("4");
			} else if (millisUntilFinished > 120000) {
				sit_popup_mode_time_exit.setText("3");
			} else if (millisUntilFinished > 60000) {
				sit_popup_mode_time_exit.setText("2");
			} else {
				sit_popup_mode_time_exit.setText("1");
			}

		}
	}

	/**
	 * 检测到角度后显示扫腿弹出框，否则每500毫秒继续检测
	 * 
	 */
	private void showDetecting() {
		// Any angle above 0 means the device has reported; until then this re-posts itself every
		// 500 ms.
		if (TimeDataCenter.getInstance().getmTimeSitAngel().getTimeanglenum() > 0) {
			sit_mpopup_mode_time_show();
		} else {
			mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SIT_DETECTING, 500);
		}

	}

	/***************** 姿态过程中 ***************/

	// 显示姿态的弹出框
	private void sit_Show_Rotation() {

		// Repaints the angle every 500 ms; a reading of 0 leaves the previous text but still keeps
		// the loop going.
		long curTime = mTimeDataCenter.getmTimeSitAngel().getTimeanglenum();

		if (curTime > 0) {
			sit_popup_mode_time_angle.setText(String.valueOf(curTime) + '°');

			// Only angles strictly between 50 and 140 degrees enable the confirm button: 90 shows
			// in the right color and enables it, while 50 or 140 show the error color and disable
			// it.
			if (curTime > 50 && curTime < 140) {
				sit_popup_mode_time_angle.setTextColor(mRightColor);
				sit_popup_mode_time_enext.setEnabled(true);
			} else {
				sit_popup_mode_time_angle.setTextColor(mErrorColor);
				sit_popup_mode_time_enext.setEnabled(false);
			}
		}
		mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SIT_INIT_DATA, 500);

	}

	private void sit_mpopup_mode_time_show() {
		sit_mpopup_moding.setVisibility(View.GONE);
		sit_mpopup_mode.setVisibility(View.GONE);
		sit_mpopup_mode_time.setVisibility(View.VISIBLE);
		sit_mpopup_mode_error.setVisibility(View.GONE);
		sit_mpopup_mode_nodevice.setVisibility(View.GONE);
		// The confirm button starts disabled and only sit_Show_Rotation enables it, once a valid
		// angle is shown.
		sit_popup_mode_time_enext.setEnabled(false);
		sit_Show_Rotation();
	}

	private void sit_mpopup_moding_show() {
		sit_mpopup_mode.setVisibility(View.GONE);
		sit_mpopup_moding.setVisibility(View.VISIBLE);
		sit_mpopup_mode_time.setVisibility(View.GONE);
		sit_mpopup_mode_error.setVisibility(View.GONE);
		sit_mpopup_mode_nodevice.setVisibility(View.GONE);
		// Disables the confirm button so a stale value cannot be confirmed while detection
		// restarts.
		sit_popup_mode_time_enext.setEnabled(false);
		imgv_loading.setVisibility(View.VISIBLE);
		imgv_loading.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_all_time));
		// Starts the angle poll at once, while the device check waits 1000 ms for the spinner to
		// show.
		showDetecting();
		mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_SIT_STARTTIME_DATA, 1000);

	}

	/**
	 * Stops the spinner and shows only the error popup, whose retry button restarts detection.
	 */
	private void sit_mpopup_mode_error_show() {
		imgv_loading.clearAnimation();
		imgv_loading.setVisibility(View.GONE);
		sit_mpopup_moding.setVisibility(View.GONE);
		sit_mpopup_mode.setVisibility(View.GONE);
		sit_mpopup_mode_time.setVisibility(View.GONE);
		sit_mpopup_mode_error.setVisibility(View.VISIBLE);
		sit_mpopup_mode_nodevice.setVisibility(View.GONE);
	}

	private void sit_mpopup_mode_error_nodevice_show() {
		imgv_loading.clearAnimation();
		imgv_loading.setVisibility(View.GONE);
		sit_mpopup_moding.setVisibility(View.GONE);
		sit_mpopup_mode.setVisibility(View.GONE);
		sit_mpopup_mode_time.setVisibility(View.GONE);
		sit_mpopup_mode_error.setVisibility(View.GONE);
		sit_mpopup_mode_nodevice.setVisibility(View.VISIBLE);
	}

	/**
	 * Final stage: hides the guide images and every other popup, shows the angle popup in the
	 * good-posture state, then subscribes to live angles and starts the 240 s countdown with 500
	 * ms ticks.
	 */
	private void sit_mpopup_mode_time_angle() {
		imgv_loading.clearAnimation();
		imgv_loading.setVisibility(View.GONE);
		sit_mpopup_moding.setVisibility(View.GONE);
		imgv_clip.setVisibility(View.GONE);
		imgv_woman.setVisibility(View.GONE);
		sit_popupimageclose.setVisibility(View.GONE);
		sit_mpopup_mode.setVisibility(View.GONE);
		sit_mpopup_mode_time.setVisibility(View.GONE);
		sit_mpopup_mode_error.setVisibility(View.GONE);
		sit_mpopup_mode_nodevice.setVisibility(View.GONE);
		sit_popup_angle.setVisibility(View.VISIBLE);
		sit_popup_angle.setBackgroundColor(Color.rgb(127, 211, 103));
		tv_title.setText(R.string.time_sit_posture_good);
		tv_desc.setText(R.string.time_sit_posture_good_desc1);
		mReceiveProtocol.addSitTimeListener(this);

		// 开始计时
		time = new TimeCount(240000, 500);// 构造CountDownTimer对象
		time.start();
	}

	/**
	 * Pops the back stack only while resumed; isExit is set in every case so onResume can finish a
	 * deferred exit.
	 */
	private void sit_mpopup_mode_exit() {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			FragmentManager fm = activity.getSupportFragmentManager();
			if (null != fm && isResumed()) {
				fm.popBackStack();
				quitFullScreen();
			}
		}
		isExit = true;
	}

	@Override
	public void notifySit(long angle) {
		// The long angle is narrowed to int and handed to the handler, which calls refreshSit on
		// its own thread.
		mLocalHandler.obtainMessage(MSG_SIT_REFRESH, (int) angle, 0)
				.sendToTarget();

	}

	private void refreshSit(int angle) {
		Resources resources = getResources();
		// Readings less than 20 degrees away from the baseline count as good posture: with a
		// baseline of 90, a reading of 105 (difference 15) is good and 115 (difference 25) is not.
		if (Math.abs(mTimeangle - angle) < 20) {
			mEndColor = resources.getColor(R.color.sense_sit_ok);
			// In the good case the whole layout's background is animated to the ok color and the
			// angle popup is set to a fixed green.
			ObjectAnimator colorChange = ObjectAnimator.ofInt(sitlayout,
					"backgroundColor", mFromColor, mEndColor);
			colorChange.setDuration(ANIMATION_DELAY);
			colorChange.setEvaluator(new ArgbEvaluator());
			colorChange.start();
			mFromColor = mEndColor;
			sit_popup_angle.setBackgroundColor(Color.rgb(127, 211, 103));
			tv_title.setText(R.string.time_sit_posture_good);
			tv_desc.setText(time_sit_posture_good_desc);
			// (int)(Math.random() * 100) yields 0 to 99, so even or odd each occur with equal
			// chance, choosing which not-good text will be shown next.
			if ((int) (Math.random() * 100) % 2 == 0) {
				time_sit_posture_not_good_desc = R.string.time_sit_posture_not_good_desc1;
			} else {
				time_sit_posture_not_good_desc = R.string.time_sit_posture_not_good_desc2;
			}

		} else {
			mEndColor = getResources().getColor(R.color.sense_sit_notok);
			// In the bad case only the angle popup's background is animated, from the last end
			// color to the not-ok color.
			ObjectAnimator colorChange = ObjectAnimator.ofInt(sit_popup_angle,
					"backgroundColor", mFromColor, mEndColor);
			colorChange.setDuration(ANIMATION_DELAY);
			colorChange.setEvaluator(new ArgbEvaluator());
			colorChange.start();
			mFromColor = mEndColor;

			tv_title.setText(R.string.time_sit_posture_not_good);
			tv_desc.setText(time_sit_posture_not_good_desc);
			if ((int) (Math.random() * 100) % 2 == 0) {
				time_sit_posture_good_desc = R.string.time_sit_posture_good_desc1;
			} else {
				time_sit_posture_good_desc = R.string.time_sit_posture_good_desc2;
			}

		}

	}
}
