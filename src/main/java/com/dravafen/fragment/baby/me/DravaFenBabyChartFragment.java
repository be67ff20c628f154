/*
 * Shows a paged bar chart of a baby's daily sleep, with a list under it, drawn from data held by
 * ChartReq. Each page covers SHOW_DAY_NUM days, and page 0 is the most recent. mCurPageNo picks
 * the page and the day range to request. Results come back through the ChartDataCallBack methods,
 * which post messages to mLocalHandler; its handler then runs refreshChartUI, refreshListUI and
 * finshrefresh. Pages change by a fling past the first or last bar, by pull-down refresh, and on
 * each resume, and a page ChartReq already holds is redrawn without a request.
 */
package com.dravafen.fragment.baby.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.android.framework.gallery.EcoGallery;
import com.android.framework.gallery.EcoGalleryAdapterView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.adapter.AchatListAdapter;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.BarModel;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.ThBabyDetailData;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.CommonTitleFragment;
import com.dravafen.fragment.baby.me.detail.DravaFenThBabySleepFragments;
import com.zaldeto.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DravaFenBabyChartFragment extends CommonTitleFragment implements
		ChartReq.ChartDataCallBack {
	/**
	 * Shared request object: it fetches day data, caches it per page and computes bar heights, and
	 * this fragment is its registered callback.
	 */
	private ChartReq mChartData = RequestManager.getInstance().getmChartReq();
	/**
	 * Shared detail state; the selected bar position is written here for other screens to read.
	 */
	private ThBabyDetailData mThDetailData = ServerTransaction.getInstance()
			.getmBabyDetailData();
	private EcoGallery mEcoGalleryBar;
	private GalleryBarAdapter mGalleryBarAdapter;
	private ColorStateList mSleepColorStateList;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mLl_divider;
	private TextView tv_average_desc1;
	private TextView tv_average_desc;
	/**
	 * Bar area height: 80% of the statistics height after the date row is taken off.
	 */
	private int mBaseChartHeight;
	/**
	 * Gutter width used to centre whole bar cells; it is set in initVaraibles before the header
	 * view is built.
	 */
	private int mLeftRight;
	private float mDesity;
	private int mStaticsHeight;
	private GestureDetector mGestureDetector;
	// 线性布局
	private View mLinearLayout = null;
	private TextView sleep_info = null;
	private AchatListAdapter myListViewAdapter = null;
	// 幻灯片ViewPager
	protected AbSlidingPlayView mSlidingPlayView = null;
	private AbPullToRefreshView mAbPullToRefreshListView = null;
	private ListView mListView = null;
	/**
	 * Page index counting back from today; page p requests the span from getlastdayTime((p + 1) *
	 * SHOW_DAY_NUM) to getlastdayTime(p * SHOW_DAY_NUM).
	 */
	private int mCurPageNo = 0;

	private static final int MSG_GET_DAY_ERROR = 1;
	private static final int MSG_REFRESH_CHART = 2;
	private static final int MSG_REFRESH_LIST = 3;

	/**
	 * Built with no Looper argument, so it runs messages on the thread that created the fragment;
	 * the callbacks post here so views are only touched there.
	 */
	private Handler mLocalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DAY_ERROR:
				// A failed load for a page with no cached bars moves mCurPageNo back to the page
				// the gallery still shows, so the next fling starts from the visible page.
				if (mChartData.getCurDates(mCurPageNo) == null) {
					mCurPageNo = mGalleryBarAdapter.mPageNo;
				}
				finshrefresh(mCurPageNo);
				break;
			case MSG_REFRESH_CHART:
				refreshChartUI(msg.arg1);
				finshrefresh(msg.arg1);
				break;
			case MSG_REFRESH_LIST:
				refreshListUI(msg.arg1);
				finshrefresh(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registering here and unregistering in onDetach means callbacks reach only an attached
	 * fragment.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChartData.registerChartDataCallBack(this);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Re-requests the current page on every resume, because onStop clears ChartReq's list data.
	 */
	public void onResume() {
		super.onResume();
		clickChartType();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Drops queued results so none are handled while stopped.
	 */
	public void onStop() {
		super.onStop();
		mLocalHandler.removeMessages(MSG_GET_DAY_ERROR);
		mLocalHandler.removeMessages(MSG_REFRESH_CHART);
		mLocalHandler.removeMessages(MSG_REFRESH_LIST);
		mChartData.clearListData();
	}

	public void onDetach() {
		super.onDetach();
		mChartData.UnregisterChartDataCallBack();
	}

	@SuppressLint("InflateParams")
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		// Must come first: initHeadView needs mLeftRight, and the bar adapter needs
		// mBaseChartHeight.
		this.initVaraibles();
		mLayoutInflater = inflater;
		View contentView = mLayoutInflater.inflate(R.layout.fragment_baby_chart, null);
		mAbPullToRefreshListView = (AbPullToRefreshView) contentView
				.findViewById(R.id.mPullRefreshView);
		sleep_info = (TextView) contentView.findViewById(R.id.sleep_info);
		mListView = (ListView) contentView.findViewById(R.id.mListView);

		mAbPullToRefreshListView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Pull-down re-fetches the page now shown, using the same range formula as
						// paging.
						mChartData.getDayInfoBabyFromNetWork(
								StringUtil.getlastdayTime((mCurPageNo + 1)
										* ChartReq.SHOW_DAY_NUM),
								StringUtil
										.getlastdayTime(mCurPageNo
												* ChartReq.SHOW_DAY_NUM),
								mCurPageNo);

					}
				});
		// Only the header refresh is used; older days are reached by flinging the bars instead.
		mAbPullToRefreshListView.setLoadMoreEnable(false);

		// A baby day's row holds sleep time (left) and active time (right), no centre pair.
		String keyString[] = { "leftshow", "leftinfo", "rightshow", "rightinfo" };

		// Each valueViewID entry is the view that receives the same-index key from keyString.
		int[] valueViewID = new int[keyString.length];
		valueViewID[0] = R.id.left_show;
		valueViewID[1] = R.id.left_info;
		valueViewID[2] = R.id.right_show;
		valueViewID[3] = R.id.right_info;

		myListViewAdapter = new AchatListAdapter(
				DravaFenApplication.INSTANCE, R.layout.main_achat_layout,
				keyString, valueViewID);

		initHeadView();
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mLinearLayout);
		mListView.setAdapter(myListViewAdapter);

		return contentView;
	}

	private void initVaraibles() {
		Resources resources = this.getResources();

		int dateHeight = resources
				.getDimensionPixelSize(R.dimen.chart_date_height);
		mStaticsHeight = resources
				.getDimensionPixelSize(R.dimen.sense_static_height);
		// The date row sits inside the statistics height, so it is subtracted before the bar area
		// is sized; e.g. 300 minus 50 gives 250, and mBaseChartHeight becomes 200.
		mStaticsHeight -= dateHeight;
		mBaseChartHeight = (int) (mStaticsHeight * 0.80);

		int bar_cell_width = resources
				.getDimensionPixelSize(R.dimen.sense_bar_cell_width);

		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		mDesity = dm.density;
		// Half the leftover width after whole cells; e.g. a 1080 px screen with 100 px cells gives
		// 80 / 2 = 40.
		mLeftRight = screenWidth % bar_cell_width;
		mLeftRight /= 2;
		// A gutter under a quarter cell gets half a cell added; e.g. 1010 px gives 5, below 25, so
		// 5 + 50 = 55.
		if (mLeftRight < bar_cell_width / 4) {
			mLeftRight += bar_cell_width / 2;
		}
		// If parsing fails, the error is only printed and mSleepColorStateList stays null.
		try {
			mSleepColorStateList = ColorStateList.createFromXml(resources,
					resources.getXml(R.drawable.bar_date_baby_sleep_selector));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getdayError(int pageNo) {
		mLocalHandler.obtainMessage(MSG_GET_DAY_ERROR, pageNo, pageNo)
				.sendToTarget();
	}

	@Override
	public void refreshList(int pageNo) {
		mLocalHandler.obtainMessage(MSG_REFRESH_LIST, pageNo, pageNo)
				.sendToTarget();
	}

	@Override
	public void refreshChart(int pageNo) {
		mLocalHandler.obtainMessage(MSG_REFRESH_CHART, pageNo, pageNo)
				.sendToTarget();
	}

	/**
	 * Falls back to the last slot before the header exists, matching the selection refreshChartUI
	 * sets.
	 */
	public int getSelectedBarPosition() {
		if (mEcoGalleryBar != null) {
			return mEcoGalleryBar.getSelectedItemPosition();
		}
		return ChartReq.SHOW_DAY_NUM - 1;
	}

	/**
	 * Unlike refreshListUI, this also ends the pull-to-refresh header animation.
	 */
	private void finshrefresh(int pageNo) {
		cancelRoundProcessDialog();
		mAbPullToRefreshListView.onHeaderRefreshFinish();
		myListViewAdapter.refresh(AchatListAdapter.ChartPosture.normal, pageNo);
	}

	private void refreshListUI(int pageNo) {
		cancelRoundProcessDialog();
		myListViewAdapter.refresh(AchatListAdapter.ChartPosture.normal, pageNo);
	}

	/**
	 * Redraws the bars for pageNo, then places the average line over them.
	 */
	private void refreshChartUI(int pageNo) {
		cancelRoundProcessDialog();
		// Each newly shown page starts with its last bar selected, without animation; the bars
		// are handed over first, as an empty gallery drops the selection.
		mGalleryBarAdapter.refresh(pageNo);
		mEcoGalleryBar.setSelection(ChartReq.SHOW_DAY_NUM - 1, false);

		// Default target of 18 hours, replaced by the profile's standard sleep time when an
		// account and profile exist.
		int averageTime = 18; // 小时为单位
		Account account = RequestManager.getInstance().getmAccountReq()
				.getAccount();
		if (account != null) {
			ProfileForBaby profile = account.getmProfileForBaby();
			if (profile != null) {
				averageTime = profile.getStandardSleepTime();
			}
		}
		averageTime = mChartData.computeAverageLine(averageTime);

		// A zero result hides the line; INVISIBLE keeps its layout space.
		if (averageTime == 0) {
			mLl_divider.setVisibility(View.INVISIBLE);
		} else {
			if (mLl_divider.getVisibility() != View.VISIBLE) {
				mLl_divider.setVisibility(View.VISIBLE);
			}

			tv_average_desc1.setText(mChartData.getmAverageDesc().toString());
			tv_average_desc.setText(mChartData.getmAverageDesc().toString());
			// Distance from the bar area's top to the line: the bar height for the average is
			// subtracted from the full height.
			int height = mBaseChartHeight
					- mChartData.getScreenHeight(averageTime,
							mBaseChartHeight);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLl_divider
					.getLayoutParams();
			// The line is raised by 6 dp and shifted down by the date band; e.g. base 200, average
			// bar 120, density 2, statistics 250 gives 80 - 12 + 50 = 118.
			lp.topMargin = (int) (height - mDesity * 6.0f)
					+ (mStaticsHeight - mBaseChartHeight);
			mLl_divider.setLayoutParams(lp);
		}
	}

	private void initHeadView() {
		mLinearLayout = mLayoutInflater.inflate(R.layout.pull_chart, null);
		mLl_divider = (LinearLayout) mLinearLayout
				.findViewById(R.id.ll_divider);
		tv_average_desc1 = (TextView) mLinearLayout
				.findViewById(R.id.tv_average_desc1);
		tv_average_desc = (TextView) mLinearLayout
				.findViewById(R.id.tv_average_desc);

		// The left label is made as wide as the gutter, and the gallery's right padding below is
		// set to the same value.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv_average_desc1
				.getLayoutParams();
		rl.width = mLeftRight;
		tv_average_desc1.setLayoutParams(rl);

		mEcoGalleryBar = (EcoGallery) mLinearLayout
				.findViewById(R.id.gallery_bar);
		mEcoGalleryBar.setGravity(Gravity.BOTTOM); // 底部
		mEcoGalleryBar.setUnselectedAlpha(0.8f); // 透明度
		mEcoGalleryBar.setPadding(0, 0, mLeftRight, 0);
		mEcoGalleryBar
				.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(EcoGalleryAdapterView<?> parent,
							View view, int position, long id) {
						// Every selection change is stored in shared state, then the list is
						// redrawn for the current page.
						mThDetailData.setmCurSeletPos(position);
						refreshListUI(mCurPageNo);
					}

					@Override
					public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

					}
				});
		// A tapped bar opens the day sleep pager at that day, counted back from Integer.MAX_VALUE - 1.
		mEcoGalleryBar.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				// For example, on page 1 the first bar gives Integer.MAX_VALUE - 2 * SHOW_DAY_NUM.
				mThDetailData.setmCurSeletPos(Integer.MAX_VALUE - ((mCurPageNo + 1) * ChartReq.SHOW_DAY_NUM - position));
				((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(
						new DravaFenThBabySleepFragments(), "UThBabySleepChat", true);
			}
		});

		// 在首/末柱上滑动时翻到前/后一页
		mGestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A rightward fling on the first bar moves one page further back; the page
						// is drawn from cache when ChartReq has it, or else requested with a
						// progress dialog.
						if (mEcoGalleryBar.getSelectedItemPosition() == 0
								&& velocityX > 0) {
							mCurPageNo++;
							if (mChartData.getCurDates(mCurPageNo) != null) {
								mLocalHandler.obtainMessage(MSG_REFRESH_CHART,
										mCurPageNo, mCurPageNo).sendToTarget();
							} else {
								showRoundProcessDialog();
								mChartData
										.getDayInfoBabyFromNetWork(
												StringUtil
														.getlastdayTime((mCurPageNo + 1)
																* ChartReq.SHOW_DAY_NUM),
												StringUtil
														.getlastdayTime(mCurPageNo
																* ChartReq.SHOW_DAY_NUM),
												mCurPageNo);
							}
						} else if (mEcoGalleryBar.getSelectedItemPosition() == ChartReq.SHOW_DAY_NUM - 1
								&& velocityX < 0) {
							// A leftward fling on the last bar moves toward today, but never past
							// page 0.
							if (mCurPageNo > 0) {
								mCurPageNo--;

								if (mChartData.getCurDates(mCurPageNo) != null) {
									mLocalHandler.obtainMessage(
											MSG_REFRESH_CHART, mCurPageNo,
											mCurPageNo).sendToTarget();
								} else {
									showRoundProcessDialog();
									mChartData
											.getDayInfoBabyFromNetWork(
													StringUtil
															.getlastdayTime((mCurPageNo + 1)
																	* ChartReq.SHOW_DAY_NUM),
													StringUtil
															.getlastdayTime(mCurPageNo
																	* ChartReq.SHOW_DAY_NUM),
													mCurPageNo);
								}
							}
						}
						// The fling is reported as not consumed, so the gallery keeps its own
						// handling.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
		mEcoGalleryBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned; when it handles nothing, the gallery still
				// scrolls normally.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Has no bars until refresh runs, so the gallery starts empty.
		mGalleryBarAdapter = new GalleryBarAdapter(this.getActivity());
		mEcoGalleryBar.setAdapter(mGalleryBarAdapter);
	}

	/**
	 * Selects the sleep chart, requests the current page and applies the sleep bar styles.
	 */
	private void clickChartType() {
		mChartData.setmChartType(ChartReq.ChartType.Sleep);

		showRoundProcessDialog();
		mChartData.getDayInfoBabyFromNetWork(
				StringUtil.getlastdayTime((mCurPageNo + 1)
						* ChartReq.SHOW_DAY_NUM),
				StringUtil.getlastdayTime(mCurPageNo * ChartReq.SHOW_DAY_NUM),
				mCurPageNo);

		// These styles run before this call returns, so a result posted through mLocalHandler on
		// the same thread is drawn with them.
		mGalleryBarAdapter.setmShapeResId(R.drawable.bar_baby_sleep_rectangle);
		mGalleryBarAdapter.setColorStateList(mSleepColorStateList);
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		// The back arrow forwards to the activity's back handling.
		View view = inflater.inflate(R.layout.fragment_chat_title_layout, null);
		ImageView arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
		arrow_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		return view;
	}

	class BarItemHolder {
		public ImageView img_bar;
		public TextView tv_chart_date;
	}

	class DateItemHolder {
		public TextView tv_date;
	}

	class GalleryBarAdapter extends BaseAdapter {
		/**
		 * Bars for one page, taken from ChartReq's cache in refresh; null until the first refresh.
		 */
		private ArrayList<BarModel> mBarModels;
		private int mBaseHeight;
		private int mShapeResId = R.drawable.bar_sport_rectangle;
		private ColorStateList colorStateList;
		/**
		 * The page currently drawn, which the error path restores mCurPageNo to.
		 */
		private int mPageNo = 0;

		public GalleryBarAdapter(Context context) {
			Resources resources = context.getResources();
			try {
				colorStateList = ColorStateList.createFromXml(resources,
						resources.getXml(R.drawable.bar_date_sleep_selector));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void setmShapeResId(int mShapeResId) {
			this.mShapeResId = mShapeResId;
		}

		public void setColorStateList(ColorStateList colorStateList) {
			this.colorStateList = colorStateList;
		}

		/**
		 * The base height is copied on each refresh so bar heights match the average line's scale.
		 */
		public void refresh(int pageNo) {
			mBarModels = mChartData.getCurDates(pageNo);
			mPageNo = pageNo;
			mBaseHeight = mBaseChartHeight;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero before the first refresh or when ChartReq has no data for the page.
			return mBarModels == null ? 0 : mBarModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mBarModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BarItemHolder holder = null;
			if (convertView == null) {
				holder = new BarItemHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_chart,
						parent, false);
				holder.img_bar = (ImageView) convertView
						.findViewById(R.id.img_chart_bar);
				holder.tv_chart_date = (TextView) convertView
						.findViewById(R.id.tv_chart_date);
				convertView.setTag(holder);
			} else {
				holder = (BarItemHolder) convertView.getTag();
			}
			// Rows are reused through the holder tag, so every field must be set again for each
			// position.
			BarModel barModel = mBarModels.get(position);

			// 柱状图
			holder.img_bar.setImageResource(mShapeResId);
			ViewGroup.LayoutParams lp = holder.img_bar.getLayoutParams();
			// ChartReq scales the day's value into pixels within the base chart height.
			lp.height = mChartData.getScreenHeight(barModel.getData(), mBaseHeight);
			holder.img_bar.setLayoutParams(lp);

			// 底部时间
			holder.tv_chart_date.setTextColor(colorStateList);
			// The last slot on page 0 is labelled "today". Earlier pages show each bar's own date.
			if (mPageNo == 0 && position == ChartReq.SHOW_DAY_NUM - 1) {
				holder.tv_chart_date.setText(R.string.day_today);
			} else {
				holder.tv_chart_date.setText(barModel.getDescBar());
			}

			return convertView;
		}
	}
}
