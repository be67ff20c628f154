/*
 * Shows a paged bar chart of daily sport values, with a detail list below it, using data from the
 * shared ChartReq request object. Page 0 covers the most recent SHOW_DAY_NUM days. Page n covers
 * the days from (n+1)*SHOW_DAY_NUM days ago up to n*SHOW_DAY_NUM days ago. ChartReq results come
 * back through the ChartDataCallBack methods, which only post messages to mLocalHandler, so that
 * the chart, list and divider are redrawn on the handler's thread. A fling past the first or last
 * bar moves between pages: a cached page is drawn at once, and any other page is fetched first.
 * The callback is registered in onAttach and dropped in onDetach, and onStop discards any messages
 * still waiting.
 */
package com.dravafen.fragment.shoe.me;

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
import com.dravafen.app.model.BarModel;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.ThDetailData;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.CommonTitleFragment;
import com.dravafen.fragment.me.detail.DravaFenSportChartFragments;
import com.zaldeto.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DravaFenShoeChartFragment extends CommonTitleFragment implements
		ChartReq.ChartDataCallBack {

	/**
	 * Message codes for mLocalHandler. The page number travels in arg1 and arg2, but the handler
	 * ignores them and reads the mCurPageNo field instead.
	 */
	private static final int MSG_GET_DAY_ERROR = 1;
	private static final int MSG_REFRESH_CHART = 2;
	private static final int MSG_REFRESH_LIST = 3;

	/**
	 * Full-scale bar height: 80% of the chart area left after the date row is removed. Bar heights
	 * and the average line are both measured against it.
	 */
	private int mBaseChartHeight;
	private int mStaticsHeight;
	private int mChart_nondate_h;
	/**
	 * Half of the screen width left over after fitting whole bars. It is used as the gallery's
	 * right padding and as the width of the left-hand average label.
	 */
	private int mLeftRight;
	private ColorStateList mSportColorStateList;
	private LayoutInflater mLayoutInflater;
	private EcoGallery mEcoGalleryBar;
	private GalleryBarAdapter mGalleryBarAdapter;
	private LinearLayout mLl_divider;
	private TextView tv_average_desc1, tv_average_desc;
	private float mDesity;
	private GestureDetector mGestureDetector;

	private View mLinearLayout = null;
	private TextView sport_info = null;
	private AchatListAdapter myListViewAdapter = null;

	protected AbSlidingPlayView mSlidingPlayView = null;
	private AbPullToRefreshView mAbPullToRefreshListView = null;
	private ListView mListView = null;

	private ChartReq mChartData = RequestManager.getInstance().getmChartReq();

	private ThDetailData mThDetailData = ServerTransaction.getInstance().getmThDetailData();

	/**
	 * Page being requested or browsed, where 0 is the newest. mShownPageNo is the last page
	 * actually drawn, and a failed fetch falls back to it.
	 */
	private int mCurPageNo = 0;

	private int mShownPageNo = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Routes ChartReq results into this fragment until onDetach unregisters it.
		mChartData.registerChartDataCallBack(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume resets the type to Sport and reloads the current page from the network.
		clickChartType();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending results are discarded so that they are not applied to a stopped view.
		mLocalHandler.removeMessages(MSG_GET_DAY_ERROR);
		mLocalHandler.removeMessages(MSG_REFRESH_CHART);
		mLocalHandler.removeMessages(MSG_REFRESH_LIST);
		mChartData.clearListData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mChartData.UnregisterChartDataCallBack();
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected View getFragmentlistView(LayoutInflater liInflater,
			final Bundle savedInstanceState) {
		// This must run before initHeadView, which sizes the label and the gallery padding from
		// mLeftRight.
		initVaraibles();
		mLayoutInflater = liInflater;
		View v = mLayoutInflater.inflate(R.layout.fragment_shoe_chart, null);
		mAbPullToRefreshListView = (AbPullToRefreshView) v
				.findViewById(R.id.mPullRefreshView);
		sport_info = (TextView) v.findViewById(R.id.sport_info);
		sport_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the chart type is already Sport, the click does nothing.
				if (mChartData.getmChartType() != ChartReq.ChartType.Sport) {
					clickChartType();
				}
			}
		});
		mListView = (ListView) v.findViewById(R.id.mListView);
		mAbPullToRefreshListView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// A pull-to-refresh requests the date range of the current page and
						// tags the result with the current page number.
						String first = StringUtil.getlastdayTime((mCurPageNo + 1)
								* ChartReq.SHOW_DAY_NUM);
						String last = StringUtil.getlastdayTime(mCurPageNo
								* ChartReq.SHOW_DAY_NUM);
						mChartData.getDayInfoFromNetWork(first, last, mCurPageNo);
					}
				});
		// Only the pull-down header refresh is used; paging is done by flinging the bar gallery.
		mAbPullToRefreshListView.setLoadMoreEnable(false);
		myListViewAdapter = new AchatListAdapter(DravaFenApplication.INSTANCE,
				R.layout.main_achat_layout, new String[] { "leftshow",
						"leftinfo", "centershow", "centerinfo", "rightshow",
						"rightinfo" }, new int[] { R.id.left_show,
						R.id.left_info, R.id.center_show, R.id.center_info,
						R.id.right_show, R.id.right_info });
		initHeadView();
		// The header is added before setAdapter, as older ListView versions require.
		mListView.addHeaderView(mLinearLayout);
		mListView.setAdapter(myListViewAdapter);
		return v;
	}

	private void initVaraibles() {
		Resources res = getResources();
		// DateView Height
		int cDate_h = res.getDimensionPixelSize(R.dimen.chart_date_height);
		mChart_nondate_h = res
				.getDimensionPixelSize(R.dimen.chart_date_noncontent);
		mStaticsHeight = res
				.getDimensionPixelSize(R.dimen.sense_static_height);
		// Example: a static height of 200 px and a date row of 40 px leave 160 px, so
		// mBaseChartHeight becomes 128.
		mStaticsHeight -= cDate_h;
		// 80 % is the base height
		mBaseChartHeight = (int) (mStaticsHeight * 0.8);

		// Get bar width
		int barWidth = res
				.getDimensionPixelSize(R.dimen.sense_bar_cell_width);

		// Get displayer's density
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen_W = metrics.widthPixels;
		mDesity = metrics.density;

		// Calc free width
		mLeftRight = screen_W % barWidth;
		// Example: with a 1080 px screen and 100 px bars, 1080 % 100 = 80 and halving gives 40.
		// Since 40 is not below 25, the value is kept.
		mLeftRight /= 2;

		// In case of left < barWidth/4
		if (mLeftRight < barWidth / 4) {
			// Example: a 1040 px screen gives 40 / 2 = 20, which is below 25, so 50 is added to
			// make 70.
			mLeftRight += barWidth / 2;
		}

		// Init color xml
		try {
			mSportColorStateList = ColorStateList.createFromXml(res, res
					.getXml(R.drawable.bar_date_sport_selector));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getdayError(int mCurPageNo) {
		mLocalHandler
				.obtainMessage(MSG_GET_DAY_ERROR, mCurPageNo, mCurPageNo)
				.sendToTarget();
	}

	@Override
	public void refreshList(int mCurPageNo) {
		mLocalHandler
				.obtainMessage(MSG_REFRESH_LIST, mCurPageNo, mCurPageNo)
				.sendToTarget();
	}

	@Override
	public void refreshChart(int selPos) {
		mLocalHandler
				.obtainMessage(MSG_REFRESH_CHART, selPos, selPos)
				.sendToTarget();
	}

	@Override
	public int getSelectedBarPosition() {
		// Before the head view exists, this reports the last bar, which is the newest day of the
		// page.
		if (null != mEcoGalleryBar) {
			return mEcoGalleryBar.getSelectedItemPosition();
		}
		return ChartReq.SHOW_DAY_NUM - 1;
	}

	private Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DAY_ERROR:
				// When the requested page has no data, mCurPageNo is rolled back to the page on
				// screen, so that later flings and refreshes match what is shown.
				if (null == mChartData.getCurDates(mCurPageNo)) {
					mCurPageNo = mShownPageNo;
				}
				finshrefresh(mCurPageNo);
				break;
			case MSG_REFRESH_CHART:
				refreshChartUI(mCurPageNo);
				finshrefresh(mCurPageNo);
				break;
			case MSG_REFRESH_LIST:
				refreshListUI(mCurPageNo);
				finshrefresh(mCurPageNo);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Ends both the progress dialog and the pull-down animation, then redraws the list for the
	 * page.
	 */
	private void finshrefresh(int mCurPageNo) {
		cancelRoundProcessDialog();
		mAbPullToRefreshListView.onHeaderRefreshFinish();
		myListViewAdapter.refresh(AchatListAdapter.ChartPosture.normal, mCurPageNo);
	}

	private void refreshListUI(int mCurPageNo) {
		cancelRoundProcessDialog();
		myListViewAdapter.refresh(AchatListAdapter.ChartPosture.normal, mCurPageNo);
	}

	private void refreshChartUI(int mCurPageNo) {
		cancelRoundProcessDialog();
		// Selects the newest bar of the page without animation, before the bars are rebound.
		mEcoGalleryBar.setSelection(ChartReq.SHOW_DAY_NUM - 1, false);
		mGalleryBarAdapter.refresh(mCurPageNo);
		mShownPageNo = mCurPageNo;
		int curVal = mChartData.computeAverageLine(8);
		// A zero average hides the divider but keeps its space in the layout.
		if (curVal == 0) {
			mLl_divider.setVisibility(View.INVISIBLE);
		} else {
			if (mLl_divider.getVisibility() != View.VISIBLE) {
				mLl_divider.setVisibility(View.VISIBLE);
			}
			tv_average_desc1.setText(mChartData.getmAverageDesc().toString());
			tv_average_desc.setText(mChartData.getmAverageDesc().toString());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLl_divider
					.getLayoutParams();
			// Calc margin top
			int topMargin = (mBaseChartHeight - mChartData.getScreenHeight(curVal,
					mBaseChartHeight));
			// This lifts the line by 6 dp and adds the headroom above the base area. Example: at
			// density 2 with a static height of 160, 64 - 12 + 32 = 84.
			layoutParams.topMargin = (int) (topMargin - mDesity * 6f) + (mStaticsHeight - mBaseChartHeight);
			mLl_divider.setLayoutParams(layoutParams);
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
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_average_desc1
				.getLayoutParams();
		// The label fills the free strip that the gallery's right padding leaves, keeping the bars
		// aligned.
		params.width = mLeftRight;
		tv_average_desc1.setLayoutParams(params);
		mEcoGalleryBar = (EcoGallery) mLinearLayout
				.findViewById(R.id.gallery_bar);
		mEcoGalleryBar.setPadding(0, 0, mLeftRight, 0);
		mEcoGalleryBar.setGravity(Gravity.BOTTOM);
		mEcoGalleryBar.setUnselectedAlpha(0.8f);
		mEcoGalleryBar
				.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(EcoGalleryAdapterView<?> parent,
							View view, int positon, long id) {
						DravaFenSportChartFragments mSport = new DravaFenSportChartFragments();
						// Maps the clicked bar to a day index counted down from Integer.MAX_VALUE.
						// Example: with SHOW_DAY_NUM 7 on page 0, position 6 gives MAX_VALUE - 1
						// and position 0 gives MAX_VALUE - 7.
						ServerTransaction.getInstance().getmSportDetailData().setmCurDate(
								Integer.MAX_VALUE - ((mCurPageNo + 1) * ChartReq.SHOW_DAY_NUM
										- positon));
						((DravaFenCommonTabActivity) getActivity())
								.addFragmentWithoutBottom(mSport,
										"DravaFenSportChartFragments", true);
					}

				});
		mEcoGalleryBar
				.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							EcoGalleryAdapterView<?> parent, View view,
							int position, long id) {
						// The selected bar position is stored in ThDetailData so that the list
						// shows details for that day.
						mThDetailData.setmCurSeletPos(position);
						refreshListUI(mCurPageNo);
					}

					@Override
					public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
					}
				});
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A rightward fling on the first (oldest) bar moves to the older page. A leftward
				// fling on the last bar moves to the newer one.
				if (mEcoGalleryBar.getSelectedItemPosition() == 0
						&& velocityX > 0) {
					mCurPageNo++;
					List<BarModel> mBarModelDatas = mChartData.getCurDates(mCurPageNo);
					// A cached page is redrawn through the handler, just like a network result.
					// Otherwise a progress dialog is shown and the page is fetched.
					if (null != mBarModelDatas) {
						mLocalHandler
								.obtainMessage(MSG_REFRESH_CHART, mCurPageNo,
										mCurPageNo).sendToTarget();
					} else {
						showRoundProcessDialog();
						mChartData.getDayInfoFromNetWork(
								StringUtil.getlastdayTime((mCurPageNo + 1)
										* ChartReq.SHOW_DAY_NUM),
								StringUtil.getlastdayTime(mCurPageNo
										* ChartReq.SHOW_DAY_NUM), mCurPageNo);
					}
				} else if (mEcoGalleryBar.getSelectedItemPosition() == ChartReq.SHOW_DAY_NUM - 1
						&& velocityX < 0) {
					// Page 0 is the newest, so there is nothing newer to show.
					if (mCurPageNo > 0) {
						mCurPageNo--;
						List<BarModel> mBarModelDatas = mChartData.getCurDates(mCurPageNo);
						if (null != mBarModelDatas) {
							mLocalHandler
									.obtainMessage(MSG_REFRESH_CHART, mCurPageNo, mCurPageNo)
									.sendToTarget();
						} else {
							showRoundProcessDialog();
							mChartData.getDayInfoFromNetWork(
									StringUtil.getlastdayTime((mCurPageNo + 1)
											* ChartReq.SHOW_DAY_NUM),
									StringUtil
											.getlastdayTime(mCurPageNo
													* ChartReq.SHOW_DAY_NUM),
									mCurPageNo);
						}
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});
		mEcoGalleryBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports an event as unhandled, the gallery still processes it
				// itself, so normal scrolling keeps working.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mGalleryBarAdapter = new GalleryBarAdapter(getActivity());
		mEcoGalleryBar.setAdapter(mGalleryBarAdapter);
	}

	private void clickChartType() {
		// Example: with SHOW_DAY_NUM 7 on page 1, this requests from 14 days ago to 7 days ago.
		mChartData.setmChartType(ChartReq.ChartType.Sport);
		showRoundProcessDialog();
		mChartData.getDayInfoFromNetWork(
				StringUtil.getlastdayTime((mCurPageNo + 1) * ChartReq.SHOW_DAY_NUM),
				StringUtil.getlastdayTime(mCurPageNo * ChartReq.SHOW_DAY_NUM),
				mCurPageNo);
		// The shape and colours are applied after the request starts, but the bars only pick them
		// up on the next adapter refresh.
		mGalleryBarAdapter.setmShapeResId(R.drawable.bar_sport_rectangle);
		mGalleryBarAdapter.setColorStateList(mSportColorStateList);
	}

	/**
	 * Binds one page of BarModel values from ChartReq to bar views. It has no items until refresh
	 * is first called.
	 */
	class GalleryBarAdapter extends BaseAdapter {
		private int mShapeResId = R.drawable.bar_sport_rectangle;
		private int mBaseHeight;
		private ColorStateList colorStateList;

		public void setmShapeResId(int mShapeResId) {
			this.mShapeResId = mShapeResId;
		}

		public void setColorStateList(ColorStateList colorStateList) {
			this.colorStateList = colorStateList;
		}

		public GalleryBarAdapter(Context context) {
			Resources res = context.getResources();
			// Get ColorStateList from res
			try{
				// The default colours, kept unless setColorStateList replaces them.
				colorStateList = ColorStateList.createFromXml(res, res.getXml(R.drawable.bar_date_sport_selector));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private ArrayList<BarModel> mBarModels;

		public void refresh(int curPageNo) {
			mBarModels = mChartData.getCurDates(curPageNo);
			// The base height is copied at refresh time, so bars are scaled only after
			// initVaraibles has run.
			mBaseHeight = mBaseChartHeight;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With no data, because the page is not loaded yet, the gallery shows no bars.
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
			BarItemHolder itemHolder;
			// New views get a holder stored in their tag, so recycled views skip the findViewById
			// lookups.
			if (convertView == null) {
				itemHolder = new BarItemHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_chart,
						parent, false);
				itemHolder.img_bar = (ImageView) convertView
						.findViewById(R.id.img_chart_bar);
				itemHolder.tv_chart_date = (TextView) convertView
						.findViewById(R.id.tv_chart_date);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (BarItemHolder) convertView.getTag();
			}
			// set the data in items
			BarModel item = mBarModels.get(position);
			// Change the shape type
			itemHolder.img_bar.setImageResource(mShapeResId);
			ViewGroup.LayoutParams layoutParams = itemHolder.img_bar
					.getLayoutParams();
			// Change the bar Height
			layoutParams.height = mChartData
					.getScreenHeight(item.getData(), mBaseHeight);
			itemHolder.img_bar.setLayoutParams(layoutParams);
			// Change the color
			itemHolder.tv_chart_date.setTextColor(colorStateList);
			// On page 0, the newest bar is labelled "today" instead of its date description.
			if (mCurPageNo == 0 && position == ChartReq.SHOW_DAY_NUM - 1) {
				itemHolder.tv_chart_date.setText(R.string.day_today);
			} else {
				itemHolder.tv_chart_date.setText(item.getDescBar());
			}
			return convertView;
		}
	}

	class BarItemHolder {
		public ImageView img_bar;
		public TextView tv_chart_date;
	}

	class DateItemHolder {
		public TextView tv_date;
	}

	@Override
	protected View getMainTitle(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.fragment_chat_title_layout, null);
		ImageView leftView = (ImageView) view.findViewById(R.id.arrow_left);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow goes through the activity's normal back handling.
				DravaFenCommonTabActivity activity = (DravaFenCommonTabActivity) getActivity();
				activity.onBackPressed();
			}
		});
		return view;
	}
	
}
