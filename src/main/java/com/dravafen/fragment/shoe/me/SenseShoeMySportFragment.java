/*
 * Shows the day's sport summary for the current account: steps and progress toward the stored
 * target on a ring, plus calories, distance, duration and a food equivalent of the calories. The
 * SportInfo comes from DataManager and is drawn by updateSport on resume, on a successful
 * "information" event and on a "refresh_sport_time" event. Only the last of these animates the
 * ring, through a Handler that reposts itself while the ring keeps drawing. The last SportInfo
 * shown is kept so the share button can hand it to DataManager before opening the share screen,
 * and tapping the ll_click area opens the sport chart.
 */
package com.dravafen.fragment.shoe.me;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.customview.CustomCircleProgress;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SportInfo;
import com.dravafen.app.model.StringImage;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.DravaFenConvertUtil;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.me.detail.DravaFenSportChartFragments;
import com.dravafen.fragment.share.DravaFenShareFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SenseShoeMySportFragment extends Fragment {
	protected int color_sport;

	// 运动
	protected CustomCircleProgress sport_roundProgressBar;
	protected TextView sport_progress_info = null;
	protected TextView sport_progress_finish = null;

	protected TextView sport_left_info = null;
	protected TextView sport_center_info = null;
	protected TextView sport_right_info = null;

	private Account mAccount;
	private int mSportPercent = 0;

	private TextView tv_engery;
	private ImageView iv_engery;
	private String mCaloriesFoodprefix;
	private String[] mCaloriesFoods;
	private int mColor;
	private String mDefaultFood;
	private int mNomalFontSize;
	private SportInfo mTmpSportInfo;

	private DataManager mDataBaseManager = DataManager.getInstance();
	// 分享
	private ImageView imgv_share;

	private StringImage mStringImage = new StringImage();

	// drives the progress ring animation frame by frame
	private Handler mSportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Removes any pending 1 and 3 first, so repeated start requests never leave more than
			// one frame queued, then draws a frame.
			case 3:
				mSportHandler.removeMessages(1);
				mSportHandler.removeMessages(3);
				refreshProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Colours, font size and food strings are read before inflating; updateSport and
		// updateConsume depend on them.
		initVariables();

		View v = inflater.inflate(R.layout.fragment_shoe_mysport, container, false);

		tv_engery = (TextView) v.findViewById(R.id.tv_engery);
		iv_engery = (ImageView) v.findViewById(R.id.iv_engery);

		sport_progress_info = (TextView) v.findViewById(R.id.sport_progress_info);
		sport_progress_finish = (TextView) v.findViewById(R.id.sport_progress_finish);

		sport_left_info = (TextView) v.findViewById(R.id.sport_left_info);
		sport_center_info = (TextView) v.findViewById(R.id.sport_center_info);
		sport_right_info = (TextView) v.findViewById(R.id.sport_right_info);

		sport_roundProgressBar = (CustomCircleProgress) v.findViewById(R.id.sport_roundProgressBar);

		imgv_share = (ImageView) v.findViewById(R.id.sport_share_icon);
		imgv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickShare();
			}
		});

		v.findViewById(R.id.ll_click).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the receive protocol stack and sets the sport detail date in the shared
				// ServerTransaction before the chart fragment is added.
				ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
				DravaFenSportChartFragments fragment = new DravaFenSportChartFragments();
				ServerTransaction.getInstance().getmSportDetailData().setmCurDate(Integer.MAX_VALUE);

				((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "DravaFenSportChartFragments", true);
			}
		});
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The account captured here may be null; onResume and refreshTimeData then draw nothing
		// until a successful "information" event sets it.
		mAccount = RequestManager.getInstance().getmAccountReq().getAccount();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		EventBus.getDefault().unregister(this);
		// Drops any queued frame so the animation loop stops once the fragment is detached.
		mSportHandler.removeMessages(3);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAccount != null) {
			SportInfo mSportInfo = mDataBaseManager.getSportData(mAccount);
			updateSport(mSportInfo, false);
		}
	}

	/**
	 * 更新运动显示
	 */
	protected void updateSport(SportInfo info, boolean doMotion) {
		// Kept for onClickShare, which passes on the last data shown.
		mTmpSportInfo = info;

		// The target is looked up by stored username and current product type, not through
		// mAccount.
		long mTarget = mDataBaseManager.getTarget(mDataBaseManager.getUsername(), ProductType.mCurreentProductType);

		sport_progress_info.setText(SpannableResources.getSpecialDigit(info.mSteps));
		sport_progress_finish.setText(SpannableResources.getFinish(info.mSteps, (int) mTarget, mColor, false));

		// 卡路里消耗
		sport_left_info.setText(SpannableResources.getAccurateCalorie(info.mCalories, mColor, mNomalFontSize, false));
		// 距离
		sport_center_info.setText(SpannableResources.getDistance(info.mDistance, mColor, mNomalFontSize, false));
		// 时间
		SpannableStringBuilder style = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(style, (int) info.mDuration, mColor, mNomalFontSize, false);
		sport_right_info.setText(style);

		// Integer percent of target: 4,500 steps with a target of 6,000 gives 450000 / 6000 = 75.
		// Steps above the target give more than 100, and the division needs a non-zero target.
		mSportPercent = (int) (info.mSteps * 100 / mTarget);

		// With doMotion the ring gets its end value and the frame loop starts; otherwise it is
		// drawn once at the final percent.
		if (doMotion) {
			sport_roundProgressBar.setmEndpercent(mSportPercent);
			mSportHandler.sendEmptyMessage(3);
		} else {
			sport_roundProgressBar.drawonce(mSportPercent);
		}
		// 热量消耗
		updateConsume(info.mCalories);
	}

	@Subscriber(tag = "information")
	private void listenerAccountCheck(AccountTag.AccountCheck mType) {
		// Only a successful check reloads; the account is read again because it may have changed
		// since attach.
		if (mType == AccountTag.AccountCheck.success) {
			mAccount = RequestManager.getInstance().getmAccountReq().getAccount();
			if (mAccount != null) {
				SportInfo mSportInfo = mDataBaseManager.getSportData(mAccount);
				updateSport(mSportInfo, false);
			}
		}
	}

	@Subscriber(tag = "refresh_sport_time")
	public void refreshTimeData(String tag) {
		if (mAccount != null) {
			SportInfo info = mDataBaseManager.getSportData(mAccount);
			updateSport(info, true);
		}
	}

	private void initVariables() {
		Resources res = getResources();
		color_sport = res.getColor(R.color.sense_sport);
		mNomalFontSize = res.getDimensionPixelSize(R.dimen.font_largest);
		mColor = res.getColor(R.color.sense_white);

		mCaloriesFoodprefix = res.getString(R.string.caloiefoodprefix);
		mDefaultFood = res.getString(R.string.caloiefooddefaul);
		mCaloriesFoods = res.getStringArray(R.array.caloriesfoods);
	}

	private void refreshProgress() {
		if (sport_roundProgressBar.isDrawsContinue()) {
			sport_roundProgressBar.invalidate();
			// Reposts itself every 50 ms, about 20 frames a second, until the ring reports it has
			// finished drawing.
			mSportHandler.sendEmptyMessageDelayed(3, 50);
		}
	}

	private void onClickShare() {
		// mTmpSportInfo is null if updateSport has never run, for example when there was no
		// account.
		mDataBaseManager.setmCurSportInfo(mTmpSportInfo);
		DravaFenShareFragment fragment = new DravaFenShareFragment();
		((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "DravaFenShareFragment", true);
	}

	/**
	 * 热量消耗
	 */
	private void updateConsume(float mCaloriesParam) {
		// Fills the shared mStringImage in place; an image id of -1 means no food matched, so the
		// default text is shown and the image is hidden.
		DravaFenConvertUtil.ConvertCaloriesToCola(mCaloriesParam, mCaloriesFoodprefix, mStringImage, mCaloriesFoods);

		if (mStringImage.getImageId() == -1) {
			tv_engery.setText(mDefaultFood);
			iv_engery.setVisibility(View.GONE);
		} else {
			tv_engery.setText(mStringImage.getStr());
			iv_engery.setVisibility(View.VISIBLE);
			iv_engery.setImageResource(mStringImage.getImageId());
		}
	}
}
