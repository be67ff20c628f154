/*
 * Shows the current account's step summary: a progress ring, step count, goal completion,
 * calories, distance and duration, read from DataManager and measured against the stored step
 * target. updateSport fills every view and either draws the ring at once or animates it through
 * mSportHandler, which redraws every 20 ms while the ring reports it is still animating. Views
 * refresh on resume and on EventBus tags: "refresh_sport_time" and "TAG" animate, "information"
 * reloads the account after a successful check, and "GpsShow" swaps the shoe icon by GpsData.
 * EventBus registration in onAttach pairs with unregistering in onDetach, which also drops any
 * pending redraw.
 */
package com.dravafen.fragment.me;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.customview.CustomCircleProgress;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SportInfo;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.service.BaseGpsService;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.ResetFontStyle;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.me.detail.DravaFenSportChartFragments;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @ClassName: SenseMySportFragment
 * @Description: 我的运动碎片
 * 
 */
public class SenseMySportFragment extends DravaFenBaseGpsDialog {

	/**
	 * Set from the same font_baby color as mColor in onCreateView.
	 */
	int colorZero;
	int mGreenColor;

	protected TextView sport_progress_info = null;
	protected TextView sport_progress_finish = null;
	protected CustomCircleProgress sport_roundProgressBar;
	protected TextView sport_left_info = null;
	protected TextView sport_center_info = null;
	protected TextView sport_right_info = null;

	private ImageView mImgvShare;
	private ImageView iv_walk;

	private Account mAccount;

	/**
	 * Steps as a percentage of the target, recomputed on each updateSport.
	 */
	private int mSportPercent = 0;

	private int mNomalFontSize;
	private int mColor;

	private DataManager mDataBaseManager = DataManager.getInstance();

	private GpsData mGpsData;

	/**
	 * While the ring says it is still animating, invalidates it and schedules message 3 again
	 * after 20 ms, about 50 redraws per second; the chain stops once isDrawsContinue is false.
	 */
	private void refreshProgress() {
		if (sport_roundProgressBar.isDrawsContinue()) {
			sport_roundProgressBar.invalidate();
			mSportHandler.sendEmptyMessageDelayed(3, 20);
		}
	}

	// message 3 redraws the progress ring until its animation is finished
	private Handler mSportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				// Clearing queued messages 1 and 3 first keeps a single redraw chain running even
				// if updateSport posts another 3 mid-animation.
				mSportHandler.removeMessages(1);
				mSportHandler.removeMessages(3);
				refreshProgress();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = mInflater.inflate(R.layout.pull_to_refresh_head_sport, container, false);

		Resources res = getResources();
		mNomalFontSize = res.getDimensionPixelSize(R.dimen.font_title0);
		mColor = res.getColor(R.color.font_baby);
		mGreenColor = res.getColor(R.color.clip_green_color);
		colorZero = res.getColor(R.color.font_baby);

		sport_progress_info = (TextView) mView.findViewById(R.id.sport_progress_info);
		sport_progress_finish = (TextView) mView.findViewById(R.id.sport_progress_finish);
		sport_left_info = (TextView) mView.findViewById(R.id.sport_left_info);
		sport_center_info = (TextView) mView.findViewById(R.id.sport_center_info);
		sport_right_info = (TextView) mView.findViewById(R.id.sport_right_info);
		sport_roundProgressBar = (CustomCircleProgress) mView.findViewById(R.id.sport_roundProgressBar);

		mImgvShare = (ImageView) mView.findViewById(R.id.sport_share_icon);
		// The share icon starts hidden and the walk icon invisible; their click handlers are
		// attached regardless.
		mImgvShare.setVisibility(View.GONE);

		iv_walk = (ImageView) mView.findViewById(R.id.iv_walk);
		iv_walk.setVisibility(View.INVISIBLE);

		mImgvShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mImgvShare.setEnabled(false);
				// The host must be a DravaFenShareActivity; sharing opens only when the screenshot
				// succeeds.
				if(((DravaFenShareActivity) getActivity()).takeScreenShot())
					((DravaFenShareActivity) getActivity()).openShare();
				mImgvShare.setEnabled(true);
			}
		});

		iv_walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_walk.setEnabled(false);
				showGpsSprtDialog();
				iv_walk.setEnabled(true);
			}
		});
		mView.findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the receive protocol's stack and sets the detail data's current date to
				// Integer.MAX_VALUE before opening the sport chart fragment.
				ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
				DravaFenSportChartFragments dravaFenSportChartFragments = new DravaFenSportChartFragments();
				ServerTransaction.getInstance().getmSportDetailData().setmCurDate(Integer.MAX_VALUE);
				((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(dravaFenSportChartFragments, "DravaFenSportChartFragments", true);
			}
		});
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The account and GpsData are read on attach, before any view exists.
		mAccount = RequestManager.getInstance().getmAccountReq().getAccount();
		mGpsData = GpsData.getInstance();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		// Dropping pending redraws stops the handler from touching the ring after detach.
		mSportHandler.removeMessages(3);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAccount != null) {
			// Resume draws the ring once without animation and syncs the GPS icon.
			updateSport(mDataBaseManager.getSportData(mAccount), false);
		}
		refreshGps();
	}

	private void updateSport(SportInfo info, boolean isFresh) {
		// The target is stored per username and current product type.
		long steps = mDataBaseManager.getTarget(mDataBaseManager.getUsername(), ProductType.mCurreentProductType);
		sport_progress_info.setText(SpannableResources.getSpecialDigit(info.mSteps));
		// Zero steps shows in the base color, any other count in green.
		if (info.mSteps == 0) {
			sport_progress_info.setTextColor(mColor);
		} else {
			sport_progress_info.setTextColor(mGreenColor);
		}
		sport_progress_finish.setText(SpannableResources.getFinish1(info.mSteps, (int) steps, Color.RED, mGreenColor, mColor, false));
		sport_left_info.setText(SpannableResources.getAccurateCalorie1(info.mCalories, colorZero, mColor, mNomalFontSize, false));
		sport_center_info.setText(SpannableResources.getDistance(info.mDistance, mColor, mNomalFontSize, false));

		SpannableStringBuilder sb = new SpannableStringBuilder();
		int tmpEnd = SpannableResources.getSpecialTimeDigitIgnoreSeconds(sb, (int) info.mDuration, mColor, mNomalFontSize, false);
		ResetFontStyle.resetSleepStringFont(sb, mColor, mColor, 0, mNomalFontSize, tmpEnd, colorZero);
		sport_right_info.setText(sb);

		// Integer percentage of the target: 4500 steps against 10000 gives 45, and 12000 gives
		// 120.
		mSportPercent = (int) (info.mSteps * 100 / steps);
		// isFresh sets the ring's end percent and starts the handler animation; otherwise the ring
		// is drawn at the final percent in one go.
		if(isFresh){
			sport_roundProgressBar.setmEndpercent(mSportPercent);
			mSportHandler.sendEmptyMessage(3);
		}else{
			sport_roundProgressBar.drawonce(mSportPercent);
		}
	}

	@Subscriber(tag = "GpsShow")
	private void listenGpsShow(BaseGpsService.ShowGps event) {
		refreshGps();
	}

	private void refreshGps() {
		if (mGpsData.hasGpsLocation()) {
			iv_walk.setImageResource(R.drawable.ic_shoe_gps);
		} else {
			iv_walk.setImageResource(R.drawable.ic_shoe_nogps);
		}
	}

	@Subscriber(tag = "refresh_sport_time")
	public void refreshTimeData(String str) {
		// An animated refresh, skipped when no account is known yet.
		if (mAccount != null) {
			updateSport(mDataBaseManager.getSportData(mAccount), true);
		}
	}

	@Subscriber(tag = "information")
	private void listenerAccountCheck(AccountTag.AccountCheck event) {
		// Only a successful check re-reads the account and redraws, without animation.
		if (event == AccountTag.AccountCheck.success) {
			mAccount = RequestManager.getInstance().getmAccountReq().getAccount();
			if (mAccount != null) {
				updateSport(mDataBaseManager.getSportData(mAccount), false);
			}
		}
	}

	@Subscriber(tag = "TAG")
	public void refreshData(String str) {
		// Animated refresh for the "TAG" event, using the account captured earlier.
		updateSport(mDataBaseManager.getSportData(mAccount), true);
	}
}
