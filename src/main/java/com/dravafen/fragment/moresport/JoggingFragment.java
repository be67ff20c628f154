/*
 * Runs a jogging session screen. Setup pages first check for a paired band, then a four-step
 * countdown starts the session, and live packages from the event bus update speed, calories and
 * distance. Each package goes through notifyJogging into a running session total and into a window
 * of the 20 newest packages. Message 1 on mLocalHandler then runs refreshUi, which derives the
 * figures and lets checkCondition pick a display mode. enterMode sets the background color and
 * hint text for each mode and triggers side effects such as the countdown, stopping or pausing.
 * Messages 6 and 7 are re-armed on every package; they warn after 30 seconds without data and end
 * the session after 60.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dravafen.app.communication.JoggingPackage;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.UploadReq;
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
 * mControlState decides whether the control button starts a session through the countdown or stops
 * the running one. The handler codes in onHandMsg link the event callback, the timers and the
 * click handlers.
 */
public class JoggingFragment extends BaseRealTimeFragment implements
		View.OnClickListener {

    private ImageView imgv_close1, imgv_close2, imgv_help, imgv_loading;
	private ViewFlipper mViewFlipper, mSubViewFlipper;
	private Button bt_control;
	private ImageView imgv_top, imgv_clip, imgv_retry;
	private Button imgv_next, bt_nodevice;
	private TextView tv_count;
	private TextView tv_desc;
	/**
	 * Its real-time flag and current sport type are set to true and 21 while a session runs.
	 * stopMode and exit switch the real-time flag off again.
	 */
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance()
			.getmReceiveProtocol();
	private LinearLayout ll_main;
	private View mContentView;
	/**
	 * mFromColor always holds the color the last background animation ends on, so the next
	 * enterMode animates from there.
	 */
	private int mFromColor, mEndColor;
	/**
	 * Kept across refreshes: it stays at its last value, 0 after initData or stopMode, until the
	 * window holds 20 packages.
	 */
	private float mSpeed;
	private int mSteps;
	private float mWalkTime;

    private AccountReq mAccountReq = RequestManager.getInstance()
            .getmAccountReq();
    private UploadReq mUploadReq = RequestManager.getInstance()
            .getmUploadReq();
    private TextView mTextDigit;
	private CountDownTimer mCountDownTimer;
	/**
	 * Elapsed seconds, raised by one on each timer tick. It is reset in onAttach and stopMode but
	 * not in startMode.
	 */
	private long mTime = 0;
	private TextView tv_speed, tv_left, tv_center, tv_right;
	private int mFontSpecialSize = 0, mFontTitleSize = 0, mColor = 0;
	/**
	 * Running total of every package in the current session; reset when a session starts and when
	 * it stops.
	 */
	private JoggingPackage mJoggingPackage;
	/**
	 * -1 until the first enterMode. checkCondition and checkNoStep compare against it so that a
	 * mode is only re-entered when it changes.
	 */
	private int mCurMode = -1;
	private int mTmpDistance;
	/**
	 * At most the 20 newest packages; refreshUi derives speed from these alone.
	 */
	private LinkedBlockingQueue<JoggingPackage> mJoggingPackages = null;

	/**
	 * Initiating Fragment.
	 * 
	 * @param activity
	 *            Parent activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mJoggingPackages = new LinkedBlockingQueue<>();
		mJoggingPackage = new JoggingPackage();
		mTime = 0;
		// 604800000 ms is seven days at one tick per second, so the timer works as an
		// elapsed-seconds clock. onTick counts mTime up instead of using millisUntilFinished, so a
		// cancel followed by a new start keeps counting from mTime.
		mCountDownTimer = new CountDownTimer(604800000, 1000) {
			public void onTick(long millisUntilFinished) {
				mTime++;
				tv_count.setText(SpannableResources.getStringBySeconds(mTime));
			}

			public void onFinish() {
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jogging, container,
				false);
        // The dismiss callback hands control to popodismiss on this fragment.
        mTimerCountPop = new TimerCountPop(getActivity());
        mTimerCountPop
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        JoggingFragment.this.popodismiss();
                    }
                });
        mContentView = rootView;
		mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
		mSubViewFlipper = (ViewFlipper) rootView
				.findViewById(R.id.sub_viewflipper);
		ll_main = (LinearLayout) rootView.findViewById(R.id.ll_main);
		tv_title = (TextView) rootView.findViewById(R.id.textView1);
		// mTitle keeps the title text as set in the layout.
		mTitle = tv_title.getText().toString();
		imgv_top = (ImageView) rootView.findViewById(R.id.imgv_top);
		imgv_clip = (ImageView) rootView.findViewById(R.id.imgv_clip);
		imgv_next = (Button) rootView.findViewById(R.id.imgv_sub_next);
		imgv_retry = (ImageView) rootView.findViewById(R.id.imgv_retry);
        imgv_retry.setOnClickListener(this);
        bt_nodevice = (Button) rootView.findViewById(R.id.bt_nodevice);
        bt_nodevice.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        imgv_close1 = (ImageView) rootView.findViewById(R.id.imgv_close1);
        imgv_close2 = (ImageView) rootView.findViewById(R.id.imgv_close2);
        imgv_close1.setOnClickListener(this);
        imgv_close2.setOnClickListener(this);
        imgv_loading = (ImageView) rootView.findViewById(R.id.imgv_loading);
        imgv_help = (ImageView) rootView.findViewById(R.id.imgv_help);
        imgv_help.setOnClickListener(this);
		mTextDigit = (TextView) rootView.findViewById(R.id.ts_digit);
		mTextDigit.setTypeface(FontUtils.getDigitFont(getActivity()
				.getAssets()));
		bt_control = (Button) rootView.findViewById(R.id.bt_control);
		bt_control.setOnClickListener(this);
		tv_count = (TextView) rootView.findViewById(R.id.tv_count_time);
		tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);

		tv_speed = (TextView) rootView.findViewById(R.id.tv_speed);
		tv_left = (TextView) rootView.findViewById(R.id.tv_left);
		tv_center = (TextView) rootView.findViewById(R.id.tv_center);
		tv_right = (TextView) rootView.findViewById(R.id.tv_right);
		initData();
		ViewGroup.LayoutParams params = imgv_top.getLayoutParams();
		// Sizes are scaled from a 1242-pixel-wide design with integer division; for ScreenW 1080
		// the height is 1080*1142/1242 = 993.
		params.height = ScreenConfig.ScreenW * 1142 / 1242;
		imgv_top.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgv_clip
				.getLayoutParams();
		params2.width = ScreenConfig.ScreenW * 138 / 1242;
		params2.height = ScreenConfig.ScreenW * 221 / 1242;
		// For ScreenW 1080: 488 minus 192*0.2 = 449.6, cast to 449, which lifts the clip marker by
		// a fifth of its height. leftMargin is 521.
		params2.topMargin = (int) (ScreenConfig.ScreenW * 562 / 1242 - params2.height * 0.2);
		params2.leftMargin = ScreenConfig.ScreenW * 600 / 1242;
		imgv_clip.setLayoutParams(params2);
		return rootView;
	}

	@Override
	public void onDetach() {
		// stopMode runs first so that a running session is stored and the band is switched back
		// before pending handler work is dropped. Dropping it keeps queued messages from touching
		// the views after detach.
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
	public void onClick(View v) {
		// When the state is START, bt_control does not start at once. enterMode(0) runs the
		// countdown, and its last step calls onClickControl.
		switch (v.getId()) {
		case R.id.bt_nodevice:
			onClickNodeive();
			break;
        case R.id.bt_control:
            if (mControlState == ControlState.START) {
                enterMode(0);
            } else {
                onClickControl();
            }
            break;
        case R.id.imgv_retry:
            onClickRetry();
            break;
        case R.id.imgv_sub_next:
            onClickNext();
            break;
        // Both close buttons exit. imgv_close2 is disabled by onClickControl while a session runs.
        case R.id.imgv_close1:
            exit();
            break;
        case R.id.imgv_close2:
            exit();
            break;
        case R.id.imgv_help:
            onClickHelp();
            break;
        default:
        break;
		}
	}

	/**
	 * Called on the main thread for each live package. The watchdogs are restarted first: silence
	 * for 30 s triggers checkNoStep, and silence for 60 s stops the session and enters mode 1.
	 */
	@Subscriber(tag = "refresh_more_sport_time", mode = ThreadMode.MAIN)
	private void notifyJogging(JoggingPackage jp) {
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
		mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);

		// The session total takes every package, while the queue below only feeds the speed
		// average.
		mJoggingPackage.addJoggingPackage(jp);
		// keep only the latest 20 packages for the speed average
		if (mJoggingPackages.size() < 20) {
			mJoggingPackages.add(jp);
		} else {
			// remove() takes the head, which is the oldest package, so the 21st package pushes out
			// the first.
			mJoggingPackages.remove();
			mJoggingPackages.add(jp);
		}
		// UI work is left to the handler, which runs refreshUi for message 1.
		mLocalHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onHandMsg(Message msg) {
		// Codes: 1 refreshes figures, 2 checks the device after the setup delay, 5 advances the
		// countdown, 6 and 7 are the 30 s and 60 s no-data watchdogs, and 8 hides the band state
		// with true only when arg1 is 0.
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
			checkNoStep();
			break;
		case 7:
			// With a session running, onClickControl stops it and resets the colors. Mode 1 then
			// calls stopMode again and shows the notice dialog.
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

    @Override
    protected boolean pauseMode() {
        // Cancelling both watchdogs keeps a paused session from being ended automatically. Unlike
        // stopMode, nothing is stored or reset, and the method always returns true.
        mLocalHandler.removeMessages(6);
        mLocalHandler.removeMessages(7);
        // Like stopMode, this compares the stored best distance with a distance in metres from
        // calDistance.
        mTmpDistance = AppUtil.calDistance(21,
                mProfileForAdult.getHeight(), mJoggingPackage.getWalk_step(),
                mProfileForAdult.isMale());
        if (mBestComplete.getBest_finish_jogging() < mTmpDistance) {
            mBestComplete
                    .setBest_finish_jogging(mTmpDistance);
            // Like stopMode, this saves mBestComplete to DravaFenPreferences and updates the
            // server profile.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("best_finish_jogging",
                    String.valueOf(mTmpDistance));
            DravaFenPreferences.saveObjectWithUser(mAccount.getUid(),
                    mBestComplete);
            mAccountReq.updateProfile(hashMap);
        }
        return true;
    }

    /**
     * Restores the elapsed-time text from mTime. The countdown timer is not started here, and the
     * method returns false without touching the protocol when the band is not paired.
     */
    @Override
    protected boolean resumeMode() {
        tv_count.setText(SpannableResources.getStringBySeconds(mTime));
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(13);
            mReceiveProtocol
                    .setmCurrentSportType(21);
            mLocalHandler.sendEmptyMessage(1);
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Fills the baseline figures: speed, calories and pace at zero, the best distance taken from
	 * mBestComplete, and 0 for the main distance. mBestComplete must therefore be loaded before
	 * onCreateView.
	 */
	private void initData() {
		Resources res = getResources();
		mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
		mFontTitleSize = res.getDimensionPixelSize(R.dimen.font_title10);

		mFromColor = res.getColor(R.color.sense_realtime_base_color);
		mColor = res.getColor(R.color.sense_white);
		mSpeed = 0;
		tv_speed.setText(SpannableResources.getAccurateSpeed(mSpeed, mColor,
				mFontSpecialSize, false));
		tv_left.setText(SpannableResources.getAccurateCalorie(0, mColor,
				mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateSpace(mSpeed, mColor,
				mFontSpecialSize, false));
		tv_right.setText(SpannableResources.getDistance2(
				mBestComplete.getBest_finish_jogging(), mColor,
				mFontSpecialSize, false));
		mTextDigit.setText(SpannableResources.getDistance2(0, mColor,
				mFontTitleSize, false));
	}

	private void refreshUi() {
		Resources res = getResources();
		mFontSpecialSize = res.getDimensionPixelSize(R.dimen.font_title00);
		mColor = res.getColor(R.color.sense_white);
		// Speed is summed over the window only. With fewer than 20 packages mSpeed keeps its
		// previous value, so the first 20 packages of a session show 0.
		if (mJoggingPackages.size() >= 20) {
			mWalkTime = 0;
			mSteps = 0;
			for (Iterator<JoggingPackage> iterator = mJoggingPackages.iterator(); iterator
					.hasNext();) {
				JoggingPackage jp = iterator.next();
				mWalkTime += jp.getWalk_time();
				mSteps += jp.getWalk_step();
			}
			mSpeed = AppUtil.calSpeed(21,
					mProfileForAdult.getHeight(), mSteps, mWalkTime,
					mProfileForAdult.isMale());
		}
		tv_speed.setText(SpannableResources.getAccurateSpeed(mSpeed, mColor,
				mFontSpecialSize, false));
		// Calories are the device's session calories plus basic calories computed from weight and
		// the session walk time.
		tv_left.setText(SpannableResources.getAccurateCalorie(
				mJoggingPackage.getWalk_calories()
						+ AppUtil.calBasicCalories(
								16,
								mProfileForAdult.getWeight(),
								(int) mJoggingPackage.getWalk_time()), mColor,
				mFontSpecialSize, false));
		tv_center.setText(SpannableResources.getAccurateSpace(mSpeed, mColor,
				mFontSpecialSize, false));
		// Distance comes from all steps of the session, not just the window.
		mTmpDistance = AppUtil.calDistance(21,
				mProfileForAdult.getHeight(), mJoggingPackage.getWalk_step(),
				mProfileForAdult.isMale());
		if (mTmpDistance < 1000) {
			mTextDigit.setText(SpannableResources.getDistance2(mTmpDistance,
					mColor, mFontTitleSize, false));
		} else {
			mTextDigit.setText(SpannableResources.getDistance2(mTmpDistance,
					mColor, mFontTitleSize, false));
		}
		// tv_right shows the larger of the live distance and the stored best, as a preview;
		// nothing is saved here.
		if (mTmpDistance > mBestComplete.getBest_finish_jogging()) {
			tv_right.setText(SpannableResources.getDistance2(mTmpDistance,
					mColor, mFontSpecialSize, false));
		} else {
			tv_right.setText(SpannableResources.getDistance2(
					mBestComplete.getBest_finish_jogging(), mColor,
					mFontSpecialSize, false));
		}
		checkCondition();
	}

	private void checkCondition() {
		// Up to 20 steps gives mode 2, which also restarts the watchdogs. With more steps but zero
		// walk time the mode stays as it is.
		if (mJoggingPackage.getWalk_step() <= 20) {
			if (mCurMode != 2) {
				enterMode(2);
			}
		} else if (mJoggingPackage.getWalk_time() > 0) {
			// Speed bands: below 6 gives mode 4, 6 to 8 inclusive gives mode 5, and above 8 gives
			// mode 6. For example 8.0 gives 5 and 8.1 gives 6. Because mSpeed is 0 until the
			// window fills, an early session with more than 20 steps lands in mode 4.
			if (mSpeed < 6.0F) {
				if (mCurMode != 4) {
					enterMode(4);
				}
			} else if (mCurMode != 5
					&& (mSpeed >= 6.0F && mSpeed <= 8.0F)) {
				if (mCurMode != 5) {
					enterMode(5);
				}
			} else if (mCurMode != 6
					&& mSpeed > 8.0F) {
				if (mCurMode != 6) {
					enterMode(6);
				}
			}
		}
	}

    private void onClickNext() {
        // Moves to the loading sub page and spins its icon; after 1 s, message 2 runs startcmd.
        mSubViewFlipper.showNext();
        Animation ani = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_all_time);
        imgv_loading.startAnimation(ani);
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }
    
    private void startcmd() {
        // Three outcomes. A known, paired device opens the main page and starts the countdown. A
        // known device that is not paired skips two sub pages. No device moves one sub page
        // forward.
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
    
    @Override
    protected void onClickControl() {
        // The state and button text change only when startMode or stopMode returns true, so a
        // failed start leaves the screen in START.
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
                enterMode(10);
            }
        }
    }

    private void onClickRetry() {
        // Steps back two sub pages and runs the device check again after 1 s.
        mSubViewFlipper.showPrevious();
        mSubViewFlipper.showPrevious();
        mLocalHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void onClickNodeive() {
        exit();
    }

    private void onClickHelp() {
    	SportHelpFragment s = new SportHelpFragment();
    	Bundle b = new Bundle();
    	// The help URL is built for sport type 21 and a language code parsed from R.string.lan;
    	// parseInt throws if that string is not numeric. The cast below requires the host activity
    	// to be a DravaFenCommonTabActivity.
    	b.putString("keyurl", RequestManager.getSportHelp(
				21, Integer.parseInt(getResources().getString(R.string.lan))));
    	b.putString("keytitle", getResources().getString(R.string.jogging_title));
    	s.setArguments(b);
    	((DravaFenCommonTabActivity)getActivity()).addFragmentWithoutBottom(s, "sportHelpFragment", true);
    }

    /**
     * Start jogging mode.
     * 
     * @return true while starting successfully.
     */
    private boolean startMode() {
        // The session total is reset before the start time is stamped, so earlier totals do not
        // carry into the new session.
        hideGpsIndicator();
        mJoggingPackage.reset();
        mJoggingPackage.setStart_time(System.currentTimeMillis());
        // Fetch mode 13 and sport type 21 are set together with real-time on; stopMode undoes them
        // with 1 and -1. Without pairing, bledisconnect runs and false keeps onClickControl in
        // START.
        if (mBleSendProxy.isPaired()) {
            mReceiveProtocol.setRealTime(true);
            mBleSendProxy.startFetchTimedata(13);
            mReceiveProtocol
                    .setmCurrentSportType(21);
            mCountDownTimer.start();
            mLocalHandler.sendEmptyMessage(1);
            return true;
        } else {
            bledisconnect();
            return false;
        }
    }

	/**
	 * Stop jogging mode.
	 * 
	 * @return true while stopping successfully.
	 */
	private boolean stopMode() {
		// The watchdogs are cancelled first so that neither fires after the session ends.
		mLocalHandler.removeMessages(6);
		mLocalHandler.removeMessages(7);
		if (mBleSendProxy.isPaired()) {
			mBleSendProxy
					.startFetchTimedata(1);
			mReceiveProtocol
					.setmCurrentSportType(-1);
		}
		// Real-time is turned off whether or not the band is paired.
		mReceiveProtocol.setRealTime(false);
		mCountDownTimer.cancel();
		mJoggingPackage.setEnd_time(System.currentTimeMillis());
		// Only a session with steps is stored. It goes to the upload queue as sport type 21 and to
		// the local jogging table, and refresh_sport_time is posted so other screens can refresh.
		if (mJoggingPackage.getWalk_step() > 0) {
			mJoggingPackage.setTimeline(System.currentTimeMillis());
			mDataBaseManager.insertUpLoadData(mAccount.getUid(),
					mJoggingPackage.toJsonString1(), mJoggingPackage.toString(),
					"sport", 21, false);
			mDataBaseManager.insertJogging(mJoggingPackage, mAccount.getUid());
			EventBus.getDefault().post("sport", "refresh_sport_time");
		}
		// Distance is taken from the total before the reset below. A new best is saved for the
		// user locally and sent to the server.
		mTmpDistance = AppUtil.calDistance(21,
				mProfileForAdult.getHeight(), mJoggingPackage.getWalk_step(),
				mProfileForAdult.isMale());
		if (mBestComplete.getBest_finish_jogging() < mTmpDistance) {
			mBestComplete.setBest_finish_jogging(mTmpDistance);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("best_finish_jogging", String.valueOf(mTmpDistance));
			DravaFenPreferences.saveObjectWithUser(mAccount.getUid(),
					mBestComplete);
			mAccountReq.updateProfile(hashMap);
		}
		// The window is emptied so the next session's speed waits for 20 fresh packages. The
		// method always returns true.
		mJoggingPackages.clear();
		mTime = 0;
		mSpeed = 0;
		mJoggingPackage.reset();
		return true;
	}

	/**
	 * Exit jogging mode.
	 */
	private void exit() {
		// The timer is cancelled even when the fragment is not popped below.
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
		}
		FragmentActivity acti = getActivity();
		if (null == acti) {
			return;
		}
		FragmentManager fg = acti.getSupportFragmentManager();
		// Only a resumed fragment switches off real-time, returns the band to fetch mode 1 and
		// pops itself; otherwise nothing else happens.
		if (null != fg && this.isResumed()) {
			mReceiveProtocol.setRealTime(false);
			if (mBleSendProxy.isPaired()) {
				mBleSendProxy
						.startFetchTimedata(1);
			}
			fg.popBackStack();
		}
	}

	private void checkNoStep() {
		// Runs 30 s after the last package. Under 30 elapsed seconds gives mode 8, otherwise mode
		// 7; for example mTime 45 gives mode 7.
		if (mTime < 30) {
			if (mCurMode != 8) {
				enterMode(8);
			}
		} else {
			if (mCurMode != 7) {
				enterMode(7);
			}
		}
	}

    @Override
    protected void enterMode(int mode) {
        // Every visual mode animates ll_main from mFromColor to its own color over 600 ms, with
        // ArgbEvaluator blending each channel. mFromColor is updated right after start, so a call
        // during an animation animates from the target color, not from the one on screen. Modes
        // outside 0 to 11 only set mCurMode.
        VolleyLog.e("mode=" + mode);
        mCurMode = mode;
        Resources res = getResources();
        if (mode == 0) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            // mCounter is set to 0 before message 5 so that showCount starts at Counter[0].
            mCounter = 0;
            mTimerCountPop.showPopup(mContentView, getActivity());
            mLocalHandler.sendEmptyMessage(5);
            startPlayCount();
        } else if (mode == 1) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            stopMode();
            // The dialog is built once and reused, and the isShowing check keeps a repeated mode 1
            // from stacking it.
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog(getActivity()).builder()
                        .setCancelable(false)
                        .setMsg(res.getString(R.string.healthwalk_label1))
                        .setPositiveButton(res.getString(R.string.ok), new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                mAlertDialog.dismiss();
                            }
                        });
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        } else if (mode == 2) {
            mEndColor = res.getColor(R.color.sense_light_green);
            tv_desc.setText(R.string.jogging_label2);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            // Restarting the watchdogs here means a session stuck at 20 steps or fewer is still
            // checked at 30 s and ended at 60 s.
            mLocalHandler.removeMessages(6);
            mLocalHandler.removeMessages(7);
            mLocalHandler.sendEmptyMessageDelayed(6, 30 * 1000);
            mLocalHandler.sendEmptyMessageDelayed(7, 60 * 1000);
        } else if (mode == 3) {
            // 这个不用处理了
        } else if (mode == 4) {
            mEndColor = res.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.jogging_label4);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 5) {
            mEndColor = res.getColor(R.color.sense_green);
            tv_desc.setText(R.string.jogging_label5);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 6) {
            mEndColor = res.getColor(R.color.sense_orange);
            tv_desc.setText(R.string.jogging_label6);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 7) {
            mEndColor = res.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.jogging_label7);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 8) {
            mEndColor = res.getColor(R.color.sense_yellow);
            tv_desc.setText(R.string.jogging_label8);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 9) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
            // Mode 9 stops the session after resetting the color; mode 11 below only pauses it,
            // without any color change.
            stopMode();
        } else if (mode == 10) {
            mEndColor = res.getColor(R.color.sense_realtime_base_color);
            tv_desc.setText(null);
            bt_control.setTextColor(mEndColor);
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(ll_main,
                    "backgroundColor", new int[] { mFromColor, mEndColor });
            colorAnimation.setDuration(600);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            mFromColor = mEndColor;
        } else if (mode == 11) {
            pauseMode();
        }
    }

	private void showCount() {
		// Each step schedules the next one a second later and shows one entry: Counter[0] to
		// Counter[3] over four calls. The fifth call, about 4 s after the first, hides the popup,
		// starts the session and enters mode 2.
		if (mCounter < 4) {
			mLocalHandler.sendEmptyMessageDelayed(5, 1 * 1000);
			mTimerCountPop.showText(Counter[mCounter++]);
		} else {
			mTimerCountPop.hidePopup(mContentView, getActivity());
			onClickControl();
			enterMode(2);
		}
	}

}
