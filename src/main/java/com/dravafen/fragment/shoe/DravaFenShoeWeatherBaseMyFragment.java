/*
 * Adds a repeating live-weather pull on top of the base fragment. Between onStart and onStop, a
 * Handler message starts a weather request every ten minutes, and the first one is sent at once. A
 * successful live result is stored in mWeatherInfo and followed by a PM request for its city. A
 * failed result, or a non-Ok status posted under the WEATHERPMTAG event tag, restarts the cycle at
 * once. mPulling gates every restart, so after onStop nothing is queued again.
 */
package com.dravafen.fragment.shoe;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.WeatherReq;

import java.io.UnsupportedEncodingException;

import org.simple.eventbus.Subscriber;

public class DravaFenShoeWeatherBaseMyFragment extends DravaFenShoeBaseMyFragment {
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes between pulls.
     */
    private final static int INTERVAL_WEATHER = 10 * 60 * 1000;
    private final static int MSG_PULL_WEATHER = 1;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * True only between onStart and onStop; callbacks that arrive after onStop see false and do
     * not queue a pull.
     */
    private boolean mPulling;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mWeatherReq = new WeatherReq();
        mWeatherInfo = mWeatherReq.getmWeatherInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPulling = true;
        mWeatherHandle.sendEmptyMessage(MSG_PULL_WEATHER);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPulling = false;
        mWeatherHandle.removeMessages(MSG_PULL_WEATHER);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Left empty here; DravaFenShoeMyFragment overrides it to refresh its list.
     */
    @Override
    protected void refreshListData() {

    }

    /**
     * Each message drops any queued duplicate and queues the next pull ten minutes out before
     * starting this one, so only one pending message exists at a time.
     */
    private Handler mWeatherHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PULL_WEATHER) {
                this.removeMessages(MSG_PULL_WEATHER);
                this.sendEmptyMessageDelayed(MSG_PULL_WEATHER, INTERVAL_WEATHER);
                startPullWeather();
            }

        }
    };

    @Subscriber(tag = "WEATHERPMTAG")
    private void listenWeather(HealthKitReq.ServerStatus serverStatus) {
        // An Ok status, or any status after onStop, is ignored.
        if (serverStatus != HealthKitReq.ServerStatus.Ok && mPulling) {
            mWeatherHandle.removeMessages(MSG_PULL_WEATHER);
            mWeatherHandle.sendEmptyMessage(MSG_PULL_WEATHER);
        }
    }

    private void startPullWeather() {
        // The proxy is fetched again on each pull, using the current activity.
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());

        mLocationManagerProxy.requestWeatherUpdates(
                LocationManagerProxy.WEATHER_TYPE_LIVE,
                new AMapLocalWeatherListener() {
                    @Override
                    public void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast) {

                    }

                    @Override
                    public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
                        // Error code 0 marks a successful live result. Anything else, including
                        // null, retries immediately while the screen is started, and this repeats
                        // without delay while the weather request keeps failing.
                        if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
                            // The live result is stored first, because the city passed to pullPm
                            // is read back from mWeatherInfo.
                            mWeatherInfo.setWeatherLive(aMapLocalWeatherLive);
                            pullPm(mWeatherInfo.getCity());
                        } else if (mPulling) {
                            mWeatherHandle.removeMessages(MSG_PULL_WEATHER);
                            mWeatherHandle.sendEmptyMessage(MSG_PULL_WEATHER);
                        }
                    }
                });
    }

    private void pullPm(String city) {
        // 去掉城市名的最后一个字符
        city = city.substring(0, city.length() - 1);
        try {
            mWeatherReq.pullWeatherPM(city);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed; no retry is queued.
            e.printStackTrace();
        }
    }
}
