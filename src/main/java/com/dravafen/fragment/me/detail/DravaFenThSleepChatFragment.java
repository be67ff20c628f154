/*
 * Shows one page of temperature, humidity and sleep detail: a list whose header holds text labels,
 * a curve view and two sleep views, plus a loading spinner and a server message. While attached,
 * the page registers as an observer of the shared detail data. It reacts only to callbacks whose
 * position equals its own mPos, which is read from the ARG_KEY argument. A success callback hides
 * the loader and posts a message, and the handler then reads the cell for mPos and fills the
 * header labels, the curve and the sleep views. An error callback hides the loader and shows a
 * message instead.
 */
package com.dravafen.fragment.me.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.adapter.AchatListAdapter;
import com.dravafen.app.customview.LightDeepView;
import com.dravafen.app.customview.SleepPostureView;
import com.dravafen.app.customview.ThCurveView;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.ThObserver;
import com.dravafen.app.server.ThCelReq;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;

public class DravaFenThSleepChatFragment extends CommonTitleFragment implements ThObserver {
	private TextView tv_desc_temp1, tv_desc_temp2, tv_desc_temp3,
			tv_desc_temp4, tv_desc_temp5, tv_desc_temp6, tv_desc_humidity1,
			tv_desc_humidity2, tv_desc_humidity3, tv_desc_humidity4,
			tv_desc_humidity5, tv_desc_humidity6, tv_start_date, tv_end_date;
	// 下面是温湿度的内容
	private ThCurveView mThCurveView;
	// 下面是睡眠的内容
	private SleepPostureView mSleepPostureView;
	private LightDeepView mLightDeepView;

	private LinearLayout mLinearLoad;
	private TextView mTextViewServer;
	private ListView mListView;
	/**
	 * Created each time the list view is built, and refreshed with the posture chart once sleep
	 * data has been applied.
	 */
	private AchatListAdapter myListViewAdapter = null;
	/**
	 * Singleton shared with the pager; it holds the per-position cells this page reads.
	 */
	private ServerTransaction mServerTransaction=ServerTransaction.getInstance();
	/**
	 * Argument key under which the pager stores this page's position.
	 */
	static final String ARG_KEY = "POS";
	/**
	 * Position matched against observer callbacks. The fallback Integer.MAX_VALUE - 1 is also the
	 * last position of the pager's Integer.MAX_VALUE pages, and it is used when no arguments were
	 * set.
	 */
	private int mPos = Integer.MAX_VALUE - 1;
	// 定义handler类型
	private static final int MSG_REFRESH_TEMP_HUMIDITY = 1;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with UnregisterObservers in onDetach.
		mServerTransaction.getmThDetailData().registerObservers(this);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getFragmentlistView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		// Inflated without a parent; the header inflated below is attached to the list, not to
		// this root.
		View view = inflater.inflate(R.layout.fragment_uthsleep,
				null);
		mListView = (ListView) view.findViewById(R.id.mListView);
		mLinearLoad = (LinearLayout) view.findViewById(R.id.ll_load);
		ImageView mImageLoading = (ImageView) view
				.findViewById(R.id.imgv_loading);
		// The spinner keeps rotating until a callback hides mLinearLoad.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_all_time);
		mImageLoading.startAnimation(animation);
		mTextViewServer = (TextView) view.findViewById(R.id.tv_report_server);
		// 初始化头部
		View hearder = inflater.inflate(R.layout.header_fragment_uthsleep, null);
		initHeadView(hearder);
		// 转变的图表
		myListViewAdapter = new AchatListAdapter(DravaFenApplication.INSTANCE,
				R.layout.item_uthsleep, new String[] { "leftshow", "leftinfo",
						"rightshow", "rightinfo" }, new int[] { R.id.left_show,
						R.id.left_info, R.id.right_show,
						R.id.right_info });
		// Added before setAdapter, the order older ListView versions require. Callbacks also take
		// a non-zero header count as a sign that this view has been built.
		mListView.addHeaderView(hearder);
		mListView.setAdapter(myListViewAdapter);
		// mPos is read here as well as in getMainTitle, so it is set whichever of the two runs
		// first.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPos = bundle.getInt(ARG_KEY, Integer.MAX_VALUE - 1);
		}
		return view;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_chat_title_layout, null);
		ImageView mImageLeft = (ImageView) view.findViewById(R.id.arrow_left);
		mImageLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		TextView mTextMain = (TextView) view.findViewById(R.id.dravafen_title);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPos = bundle.getInt(ARG_KEY, Integer.MAX_VALUE - 1);
			// The offset is Integer.MAX_VALUE - 1 - mPos. The last page, at position
			// Integer.MAX_VALUE - 1, gives 0; position Integer.MAX_VALUE - 3 gives 2. Each step to
			// the left adds one.
			mTextMain.setText(TimeZoneUtils.getlastdayTime(Integer.MAX_VALUE - 1
					- mPos, TimeZoneUtils.DravaFenDateFormate.SDF1, true));
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops a pending refresh so that refreshTh and refreshSleep don't run on a page that has
		// left its activity.
		mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
		mServerTransaction.getmThDetailData().UnregisterObservers(this);
	}

	private void initHeadView(View mViewHead) {
		mThCurveView = (ThCurveView) mViewHead.findViewById(R.id.thcurveView);
		mSleepPostureView = (SleepPostureView) mViewHead
				.findViewById(R.id.sleeppostureview);
		mLightDeepView = (LightDeepView) mViewHead
				.findViewById(R.id.lightdeepview);
		// tempture
		tv_desc_temp1 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp1);
		tv_desc_temp2 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp2);
		tv_desc_temp3 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp3);
		tv_desc_temp4 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp4);
		tv_desc_temp5 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp5);
		tv_desc_temp6 = (TextView) mViewHead.findViewById(R.id.tv_desc_temp6);

		// humidity
		tv_desc_humidity1 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity1);
		tv_desc_humidity2 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity2);
		tv_desc_humidity3 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity3);
		tv_desc_humidity4 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity4);
		tv_desc_humidity5 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity5);
		tv_desc_humidity6 = (TextView) mViewHead
				.findViewById(R.id.tv_desc_humidity6);

		tv_start_date = (TextView) mViewHead.findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) mViewHead.findViewById(R.id.tv_end_date);
	}

	@Override
	public void fetchDataSuccess(int pos) {
		// Callbacks arrive for every position, so this check keeps only this page's. The null and
		// header checks skip a page whose list hasn't been built yet.
		if (pos == mPos && mListView != null && mListView.getHeaderViewsCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLoad.setVisibility(View.GONE);
			mTextViewServer.setVisibility(View.GONE);
			// The refresh goes through mLocalHandler, so it runs on the thread that created the
			// handler, which is the thread that constructed this fragment.
			mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
		}
	}

	@Override
	public void reportServerError(int pos, int netfailbuterror, String error) {
		if (pos == mPos && mListView != null && mListView.getHeaderViewsCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLoad.setVisibility(View.GONE);
			// A flag of 0 shows the server error text; any other value shows the empty-data text.
			// Either way the list is shown and the loader hidden.
			if (netfailbuterror == 0) {
				mTextViewServer.setText(R.string.server_error);
			} else {
				mTextViewServer.setText(R.string.server_th_empty);
			}
			mTextViewServer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 刷新图表的handler
	 */
	private Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_TEMP_HUMIDITY) {
				refreshTh();
				refreshSleep();
			}
		}
	};

	/**
	 * Does nothing while the cell for mPos is null. Label 1 gets entry 5 and label 6 gets entry 0,
	 * so both lists need at least six entries. The curve points are then computed from the curve
	 * view's current pixel width and height and handed to it, together with their virtual values.
	 */
	private void refreshTh() {
		ThCelReq mThCell = mServerTransaction.getmThDetailData().getThCell(mPos);
		if (mThCell != null) {
			ArrayList<String> mList = mThCell.getTempList();
			tv_desc_temp1.setText(mList.get(5));
			tv_desc_temp2.setText(mList.get(4));
			tv_desc_temp3.setText(mList.get(3));
			tv_desc_temp4.setText(mList.get(2));
			tv_desc_temp5.setText(mList.get(1));
			tv_desc_temp6.setText(mList.get(0));

			ArrayList<String> mListHumi = mThCell.getHumidityList();
			tv_desc_humidity1.setText(mListHumi.get(5));
			tv_desc_humidity2.setText(mListHumi.get(4));
			tv_desc_humidity3.setText(mListHumi.get(3));
			tv_desc_humidity4.setText(mListHumi.get(2));
			tv_desc_humidity5.setText(mListHumi.get(1));
			tv_desc_humidity6.setText(mListHumi.get(0));
			// 更新曲线
			mThCell.computeThAxisPoints(mThCurveView.getWidth(),
					mThCurveView.getHeight());
			mThCurveView.setPoints(mThCell.getmPointsTemp(),
					mThCell.getmPointsHumidity(), mThCell.getmTempVirtual(),
					mThCell.getmHumidityVirtual());
		}
	}

	/**
	 * Like refreshTh, this reads the cell for mPos and skips a null one. The sleep segments are
	 * computed against the light-deep view's size, and both sleep views, as well as the start and
	 * end labels, are filled from that same cell.
	 */
	private void refreshSleep() {
		ThCelReq mThCell = mServerTransaction.getmThDetailData().getThCell(mPos);
		if (mThCell != null) {
			mThCell.computeSleep(mLightDeepView.getWidth(),
					mLightDeepView.getHeight());
			mLightDeepView.setmTimeWidthSegs(mThCell.getmSleepPoses());
			mSleepPostureView.setmTimeWidthSegs(mThCell
					.getmSleepPosturePoses());
			tv_start_date.setText(mThCell.getShowStart());
			tv_end_date.setText(mThCell.getShowEnd());
			// The adapter is refreshed only once the header exists.
			if (mListView.getHeaderViewsCount() > 0) {
				myListViewAdapter.refresh(AchatListAdapter.ChartPosture.posture, 0);
			}
		}
	}

}
