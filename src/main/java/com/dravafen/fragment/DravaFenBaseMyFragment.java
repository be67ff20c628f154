/*
 * Base for the "My" screen fragment: it builds a header that holds an optional ad row, a
 * temperature/humidity readout and a three-page ViewPager (sit, sport, sleep), and it mirrors the
 * Bluetooth device state in a status icon, a progress bar and a divider. Events come in from
 * CommonReq listener callbacks, EventBus subscribers and two local broadcasts, and most of them
 * are posted to mLocalHandler, which does the view work. onAttach registers the hide broadcast,
 * the CommonReq listener and EventBus, onResume registers the exception broadcast, and onPause and
 * onDetach undo them in the same pairs. Subclasses supply refreshListData, call initHeaderView,
 * and must assign devicestatus, mSmoothProgressBar, mDivider and mViewStub before onResume and the
 * prompt methods use them.
 */
package com.dravafen.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.customview.smoothprogressbar.SmoothProgressBar;
import com.android.framework.customview.swipemuenulistview.SwipeMenu;
import com.android.framework.customview.swipemuenulistview.SwipeMenuCreator;
import com.android.framework.customview.swipemuenulistview.SwipeMenuItem;
import com.android.framework.customview.swipemuenulistview.SwipeMenuListView;
import com.android.framework.viewpager.BounceBackViewPager;
import com.android.framework.viewpagerindicator.TabPageIndicator;
import com.android.volley.VolleyLog;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.SssInfo;
import com.dravafen.app.model.health.AdvertisementItem;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.ScreesWith;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.healthkit.HealthKitAdFragment;
import com.dravafen.fragment.me.SenseMySitFragment;
import com.dravafen.fragment.me.SenseMySleepFragment;
import com.dravafen.fragment.me.SenseMySportFragment;
import com.dravafen.fragment.me.DravaFenBleFragment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Registered with CommonReq as a listener from onAttach to onDetach, so the OnPullFinish,
 * Onrefresh, OnNoMoreData and show callbacks at the end of the class arrive only while the
 * fragment is attached.
 */
abstract class DravaFenBaseMyFragment extends CommonTitleFragment implements
        CommonReq.CommonReqListener {
    /**
     * Not assigned in this class; the MSG_REFRESH_FINISH handler case reads it, so a subclass must
     * set it before CommonReq reports a finished pull.
     */
    protected PullToRefreshExpandableListView mAbPullToRefreshListView = null;
    protected View mHeaderView = null;
    protected SmoothProgressBar mSmoothProgressBar;
    private TextView tv_temp_humidity;
    private ImageView imgv_temp_humidity;
    protected TabPageIndicator mTitlePageIndicator;
    /**
     * Created in onAttach and used for both receivers, so it must exist before onResume registers
     * the exception receiver.
     */
    private BroadcastNotifier mBroadcastNotifier;
    private MySwipeAdapter mMySwipeAdapter;
    private SwipeMenuListView mAdView;
    /**
     * Shared singleton taken from RequestManager; it holds the ad item, the SssInfo and the
     * current page index that outlive this fragment.
     */
    protected CommonReq mCommonReq;
    protected BleProxy mBleSendProxy;
    public RelativeLayout rl_temp_humidity;
    private ChartReq mChartReq;
    private SportAdapter mSportAdapter;
    public BounceBackViewPager mViewPager;
    protected View mDivider;
    protected ImageView devicestatus;
    /**
     * Stub for the Bluetooth prompt. It is inflated at most once, in showBluetoothPromot, and the
     * result is cached in mViewStubContent.
     */
    protected ViewStub mViewStub;
    /**
     * Null until the prompt is first shown; hideBluetoothPromot does nothing while it is null.
     */
    private View mViewStubContent;

    /**
     * Takes the shared BleProxy, CommonReq and ChartReq singletons up front so every lifecycle
     * method can use them without a null check; devicestatus starts null and is left for the
     * subclass to set.
     */
    public DravaFenBaseMyFragment() {
        devicestatus = null;
        mBleSendProxy = BleProxy.getInstance();
        mCommonReq = RequestManager.getInstance().getmCommonReq();
        mChartReq = RequestManager.getInstance().getmChartReq();

    }

    /**
     * Title string ids in page order; the array length is the pager page count, and an index here
     * is the same index that getItem, show and onPageSelected use for sit, sport and sleep.
     */
    public static final int[] PagesTitleIds = {
            R.string.sit,
            R.string.sport,
            R.string.sleep,
    };

    /**
     * Builds the single swipe action for the ad row. It is only installed once an ad arrives in
     * listenPullAds, and because it is the first item, the menu click listeners treat index 0 as
     * delete.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Pager adapter that keeps a position-to-fragment map, so show can reach the live page
     * fragment and refresh it without creating a new one.
     */
    class SportAdapter extends FragmentPagerAdapter {
        /**
         * Holds only the pages that are currently instantiated: instantiateItem puts, destroyItem
         * removes.
         */
        private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException for any position outside 0 to 2, which
            // getCount keeps the pager inside.
            return getResources().getString(PagesTitleIds[position]);
        }

        public SportAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back a fragment restored by the FragmentManager instead of
            // calling getItem, so the returned object is stored here to keep the map pointing at
            // the fragment actually on screen.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                mSparseArray.put(position, (Fragment) obj);
            }
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the sit page, 1 the sport page and 2 the sleep page. A cached fragment
            // is returned instead of creating a second one.
            Fragment fragment = mSparseArray.get(position);
            if (fragment == null) {
                if (position == 2) {
                    fragment = new SenseMySleepFragment();
                    mSparseArray.append(position, fragment);
                } else if (position == 1) {
                    fragment = new SenseMySportFragment();
                    mSparseArray.append(position, fragment);
                } else if (position == 0) {
                    fragment = new SenseMySitFragment();
                    mSparseArray.append(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PagesTitleIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the entry so show skips a page whose fragment has been torn down instead of
            // refreshing a detached one.
            mSparseArray.remove(position);
        }

        public Fragment getFragment(int position) {
            return mSparseArray.get(position);
        }

        /**
         * Refreshes the page at position only if its fragment is instantiated; for example,
         * show(2) before the sleep page is built does nothing. Each position casts to its own
         * fragment class, so the order in getItem and here must match.
         */
        public void show(int position) {

            Fragment fragment = mSparseArray.get(position);

            if (fragment != null) {
                // Read once per call; only the sleep branch uses it, for both the info text and
                // the progress percentage.
                SssInfo mSssInfo = mCommonReq.getmSssInfo();
                if (position == 1) {
                    SenseMySportFragment fgm_sport = (SenseMySportFragment) fragment;
                    fgm_sport.refreshTimeData("sport");
                } else if (position == 2) {
                    SenseMySleepFragment fgm_sleep = (SenseMySleepFragment) fragment;
                    fgm_sleep.show_sleep_info(mSssInfo);
                    fgm_sleep.setProgress(mSssInfo.getmSleepPercent(), true);
                } else if (position == 0) {
                    SenseMySitFragment fgm_sit = (SenseMySitFragment) fragment;
                    fgm_sit.queryAllData();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attach-time registration of the hide receiver, the CommonReq listener and EventBus; each
        // is undone in onDetach, so these calls stay paired.
        mBroadcastNotifier = new BroadcastNotifier(getActivity());
        mBroadcastNotifier.registerBroadcastReceiver(mHideBroadcastReceiver, "BLUETOOTH_HIDE");

        mCommonReq.addCommonReqListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a Bluetooth exception broadcast sent while paused
        // never shows the prompt.
        mBroadcastNotifier.registerBroadcastReceiver(mBroadcastReceiver, "BLUETOOTH_EXCEPTION");

        // Not paired but a device is known means connecting: gray icon, progress bar shown,
        // divider hidden. Otherwise the icon is colored when paired and gray when there is no
        // device, with the progress bar hidden and the divider shown. disconnect_succ repeats this
        // same decision.
        if (!mBleSendProxy.isPaired() && !mBleSendProxy.isNullDevice()) {
            devicestatus.setImageResource(R.drawable.device_status_gray);
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        } else {
            if (mBleSendProxy.isPaired()) {
                devicestatus.setImageResource(R.drawable.device_status);
            } else {
                devicestatus.setImageResource(R.drawable.device_status_gray);
            }
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
        // Every resume passes a fresh AtomicInteger starting at 4 and a null first argument, so no
        // count carries over from one resume to the next.
        mCommonReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(4));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; the hide receiver stays registered until onDetach.
        mBroadcastNotifier.unRegisterBroadCastReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mBroadcastNotifier.unRegisterBroadCastReceiver(mHideBroadcastReceiver);
        mCommonReq.removeCommonReqListener();
        EventBus.getDefault().unregister(this);
        // Clears every pending message code so nothing fires after detach, most importantly the
        // self-reposting temperature/humidity refresh that would otherwise run every 5 seconds.
        mLocalHandler.removeMessages(MSG_SHOW);
        mLocalHandler.removeMessages(MSG_REFRESH);
        mLocalHandler.removeMessages(MSG_REFRESH_FINISH);
        mLocalHandler.removeMessages(MSG_HIDE_BLE_PROMOT);
        mLocalHandler.removeMessages(MSG_NO_MORE_DATA);
        mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
        mLocalHandler.removeMessages(MSG_SHOW_BLE_PROMOT);
        // 通过反射清空子FragmentManager
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null. If that field is renamed or removed in the support library, every detach
            // throws a RuntimeException.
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
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Returns null, so no list view is supplied at this level.
        return null;
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        return null;
    }

    protected void initHeaderView(LayoutInflater inflater, ViewGroup root) {
        // The header is inflated without a parent, so its root layout params are not applied until
        // the view is added to a container.
        mHeaderView = inflater.inflate(R.layout.pull_to_refresh_head, null);
        mAdView = (SwipeMenuListView) mHeaderView
                .findViewById(R.id.ll_healthkit_intro);
        // The ad row starts hidden with no swipe menu; listenPullAds shows it and installs the
        // creator only after pullAds reports an ad.
        mAdView.setMenuCreator(null);
        mAdView.setVisibility(View.GONE);
        // Fires the ad request; its result comes back through the TAG_PULL_ADS EventBus
        // subscriber, not as a return value.
        mCommonReq.pullAds();
        mTitlePageIndicator = (TabPageIndicator) mHeaderView
                .findViewById(R.id.indicator);
        // ---温湿度站针对部分
        rl_temp_humidity = (RelativeLayout) mHeaderView
                .findViewById(R.id.rl_temp_humidity);
        imgv_temp_humidity = (ImageView) mHeaderView
                .findViewById(R.id.imgv_temp_humidty);
        // 1 下次显示湿度 2 下次显示温度
        imgv_temp_humidity.setTag(1);
        tv_temp_humidity = (TextView) mHeaderView
                .findViewById(R.id.tv_temp_humidity);
        // The first readout appears 1 second after the header is built; after that, the
        // MSG_REFRESH_TEMP_HUMIDITY handler case re-arms itself every 5 seconds.
        mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, 1000);
        // --------
        mViewPager = (BounceBackViewPager) mHeaderView
                .findViewById(R.id.my_viewpager);
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        // The pager fills what is left of the screen below the title bar, status bar, indicator
        // and a 60 dp margin. For example, on a 1920 px screen at density 3 with a 144 px title,
        // 72 px status bar and 120 px indicator: 1920 - 144 - 72 - 120 - 180 = 1404 px.
        lp.height = ScreesWith.getScreenHight(getActivity())
                - getTitleHeight() - ScreesWith.getStatuBarHeight(getActivity()) - getIndHeight() - dp2px(60);
        lp.width = ScreenConfig.ScreenW;
        mViewPager.setLayoutParams(lp);
        // Pages are child fragments of this fragment, which is why onDetach clears the child
        // manager.
        mSportAdapter = new SportAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSportAdapter);
        mTitlePageIndicator.setViewPager(mViewPager);
        // Reopens the page last selected, because onPageSelected stores each choice in the shared
        // CommonReq.
        mTitlePageIndicator.setCurrentItem(mCommonReq.getCurrentInfoId());
        initEvent();
    }

    /**
     * 获取My界面标题栏高度
     */
    public int getTitleHeight() {
        // Inflates a throwaway copy of the title layout and measures it with no limits to get its
        // natural height in px; every call inflates a new view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_baby_title, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /**
     * 获取menu高度
     */
    public int getIndHeight() {
        // Same measuring approach as getTitleHeight, applied to the indicator header layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ex_headview, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    private void initEvent() {
        // Wires the ad row even while it is hidden; listenPullAds installs identical listeners
        // again when an ad arrives.
        mAdView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                VolleyLog.e("position=%d index=%d", position, index);
                switch (index) {
                    case 0:
                        // delete
                        onClickDeleteAd();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // A tap anywhere on the single ad row opens the ad detail fragment.
        mAdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VolleyLog.e("position=%d ", position);
                onClickAd();
            }
        });

        // A tap cancels the pending timed refresh, flips the readout at once and restarts the 5
        // second timer, so the next automatic flip comes a full 5 seconds after the tap.
        rl_temp_humidity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
                refreshTempHumidty();
                mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, 5000);
            }
        });

        // Default chart type matches page 0; onPageSelected changes it when the user switches
        // pages.
        mChartReq.setmChartType(ChartReq.ChartType.Sit);

        mTitlePageIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Each branch sets the chart type, records the page in CommonReq so
                        // initHeaderView can restore it, and refreshes that page's fragment; a
                        // position outside 0 to 2 changes none of these.
                        if (position == 1) {
                            mChartReq.setmChartType(ChartReq.ChartType.Sport);
                            mCommonReq.setCurrentInfoId(1);
                            mChartReq
                                    .setmChartType(ChartReq.ChartType.Sport);
                            mSportAdapter.show(1);
                        } else if (position == 2) {
                            mChartReq.setmChartType(ChartReq.ChartType.Sleep);
                            mCommonReq.setCurrentInfoId(2);
                            mSportAdapter.show(2);
                        } else if (position == 0) {
                            mChartReq.setmChartType(ChartReq.ChartType.Sit);
                            mCommonReq.setCurrentInfoId(0);
                            mChartReq.setmChartType(ChartReq.ChartType.Sit);
                            mSportAdapter.show(0);
                        }
                        // Runs for every selected page, after the branches above.
                        mCommonReq.pullActivitiy(null);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
    }

    /**
     * Success hides the Bluetooth prompt, updates the icon with a toast and then runs the
     * connectSuccess hook. Disconnected updates the icon and then runs the disconnect_fail hook.
     * Other values are ignored.
     */
    @Subscriber
    private void bleConnect(BleTag.BleConnect ble) {
        if (ble == BleTag.BleConnect.Success) {
            hideBluetoothPromot();
            connect_succ();
            connectSuccess();
        } else if (ble == BleTag.BleConnect.Disconnected) {
            disconnect_succ();
            disconnect_fail();
        }
    }

    /**
     * Turning Bluetooth off goes down the same path as a Disconnected event; turning it on does
     * nothing here.
     */
    @Subscriber
    private void bleToggle(BleTag.BleToggle bleToggle) {
        if (bleToggle == BleTag.BleToggle.off) {
            disconnect_succ();
            disconnect_fail();
        }
    }

    private void showBluetoothPromot() {
        // ViewStub.inflate can only succeed once, so the first call inflates the stub, which makes
        // it visible, and attaches the click handler; later calls only make the cached view
        // visible again.
        if (mViewStubContent == null) {
            mViewStubContent = mViewStub.inflate();
            mViewStubContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DravaFenBleFragment dravaFenBleFragment = new DravaFenBleFragment();
                    ((DravaFenCommonTabActivity) getActivity()).addMainFragment(dravaFenBleFragment, "DravaFenBleFragment",
                            true);
                }
            });
        } else {
            mViewStubContent.setVisibility(View.VISIBLE);
        }
    }

    private void hideBluetoothPromot() {
        // Null before the first show, in which case there is nothing to hide.
        if(mViewStubContent != null) {
            mViewStubContent.setVisibility(View.GONE);
        }
    }

    /**
     * Does no view work itself; it posts MSG_SHOW_BLE_PROMOT so the prompt is shown by
     * mLocalHandler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BLUETOOTH_EXCEPTION")) {
                mLocalHandler.sendEmptyMessage(MSG_SHOW_BLE_PROMOT);
            }
        }
    };

    /**
     * Same posting pattern for hiding the prompt; it stays registered from onAttach to onDetach.
     */
    private BroadcastReceiver mHideBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BLUETOOTH_HIDE")) {
                mLocalHandler.sendEmptyMessage(MSG_HIDE_BLE_PROMOT);
            }
        }
    };

    private void refreshTempHumidty() {
        // Each call shows one value and flips the image tag so the next call shows the other: tag
        // 1 shows humidity and sets 2, tag 2 shows temperature and sets 1. A missing package or a
        // reading older than one hour shows a placeholder in the medium color, and the tag still
        // flips.
        final Animation shake = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake);
        if (rl_temp_humidity != null) {
            ThPackage thPackage = mBleSendProxy.getThPackage();
            Resources mResources = getResources();
            long time = System.currentTimeMillis();
            // Throws ClassCastException if the tag is not an Integer, so the tag must always be
            // set to 1 or 2.
            int tag = (Integer) imgv_temp_humidity.getTag();

            if (thPackage != null) {
                // The freshness limit is 60 * 60 * 1000 = 3,600,000 ms, compared against the
                // package timeline in the same millisecond clock as currentTimeMillis.
                if ((time - thPackage.getTimeline()) < 60 * 60 * 1000) {
                    if (tag == 1) {
                        imgv_temp_humidity.setTag(2);
                        // Humidity is read as a fraction and truncated to a whole percent: 0.395
                        // becomes 39 and 0.559 becomes 55.
                        int success_humidity = (int) (thPackage.getHumidity() * 100);
                        tv_temp_humidity
                                .setText(String.valueOf(success_humidity) + "%");
                        // Bands: below 40 is low, above 70 is high, 40 to 70 inclusive is medium,
                        // so 39 shows low and 70 shows medium.
                        if (success_humidity < 40) {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_humidity_low);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_humidity_low));
                        } else if (success_humidity > 70) {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_humidity_high);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_humidity_high));
                        } else {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_humidity_medium);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_humidity_medium));
                        }
                    } else {
                        imgv_temp_humidity.setTag(1);
                        // The cast truncates toward zero, so 34.9 becomes 34 and -0.5 becomes 0.
                        int success_temp = (int) thPackage.getTemperature();
                        tv_temp_humidity
                                .setText(String.valueOf(success_temp) + "℃");
                        // Bands: below 18 is low, above 34 is high, 18 to 34 inclusive is medium;
                        // with truncation, a raw 34.9 still shows medium.
                        if (success_temp < 18) {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_temperature_low);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_temp_low));
                        } else if (success_temp > 34) {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_temperature_high);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_temp_high));
                        } else {
                            imgv_temp_humidity
                                    .setImageResource(R.drawable.ic_temperature_medium);
                            tv_temp_humidity.setTextColor(mResources
                                    .getColor(R.color.sense_temp_medium));
                        }
                    }

                } else {
                    // The reading is older than one hour: show the placeholder for whichever value
                    // is due and flip the tag as usual.
                    if (tag == 1) {
                        imgv_temp_humidity.setTag(2);
                        imgv_temp_humidity
                                .setImageResource(R.drawable.ic_humidity_medium);
                        tv_temp_humidity.setText(String.valueOf("--%"));
                        tv_temp_humidity.setTextColor(mResources
                                .getColor(R.color.sense_humidity_medium));
                    } else {
                        imgv_temp_humidity.setTag(1);
                        imgv_temp_humidity
                                .setImageResource(R.drawable.ic_temperature_medium);
                        tv_temp_humidity.setText(String.valueOf("--℃"));
                        tv_temp_humidity.setTextColor(mResources
                                .getColor(R.color.sense_temp_medium));
                    }
                }
            } else {
                // No package has been received yet; handled exactly like a stale one.
                if (tag == 1) {
                    imgv_temp_humidity.setTag(2);
                    imgv_temp_humidity
                            .setImageResource(R.drawable.ic_humidity_medium);
                    tv_temp_humidity.setText(String.valueOf("--%"));
                    tv_temp_humidity.setTextColor(mResources
                            .getColor(R.color.sense_humidity_medium));
                } else {
                    imgv_temp_humidity.setTag(1);
                    imgv_temp_humidity
                            .setImageResource(R.drawable.ic_temperature_medium);
                    tv_temp_humidity.setText(String.valueOf("--℃"));
                    tv_temp_humidity.setTextColor(mResources
                            .getColor(R.color.sense_temp_medium));
                }
            }
        }
        // Both views shake on every call once the header is built, including the placeholder
        // cases, so each flip is visible.
        if (imgv_temp_humidity != null) {
            imgv_temp_humidity.startAnimation(shake);
            tv_temp_humidity.startAnimation(shake);
        }
    }

    /**
     * Empty hook that bleConnect calls after a successful connection; subclasses override it.
     */
    public void connectSuccess() {

    }

    /**
     * Empty hook that runs after disconnect_succ on both a Disconnected event and Bluetooth
     * turning off.
     */
    public void disconnect_fail() {
    }

    /**
     * The icon and bars change only when the subclass has set devicestatus, but the paired toast
     * always shows.
     */
    private void connect_succ() {
        if (devicestatus != null) {
            devicestatus.setImageResource(R.drawable.device_status);
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
        ToastUtil.showCenter(R.string.notify_succ_paired);
    }

    private void disconnect_succ() {
        // Re-derives the icon with the same three-way rule as onResume; the first gray assignment
        // is overwritten by the branch below.
        if (devicestatus != null) {
            devicestatus.setImageResource(R.drawable.device_status_gray);
            if (!mBleSendProxy.isPaired() && !mBleSendProxy.isNullDevice()) {
                devicestatus.setImageResource(R.drawable.device_status_gray);
                mSmoothProgressBar.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.INVISIBLE);
            } else {
                if (mBleSendProxy.isPaired()) {
                    devicestatus.setImageResource(R.drawable.device_status);
                } else {
                    devicestatus.setImageResource(R.drawable.device_status_gray);
                }
                mSmoothProgressBar.setVisibility(View.INVISIBLE);
                mDivider.setVisibility(View.VISIBLE);
            }
        }
        // Refreshes the readout at once through the handler, which also restarts the 5 second
        // timer.
        mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
    }

    @Subscriber(tag = "TAG_PULL_ADS")
    private void listenPullAds(HealthKitReq.ServerStatus status) {
        if (status == HealthKitReq.ServerStatus.Ok
                && mCommonReq.getmAdvertisementItem() != null) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setMenuCreator(creator);
            // The adapter copies the ad reference when it is built, so a later change in CommonReq
            // appears only after another successful pull.
            mMySwipeAdapter = new MySwipeAdapter(getActivity());
            mAdView.setAdapter(mMySwipeAdapter);
            mAdView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu,
                                               int index) {
                    VolleyLog.e("position=%d index=%d", position, index);
                    switch (index) {
                        case 0:
                            // delete
                            onClickDeleteAd();
                            break;
                    }
                    // false : close the menu; true : not close the menu
                    return false;
                }
            });

            mAdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    VolleyLog.e("position=%d ", position);
                    onClickAd();
                }
            });
        }
    }

    @Subscriber(tag = "TAG_DELETE_ADS")
    private void listenDeleteAds(HealthKitReq.ServerStatus status) {
        // Hides the row only when the delete succeeded and CommonReq no longer holds an ad; a
        // failed delete leaves it visible.
        if (status == HealthKitReq.ServerStatus.Ok
                && mCommonReq.getmAdvertisementItem() == null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "Th")
    private void thListening() {
        mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
    }

    private int dp2px(int dp) {
        // Scales by the display density and truncates: 90 dp at density 2.0 gives 180 px, and at
        // 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Message codes for mLocalHandler; they must stay distinct, and each one used must also be
     * cleared in onDetach.
     */
    private static final int MSG_REFRESH_FINISH = 3;
    private static final int MSG_REFRESH = 4;
    private static final int MSG_SHOW = 5;
    private static final int MSG_NO_MORE_DATA = 9;
    private static final int MSG_HIDE_BLE_PROMOT = 11;
    private static final int MSG_SHOW_BLE_PROMOT = 10;
    private static final int MSG_REFRESH_TEMP_HUMIDITY = 12;

    /**
     * Bound to the looper of the thread that constructs the fragment; the callbacks, receivers and
     * subscribers post here so the view work is done on that thread.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshListData();
                    break;
                case MSG_REFRESH_FINISH:
                    mAbPullToRefreshListView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(
                                    TimeZoneUtils
                                            .getLastRefreshTime(getActivity()));
                    mAbPullToRefreshListView.onRefreshComplete();
                    break;
                case MSG_NO_MORE_DATA:
                    ToastUtil.showCenter(R.string.nomoredata);
                    break;
                case MSG_SHOW:
                    // Position arrives in arg1 from show(int); the adapter ignores any position
                    // whose page is not instantiated.
                    mSportAdapter.show(msg.arg1);
                    break;
                case MSG_HIDE_BLE_PROMOT:
                    hideBluetoothPromot();
                    break;
                case MSG_SHOW_BLE_PROMOT:
                    showBluetoothPromot();
                    break;
                case MSG_REFRESH_TEMP_HUMIDITY:
                    // Removing any pending copy first keeps at most one timed refresh queued, even
                    // when a click, a "Th" event or a disconnect triggers an extra refresh.
                    mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
                    refreshTempHumidty();
                    mLocalHandler.sendEmptyMessageDelayed(
                            MSG_REFRESH_TEMP_HUMIDITY, 5000);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    protected abstract void refreshListData();

    /**
     * View holder that keeps the two text views of a recycled ad row, so findViewById runs only
     * when a row is first inflated.
     */
    class ItemHolder {
        TextView tv_title;
        TextView tv_subtitle;
    }

    /**
     * Adapter for the ad row; it shows zero or one row, depending on whether CommonReq held an ad
     * when the adapter was built.
     */
    private class MySwipeAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private AdvertisementItem mAdvertisementItem;

        public MySwipeAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mAdvertisementItem = mCommonReq.getmAdvertisementItem();
        }

        @Override
        public int getCount() {
            // Returns 0 when there is no ad, so getView, which reads the ad without a null check,
            // is never asked for a row.
            return mAdvertisementItem == null ? 0 : 1;
        }

        /**
         * Every index maps to the same single ad.
         */
        @Override
        public Object getItem(int index) {
            return mAdvertisementItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A recycled row already carries its ItemHolder as its tag, so only a new row is
            // inflated and looked up.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_healthkit_introduction, parent, false);
                holder = new ItemHolder();
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tv_subtitle = (TextView) convertView
                        .findViewById(R.id.tv_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.tv_title.setText(mAdvertisementItem.getTitle());
            holder.tv_subtitle.setText(mAdvertisementItem.getDes());
            return convertView;
        }
    }

    /**
     * Casts the host activity, so this fragment must sit in a DravaFenCommonTabActivity.
     */
    private void onClickAd() {
        HealthKitAdFragment healthKitAdFragment = new HealthKitAdFragment();
        ((DravaFenCommonTabActivity) getActivity()).addMoreSportFragment(
                healthKitAdFragment, "HealthKitAdFragment", true);
    }

    private void onClickDeleteAd() {
        // The result arrives through the TAG_DELETE_ADS subscriber, which hides the row.
        mCommonReq.deletAds();
    }

    @Override
    public void OnPullFinish() {
        // CommonReq listener callbacks only post messages, so the pull-to-refresh view and toasts
        // are updated by mLocalHandler.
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
        // Puts the page position in both arg1 and arg2; only arg1 is read by the MSG_SHOW case.
        mLocalHandler.obtainMessage(MSG_SHOW, position, position)
                .sendToTarget();
    }
}
