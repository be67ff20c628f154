/*
 * Shows one page of a baby's temperature, humidity and sleep detail: a header of curve, posture
 * and light/deep views above a list, with a loading spinner until data arrives. The page index
 * comes from the fragment arguments as mPos. While attached, the fragment is registered as an
 * observer of the shared baby detail data and reacts only to callbacks whose pos equals mPos. A
 * success callback posts a message to mLocalHandler, which redraws the temperature/humidity header
 * and then the sleep views from the cell stored for mPos.
 */
package com.dravafen.fragment.baby.me.detail;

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
import com.dravafen.app.model.ThBabyCelReq;
import com.dravafen.app.model.ThObserver;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;

public class DravaFenThBabySleepChatFragment extends CommonTitleFragment implements ThObserver {

	/**
	 * Inflates the page, starts the endless spinner, and builds the header before the adapter is
	 * set so the header sits above the list rows. It also reads mPos, which fetchDataSuccess and
	 * reportServerError match against.
	 */
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		View vChat = inflater.inflate(R.layout.fragment_uthsleep, null);
		mListView = (ListView) vChat.findViewById(R.id.mListView);
		mLinearLoad = (LinearLayout) vChat.findViewById(R.id.ll_load);
		ImageView imgvLoading = (ImageView) vChat.findViewById(R.id.imgv_loading);
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_all_time);
		imgvLoading.startAnimation(rotate);
		mTextViewServer = (TextView) vChat.findViewById(R.id.tv_report_server);
		View hView = inflater.inflate(R.layout.header_fragment_uthsleep, null);
		initHeadView(hView);
		hView.findViewById(R.id.tv_desc_temp1);

		// The adapter maps the four row keys to the four item views in the same order, so
		// "leftshow" fills left_show and "rightinfo" fills right_info.
		myListViewAdapter = new AchatListAdapter(DravaFenApplication.INSTANCE,
				R.layout.item_uthsleep, new String[] { "leftshow",
						"leftinfo", "rightshow",
						"rightinfo" }, new int[] { R.id.left_show,
						R.id.left_info, R.id.right_show, R.id.right_info });

		mListView.addHeaderView(hView);
		mListView.setAdapter(myListViewAdapter);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without a "POS" argument, mPos keeps the default Integer.MAX_VALUE - 1, the same
			// value the title code treats as offset zero.
			mPos = bundle.getInt(ARG_KEY, Integer.MAX_VALUE - 1);
		}

		return vChat;

	}

	public static final String ARG_KEY = "POS";
	private LinearLayout mLinearLoad;
	private ListView mListView;
	private TextView mTextViewServer;
	private AchatListAdapter myListViewAdapter = null;

	private ThCurveView mThCurveView;
	private SleepPostureView mSleepPostureView;
	private LightDeepView mLightDeepView;
	private TextView tv_desc_temp1, tv_desc_temp2, tv_desc_temp3, tv_desc_temp4, tv_desc_temp5,
			tv_desc_temp6, tv_desc_humidity1, tv_desc_humidity2, tv_desc_humidity3,
			tv_desc_humidity4, tv_desc_humidity5, tv_desc_humidity6, tv_start_date, tv_end_date;
	private ServerTransaction mServerTransaction = ServerTransaction.getInstance();
	private int mPos = Integer.MAX_VALUE - 1;
	private static final int MSG_REFRESH_TEMP_HUMIDITY = 1;
	/**
	 * Created when the fragment is constructed and bound to that thread's looper. Both refreshes
	 * therefore run there, not on whatever thread calls fetchDataSuccess.
	 */
	private Handler mLocalHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_TEMP_HUMIDITY) {
				refreshTh();
				refreshSleep();
			}
		};
	};
	
	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View baby_chart_title = inflater.inflate(R.layout.fragment_chat_title_layout, null);
		ImageView back = (ImageView) baby_chart_title.findViewById(R.id.arrow_left);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		TextView main_title = (TextView) baby_chart_title.findViewById(R.id.dravafen_title);
		Bundle bundle = getArguments();
		if (bundle != null) {

			// The title is set from maxDate - mPos: page Integer.MAX_VALUE - 1 passes 0 to
			// getlastdayTime, page Integer.MAX_VALUE - 3 passes 2, and lower pages pass larger
			// values.
			mPos = bundle.getInt(ARG_KEY, Integer.MAX_VALUE - 1);

			int maxDate = Integer.MAX_VALUE - 1;
			String bt = TimeZoneUtils.getlastdayTime(maxDate - mPos, TimeZoneUtils.DravaFenDateFormate.SDF1, true);
			main_title.setText(bt);

		}

		return baby_chart_title;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration here and removal in onDetach limit callbacks to the time this fragment is
		// attached.
		mServerTransaction.getmBabyDetailData().registerObservers(this);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mServerTransaction.getmBabyDetailData().UnregisterObservers(this);
		// Drops any pending refresh, so refreshTh and refreshSleep do not run on a detached
		// fragment.
		mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
	}

	private void initHeadView(View siteLayout) {
		mThCurveView = (ThCurveView) siteLayout.findViewById(R.id.thcurveView);
		mSleepPostureView = (SleepPostureView) siteLayout.findViewById(R.id.sleeppostureview);
		mLightDeepView = (LightDeepView) siteLayout.findViewById(R.id.lightdeepview);

		tv_desc_temp1 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp1);
		tv_desc_temp2 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp2);
		tv_desc_temp3 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp3);
		tv_desc_temp4 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp4);
		tv_desc_temp5 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp5);
		tv_desc_temp6 = (TextView) siteLayout.findViewById(R.id.tv_desc_temp6);

		tv_desc_humidity1 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity1);
		tv_desc_humidity2 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity2);
		tv_desc_humidity3 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity3);
		tv_desc_humidity4 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity4);
		tv_desc_humidity5 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity5);
		tv_desc_humidity6 = (TextView) siteLayout.findViewById(R.id.tv_desc_humidity6);

		tv_start_date = (TextView) siteLayout.findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) siteLayout.findViewById(R.id.tv_end_date);

	}

	@Override
	public void fetchDataSuccess(int pos) {
		if (pos == mPos) {
			// A header count above zero means getFragmentlistView has already built the views that
			// the refresh writes to.
			if (mListView != null && mListView.getHeaderViewsCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				mLinearLoad.setVisibility(View.GONE);
				mTextViewServer.setVisibility(View.GONE);
				mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
			}

		}

	}
	
	@Override
	public void reportServerError(int pos, int error, String errorInfo) {
		if (pos == mPos && mListView != null) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLoad.setVisibility(View.GONE);
			// An error code of 0 shows the generic server error text; any other code shows the
			// empty-data text.
			if (error == 0) {
				mTextViewServer.setText(R.string.server_error);
			} else {
				mTextViewServer.setText(R.string.server_th_empty);
			}
			mTextViewServer.setVisibility(View.VISIBLE);

		}
	}

	private void refreshTh() {
		// Returns early while no cell exists yet for this page.
		ThBabyCelReq thCell = mServerTransaction.getmBabyDetailData().getThCell(mPos);
		if (thCell == null) {
			return;
		}
		ArrayList<String> temps = thCell.getTempList();

		// The lists are shown in reverse, so index 5 fills label 1 and index 0 fills label 6. Each
		// list needs at least six entries, or get throws IndexOutOfBoundsException.
		tv_desc_temp1.setText(temps.get(5));
		tv_desc_temp2.setText(temps.get(4));
		tv_desc_temp3.setText(temps.get(3));
		tv_desc_temp4.setText(temps.get(2));
		tv_desc_temp5.setText(temps.get(1));
		tv_desc_temp6.setText(temps.get(0));

		ArrayList<String> humis = thCell.getHumidityList();
		tv_desc_humidity1.setText(humis.get(5));
		tv_desc_humidity2.setText(humis.get(4));
		tv_desc_humidity3.setText(humis.get(3));
		tv_desc_humidity4.setText(humis.get(2));
		tv_desc_humidity5.setText(humis.get(1));
		tv_desc_humidity6.setText(humis.get(0));
		// Points are computed from the curve view's current pixel size, so a view not yet laid out
		// reports 0 by 0.
		thCell.computeThAxisPoints(mThCurveView.getWidth(), mThCurveView.getHeight());
		mThCurveView.setPoints(thCell.getmPointsTemp(), thCell.getmPointsHumidity(),thCell.getmTempVirtual(),thCell.getmHumidityVirtual());

	}

	private void refreshSleep() {
		ThBabyCelReq thCell = mServerTransaction.getmBabyDetailData().getThCell(mPos);
		if (thCell == null) {
			return;
		}

		// Sleep segments are sized to the light/deep view's dimensions, and the posture view is
		// given segments from the same cell computation.
		thCell.computeSleep(mLightDeepView.getWidth(), mLightDeepView.getHeight());

		mLightDeepView.setmTimeWidthSegs(thCell.getmSleepPoses());
		mSleepPostureView.setmTimeWidthSegs(thCell.getmSleepPosturePoses());

		tv_start_date.setText(thCell.getShowStart());
		tv_end_date.setText(thCell.getShowEnd());
		// Reloads the list rows with the posture chart type and 0 once the header exists.
		if(mListView.getHeaderViewsCount() > 0){
			myListViewAdapter.refresh(AchatListAdapter.ChartPosture.posture, 0);	
		}
	

	}

}
