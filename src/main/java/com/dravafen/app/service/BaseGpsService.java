/*
 * Runs location tracking in two phases and shows a draggable floating indicator over other apps.
 * resumeLocation starts fast updates. onLocationChanged filters these through isGpsStable until
 * three acceptable fixes exist. resumeNormalLocation then switches to slower updates, and each
 * accepted point is added to the shared GpsData, queued for upload and announced with a RunMap
 * event. GPS_INTERVAL doubles as the phase flag. EventBus drives the lifecycle: GpsSwitch starts
 * or stops tracking, Bluetooth status can stop it, and GpsClear wipes the track. Subclasses supply
 * the dialogs opened by tapping the indicator.
 */
package com.dravafen.app.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.activity.DravaFenRunMapActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.LocationPackage;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.customview.DesktopLayout;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.TimeZoneUtils.DravaFenDateFormate;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseGpsService extends Service implements
		AMapLocationListener {

	public enum GpsStatusNotify {
		enabled, disabled, accurancy
	};

	public enum ShowGps {
		show, hide
	}

	public static boolean isReadyShowMap;
	/**
	 * Shared with the dialog subclass, which sets it false while a dialog covers the indicator;
	 * showDesk will not add the view while it is false.
	 */
	public static boolean isShouldShowIndicator = true;
	private static final int GPS_DEFAULT_INTERVAL = 1000;
	private static final float GPS_DEFAULT_DISTANCE = 0.8f;
	private static final int GPS_NORMAL_INTERVAL = 3000;
	private static final float GPS_NORMAL_DISTANCE = 4f;
	/**
	 * Delay of 300000 ms, five minutes, before the scheduled stop that notifyBleConnect sets for
	 * Bluetooth states other than success or failure.
	 */
	protected static final int INTERVAL_GPS = 300000;
	protected static final int MSG_STOP_GPS = 1;
	/**
	 * These hold the current request settings. GPS_INTERVAL equal to the default value marks the
	 * warm-up phase, in which onLocationChanged routes fixes through isGpsStable.
	 */
	private int GPS_INTERVAL = GPS_DEFAULT_INTERVAL;
	private float GPS_DISTANCE = GPS_DEFAULT_DISTANCE;
	private GpsData mGpsData;
	protected LocationManagerProxy mLocationManagerProxy;

	private ReceiveProtocol mReceiveProtocol;
	private DesktopLayout mDesktopLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayout;
	private boolean isShow;

	

	/**
	 * These hold the last stored track point. Each new fix is compared with it to drop exact
	 * repeats and to measure distance. Zero means there is no point yet, and stopLocation resets
	 * both to zero.
	 */
	protected static double Longitude = 0;
	protected static double Latitude = 0;
	/** Gps原始信息 **/
	private GpsOriginal mGpsOriginal;
	/** 上一个GPS定位数据 **/
	private AMapLocation mOldAMapLocation;
	/** 过滤Gps精度 **/
	private List<AMapLocation> mAMapLocations = new ArrayList<AMapLocation>();

	private LocationPackage locationPackage;
	protected boolean isLogGps = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mGpsData = GpsData.getInstance();
		mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
		EventBus.getDefault().register(this);
		mGesture = new GestureDetector(this, new GestureListener());
		createWindowManager();
		createDesktopLayout();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Any pending delayed stop is cancelled first, so the handler cannot act after the service
		// is gone.
		mLocalHandler.removeMessages(MSG_STOP_GPS);
		stopLocation();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * This handler is created on the service's main thread. The only message it handles is the
	 * delayed MSG_STOP_GPS that notifyBleConnect schedules.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mLocalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_GPS:
				stopLocation();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Fixes arrive through the AMapLocation overload below; this platform callback does nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		EventBus.getDefault().post(GpsStatusNotify.enabled,
				"gpsstatus");
	}

	@Override
	public void onProviderDisabled(String provider) {
		EventBus.getDefault().post(GpsStatusNotify.disabled,
				"gpsstatus");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Reused output array for Location.distanceBetween. Index 0 holds the distance in metres,
	 * which is passed to addLatLngs and written to the logs.
	 */
	private float[] results = new float[1];

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The current fix is recorded before any filtering, even when it is null or reports an
		// error.
		mGpsData.setmCurAMapLocation(location);// 更新当前定位
		results[0] = 0f;
		if (location != null) {
			if (location.getAMapException().getErrorCode() == 0) {
				// An exact repeat of the last stored point is dropped after a status post.
				if (Longitude == location.getLongitude()
						&& Latitude == location.getLatitude()) {
					EventBus.getDefault().post(GpsStatusNotify.accurancy,
							"gpsstatus");
					return;
				}
				// Warm-up phase: nothing is stored until isGpsStable returns a fix. The first
				// stable fix switches the requests to the normal rate before that fix is added.
				if (GPS_INTERVAL == GPS_DEFAULT_INTERVAL) {
					AMapLocation stableLocation = isGpsStable(location);
					if (stableLocation != null) {
						resumeNormalLocation();
						// addLatLngs gets whatever isGpsStable left in results[0]. That is 0
						// unless isGpsStable ran its distance check on an inaccurate fix. A false
						// return means the point was not taken, so only the accuracy status is
						// posted.
						if (!mGpsData.addLatLngs(stableLocation, results[0])) {
							locationPackage = new LocationPackage(
									TimeZoneUtils.convertTimeToString2(stableLocation.getTime(),
											DravaFenDateFormate.SDF2, false),
									stableLocation.getLongitude(), stableLocation.getLatitude());
							EventBus.getDefault().post(GpsStatusNotify.accurancy,
									"gpsstatus");
							return;
						}

						// The new reference point and the upload both use the point GpsData keeps
						// (getmDest), not the raw fix. Its timestamp is multiplied by 1000 to give
						// the millisecond form that getTime() supplies elsewhere.
						mGpsOriginal = mGpsData.getmDest();
						Longitude = mGpsOriginal.getLatLng().longitude;
						Latitude = mGpsOriginal.getLatLng().latitude;
						locationPackage = new LocationPackage(
								TimeZoneUtils.convertTimeToString2(
										mGpsOriginal.timestamp * 1000L,
										DravaFenDateFormate.SDF2, false), Longitude,
								Latitude);
						// An upload row is queued only when an account is present; without one the
						// point still reaches the map through the RunMap event.
						Account acc = RequestManager.getInstance()
								.getmAccountReq().getAccount();
						if (acc != null) {
							DataManager.getInstance().insertUpLoadData(
									acc.getUid(), locationPackage.toJsonString1(),
									locationPackage.toString(),
									"location", -1,
									false);
						}
						EventBus.getDefault().post("runmap", "RunMap");
						if (isLogGps) {
							DravaFenFile.senseutestdata(String.format(
									"%s,%s,%s,%s,%s,%s,%s,%s,%s",
									TimeZoneUtils.convertTimeToString2(
											System.currentTimeMillis(),
											DravaFenDateFormate.SDF2, false),
									String.valueOf(stableLocation.getLongitude()),
									String.valueOf(stableLocation.getLatitude()),
									String.valueOf(stableLocation.getAccuracy()),
									String.valueOf(stableLocation.getAltitude()),
									stableLocation.getProvider(),
									String.valueOf(stableLocation.getSpeed()),
									String.valueOf(results[0]),
									String.valueOf(stableLocation.getTime())),
									"location.txt");
						}
					}
				} else {
					// Normal phase: fixes with near-zero speed are dropped without any status
					// post.
					if (location.getSpeed() < 0.0001) {
						return;
					}
					// With no reference point (zero after a stop or at start) the distance stays
					// at the 0 set above.
					if (Longitude != 0 && Latitude != 0) {
						Location.distanceBetween(Latitude, Longitude,
								location.getLatitude(), location.getLongitude(),
								results);
					}
					if (!mGpsData.addLatLngs(location, results[0])) {
						locationPackage = new LocationPackage(
								TimeZoneUtils.convertTimeToString2(location.getTime(),
										DravaFenDateFormate.SDF2, false), location.getLongitude(),
								location.getLatitude());
						EventBus.getDefault().post(GpsStatusNotify.accurancy,
								"gpsstatus");
						return;
					}

					mGpsOriginal = mGpsData.getmDest();
					Longitude = mGpsOriginal.getLatLng().longitude;
					Latitude = mGpsOriginal.getLatLng().latitude;
					locationPackage = new LocationPackage(
							TimeZoneUtils.convertTimeToString2(
									mGpsOriginal.timestamp * 1000L,
									DravaFenDateFormate.SDF2, false), Longitude,
							Latitude);
					Account acc = RequestManager.getInstance().getmAccountReq()
							.getAccount();
					if (acc != null) {
						DataManager.getInstance().insertUpLoadData(acc.getUid(),
								locationPackage.toJsonString1(),
								locationPackage.toString(), "location",
								-1, false);
					}
					EventBus.getDefault().post("runmap", "RunMap");
					if (isLogGps) {
						DravaFenFile.senseutestdata(String.format(
								"%s,%s,%s,%s,%s,%s,%s,%s,%s", TimeZoneUtils
										.convertTimeToString2(System
												.currentTimeMillis(),
												DravaFenDateFormate.SDF2, false), String
										.valueOf(location.getLongitude()), String
										.valueOf(location.getLatitude()), String
										.valueOf(location.getAccuracy()), String
										.valueOf(location.getAltitude()), location
										.getProvider(), String.valueOf(location
										.getSpeed()), String.valueOf(results[0]),
								String.valueOf(location.getTime())), "location.txt");
					}
				}
			}
		}
		// Reached for null or failed fixes, for warm-up fixes that are not yet stable, and after
		// each stored point. Only the near-zero-speed return skips a status post.
		EventBus.getDefault().post(GpsStatusNotify.accurancy, "gpsstatus");
	}

	protected void closeDesk() {
		// isShow guards removeView, so a second close does not try to remove a view that is not
		// attached. The hide event is posted every time.
		if (isShow) {
			isShow = false;
			mWindowManager.removeView(mDesktopLayout);
		}
		EventBus.getDefault().post(ShowGps.hide, "GpsShow");
	}

	protected void showDesk() {
		// The indicator is added only when it is allowed and no multi-sport mode is active, but
		// the show event is posted in every case.
		if (isShow == false && isShouldShowIndicator && !mReceiveProtocol.isMoreSport()) {
			isShow = true;
			mWindowManager.addView(mDesktopLayout, mLayout);
		}
		// The icon state is refreshed whether or not the view was just added.
		mDesktopLayout.setImageView(mGpsData.hasGpsLocation());
		EventBus.getDefault().post(ShowGps.show, "GpsShow");
	}

	/**
	 * gps开启或关闭
	 */
	@Subscriber(tag = "GpsSwitch")
	private void gpsListener(GpsTag.GpsControl action) {
		// Any value other than Open stops tracking.
		if (action == GpsTag.GpsControl.Open) {
			resumeLocation();
		} else {
			stopLocation();
		}
	}

	/**
	 * 蓝牙是否连接
	 */
	@Subscriber
	private void notifyBleConnect(BleTag.BleConnect connect) {
		// Success cancels a pending stop, Failure stops at once, and any other status schedules a
		// stop in five minutes. Both non-success paths also clear the saved ThPackage. Nothing
		// happens when the product type disallows GPS.
		if (ProductType.isAllowGps()) {
			if (connect == BleTag.BleConnect.Success) {
				mLocalHandler.removeMessages(MSG_STOP_GPS);
			} else if (connect == BleTag.BleConnect.Failure) {
				DravaFenPreferences.clearObject(ThPackage.class);
				stopLocation();
			} else {
				DravaFenPreferences.clearObject(ThPackage.class);
				mLocalHandler.sendEmptyMessageDelayed(MSG_STOP_GPS,
						INTERVAL_GPS);
			}
		}
	}

	@Subscriber(tag = "GpsClear")
	private void gpsClearListener(String action) {
		closeDesk();
		mGpsData.clearGps();
	}

	/**
	 * 判断Gps数据的稳定性
	 */
	private AMapLocation isGpsStable(AMapLocation testAMapLocation) {
		if (isLogGps) {
			DravaFenFile.senseutestdata(String.format(
					"%s,%s,%s,%s,%s,%s,%s,%s,%s",
					TimeZoneUtils.convertTimeToString2(
							System.currentTimeMillis(), DravaFenDateFormate.SDF2,
							false), String.valueOf(testAMapLocation
							.getLongitude()), String.valueOf(testAMapLocation
							.getLatitude()), String.valueOf(testAMapLocation
							.getAccuracy()), String.valueOf(testAMapLocation
							.getAltitude()), testAMapLocation.getProvider(),
					String.valueOf(testAMapLocation.getSpeed()), String
							.valueOf(results[0]), String.valueOf(testAMapLocation
							.getTime())), "locationstart.txt");
		}
		// results is reset so the distance from an earlier call is not reused.
		results[0] = 0f;
		if (testAMapLocation.getSpeed() > 0.0001) {
			if (testAMapLocation.getAccuracy() < 16) {
				mAMapLocations.add(testAMapLocation);
				mOldAMapLocation = testAMapLocation;
				if (mAMapLocations.size() >= 3) {
					AMapLocation tempAMapLocation = mAMapLocations.get(0);
					return tempAMapLocation;
				} else {
					return null;
				}
			} else {
				if (mOldAMapLocation != null) {
					Location.distanceBetween(mOldAMapLocation.getLatitude(),
							mOldAMapLocation.getLongitude(),
							testAMapLocation.getLatitude(),
							testAMapLocation.getLongitude(), results);
					// The fix is accepted when (sum of both speeds) × (time gap in ms) is below
					// 1.3 × distance × 2000. Example: speeds 2 and 2 with a 1000 ms gap give 4000,
					// and a 5 m jump gives 10000 × 1.3 = 13000, so the fix is accepted. With no
					// previous fix the check is skipped and the fix is rejected.
					double disDouble = results[0] * 2 * 1000;
					float minDis = (mOldAMapLocation.getSpeed() + testAMapLocation
							.getSpeed())
							* (testAMapLocation.getTime() - mOldAMapLocation
									.getTime());
					if (minDis < (int) (disDouble * 1.3)) {
						mAMapLocations.add(testAMapLocation);
						mOldAMapLocation = testAMapLocation;
						if (mAMapLocations.size() >= 3) {
							AMapLocation tempAMapLocation = mAMapLocations
									.get(0);
							return tempAMapLocation;
						} else {
							return null;
						}
					}
				}
				// A rejected inaccurate fix still becomes the reference for the next check, and
				// the buffer is cleared below.
				mOldAMapLocation = testAMapLocation;
			}
		}
		mAMapLocations.clear();
		return null;
	}

	private void resumeLocation() {
		// If tracking is already running or GPS is disallowed, only GpsData is reset, so repeated
		// Open events do not register twice.
		if (mLocationManagerProxy == null
				&& ProductType.isAllowGps()) {
			mLocalHandler.removeMessages(MSG_STOP_GPS);
			mOldAMapLocation = null;
			mAMapLocations.clear();
			// Each start begins in the warm-up phase with an empty filter buffer.
			GPS_INTERVAL = GPS_DEFAULT_INTERVAL;
			GPS_DISTANCE = GPS_DEFAULT_DISTANCE;
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.requestLocationData(
					"gps", GPS_INTERVAL, GPS_DISTANCE, this);
			if (isLogGps) {
				DravaFenFile.senseutestdata(
						"start:"
								+ TimeZoneUtils.convertTimeToString2(
										System.currentTimeMillis(),
										DravaFenDateFormate.SDF2, false),
						"gpsstatus.txt");
			}
		}
		mGpsData.initGps();
	}

	private void resumeNormalLocation() {
		mOldAMapLocation = null;
		mAMapLocations.clear();
		if (mLocationManagerProxy != null) {
			// The old registration is removed and destroyed before a new one is made at the normal
			// rate, so only one registration remains.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
		GPS_INTERVAL = GPS_NORMAL_INTERVAL;
		GPS_DISTANCE = GPS_NORMAL_DISTANCE;
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData("gps",
				GPS_INTERVAL, GPS_DISTANCE, this);
		if (isLogGps) {
			DravaFenFile.senseutestdata(
					"normal start:"
							+ TimeZoneUtils.convertTimeToString2(
									System.currentTimeMillis(),
									DravaFenDateFormate.SDF2, false),
					"gpsstatus.txt");
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
			// Zero coordinates mark that there is no reference point for the next run.
			Longitude = 0;
			Latitude = 0;
			mLocationManagerProxy = null;
			if (isLogGps) {
				DravaFenFile.senseutestdata(
						"stop:"
								+ TimeZoneUtils.convertTimeToString2(
										System.currentTimeMillis(),
										DravaFenDateFormate.SDF2, false),
						"gpsstatus.txt");
			}
		}
		// The indicator is closed even when tracking was not running.
		closeDesk();
	}

	private GestureDetector mGesture = null;

	private void createWindowManager() {
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mLayout = new WindowManager.LayoutParams();
		// The system-alert type lets the service draw over other apps, and FLAG_NOT_FOCUSABLE
		// leaves key input to the app underneath.
		mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayout.format = PixelFormat.RGBA_8888;
		// With RIGHT | CENTER_VERTICAL gravity, x counts leftward from the right edge and y counts
		// from the vertical centre, which is why the touch handler works from left and top.
		mLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// For a 1080x1920 screen at density 3, the 48 dp icon is 144 px, so top = (1920 - 144) / 2
		// = 888 and left = 1080 - 144 = 936.
		top = (dm.heightPixels - dm.density * 48) / 2;
		left = dm.widthPixels - dm.density * 48;
		mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Only a single tap is consumed, and it opens the subclass dialog. Fling, scroll and double
	 * tap return false, so drags fall through to the touch listener's move handling.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			showGpsSprtDialog();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	};

	/**
	 * GPS是否支持时的弹窗
	 */
	protected abstract void showGpsSprtDialog();

	/**
	 * gps未开启时的弹窗
	 */
	protected abstract void showGpsOpenDialog();

	/**
	 * Raw position of the current touch, plus the screen offsets computed in createWindowManager.
	 */
	float x, y;
	float left;
	float top;

	/**
	 * 创建桌面层
	 */
	private void createDesktopLayout() {
		mDesktopLayout = new DesktopLayout(this);
		mDesktopLayout.setOnTouchListener(new View.OnTouchListener() {
			float mTouchStartX;
			float mTouchStartY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap consumed by the detector stops here; every other event is treated as part
				// of a drag.
				if (mGesture.onTouchEvent(event)) {
					return true;
				}

				x = event.getRawX();
				y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example with left 936 and top 888: a finger at raw (800, 1000) that touched
					// the view at (20, 30) puts the view's left edge at 780. So x = 936 - 780 =
					// 156 px from the right edge, and y = 1000 - 30 - 888 = 82 px below centre.
					mLayout.x = (int) (x - mTouchStartX);
					mLayout.x = (int) left - mLayout.x;
					mLayout.y = (int) (y - mTouchStartY - top);
					mWindowManager.updateViewLayout(v, mLayout);
					break;
				case MotionEvent.ACTION_UP:
					mLayout.x = (int) (x - mTouchStartX);
					mLayout.x = (int) left - mLayout.x;
					mLayout.y = (int) (y - mTouchStartY - top);
					mWindowManager.updateViewLayout(v, mLayout);
					// The touch origin is reset once the drag ends.
					mTouchStartX = mTouchStartY = 0;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 显示轨迹弹窗
	 */
	protected void showRunMap() {
		isReadyShowMap = true;
		// The background state is read before the activity starts, because starting it can change
		// that state. NEW_TASK is needed because a service has no activity task to join.
		DravaFenRunMapActivity.isFromBackground = DravaFenApplication
				.isBackground();
		Intent intent = new Intent(this, DravaFenRunMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public final static void openGPS(Context context) {// 跳转GPS设置页面
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is set because callers may pass a context that is not an activity, such as this
		// service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
