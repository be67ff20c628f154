/*
 * Draws a paged bar chart of daily sport, sleep or sit values in a gallery header above a list,
 * with three tabs that switch the chart type. Data comes from the shared ChartReq object. The
 * fragment registers itself as its callback on attach and asks for one page of days through
 * getDayInfoFromNetWork. The callbacks only post messages to mLocalHandler, which redraws the
 * bars, the average divider and the list. Pages count back from page 0 in blocks of SHOW_DAY_NUM
 * bars, and flinging past the first or last bar moves one page; tapping a bar opens a detail
 * fragment for that day.
 */
package com.dravafen.fragment.me;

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
import com.dravafen.fragment.me.detail.DravaFenSitpieChartFragments;
import com.dravafen.fragment.me.detail.DravaFenSportChartFragments;
import com.dravafen.fragment.me.detail.DravaFenThSleepFragments;
import com.zaldeto.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DravaFenChartFragment extends CommonTitleFragment implements
		ChartReq.ChartDataCallBack {

	/**
	 * Height of the statistics area minus the date row, in pixels, set in initVaraibles; the sit
	 * chart scales its bars against it.
	 */
	private int mStaticsHeight;
	/**
	 * Message codes for mLocalHandler; arg1 and arg2 both carry the page number.
	 */
	private static final int MSG_GET_DAY_ERROR = 1;
	private static final int MSG_REFRESH_CHART = 2;
	private static final int MSG_REFRESH_LIST = 3;
	/**
	 * Display density, used to turn the 6 dp divider offset into pixels.
	 */
	private float mDesity;
	private View mLinearLayout = null;
	/**
	 * Row holding the average line and its labels; it is moved up and down through its
	 * RelativeLayout topMargin.
	 */
	private LinearLayout mLl_divider;
	private TextView tv_average_desc1, tv_average_desc;
	/**
	 * Half of the screen width left over after fitting whole bar cells, used as the gallery's
	 * right padding and the left label's width.
	 */
	private int mLeftRight;
	private LayoutInflater mLayoutInflater;

	private TextView sport_info = null;
	private TextView sleep_info = null;
	private TextView sits_info = null; 
	
	private int color_sport;
	private int color_sleep;
	private int color_sit;
	private int color_gray;

	private AchatListAdapter myListViewAdapter = null;

	protected AbSlidingPlayView mSlidingPlayView = null;
	private AbPullToRefreshView mAbPullToRefreshListView = null;
	private ListView mListView = null;

	private ColorStateList mSportColorStateList;
	private ColorStateList mSleepColorStateList;
	private ColorStateList mSitColorStateList;

	private EcoGallery mEcoGalleryBar;
	private GestureDetector mGestureDetector;
	/**
	 * Chart area height outside the date row, used only to place the sit divider.
	 */
	private int mChart_nondate_h;
	
	


	/**
	 * Registers before any fetch because results come back only through this callback; onDetach
	 * unregisters it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChartData.registerChartDataCallBack(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Reloads the current chart type on every resume, which fetches mCurPageNo again and restyles
	 * the tabs; it relies on views built in getFragmentlistView.
	 */
	@Override
	public void onResume() {
		super.onResume();

		clickChartType(mChartData.getmChartType());
	}

	/**
	 * Pending messages are dropped so nothing redraws after stop, and the list data held in the
	 * shared ChartReq is cleared; onResume fetches again.
	 */
	@Override
	public void onStop() {
		super.onStop();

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

	/**
	 * initVaraibles must run first, because initHeadView reads mLeftRight and the
	 * GalleryBarAdapter constructor reads mStaticsHeight and mBaseChartHeight.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getFragmentlistView(LayoutInflater layoutInflater,
			Bundle savedInstanceState) {
		initVaraibles();

		this.mLayoutInflater = layoutInflater;
		View view = this.mLayoutInflater.inflate(
				R.layout.pull_to_refresh_list, null);

		mAbPullToRefreshListView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshListView.setPullRefreshEnable(false);

		sport_info = (TextView) view.findViewById(R.id.sport_info);
		sleep_info = (TextView) view.findViewById(R.id.sleep_info);
		sits_info = (TextView) view.findViewById(R.id.sit_info); 

		sport_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Tapping the tab that is already selected does nothing, so no fetch is repeated.
				if (mChartData.getmChartType() != ChartReq.ChartType.Sport) {
					clickChartType(ChartReq.ChartType.Sport);
				}

			}

		});

		sleep_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (mChartData.getmChartType() != ChartReq.ChartType.Sleep) {
					clickChartType(ChartReq.ChartType.Sleep);
				}

			}

		});

		sits_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				if (mChartData.getmChartType() != ChartReq.ChartType.Sit) {
					clickChartType(ChartReq.ChartType.Sit);
				}
			}

		});

		mListView = (ListView) view.findViewById(R.id.mListView);

		mAbPullToRefreshListView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// The two day offsets are (mCurPageNo+1)*SHOW_DAY_NUM and
						// mCurPageNo*SHOW_DAY_NUM; with SHOW_DAY_NUM of 7 and page 1 they are 14
						// and 7, so neighbouring pages share a boundary value.
						mChartData.getDayInfoFromNetWork(StringUtil
								.getlastdayTime((mCurPageNo + 1)
										* ChartReq.SHOW_DAY_NUM), StringUtil
								.getlastdayTime(mCurPageNo * ChartReq.SHOW_DAY_NUM),
								mCurPageNo);
					}
				});

		mAbPullToRefreshListView.setLoadMoreEnable(false);

		// The six keys map to the six view ids by position in the arrays.
		myListViewAdapter = new AchatListAdapter(DravaFenApplication.INSTANCE,
				R.layout.main_achat_layout, new String[] { "leftshow",
						"leftinfo", "centershow", "centerinfo", "rightshow",
						"rightinfo" }, new int[] { R.id.left_show,
						R.id.left_info, R.id.center_show, R.id.center_info,
						R.id.right_show, R.id.right_info });

		// The header must exist before addHeaderView, and it is added before setAdapter, which
		// ListView required before API 19.
		initHeadView();

		mListView.addHeaderView(mLinearLayout);

		mListView.setAdapter(myListViewAdapter);

		return view;
	}

	private void initVaraibles() {
		final Resources resources = getResources();

		color_sport = resources.getColor(R.color.sense_sport);
		color_sleep = resources.getColor(R.color.sense_sleep);
		color_sit = resources.getColor(R.color.sense_sit);
		color_gray = resources.getColor(R.color.sense_gray);

		// Example: a static height of 300 and a date height of 40 give mStaticsHeight 260 and
		// mBaseChartHeight 208; ChartReq gets 208 as its maximum through setScreenMax.
		final int mChart_date_h = resources
				.getDimensionPixelSize(R.dimen.chart_date_height);
		mChart_nondate_h = resources
				.getDimensionPixelSize(R.dimen.chart_date_noncontent);
		mStaticsHeight = resources
				.getDimensionPixelSize(R.dimen.sense_static_height);
		mStaticsHeight -= mChart_date_h;

		mBaseChartHeight = (int) ((mStaticsHeight) * 0.8);

		mChartData.setScreenMax(mBaseChartHeight);

		final int mSense_bar_cell_width = resources
				.getDimensionPixelSize(R.dimen.sense_bar_cell_width);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenWidth = dm.widthPixels;
		mDesity = dm.density;
		// Example: a width of 1080 and a cell of 100 give 80, halved to 40, which is kept because
		// it is not below 25; a width of 1010 gives 5, which is below 25, so 50 is added for 55.
		mLeftRight = screenWidth % mSense_bar_cell_width;
		mLeftRight = mLeftRight / 2;
		if (mLeftRight < mSense_bar_cell_width / 4) {
			mLeftRight += mSense_bar_cell_width / 2;
		}

		// If a selector cannot be loaded, the error is printed and that colour list stays null.
		try {
			mSportColorStateList = ColorStateList.createFromXml(resources,
					resources.getXml(R.drawable.bar_date_sport_selector));
			mSleepColorStateList = ColorStateList.createFromXml(resources,
					resources.getXml(R.drawable.bar_date_sleep_selector));
			mSitColorStateList = ColorStateList.createFromXml(resources,
					resources.getXml(R.drawable.bar_date_sit_selector));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Each ChartReq callback only posts a message, so the UI work runs in
	 * mLocalHandler.handleMessage on the handler's thread.
	 */
	@Override
	public void getdayError(int pageno) {
		mLocalHandler.obtainMessage(MSG_GET_DAY_ERROR, pageno, pageno)
				.sendToTarget();
	}

	@Override
	public void refreshList(int pageno) {
		mLocalHandler.obtainMessage(MSG_REFRESH_LIST, pageno, pageno)
				.sendToTarget();
	}

	@Override
	public void refreshChart(int pageno) {
		mLocalHandler.obtainMessage(MSG_REFRESH_CHART, pageno, pageno)
				.sendToTarget();
	}

	/**
	 * Largest bar height for sport and sleep, 80% of mStaticsHeight.
	 */
	private int mBaseChartHeight;
	/**
	 * Page the user has moved to: 0 is the newest block of SHOW_DAY_NUM days and each higher
	 * number is one block older.
	 */
	private int mCurPageNo = 0;
	/**
	 * Page last drawn by refreshChartUI, kept so a failed fetch can fall back to it.
	 */
	private int mShownPageNo = 0;
	private GalleryBarAdapter mGalleryBarAdapter;
	/**
	 * Shared request object holding the chart type, cached pages, the average and the height
	 * scaling.
	 */
	private ChartReq mChartData = RequestManager.getInstance().getmChartReq();
	private ThDetailData mThDetailData = ServerTransaction.getInstance()
			.getmThDetailData();

	private Handler mLocalHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_GET_DAY_ERROR:
				cancelRoundProcessDialog();
				// If the requested page never arrived, mCurPageNo goes back to the page on screen,
				// so the next fling or fetch starts from what is visible.
				if (mChartData.getCurDates(mCurPageNo) == null) {
					mCurPageNo = mShownPageNo;
				}
				finshrefresh();
				break;
			case MSG_REFRESH_CHART:
				cancelRoundProcessDialog();
				// The chart redraws the page carried in the message, while the list always uses
				// mCurPageNo.
				refreshChartUI(msg.arg1);
				finshrefresh();
				break;
			case MSG_REFRESH_LIST:
				cancelRoundProcessDialog();
				refreshListUI(msg.arg1);
				finshrefresh();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns the last position, the newest bar of a page, while the gallery is not built yet.
	 */
	public int getSelectedBarPosition(){
		if (mEcoGalleryBar!=null){
			return mEcoGalleryBar.getSelectedItemPosition();
		}
		return ChartReq.SHOW_DAY_NUM - 1;
	}
	
	/**
	 * Runs after every handler message: it ends the header refresh animation and redraws the list
	 * for mCurPageNo.
	 */
	private void finshrefresh() {
		cancelRoundProcessDialog();
		mAbPullToRefreshListView.onHeaderRefreshFinish();
		myListViewAdapter
				.refresh(AchatListAdapter.ChartPosture.normal, mCurPageNo);
	}

	private void refreshListUI(int pageno) {
		cancelRoundProcessDialog();
		myListViewAdapter
				.refresh(AchatListAdapter.ChartPosture.normal, mCurPageNo);

	}

	/**
	 * Loads the page's bars, records it as shown, and selects the last bar without animation.
	 */
	private void refreshChartUI(int pageno) {
		cancelRoundProcessDialog();
		mGalleryBarAdapter.refresh(pageno);
		mShownPageNo = pageno;
		mEcoGalleryBar.setSelection(ChartReq.SHOW_DAY_NUM - 1, false);

		// 原点坐标为又下角，不考虑坐标轴因素
		// 获取平均值的y座标高度
		int mAverageHeight = mChartData.computeAverageLine(8);

		// A zero average hides the divider; INVISIBLE keeps its layout space.
		if (mAverageHeight == 0) {
			mLl_divider.setVisibility(View.INVISIBLE);
		} else {
			tv_average_desc1.setText(mChartData.getmAverageDesc().toString());
			tv_average_desc.setText(mChartData.getmAverageDesc().toString());

			if (mLl_divider.getVisibility() != View.VISIBLE)
				mLl_divider.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams rllLayoutParams = (RelativeLayout.LayoutParams) mLl_divider
					.getLayoutParams();

			// For sit, the divider sits at a fixed offset and does not follow the average value.
			if (mChartData.getmChartType() == ChartReq.ChartType.Sit) {
				// 向上移动到0点高度+可用高度。
				rllLayoutParams.topMargin = mStaticsHeight
						- mBaseChartHeight - mChart_nondate_h;
			} else {
				// Top margin is the bar area height minus the scaled average minus 6 dp, plus the
				// gap above the bar area. Example: base 208, static 260, scaled 100, density 2
				// give 208-100-12+52 = 148, so a larger average moves the line up.
				rllLayoutParams.topMargin = (int) (mBaseChartHeight
						- mChartData.getScreenHeight(mAverageHeight,
								mBaseChartHeight) - 6 * mDesity)
						+ (mStaticsHeight - mBaseChartHeight);
			}

			mLl_divider.setLayoutParams(rllLayoutParams);

		}

	}

	/**
	 * Builds the chart header. The left average label is sized to mLeftRight and the gallery gets
	 * the same right padding, so the bars line up with the screen margins.
	 */
	private void initHeadView() {
		mLinearLayout = this.mLayoutInflater.inflate(R.layout.pull_chart, null);
		mLl_divider = (LinearLayout) mLinearLayout
				.findViewById(R.id.ll_divider);
		tv_average_desc1 = (TextView) mLinearLayout
				.findViewById(R.id.tv_average_desc1);
		tv_average_desc = (TextView) mLinearLayout
				.findViewById(R.id.tv_average_desc);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_average_desc1
				.getLayoutParams();
		layoutParams.width = mLeftRight;
		tv_average_desc1.setLayoutParams(layoutParams);

		mEcoGalleryBar = (EcoGallery) mLinearLayout
				.findViewById(R.id.gallery_bar);

		mEcoGalleryBar.setGravity(Gravity.BOTTOM);
		mEcoGalleryBar.setUnselectedAlpha(0.8f);
		mEcoGalleryBar.setPadding(0, 0, mLeftRight, 0);

		mEcoGalleryBar
				.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							EcoGalleryAdapterView<?> parent,
							View view,
							int position,
							long id) {

						// Each bar becomes an index counted down from Integer.MAX_VALUE: with
						// SHOW_DAY_NUM of 7, page 0 position 6 gives MAX_VALUE-1 and page 1
						// position 6 gives MAX_VALUE-8. Sleep stores it in ThDetailData as a
						// selected position; sit and sport store it as the current date of their
						// detail data before the detail fragment opens.
						if (mChartData.getmChartType() == ChartReq.ChartType.Sleep) {
							DravaFenThSleepFragments mThSleepFragments = new DravaFenThSleepFragments();
							
							ServerTransaction.getInstance().getmThDetailData()
								.setmCurSeletPos(Integer.MAX_VALUE - ((mCurPageNo+1)*ChartReq.SHOW_DAY_NUM - position));
							((DravaFenCommonTabActivity) getActivity())
								.addFragmentWithoutBottom(mThSleepFragments, "UThSleepChat",true);

						} else if (mChartData.getmChartType() == ChartReq.ChartType.Sit) {
							DravaFenSitpieChartFragments mSitFragments = new DravaFenSitpieChartFragments();
							
							ServerTransaction.getInstance().getmSitDetailData()
								.setmCurDate(Integer.MAX_VALUE - ((mCurPageNo+1)*ChartReq.SHOW_DAY_NUM - position));
							((DravaFenCommonTabActivity) getActivity())
								.addFragmentWithoutBottom(mSitFragments, "DravaFenSitpieChartFragments",true);
							
						} else {

							DravaFenSportChartFragments mSportFragments = new DravaFenSportChartFragments();
							
							ServerTransaction.getInstance().getmSportDetailData()
								.setmCurDate(Integer.MAX_VALUE - ((mCurPageNo+1)*ChartReq.SHOW_DAY_NUM - position));
							((DravaFenCommonTabActivity) getActivity())
								.addFragmentWithoutBottom(mSportFragments, "DravaFenSportChartFragments",true);
							
						}

					}
				});

		// A fling right on the first bar moves to an older page, and a fling left on the last bar
		// moves to a newer one, never below page 0. A cached page is drawn through a REFRESH_CHART
		// message; otherwise a progress dialog shows and the page is fetched, and on failure the
		// handler restores mCurPageNo.
		mGestureDetector = new GestureDetector(this.getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					// 在首尾条目上滑动时切换上一页/下一页图表
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (mEcoGalleryBar
								.getSelectedItemPosition() == 0
								&& velocityX > 0) {
							mCurPageNo++;
							if (mChartData.getCurDates(mCurPageNo) != null) {
								mLocalHandler.obtainMessage(MSG_REFRESH_CHART,
										mCurPageNo, mCurPageNo).sendToTarget();
							} else {
								showRoundProcessDialog();

								mChartData.getDayInfoFromNetWork(StringUtil
										.getlastdayTime((mCurPageNo + 1)
												* ChartReq.SHOW_DAY_NUM), StringUtil
										.getlastdayTime(mCurPageNo
												* ChartReq.SHOW_DAY_NUM), mCurPageNo);
							}

						} else if (mEcoGalleryBar
								.getSelectedItemPosition() == ChartReq.SHOW_DAY_NUM - 1
								&& velocityX < 0 && mCurPageNo > 0) {
							mCurPageNo--;
							if (mChartData.getCurDates(mCurPageNo) != null) {
								mLocalHandler.obtainMessage(MSG_REFRESH_CHART,
										mCurPageNo, mCurPageNo).sendToTarget();
							} else {
								showRoundProcessDialog();

								mChartData.getDayInfoFromNetWork(StringUtil
										.getlastdayTime((mCurPageNo + 1)
												* ChartReq.SHOW_DAY_NUM), StringUtil
										.getlastdayTime(mCurPageNo
												* ChartReq.SHOW_DAY_NUM), mCurPageNo);
							}

						}

						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
		// Touches go to the gesture detector first, so flings at the page edges are seen alongside
		// the gallery's own scrolling.
		mEcoGalleryBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		mEcoGalleryBar
				.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(EcoGalleryAdapterView<?> parent,
							View view, int position, long id) {
						// The chosen bar's position is stored in the shared ThDetailData before
						// the list redraws, so the list can read it.
						mThDetailData
								.setmCurSeletPos(position);
						refreshListUI(mCurPageNo);

					}

					@Override
					public void onNothingSelected(
							EcoGalleryAdapterView<?> parent) {

					}
				});

		// Created after initVaraibles, so the heights read by its constructor are already set.
		mGalleryBarAdapter = new GalleryBarAdapter(getActivity());

		mEcoGalleryBar.setAdapter(mGalleryBarAdapter);
	}

	/**
	 * Stores the type in ChartReq, then fetches the current page; the bars redraw only when the
	 * result arrives. The tab colours, bar shape and date colours change at once, but bars already
	 * drawn keep their old look until that refresh.
	 */
	private void clickChartType(ChartReq.ChartType type) {
		mChartData.setmChartType(type);
		showRoundProcessDialog();
		mChartData.getDayInfoFromNetWork(
				StringUtil.getlastdayTime((mCurPageNo + 1) * ChartReq.SHOW_DAY_NUM),
				StringUtil.getlastdayTime(mCurPageNo * ChartReq.SHOW_DAY_NUM),
				mCurPageNo);

		if (type == ChartReq.ChartType.Sport) {
			sport_info.setTextColor(color_sport);
			sleep_info.setTextColor(color_gray);
			sits_info.setTextColor(color_gray);
			mGalleryBarAdapter.setmShapeResId(R.drawable.bar_sport_rectangle);
			mGalleryBarAdapter.setColorStateList(mSportColorStateList);
		} else if (type == ChartReq.ChartType.Sleep) {
			sport_info.setTextColor(color_gray);
			sleep_info.setTextColor(color_sleep);
			sits_info.setTextColor(color_gray);
			mGalleryBarAdapter.setmShapeResId(R.drawable.bar_sleep_rectangle);
			mGalleryBarAdapter.setColorStateList(mSleepColorStateList);
		} else {
			sport_info.setTextColor(color_gray);
			sleep_info.setTextColor(color_gray);
			sits_info.setTextColor(color_sit);
			mGalleryBarAdapter.setmShapeResId(R.drawable.bar_sit_rectangle);
			mGalleryBarAdapter.setColorStateList(mSitColorStateList);
		}
	}

	class DateItemHolder {
		public TextView tv_date;
	}

	/**
	 * Title bar whose left arrow calls the activity's onBackPressed.
	 */
	@Override
	protected View getMainTitle(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.fragment_chat_title_layout, null);
		
		ImageView arrowLeft = (ImageView) view.findViewById(R.id.arrow_left);
		
		arrowLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity())
						.onBackPressed();

			}
		});
		return view;
	}
	
	/**
	 * Views of one bar item, stored as the item view's tag so recycled views skip findViewById.
	 */
	class BarItemHolder {
		public ImageView img_bar;
		public TextView tv_chart_date;

	}

	/**
	 * Shows one bar per BarModel of the current page. mShapeResId follows the chart type, and
	 * mShapeResIDBad is used for some sit days.
	 */
	class GalleryBarAdapter extends BaseAdapter {

		private int mShapeResId = R.drawable.bar_sport_rectangle;
		private int mShapeResIDBad = R.drawable.bar_bad_rectangle;

		public void setmShapeResId(int mShapeResId) {
			this.mShapeResId = mShapeResId;
		}

		public void setColorStateList(ColorStateList colorStateList) {
			this.colorStateList = colorStateList;
		}

		private int mBaseHeight;

		private ArrayList<BarModel> mBarModels;
		private ColorStateList colorStateList;

		/**
		 * Picks the base height and date colour list from the chart type at construction; sit
		 * scales bars against the full mStaticsHeight, the others against mBaseChartHeight.
		 */
		public GalleryBarAdapter(Context context) {
			final Resources resources = context.getResources();

			if (mChartData.getmChartType() == ChartReq.ChartType.Sit) {
				try {
					colorStateList = ColorStateList.createFromXml(resources,
							resources.getXml(R.drawable.bar_date_sit_selector));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mBaseHeight = mStaticsHeight;
			} else {
				mBaseHeight = mBaseChartHeight;
				if (mChartData.getmChartType() == ChartReq.ChartType.Sport) {
					try {
						colorStateList = ColorStateList.createFromXml(
								resources,
								resources
										.getXml(R.drawable.bar_date_sport_selector));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					try {
						colorStateList = ColorStateList.createFromXml(
								resources,
								resources
										.getXml(R.drawable.bar_date_sleep_selector));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Swaps in the cached page and recomputes the base height, because the chart type may have
		 * changed since the adapter was built.
		 */
		public void refresh(int pageno) {
			mBarModels = mChartData.getCurDates(pageno);

			if (mChartData.getmChartType() == ChartReq.ChartType.Sit) {
				mBaseHeight = mStaticsHeight;
			} else {
				mBaseHeight = mBaseChartHeight;
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Shows no bars until the first refresh supplies a list or while the page is missing.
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

			View bar_item = null;
			BarItemHolder holder = null;

			if (convertView == null) {
				holder = new BarItemHolder();

				bar_item = mLayoutInflater.inflate(R.layout.item_chart,
						parent, false);
				holder.img_bar = (ImageView) bar_item
						.findViewById(R.id.img_chart_bar);
				holder.tv_chart_date = (TextView) bar_item
						.findViewById(R.id.tv_chart_date);

				bar_item.setTag(holder);

			} else {
				bar_item = convertView;
				holder = (BarItemHolder) bar_item.getTag();
			}

			BarModel model = mBarModels.get(position);
			holder.img_bar.setImageResource(mShapeResId);
			ViewGroup.LayoutParams layoutParams = holder.img_bar
					.getLayoutParams();
			// The bar's pixel height comes from ChartReq scaling the value against mBaseHeight.
			layoutParams.height = mChartData.getScreenHeight(
					model.getData(), mBaseHeight);
			holder.img_bar.setLayoutParams(layoutParams);

			if (mChartData.getmChartType() == ChartReq.ChartType.Sit) {
				// Sit days whose getPre value is below 0.8 draw with the bad shape; the others use
				// the normal one.
				if (mChartData.getPre(model.getData()) < 0.8f) {
					holder.img_bar.setImageResource(mShapeResIDBad);
				} else {
					holder.img_bar.setImageResource(mShapeResId);
				}
			}
			holder.tv_chart_date.setTextColor(colorStateList);

			// Only the last bar of page 0 is labelled as today; every other bar shows its model's
			// own text.
			if (mCurPageNo == 0 && position == ChartReq.SHOW_DAY_NUM - 1) {
				holder.tv_chart_date.setText(R.string.day_today);
			} else {
				holder.tv_chart_date.setText(model.getDescBar());
			}
			return bar_item;
		}

	}
}
