/*
 * Shows the current run on an AMap map: once the map reports it has loaded, it draws the recorded
 * track from mGpsData with a start marker, a current-position marker and a polyline fitted to its
 * bounds, or, with no track, centres on the last fix. GPS status from the event bus and the
 * provider check in onStart switches the badge between strong, weak and searching looks.
 * Accelerometer and magnetic readings turn the current-position marker by the phone's heading. The
 * share button captures the window below the status bar and passes it to
 * DravaFenShareActivity.share.
 */
package com.dravafen.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.service.BaseGpsService;
import com.dravafen.app.service.CheckAppService;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.app.util.ScreenConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Also receives AMap screenshot callbacks through onMapScreenShot.
 */
public class DravaFenRunMapActivity extends BaseRunActivity implements AMap.OnMapScreenShotListener {
    /**
     * Event bus tag that listenGpsStatus subscribes to; posts under it carry a GpsStatusNotify
     * value.
     */
    public static final String GPSSTATUS = "gpsstatus";
    private MapView mapView;
    private AMap aMap;
    /**
     * Stays false until AMap's load callback runs; drawMap and locationCurrent return at once
     * while it is false, so the onResume attempt before load does nothing and the load callback
     * does the first draw.
     */
    private boolean isLoaded;
    private ImageView mImagvShare;
    private ImageView imgv_load;
    private LinearLayout ll_gps;
    private TextView tv_gps;
    /**
     * The marker that calculateOrientation rotates. aMap.clear drops the old marker on every
     * redraw, so this is reassigned each time; while it is null, rotation is skipped.
     */
    private Marker mCurmaMarker;
    /**
     * Last capture from takeScreenShot; openShare passes it on.
     */
    private Bitmap mShareBitmap;
    /**
     * Any post under this tag redraws the track; the payload is ignored.
     */
    public static final String TagRunMap = "RunMap";
    private AlertDialog mAlertDialog;
    private BleProxy mBleProxy;
    private SensorManager mSensorManager;
    private Sensor accelerometer, magnetic;
    /**
     * Heading from the latest sensor values, in whole degrees from 0 to 359.
     */
    private int mTmpAngle;
    /**
     * Latest accelerometer and magnetic readings; the listener replaces each array with the
     * event's own values array.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Reused by takeScreenShot to read the visible display frame.
     */
    private Rect frame = new Rect();
    // single listener instance so that it can be unregistered again
    private final MySensorEventListener mSensorListener = new MySensorEventListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runmap);
        ll_gps = (LinearLayout) findViewById(R.id.ll_gps);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        imgv_load = (ImageView) findViewById(R.id.imgv_rotate);
        mImagvShare = (ImageView) findViewById(R.id.imgv_share);
        mImagvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare();
            }
        });
        findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the activity's lifecycle calls forwarded: create here, then resume,
        // pause, save state and destroy below.
        mapView.onCreate(savedInstanceState);       //显示地图
        aMap = mapView.getMap();
        isLoaded = false;
        // The first point at which drawing works, so it repeats the draw-or-centre choice that
        // onResume may have made too early.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                isLoaded = true;
                if (mGpsData.hasGpsLocation()) {
                    drawMap();
                } else {
                    locationCurrent();
                }
            }
        });
        aMap.getUiSettings().setCompassEnabled(true);
        initshowTv();
        mBleProxy = BleProxy.getInstance();
        initSensor();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with startFetchTimedata(0) in onStop, which is only sent when isFromBackground is
        // set.
        mBleProxy.startFetchTimedata(1);
        // Hides the app-wide GPS indicator while this screen is visible; onStop sets the flag back
        // and posts show.
        CheckAppService.isShouldShowIndicator = false;
        EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");        // dismiss entity from gps
        // Sets the badge from the provider state before any bus event arrives.
        if (!LocationManagerProxy.getInstance(this).isProviderEnabled("gps")) {
            changeGpsMode(BaseGpsService.GpsStatusNotify.disabled);
        } else {
            changeGpsMode(BaseGpsService.GpsStatusNotify.enabled);
        }
        // Sensor updates run only between onStart and onStop.
        registerSensorListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckAppService.isShouldShowIndicator = false;
        EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");
        mapView.onResume();     //加载地图
        // Subscribers fire only between onResume and onPause, so points recorded while paused are
        // picked up by the redraw below.
        EventBus.getDefault().register(this);
        if (mGpsData.hasGpsLocation()) {
            drawMap();
        } else {
            locationCurrent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Static flag that this class only reads.
        if (isFromBackground) {
            mBleProxy.startFetchTimedata(0);
        }
        CheckAppService.isShouldShowIndicator = true;
        EventBus.getDefault().post(GpsTag.GpsRunStatus.show, "GpsIndicator");
        unregisterSensorListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public static boolean isFromBackground;

    /**
     * Writes the map image as PNG to screenshot.png in the cache folder; PNG is lossless, so the
     * quality of 100 has no effect. The share sheet opens only if compress succeeded, and the
     * button is enabled again either way; if the file cannot be opened, only the stack trace is
     * printed.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        try {
            File dirFile = new File(FileCacheUtil.getDirCache("/dravafen"));
            File mCapturePhotoFile = new File(dirFile + File.separator
                    + "screenshot.png");
            FileOutputStream out = new FileOutputStream(mCapturePhotoFile);

            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isSuccess) {
                openShare();
                mImagvShare.setEnabled(true);
            } else {
                mImagvShare.setEnabled(true);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards each status from the bus to changeGpsMode.
     */
    @Subscriber(tag = GPSSTATUS)
    private void listenGpsStatus(BaseGpsService.GpsStatusNotify gpsStatus) {
        changeGpsMode(gpsStatus);
    }

    @Subscriber(tag = TagRunMap)
    private void notifyMap(String info) {
        drawMap();
    }


    /**
     * getDefaultSensor returns null on a device without that sensor. The first
     * calculateOrientation runs before any marker exists, so it only sets mTmpAngle.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        calculateOrientation();
    }

    /**
     * Clears the map and puts a flat, centred marker at the last fix, then animates to zoom 16.
     * With no last fix, the map is left as it was.
     */
    private void locationCurrent() {
        if (!isLoaded) {
            return;
        }
        LatLng cntLatlng = mGpsData.readLastLatlang();
        if (cntLatlng != null) {
            aMap.clear();
            MarkerOptions option1 = new MarkerOptions();
            option1.position(cntLatlng);
            option1.anchor(0.5f, 0.5f);
            option1.setFlat(true);
            option1.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            mCurmaMarker = aMap.addMarker(option1);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cntLatlng, 16));
        }
    }

    /**
     * For one point, only a current-position marker is added, turned by -bearing. For three points
     * p0, p1 and p2, a start icon goes at p0 and the current marker at p2 turned by -bearing, the
     * polyline runs p0 to p1 to p2, and the camera fits all three with 10 px padding. A null or
     * empty list leaves the map unchanged.
     */
    private void drawMap() {
        if (!isLoaded) {
            return;
        }
        List<LatLng> gpslatlangs = mGpsData.getLatLngs();
        float bearing = mGpsData.getmBearing();

        if (gpslatlangs != null && gpslatlangs.size() >= 1) {
            aMap.clear();
            PolylineOptions polyoptions = new PolylineOptions();
            MarkerOptions option1 = new MarkerOptions();
            option1.position(gpslatlangs.get(0));
            if (gpslatlangs.size() == 1) {
                option1.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                option1.setFlat(true);// 设置marker平贴地图效果
                option1.anchor(0.5f, 0.5f);
                mCurmaMarker = aMap.addMarker(option1);
                mCurmaMarker.setRotateAngle(-bearing);
            } else {
                option1.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_map_start));
                aMap.addMarker(option1);
            }
            if (gpslatlangs.size() > 1) {
                MarkerOptions option2 = new MarkerOptions();
                option2.position(gpslatlangs.get(gpslatlangs.size() - 1));
                option2.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                option2.anchor(0.5f, 0.5f);
                option2.setFlat(true);
                mCurmaMarker = aMap.addMarker(option2);
                mCurmaMarker.setRotateAngle(-bearing);// 设置marker旋转角度
            }
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LatLng latlng : gpslatlangs) {
                polyoptions.add(latlng);
                boundsBuilder.include(latlng);
            }
            // Camera moves without animation so it fits the whole track at once.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(), 10));
            Polyline polyline = aMap.addPolyline(polyoptions);
            polyline.setColor(getResources().getColor(R.color.sense_white12));
            // Scales with screen density, so the line keeps about the same physical width on every
            // screen.
            polyline.setWidth(ScreenConfig.ScreenDesity * 4);
        }
        VolleyLog.e("end--- drawMap");
    }

    /*********************** 刷新数据 ******************************/

    @Subscriber(tag = "RUNDATAUPDATE")
    private void listenerRun(String info) {
        updateTv();
    }

    /**
     * The capture is synchronous, so the button is disabled only while it runs; if it fails,
     * nothing is shared.
     */
    private void onClickShare() {
        mImagvShare.setEnabled(false);
        if (takeScreenShot()) {
            openShare();
        }
        mImagvShare.setEnabled(true);
    }

    /**
     * Shows a dialog that cannot be cancelled and whose OK button closes this screen. The guard
     * stops a second dialog from stacking while one is showing.
     */
    @Subscriber(tag = "GpsClear")
    private void gpsClearListening(String info) {
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = new AlertDialog(this);
            mAlertDialog.builder().setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            finish();
                        }
                    });
            mAlertDialog.setMsg("好久没运动了，请退出GPS轨迹界面！");
            mAlertDialog.show();
        }
    }

    /**
     * accurancy first centres on the last fix when there is no track yet; accurancy and enabled
     * then map the signal to strong, weak or searching looks. disabled always shows searching,
     * whatever the signal, and any other value changes nothing.
     */
    private void changeGpsMode(BaseGpsService.GpsStatusNotify gpsNotify) {
        if (gpsNotify == BaseGpsService.GpsStatusNotify.accurancy) {
            if (!mGpsData.hasGpsLocation()) {
                locationCurrent();
            }
            if (mGpsData.getGpsStatus() == GpsData.GpsSignal.strong) {// 高
                ll_gps.setBackgroundResource(R.drawable.bg_gps_strong);
                tv_gps.setVisibility(View.VISIBLE);
                tv_gps.setText(R.string.gps_high);
                // Stops the spin started by the searching branch before the icon is hidden.
                imgv_load.clearAnimation();
                imgv_load.setVisibility(View.INVISIBLE);
            } else if (mGpsData.getGpsStatus() == GpsData.GpsSignal.weak) {// 低
                ll_gps.setBackgroundResource(R.drawable.bg_gps_weak);
                tv_gps.setVisibility(View.VISIBLE);
                tv_gps.setText(R.string.gps_low);
                imgv_load.clearAnimation();
                imgv_load.setVisibility(View.INVISIBLE);
            } else {// 无
                ll_gps.setBackgroundResource(R.drawable.bg_gps_no);
                tv_gps.setVisibility(View.INVISIBLE);
                imgv_load.setVisibility(View.VISIBLE);
                imgv_load.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_all_time));
            }
        } else if (gpsNotify == BaseGpsService.GpsStatusNotify.enabled) {
            if (mGpsData.getGpsStatus() == GpsData.GpsSignal.strong) {// 高
                ll_gps.setBackgroundResource(R.drawable.bg_gps_strong);
                tv_gps.setVisibility(View.VISIBLE);
                tv_gps.setText(R.string.gps_high);
                imgv_load.clearAnimation();
                imgv_load.setVisibility(View.INVISIBLE);
            } else if (mGpsData.getGpsStatus() == GpsData.GpsSignal.weak) {// 低
                ll_gps.setBackgroundResource(R.drawable.bg_gps_weak);
                tv_gps.setVisibility(View.VISIBLE);
                tv_gps.setText(R.string.gps_low);
                imgv_load.clearAnimation();
                imgv_load.setVisibility(View.INVISIBLE);
            } else {// 无
                ll_gps.setBackgroundResource(R.drawable.bg_gps_no);
                tv_gps.setVisibility(View.INVISIBLE);
                imgv_load.setVisibility(View.VISIBLE);
                imgv_load.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_all_time));
            }
        } else if (gpsNotify == BaseGpsService.GpsStatusNotify.disabled) {
            ll_gps.setBackgroundResource(R.drawable.bg_gps_no);
            tv_gps.setVisibility(View.INVISIBLE);
            imgv_load.setVisibility(View.VISIBLE);
            imgv_load.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_all_time));
        }
    }

    /**
     * Crops off the rows above frame.top, the status bar. For example, a 1080x1920 cache with
     * frame.top 72 gives a 1080x1848 bitmap taken from y=72. Returns false with no window, a decor
     * view that is not visible, or no drawing cache.
     */
    private boolean takeScreenShot() {
        boolean ret = false;
        Window window = getWindow();
        if (window == null) {
            return ret;
        }
        View decorView = window.getDecorView();
        if (decorView == null || decorView.getVisibility() != View.VISIBLE) {
            return ret;
        }

        synchronized (decorView) {
            boolean drawingCacheEnabled = decorView.isDrawingCacheEnabled();
            if (!drawingCacheEnabled)
                decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap decorBitmap = decorView.getDrawingCache();
            if (decorBitmap == null) {
                return ret;
            }
            decorView.getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            mShareBitmap = Bitmap.createBitmap(decorBitmap, 0, statusBarHeight,
                    decorBitmap.getWidth(), decorBitmap.getHeight()
                            - statusBarHeight);
            if (decorView.isDrawingCacheEnabled())
                decorView.destroyDrawingCache();
            ret = true;
        }
        return ret;
    }

    private void openShare() {
        DravaFenShareActivity.share(this, mShareBitmap);
    }


    /**
     * One listener serves both sensors, so a single unregister call in onStop removes both.
     */
    private void registerSensorListener() {
        mSensorManager.registerListener(mSensorListener,
                accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mSensorListener, magnetic,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensorListener() {
        mSensorManager.unregisterListener(mSensorListener);
    }


    /**
     * mPreAngle is the heading last applied to the marker; the marker is only turned relative to
     * it.
     */
    private int mCurrentAngle = 0, mPreAngle = 0;

    /**
     * getOrientation gives the azimuth in radians from -pi to pi; it becomes whole degrees from 0
     * to 359, so -90.4 becomes -90 and then 270. The marker turns only once the heading moves at
     * least 10 degrees, by mPreAngle minus the new angle: from 0 to 30 it turns by -30. From 355
     * to 5 the difference is 350, which still counts; the turn of +350 equals -10.
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager
                .getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        values[0] = (float) Math.toDegrees(values[0]);
        mTmpAngle = ((int) values[0] + 360) % 360;
        if (mCurmaMarker == null) {
            return;
        }
        if (Math.abs(mTmpAngle - mPreAngle) >= 10) {
            mCurrentAngle = mTmpAngle;
            mCurmaMarker.setRotateAngle(mCurmaMarker.getRotateAngle()
                    - mCurrentAngle + mPreAngle);
            mPreAngle = mCurrentAngle;
        }

    }

    /**
     * Each event replaces the stored reading of its own type, then recomputes the heading from
     * both stored readings.
     */
    private class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


}
