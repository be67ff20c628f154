/*
 * Base screen for a baby-monitor page that shows a sleep tab pager, a device-connection indicator,
 * a breath-rate label and a temperature/humidity badge that flips between the two readings.
 * Lifecycle callbacks register two broadcast receivers and an EventBus subscription. Bluetooth,
 * server and sensor events arrive through them and are either handled directly or routed as
 * messages to mLocalHandler, which owns every delayed UI update. A subclass supplies the list
 * view, the status views and the view stub, and refreshes its list in refreshListData when the
 * latest-event query succeeds. initHeaderView must run before the badge timer and breath updates
 * can touch their views.
 */
package com.dravafen.fragment.baby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.customview.smoothprogressbar.SmoothProgressBar;
import com.android.framework.viewpager.BounceBackViewPager;
import com.android.framework.viewpagerindicator.TabPageIndicator;
import com.android.volley.VolleyLog;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.communication.baby.BabyBreathpackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.baby.BabyTag;
import com.dravafen.app.server.BabyReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;
import com.dravafen.fragment.baby.me.SenseMyBabySleepFragment;
import com.dravafen.fragment.me.DravaFenBleFragment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Subclasses must assign devicestatus, mSmoothProgressBar, mDivider and mViewStub themselves.
 * onResume and showBluetoothPromot dereference them without a null check.
 */
public abstract class DravaFenBaseMyBabyFragment extends CommonTitleFragment {

    protected BroadcastNotifier mBroadcastNotifier;

    protected PullToRefreshExpandableListView mAbPullToRefreshListView = null;
    protected View mHeaderView = null;
    protected ImageView devicestatus = null;
    protected SmoothProgressBar mSmoothProgressBar;
    protected View mDivider;
    protected BleProxy mBleSendProxy = BleProxy.getInstance();
    protected BabyReq mBabyReq = RequestManager.getInstance().getmBabyReq();


    protected BounceBackViewPager mViewPager;
    protected SportAdapter mSportAdapter;
    protected TabPageIndicator mTitlePageIndicator;

    protected RelativeLayout rl_temp_humidity;
    protected ImageView imgv_temp_humidity;
    protected TextView tv_temp_humidity;

    protected int color_sport;
    protected int color_sleep;
    protected int color_sit;
    protected int color_gray;

    /**
     * Drives the pager: getCount returns its length and getPageTitle resolves each id, so one
     * entry gives a single page titled by R.string.sleep.
     */
    public static int[] PagesTitleIds = {R.string.sleep};


    protected ViewStub mViewStub;
    /**
     * Null until the first showBluetoothPromot inflates the stub. It is kept because a ViewStub
     * can be inflated only once.
     */
    protected View mViewStubContent;

    private static final int MSG_SHOW_BLE_PROMOT = 10;
    private static final int MSG_HIDE_BLE_PROMOT = 11;

    private static final int MSG_REFRESH_TEMP_HUMIDITY = 12;


    /**
     * 温湿度刷新间隔（秒）
     */
    public static final int DELAY_REFRESH_TIME = 5;
    private TextView tv_breath;
    /**
     * Serialises prompt and badge updates onto the thread that created the fragment, so receivers
     * and event callbacks only post messages. The refresh case first removes any queued refresh
     * and then queues exactly one more DELAY_REFRESH_TIME * 1000 = 5000 ms later. This keeps a
     * single self-renewing timer however many triggers arrive.
     */
    protected Handler mLocalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_BLE_PROMOT:
                    showBluetoothPromot();
                    break;

                case MSG_HIDE_BLE_PROMOT:
                    hideBluetoothPromot();
                    break;

                case MSG_REFRESH_TEMP_HUMIDITY:
                    mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
                    refreshTempHumidty();
                    this.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, DELAY_REFRESH_TIME * 1000);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBroadcastNotifier = new BroadcastNotifier(getActivity());
        mBroadcastNotifier.registerBroadcastReceiver(mHideBroadcastReceiver, "BLUETOOTH_HIDE");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The exception prompt is requested only while the fragment is resumed, and onPause
        // unregisters this receiver again.
        mBroadcastNotifier.registerBroadcastReceiver(mBroadcastReceiver, "BLUETOOTH_EXCEPTION");
        // Sets the connected or grey device icon and shows the progress bar only while unpaired,
        // the same states connect_succ and disconnect_succ produce later.
        if (mBleSendProxy.isPaired()) {
            devicestatus.setImageResource(R.drawable.ic_baby_device_connected);
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            devicestatus.setImageResource(R.drawable.device_status_gray);
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }
        mBabyReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(2));
    }


    @Override
    public void onPause() {
        super.onPause();
        mBroadcastNotifier.unRegisterBroadCastReceiver(mBroadcastReceiver);

    }

    @Override
    public void onDetach() {
        // Undoes onAttach and drops every pending handler message so no prompt or badge refresh
        // runs after detach.
        super.onDetach();
        mBroadcastNotifier.unRegisterBroadCastReceiver(mHideBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        mLocalHandler.removeMessages(MSG_HIDE_BLE_PROMOT);
        mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
        mLocalHandler.removeMessages(MSG_SHOW_BLE_PROMOT);

        // Nulls the support Fragment's private mChildFragmentManager field through reflection, so
        // the next getChildFragmentManager call on reattach builds a new one. If the field name is
        // not found, the error is rethrown unchecked and crashes the detach.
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
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Builds the header, wires the pager and starts the badge cycle. Call it once per view
     * creation, because each call posts another refresh message.
     */
    protected void initHeaderView(LayoutInflater inflater, ViewGroup container) {
        mHeaderView = inflater.inflate(R.layout.header_mybaby_fragment, null);
        tv_breath=(TextView)mHeaderView.findViewById(R.id.tv_breath_count);
        mViewPager = (BounceBackViewPager) mHeaderView.findViewById(R.id.my_viewpager);
        // Uses the child manager, so the pager's page fragments belong to this fragment and are
        // cleared with it.
        mSportAdapter = new SportAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSportAdapter);
        mTitlePageIndicator = (TabPageIndicator) mHeaderView.findViewById(R.id.indicator);
        mTitlePageIndicator.setViewPager(mViewPager);
        mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rl_temp_humidity = (RelativeLayout) mHeaderView.findViewById(R.id.rl_temp_humidity);
        imgv_temp_humidity = (ImageView) mHeaderView.findViewById(R.id.imgv_temp_humidty);
        // Tag 1 means temperature was last shown, so the first refresh, one second later, shows
        // humidity.
        imgv_temp_humidity.setTag(1);
        tv_temp_humidity = (TextView) mHeaderView.findViewById(R.id.tv_temp_humidity);
        mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, 1000);
        // A tap shows the other reading at once and restarts the 5 s cycle from the tap, instead
        // of leaving the old timer running.
        rl_temp_humidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocalHandler.removeMessages(MSG_REFRESH_TEMP_HUMIDITY);
                refreshTempHumidty();
                mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_TEMP_HUMIDITY, DELAY_REFRESH_TIME * 1000);
            }
        });
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        return null;
    }

    protected void initVariables() {
        Resources res = getResources();
        color_sport = res.getColor(R.color.sense_sport);
        color_sleep = res.getColor(R.color.sense_sleep);
        color_sit = res.getColor(R.color.sense_sit);
        color_gray = res.getColor(R.color.sense_gray);

        DravaFenApplication.isBackground();
    }

    /**
     * The first call inflates the stub and attaches the click handler. Later calls only make the
     * same view visible again. A tap opens DravaFenBleFragment through the host, which must be a
     * DravaFenCommonTabActivity or the cast fails.
     */
    protected void showBluetoothPromot() {
        if (mViewStubContent == null) {
            mViewStubContent = mViewStub.inflate();
            mViewStubContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DravaFenBleFragment sleepFragment = new DravaFenBleFragment();
                    ((DravaFenCommonTabActivity) getActivity()).addMainFragment(sleepFragment, "DravaFenBleFragment", true);
                }
            });
        } else {
            mViewStubContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 观察最新事件查询的返回状态
     *
     * @param status
     */
    @Subscriber(tag = "refresh_latest_event")
    private void latestListener(BabyTag.ServerStatus status) {
        // Success hands off to the subclass. Error only stamps the last-update label and stops the
        // pull-to-refresh spinner. NoMoreData shows a toast, and any other status is ignored.
        if (status == BabyTag.ServerStatus.Success) {
            refreshListData();
        } else if (status == BabyTag.ServerStatus.Error) {
            mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime(getActivity()));
            mAbPullToRefreshListView.onRefreshComplete();
        } else if (status == BabyTag.ServerStatus.NoMoreData) {
            ToastUtil.showCenter(R.string.nomoredata);
        }
    }
    @Subscriber(tag = "Breath")
    private void listenbreath(BabyBreathpackage pk){
        // tv_breath stays null until initHeaderView runs, so breath packets that arrive earlier
        // are dropped.
        if (tv_breath!=null){
            tv_breath.setText(String.valueOf(pk.getmBreathRate()));
        }
    }

    protected abstract void refreshListData();

    /**
     * hide the promot that bluetooth is not opened
     */
    protected void hideBluetoothPromot() {
        // Safe to call before any prompt was shown. GONE removes the prompt from layout rather
        // than just hiding it.
        if (mViewStubContent != null) {
            mViewStubContent.setVisibility(View.GONE);
        }
    }

    /**
     * 蓝牙异常时显示提示
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BLUETOOTH_EXCEPTION")) {
                mLocalHandler.sendEmptyMessage(MSG_SHOW_BLE_PROMOT);
            }
        }
    };

    private BroadcastReceiver mHideBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BLUETOOTH_HIDE")) {
                VolleyLog.e("hide ble");
                mLocalHandler.sendEmptyMessage(MSG_HIDE_BLE_PROMOT);
            }
        }
    };



    /**
     * A successful connection hides the Bluetooth prompt directly, not through the handler, and
     * then marks the device connected. A disconnect greys the icon and forces an immediate badge
     * refresh.
     */
    @Subscriber
    private void bleConnect(BleTag.BleConnect status) {
        if (status == BleTag.BleConnect.Success) {
            hideBluetoothPromot();
            connect_succ();
        } else if (status == BleTag.BleConnect.Disconnected) {
            disconnect_succ();
        }
    }


    /**
     * 刷新温湿度图标的方法
     */
    private void refreshTempHumidty() {
        // Each call shows the opposite reading to the one the tag says was last shown, then flips
        // the tag. Readings come from the proxy's cached ThPackage.
        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        if (rl_temp_humidity != null) {
            ThPackage thPackage = mBleSendProxy.getThPackage();
            Resources res = getResources();
            long curTime = System.currentTimeMillis();
            int state = (Integer) imgv_temp_humidity.getTag();
            int temperature;
            int humidity;
            // With no cached package, or one whose timeline is at least 3600000 ms (one hour) old,
            // only placeholders "--%" or "--℃" in medium colours are shown. The tag still
            // alternates, so the badge keeps flipping.
            if (thPackage == null) {
                //缓存没有温湿度信息的情况下
                if (state == 1) {
                    imgv_temp_humidity.setTag(2);
                    imgv_temp_humidity.setImageResource(R.drawable.ic_humidity_medium);
                    tv_temp_humidity.setText("--" + "%");
                    tv_temp_humidity.setTextColor(res.getColor(R.color.sense_humidity_medium));
                } else {
                    imgv_temp_humidity.setTag(1);
                    imgv_temp_humidity.setImageResource(R.drawable.ic_temperature_medium);
                    tv_temp_humidity.setText("--" + "\u2103");
                    tv_temp_humidity.setTextColor(res.getColor(R.color.sense_temp_medium));
                }
            } else if (curTime - thPackage.getTimeline() >= 3600000L) {
                //离上次刷新时间大于一个小时，都显示--
                if (state == 1) {
                    imgv_temp_humidity.setTag(2);
                    imgv_temp_humidity.setImageResource(R.drawable.ic_humidity_medium);
                    tv_temp_humidity.setText("--" + "%");
                    tv_temp_humidity.setTextColor(res.getColor(R.color.sense_humidity_medium));
                } else {
                    imgv_temp_humidity.setTag(1);
                    imgv_temp_humidity.setImageResource(R.drawable.ic_temperature_medium);
                    tv_temp_humidity.setText("--" + "\u2103");
                    tv_temp_humidity.setTextColor(res.getColor(R.color.sense_temp_medium));
                }

            } else {
                // Tag 1 leads to humidity, tag 2 to temperature.
                if (state == 1) {
                    imgv_temp_humidity.setTag(2);
                    // Humidity is stored as a fraction and truncated to a whole percent, for
                    // example 0.557 gives 55. Values below 40 are low and values above 70 are
                    // high, so 40 and 70 themselves count as medium.
                    humidity = (int) (thPackage.getHumidity() * 100.0);
                    tv_temp_humidity.setText(humidity + "%");
                    if (humidity < 40) {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_humidity_low);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_humidity_low));
                    } else if (humidity > 70) {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_humidity_high);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_humidity_high));
                    } else {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_humidity_medium);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_humidity_medium));
                    }
                } else {
                    imgv_temp_humidity.setTag(1);
                    // The cast truncates toward zero, so 17.9 becomes 17 and is classed low. The
                    // medium band is 18 to 34 inclusive, and 34.8 shows as 34, still medium.
                    temperature = (int) thPackage.getTemperature();
                    tv_temp_humidity.setText(temperature + "\u2103");
                    if (temperature < 18) {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_temperature_low);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_temp_low));
                    } else if (temperature > 34) {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_temperature_high);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_temp_high));
                    } else {
                        imgv_temp_humidity.setImageResource(R.drawable.ic_temperature_medium);
                        tv_temp_humidity.setTextColor(res.getColor(R.color.sense_temp_medium));
                    }
                }
            }
            // One shake animation instance plays on both the icon and the text together.
            imgv_temp_humidity.startAnimation(shakeAnimation);
            tv_temp_humidity.startAnimation(shakeAnimation);
        }
    }


    /**
     * The toast is shown even when devicestatus is still null and the icon cannot be updated.
     */
    private void connect_succ() {
        if (devicestatus != null) {
            devicestatus.setImageResource(R.drawable.ic_baby_device_connected);
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
        ToastUtil.showCenter(R.string.notify_succ_paired);

    }

    private void disconnect_succ() {
        if (devicestatus != null) {
            devicestatus.setImageResource(R.drawable.device_status_gray);
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }
        // Routed through the handler so it replaces any pending refresh and restarts the 5 s
        // cycle.
        mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
    }

    /**
     * Fires on each "Th" event. Like disconnect, it triggers an immediate badge refresh that then
     * resumes the periodic timer.
     */
    @Subscriber(tag = "Th")
    private void thListening() {
        mLocalHandler.sendEmptyMessage(MSG_REFRESH_TEMP_HUMIDITY);
    }


    /**
     * Tracks live page fragments by position. instantiateItem records whatever fragment the pager
     * actually uses, including one the FragmentManager restored, instead of relying on getItem.
     * destroyItem forgets it, so getFragment returns null for pages that are not currently
     * instantiated.
     */
    class SportAdapter extends FragmentPagerAdapter {
        private SparseArray<Fragment> mSparseArray;

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(PagesTitleIds[position]);
        }

        public SportAdapter(FragmentManager fm) {
            super(fm);
            mSparseArray = new SparseArray<Fragment>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                mSparseArray.put(position, (Fragment) obj);
            }
            return obj;
        }

        @Override
        public Fragment getItem(int i) {
            // Every position yields a SenseMyBabySleepFragment. The cached entry is reused only if
            // the pager asks again before instantiateItem or destroyItem changes the array.
            Fragment fragment = mSparseArray.get(i);
            if (fragment == null) {
                fragment = new SenseMyBabySleepFragment();
                mSparseArray.append(i, fragment);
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
            mSparseArray.remove(position);
        }

        public Fragment getFragment(int position) {
            return mSparseArray.get(position);
        }
    }
}
