/*
 * Base fragment for the shoe device's personal screen, which subclasses extend with their own
 * list. It builds a header with a tabbed pager and a readout that rotates through temperature,
 * humidity, weather and PM. It shows the Bluetooth pairing state through a status icon, a progress
 * bar and a divider. onAttach registers the hide-prompt receiver, the CommonReq listener and
 * EventBus; onResume registers the exception receiver, sets the device status and pulls
 * activities; onPause and onDetach undo these registrations. Request callbacks, broadcasts and
 * EventBus events all post messages to mLocalHandler, whose handleMessage does the view work.
 */
package com.dravafen.fragment.shoe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.customview.smoothprogressbar.SmoothProgressBar;
import com.android.framework.viewpager.BounceBackViewPager;
import com.android.framework.viewpagerindicator.TabPageIndicator;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.WeatherInfo;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.WeatherReq;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.DravaFenConvertUtil;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.me.SenseMySitFragment;
import com.dravafen.fragment.me.SenseMySleepFragment;
import com.dravafen.fragment.me.DravaFenBleFragment;
import com.dravafen.fragment.shoe.me.SenseShoeMySportFragment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class DravaFenShoeBaseMyFragment extends Fragment implements
		CommonReq.CommonReqListener {
	/**
	 * The handler stamps the last-update label on this list and completes its refresh when
	 * MSG_REFRESH_FINISH arrives, so a subclass must set it before any pull finishes.
	 */
	protected PullToRefreshExpandableListView mAbPullToRefreshListView = null;
	protected View mHeaderView = null;
	/**
	 * Subclasses must assign this before onResume, which uses it without a null check;
	 * connect_succ and disconnect_succ do check it.
	 */
	protected ImageView devicestatus = null;
	/**
	 * Shared proxy that supplies both the pairing state and the latest temperature/humidity
	 * package.
	 */
	protected BleProxy mBleSendProxy = BleProxy.getInstance();
	protected TabPageIndicator mTitlePageIndicator;
	protected BounceBackViewPager mViewPager;
	protected BroadcastNotifier mBroadcastNotifier;
	/**
	 * Inflated lazily by showBluetoothPromot; mViewStubContent stays null until the prompt is
	 * first shown.
	 */
	protected ViewStub mViewStub;
	protected View mViewStubContent;
	protected SmoothProgressBar mSmoothProgressBar;
	/**
	 * Holds a single entry, so getCount returns 1 and the pager only ever has position 0.
	 */
	public static final int[] PagesTitleIds = new int[] { R.string.sport };
	public static final int DELAY_REFRESH_TIME = 5;
	/**
	 * Message codes for mLocalHandler; onDetach removes every one of them.
	 */
	private static final int MSG_REFRESH_FINISH = 3;
	private static final int MSG_REFRESH = 4;
	private static final int MSG_SHOW = 5;
	private static final int MSG_NO_MORE_DATA = 9;
	private static final int MSG_SHOW_BLE_PROMOT = 10;
	private static final int MSG_HIDE_BLE_PROMOT = 11;
	private static final int MSG_REFRESH_TEMP_HUMIDITY = 12;
	protected View mDivider;
	protected RelativeLayout rl_temp_humidity;
	protected ImageView iv_temp_humidity;
	protected TextView tv_temp_humidity;
	private LinearLayout ll_content;
	protected int color_sport;
	protected int color_gray;
	/**
	 * Read by refreshTempHumidty for the Weather and PM readouts; when it is null, placeholders
	 * are shown.
	 */
	protected WeatherInfo mWeatherInfo;
	protected WeatherReq mWeatherReq;

	protected SportAdapter mSportAdapter;
	/**
	 * Both request objects come from the shared RequestManager, so tab changes here also affect
	 * other screens that use them.
	 */
	protected CommonReq mCommonReq = RequestManager.getInstance()
			.getmCommonReq();
	protected ChartReq mChartReq = RequestManager.getInstance()
			.getmChartReq();

	/**
	 * Caches page fragments by position so that show and getFragment can reach the pages that are
	 * currently live.
	 */
	class SportAdapter extends FragmentPagerAdapter {
		private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

		@Override
		public CharSequence getPageTitle(int position) {
			// The position indexes PagesTitleIds, so only position 0 is valid.
			return getResources().getString(
					DravaFenShoeBaseMyFragment.this.PagesTitleIds[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment that the FragmentManager restored instead of
			// calling getItem, so it is recorded here to keep the cache matched to the attached
			// fragment.
			Object ret = super.instantiateItem(container, position);
			if (ret instanceof Fragment) {
				mSparseArray.put(position, (Fragment) ret);
			}
			return ret;
		}

		public SportAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Looks in the cache first; on a miss, positions 0, 1 and 2 create and cache a new
			// fragment, and any other position returns null.
			Fragment fragment = mSparseArray.get(position);
			if (null == fragment) {
				if (0 == position) {
					fragment = new SenseShoeMySportFragment();
					mSparseArray.append(position, fragment);
				} else if (1 == position) {
					fragment = new SenseMySleepFragment();
					mSparseArray.append(position, fragment);
				} else if (2 == position) {
					fragment = new SenseMySitFragment();
					mSparseArray.append(position, fragment);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return DravaFenShoeBaseMyFragment.PagesTitleIds.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Drops the cache entry so that show and getFragment never hand out a destroyed page.
			mSparseArray.remove(position);
		}

		public Fragment getFragment(int position) {
			return mSparseArray.get(position);
		}

		/**
		 * Does nothing when that position has not been instantiated; only position 1 triggers a
		 * "sport" time refresh.
		 */
		public void show(int position) {
			Fragment fragment = mSparseArray.get(position);
			if (null == fragment) {
				return;
			}
			if (1 == position) {
				((SenseShoeMySportFragment) fragment).refreshTimeData("sport");
			}
		}
	}

	/**
	 * The readouts the header cycles through; next() steps through them in declaration order.
	 */
	public enum Polling {
		Temperature, Humidity, Weather, PM;
	}

	/**
	 * Reset to Temperature whenever initHeaderView runs.
	 */
	private Polling mCurrentPolling = Polling.Temperature;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hide receiver lives from attach to detach, but the exception receiver only from
		// resume to pause, so the prompt can be hidden at any time yet is only shown while
		// resumed.
		mBroadcastNotifier = new BroadcastNotifier(getActivity());
		mBroadcastNotifier.registerBroadcastReceiver(mHideBroadcastReceiver,
				"BLUETOOTH_HIDE");
		// Enables the OnPullFinish, Onrefresh, OnNoMoreData and show callbacks; onDetach removes
		// the listener again.
		mCommonReq.addCommonReqListener(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((DravaFenCommonTabActivity) getActivity()).hideActionMenu();
		mBroadcastNotifier.registerBroadcastReceiver(mBroadcastReceiver,
				"BLUETOOTH_EXCEPTION");
		// Paired shows the device_status icon, hides the progress bar and shows the divider;
		// unpaired does the reverse, the same as connect_succ and disconnect_succ.
		if (mBleSendProxy.isPaired()) {
			devicestatus.setImageResource(R.drawable.device_status);
			mSmoothProgressBar.setVisibility(View.INVISIBLE);
			mDivider.setVisibility(View.VISIBLE);
		} else {
			devicestatus
					.setImageResource(R.drawable.ic_shoe_disconnected_device);
			mSmoothProgressBar.setVisibility(View.VISIBLE);
			mDivider.setVisibility(View.INVISIBLE);
		}
		// Pulls activities and last events again on every resume.
		mCommonReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(4));

	}

	@Override
	public void onPause() {
		super.onPause();
		mBroadcastNotifier.unRegisterBroadCastReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mBroadcastNotifier.unRegisterBroadCastReceiver(mHideBroadcastReceiver);
		mCommonReq.removeCommonReqListener();
		EventBus.getDefault().unregister(this);
		// The handler can outlive the fragment, so pending messages are dropped here, including
		// the self-rescheduling temperature/humidity tick, to stop later view updates.
		mLocalHandler.removeMessages(MSG_SHOW);
		mLocalHandler.removeMessages(MSG_REFRESH);
		mLocalHandler.removeMessages(MSG_REFRESH_FINISH);
		mLocalHandler.removeMessages(MSG_HIDE_BLE_PROMOT);
		mLocalHandler.removeMessages(MSG_NO_MORE_DATA);
		mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
		mLocalHandler.removeMessages(MSG_SHOW_BLE_PROMOT);
		// Sets the support Fragment's private child manager to null through reflection, so that
		// getChildFragmentManager builds a fresh one on the next attach; if the field name
		// differs, a RuntimeException is thrown.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void OnPullFinish() {
		// Each CommonReq callback only posts a message, so the real work runs on mLocalHandler's
		// thread.
		mLocalHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
	}

	@Override
	public void Onrefresh() {
		mLocalHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void OnNoMoreData() {
		mLocalHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
	}

	@Override
	public void show(int position) {
		// The page position travels in arg1; arg2 carries the same value and is not read.
		mLocalHandler.obtainMessage(MSG_SHOW, position, position)
				.sendToTarget();
	}

	// Handle Message
	protected Handler mLocalHandler = new Handler() {
		// The handler was created with no Looper argument, so it is bound to the thread that built
		// the fragment.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_FINISH:
				// The label is stamped before the refresh completes, so the header shows the new
				// time as it closes.
				mAbPullToRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								TimeZoneUtils.getLastRefreshTime(getActivity()));
				mAbPullToRefreshListView.onRefreshComplete();
				break;
			case MSG_REFRESH:
				refreshListData();
				break;
			case MSG_SHOW:
				mSportAdapter.show(msg.arg1);
				break;
			case MSG_NO_MORE_DATA:
				ToastUtil.showCenter(R.string.nomoredata);
				break;
			case MSG_HIDE_BLE_PROMOT:
				hideBluetoothPromot();
				break;
			case MSG_SHOW_BLE_PROMOT:
				showBluetoothPromot();
				break;
			case MSG_REFRESH_TEMP_HUMIDITY:
				// Removing pending copies first keeps exactly one tick queued. Without it, an
				// immediate send from disconnect_succ or thListening would start a second 5000 ms
				// chain alongside the first.
				mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
				refreshTempHumidty();
				mLocalHandler.sendEmptyMessageDelayed(
						MSG_REFRESH_TEMP_HUMIDITY, 5000);
				break;
			}
		}
	};

	/**
	 * Called on MSG_REFRESH; the subclass reloads its list data here.
	 */
	protected abstract void refreshListData();

	/**
	 * Must run before any MSG_SHOW is handled, because it creates mSportAdapter. It also starts
	 * the readout timer.
	 */
	protected void initHeaderView(LayoutInflater inflater, ViewGroup container) {
		mCurrentPolling = Polling.Temperature;
		mHeaderView = inflater.inflate(R.layout.header_me_shoe_fragment, null);
		mTitlePageIndicator = (TabPageIndicator) mHeaderView
				.findViewById(R.id.indicator);
		rl_temp_humidity = (RelativeLayout) mHeaderView
				.findViewById(R.id.rl_temp_humidity);
		ll_content = (LinearLayout) mHeaderView.findViewById(R.id.ll_content);
		iv_temp_humidity = (ImageView) mHeaderView
				.findViewById(R.id.iv_temp_humidity);
		tv_temp_humidity = (TextView) mHeaderView
				.findViewById(R.id.tv_temp_humidity);
		// Shows the temperature icon before the first tick fills in a value.
		iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
		// The first rotation comes after 1 s; each later one is rescheduled every 5 s by the
		// handler.
		mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, 1 * 1000);
		rl_temp_humidity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap advances the readout at once and restarts the 5 s countdown, so an
				// automatic tick cannot follow right after it.
				mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
				refreshTempHumidty();
				mLocalHandler.sendEmptyMessageDelayed(
						MSG_REFRESH_TEMP_HUMIDITY, 5000);
			}

		});
		mViewPager = (BounceBackViewPager) mHeaderView
				.findViewById(R.id.my_viewpager);
		// The pages are nested fragments, so they use the child fragment manager.
		mSportAdapter = new SportAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mSportAdapter);
		mTitlePageIndicator.setViewPager(mViewPager);
		mTitlePageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						if (1 == position) {
							mChartReq.setmChartType(ChartReq.ChartType.Sport);
							mCommonReq.setCurrentInfoId(1);
							mChartReq.setmChartType(ChartReq.ChartType.Sport);
						} else if (2 == position) {
							mChartReq.setmChartType(ChartReq.ChartType.Sleep);
							mCommonReq.setCurrentInfoId(2);
							mChartReq.setmChartType(ChartReq.ChartType.Sleep);
							mSportAdapter.show(1);
						} else if (0 == position) {
							mChartReq.setmChartType(ChartReq.ChartType.Sit);
							mCommonReq.setCurrentInfoId(0);
							mChartReq.setmChartType(ChartReq.ChartType.Sit);
							mSportAdapter.show(2);
						}
						ClipProtocol.getInstance().getmReceiveProtocol()
								.refreshLocalToServer();
						mCommonReq.pullActivitiy(null);
					}
				});

		// Restores the tab that was last recorded in the shared CommonReq.
		mTitlePageIndicator.setCurrentItem(mCommonReq.getCurrentInfoId());

	}

	/**
	 * Caches theme colours so that subclasses need not look them up again.
	 */
	protected void initVariables() {
		Resources resource = getResources();
		color_sport = resource.getColor(R.color.sense_sport);
		color_gray = resource.getColor(R.color.sense_gray);
	}

	protected void showBluetoothPromot() {
		// A ViewStub can be inflated only once, so the inflated view is kept; later calls just
		// make it visible again. A tap on it opens the Bluetooth screen.
		if (null == mViewStubContent) {
			mViewStubContent = mViewStub.inflate();
			mViewStubContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DravaFenBleFragment fragment = new DravaFenBleFragment();
					((DravaFenCommonTabActivity) getActivity())
							.addMainFragment(fragment, "DravaFenBleFragment",
									true);
				}
			});
		} else {
			mViewStubContent.setVisibility(View.VISIBLE);
		}
	}

	protected void hideBluetoothPromot() {
		// Does nothing if the prompt was never inflated.
		if (null != mViewStubContent) {
			mViewStubContent.setVisibility(View.GONE);
		}
	}

	@Subscriber
	private void bleConnect(final BleTag.BleConnect tag) {
		if (tag == BleTag.BleConnect.Success) {
			hideBluetoothPromot();
			connect_succ();
		} else if (tag == BleTag.BleConnect.Disconnected) {
			disconnect_succ();
		}
	}

	/**
	 * Scales the image to 18 × screen density pixels tall and keeps its aspect ratio. For example,
	 * at density 2 the height is 36, and a 48×64 source gives a width of 48*36/64 = 27, with
	 * integer division truncating.
	 */
	private Bitmap getLeftLargeBitmap(int rerouces) {
		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
				rerouces);
		int height = (int) (ScreenConfig.ScreenDesity * 18);
		int width = sourceBitmap.getWidth() * height / sourceBitmap.getHeight();
		sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height,
				true);
		return sourceBitmap;
	}

	/**
	 * Uses the same 18-density height as getLeftLargeBitmap; this size is applied to weather
	 * icons.
	 */
	private Bitmap getLeftSmallBitmap(int rerouces) {
		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
				rerouces);
		int height = (int) (ScreenConfig.ScreenDesity * 18);
		int width = sourceBitmap.getWidth() * height / sourceBitmap.getHeight();
		sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height,
				true);
		return sourceBitmap;
	}

	/**
	 * Uses a height of 10 × density, for example 30 px at density 3; this size is applied to the
	 * PM icon.
	 */
	private Bitmap getLeftSmallestBitmap(int rerouces) {
		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
				rerouces);
		int height = (int) (ScreenConfig.ScreenDesity * 10);
		int width = sourceBitmap.getWidth() * height / sourceBitmap.getHeight();
		sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height,
				true);
		return sourceBitmap;
	}

	/**
	 * Cycles Temperature → Humidity → Weather → PM → Temperature.
	 */
	private void next() {
		if (mCurrentPolling == Polling.Temperature) {
			mCurrentPolling = Polling.Humidity;
		} else if (mCurrentPolling == Polling.Humidity) {
			mCurrentPolling = Polling.Weather;
		} else if (mCurrentPolling == Polling.Weather) {
			mCurrentPolling = Polling.PM;
		} else if (mCurrentPolling == Polling.PM) {
			mCurrentPolling = Polling.Temperature;
		}
	}

	/**
	 * True for the two readouts that come from the device rather than from weather data.
	 */
	private boolean isshowTh() {
		return mCurrentPolling == Polling.Temperature
				|| mCurrentPolling == Polling.Humidity;
	}

	/**
	 * Renders the current readout, then advances, so each call shows one readout and the next call
	 * shows the following one. ll_content shakes on every call.
	 */
	private void refreshTempHumidty() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		if (null != rl_temp_humidity) {
			if (isshowTh()) {
				ThPackage thPackage = mBleSendProxy.getThPackage();
				long currentTimeMillis = System.currentTimeMillis();
				if (thPackage != null) {
					// Readings 3600000 ms (one hour) old or more show a placeholder. For example,
					// a reading stamped at 10:00 and checked at 11:00:01 shows "--".
					if ((currentTimeMillis - thPackage.getTimeline()) >= 3600000) {
						if (mCurrentPolling == Polling.Temperature) {
							iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
							tv_temp_humidity.setText("--\u2103");
						} else {
							iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_humidity));
							tv_temp_humidity.setText("--%");
						}
					} else {
						if (mCurrentPolling == Polling.Humidity) {
							// The humidity fraction is scaled and truncated, so 0.456 becomes 45%.
							int unit = (int) (thPackage.getHumidity() * 100);
							tv_temp_humidity.setText(String.valueOf(unit) + "%");
							if (unit < 40) {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_humidity));
							} else if (unit > 70) {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_humidity));
							} else {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_humidity));
							}
						} else {
							// The cast truncates toward zero, so 23.8 becomes 23 and -2.7 becomes
							// -2.
							int unit = (int) thPackage.getTemperature();
							tv_temp_humidity.setText(String.valueOf(unit)
									+ "\u2103");
							if (unit < 18) {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
							} else if (unit > 34) {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
							} else {
								iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
							}
						}
					}
				} else {
					if (mCurrentPolling == Polling.Humidity) {
						iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_humidity));
						tv_temp_humidity.setText("--%");
					} else {
						iv_temp_humidity.setImageBitmap(getLeftLargeBitmap(R.drawable.ic_temperature));
						tv_temp_humidity.setText("--\u2103");
					}
				}
			} else {
				// When there is no weather data, Weather shows no icon and PM keeps its icon, both
				// with "--".
				if (mWeatherInfo == null) {
					if (mCurrentPolling == Polling.Weather) {
						iv_temp_humidity.setImageBitmap(null);
						tv_temp_humidity.setText("--");
					} else {
						iv_temp_humidity.setImageBitmap(getLeftSmallestBitmap(R.drawable.ic_pm));
						tv_temp_humidity.setText("--");
					}
				} else {
					if (mCurrentPolling == Polling.Weather) {
						if (mWeatherInfo.getWeather() == null) {
							iv_temp_humidity.setImageBitmap(null);
							tv_temp_humidity.setText("---");
						} else {
							// The weather string is mapped to a drawable through
							// DravaFenConvertUtil.
							iv_temp_humidity.setImageBitmap(getLeftSmallBitmap(DravaFenConvertUtil
									.ConvertWeatherToImage(mWeatherInfo
											.getWeather())));
							tv_temp_humidity.setText(mWeatherInfo.getWeather());
						}
					} else {
						if (mWeatherInfo.getPm25() == null) {
							iv_temp_humidity.setImageBitmap(getLeftSmallestBitmap(R.drawable.ic_pm));
							tv_temp_humidity.setText("---");
						} else {
							iv_temp_humidity.setImageBitmap(getLeftSmallestBitmap(R.drawable.ic_pm));
							tv_temp_humidity.setText(mWeatherInfo.getPm25());
						}
					}
				}
			}
		}

		// Advances even when rl_temp_humidity is null, so the rotation keeps moving.
		next();
		if (null != ll_content) {
			ll_content.startAnimation(animation);
		}
	}

	/**
	 * Turns the exception broadcast into a show-prompt message, so the view work runs on the
	 * handler's thread.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BLUETOOTH_EXCEPTION")) {
				mLocalHandler.sendEmptyMessage(MSG_SHOW_BLE_PROMOT);
			}
		}
	};
	/**
	 * Turns the hide broadcast into a hide-prompt message handled on the handler's thread.
	 */
	private BroadcastReceiver mHideBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BLUETOOTH_HIDE")) {
				mLocalHandler.sendEmptyMessage(MSG_HIDE_BLE_PROMOT);
			}
		}
	};

	/**
	 * The views are updated only if the header exists, but the paired toast is shown either way.
	 */
	private void connect_succ() {
		if (null != devicestatus) {
			devicestatus.setImageResource(R.drawable.device_status);
			mSmoothProgressBar.setVisibility(View.INVISIBLE);
			mDivider.setVisibility(View.VISIBLE);
		}
		ToastUtil.showCenter(R.string.notify_succ_paired);
	}

	/**
	 * Also sends an immediate readout refresh, which restarts the 5 s rotation through the
	 * handler.
	 */
	private void disconnect_succ() {
		if (null != devicestatus) {
			devicestatus.setImageResource(R.drawable.ic_shoe_disconnected_device);
			mSmoothProgressBar.setVisibility(View.VISIBLE);
			mDivider.setVisibility(View.INVISIBLE);
		}
		mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
	}

	@Subscriber(tag = "Th")
	private void thListening() {
		mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
	}
}
