/*
 * Shows one recorded exercise session on an AMap map with a text summary beside it. initDesc reads
 * the session's DravaFenData from the shared CommonReq, fills time, distance, calorie, pace, speed
 * and step views from its JSON, and asks CommonReq to pull locations for the session's from/to
 * range. CommonReq reports back through notifyPullLocationSucc, which draws start and end markers
 * and a track line and fits the camera, or notifyPullLocationFailure; either an empty result or a
 * failure reveals a retry text that pulls again. The fragment forwards its lifecycle callbacks to
 * the MapView, and the share icon requests a map screenshot that is handed to
 * DravaFenShareActivity.
 */
package com.dravafen.fragment.me;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.common.util.FontUtils;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.communication.LocationPackage;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动轨迹地图界面
 * */
public class DravaFenMapFragment extends CommonTitleFragment implements CommonReq.LocationPullLister, AMap.OnMapScreenShotListener {
	/**
	 * Taken from mapView in getFragmentlistView; every marker, polyline, camera move and
	 * screenshot goes through it.
	 */
	private AMap aMap;

	/**
	 * Hidden until a pull fails or returns no points; tapping it re-reads from/to from the same
	 * session JSON as initDesc, so the retry covers the same range.
	 */
	private TextView mTv_retry;
	private ImageView mImagvShare;
	private MapView mapView;

	/**
	 * Fetched once at construction; it holds both the session data and the pulled locations, and
	 * delivers pull results to this fragment while it is registered.
	 */
	private CommonReq mCommonReq = RequestManager.getInstance().getmCommonReq();

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_map, null);
		// 获取地图控件引用
		mapView = (MapView) mView.findViewById(R.id.map);
		mTv_retry = (TextView) mView.findViewById(R.id.tv_retry);
		mTv_retry.setVisibility(View.GONE);
		mTv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRoundProcessDialog();
				String mJson = mCommonReq.getmDravaFenData().getmJson();
				try {
					JSONObject jsonObject = new JSONObject(mJson);
					String from = jsonObject.getString("from");
					String to = jsonObject.getString("to");
					mCommonReq.pullLocations(from, to);
				} catch (JSONException e) {
					// No pull was started, so no callback will arrive to close the dialog; it is
					// closed here instead.
					cancelRoundProcessDialog();
					e.printStackTrace();
				}
			}
		});

		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);

		// 初始化地图控制器对象
		aMap = mapView.getMap();

		UiSettings setting = aMap.getUiSettings();
		// The built-in location and zoom buttons are turned off, leaving only gestures.
		setting.setMyLocationButtonEnabled(false);
		setting.setZoomControlsEnabled(false);

		// 初始化描述
		initDesc(mView);
		return mView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View mView = inflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		TextView mTitle = (TextView) mView.findViewById(R.id.dravafen_friend);
		mTitle.setText(getResources().getString(R.string.map_title));

		ImageView mImagvLeft = (ImageView) mView.findViewById(R.id.arrow_left);
		mImagvLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});

		mImagvShare = (ImageView) mView.findViewById(R.id.imgv_share);
		// The shared title layout keeps this icon hidden by default; this screen shows it.
		mImagvShare.setVisibility(View.VISIBLE);
		mImagvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShare();
			}
		});

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each MapView lifecycle method is called from the matching fragment callback so the map
		// pauses, resumes and is destroyed with the fragment.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for pull results; onDetach removes the listener, so results reach this
		// fragment only while attached.
		mCommonReq.addmLocationPullLister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCommonReq.removemLocationPullLister();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView's own state goes into the same bundle that later reaches mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁地图
		mapView.onDestroy();
	}

	/**
	 * The host must be a DravaFenShareActivity: it stores the bitmap, then takeMapScreenShot gets
	 * 0 and 50 dp in pixels (100 at density 2), and sharing opens only when that returns true. The
	 * icon is re-enabled either way, undoing onClickShare.
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		((DravaFenShareActivity) getActivity()).setmMapBitmap(bitmap);
		if (((DravaFenShareActivity) getActivity()).takeMapScreenShot(0, (int) (50 * ScreenConfig.ScreenDesity)))
			((DravaFenShareActivity) getActivity()).openShare();
		mImagvShare.setEnabled(true);
	}

	@Override
	public void notifyPullLocationSucc() {
		// Closes the dialog opened by initDesc or by the retry handler.
		cancelRoundProcessDialog();
		List<LocationPackage> locations = mCommonReq.getmLocationPackages();
		// A null or empty list draws nothing and offers the retry text.
		if (locations == null || locations.size() < 1) {
			mTv_retry.setVisibility(View.VISIBLE);
			return;
		} else
			mTv_retry.setVisibility(View.GONE);

		PolylineOptions mPolylineOptions = new PolylineOptions();
		MarkerOptions mstartMarker = new MarkerOptions();
		// The first point gets the start marker; the end marker is added only with at least two
		// points, so a single-point session shows just the start.
		mstartMarker.position(locations.get(0).getLatLng());
		mstartMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start));
		aMap.addMarker(mstartMarker);
		if (locations.size() > 1) {
			MarkerOptions mendMarker = new MarkerOptions();
			mendMarker.position(locations.get(locations.size() - 1).getLatLng());
			mendMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end));
			mendMarker.title("Hello");
			aMap.addMarker(mendMarker);
		}

		// Every point goes into both the polyline and the bounds, so the camera, padded by 10
		// pixels, frames the whole track.
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		LatLng mLatLng;
		for (LocationPackage location : locations) {
			mLatLng = location.getLatLng();
			mPolylineOptions.add(mLatLng);
			boundsBuilder.include(mLatLng);
		}
		LatLngBounds bounds = boundsBuilder.build();
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 10);
		aMap.moveCamera(mCameraUpdate);
		Polyline mPolyline = aMap.addPolyline(mPolylineOptions);
		mPolyline.setColor(getResources().getColor(R.color.sense_white12));
		// Width is 4 dp converted to pixels with the screen density.
		mPolyline.setWidth(4 * ScreenConfig.ScreenDesity);
	}

	@Override
	public void notifyPullLocationFailure(String errorInfo) {
		cancelRoundProcessDialog();
		// On failure the retry text appears and a centered toast asks the user to check the
		// network.
		mTv_retry.setVisibility(View.VISIBLE);
		ToastUtil.showCenter(R.string.check_network);
	}

	/**
	 * Fills the summary only when session data exists and reports a location; otherwise every text
	 * view keeps its layout default.
	 */
	private void initDesc(View mView) {
		Account mAccount = RequestManager.getInstance().getmAccountReq().getAccount();

		Resources res = getResources();
		int colorSport = res.getColor(R.color.sense_sport);
		int nomalFontSize = res.getDimensionPixelSize(R.dimen.font_title1);
		int speedFontSize = res.getDimensionPixelSize(R.dimen.font_largest);
		int speedFontColor = res.getColor(R.color.sense_white2);

		TextView mTv_time_range = (TextView) mView.findViewById(R.id.tv_time_range);
		TextView mTv_time = (TextView) mView.findViewById(R.id.tv_time);
		TextView mTv_time_desc = (TextView) mView.findViewById(R.id.tv_time_desc);

		TextView mTv_calories = (TextView) mView.findViewById(R.id.tv_calories);
		TextView mTv_distance = (TextView) mView.findViewById(R.id.tv_distance);
		TextView mTv_distanc_desc = (TextView) mView.findViewById(R.id.tv_distance_desc);

		TextView mTv_velocity = (TextView) mView.findViewById(R.id.tv_velocity);
		TextView mTv_pace = (TextView) mView.findViewById(R.id.tv_pace);

		TextView mTv_steps = (TextView) mView.findViewById(R.id.tv_steps);
		Typeface mTypeface = FontUtils.getDigitFont(getActivity().getAssets());
		mTv_steps.setTypeface(mTypeface);
		mTv_time_range.setTypeface(mTypeface);

		// 获取数据
		DravaFenData dravaFenData = mCommonReq.getmDravaFenData();
		if (dravaFenData != null && dravaFenData.isHas_location()) {
			// Both labels are prefixed with the session's desc_status text.
			mTv_time_desc.setText(dravaFenData.getDesc_status() + res.getString(R.string.map_time));
			mTv_distanc_desc.setText(dravaFenData.getDesc_status() + res.getString(R.string.map_distance));

			try {
				String mJson = dravaFenData.getmJson();
				JSONObject jsonObject = new JSONObject(mJson);
				String from = jsonObject.getString("from");
				String to = jsonObject.getString("to");
				// The pull starts before the dialog is shown; the dialog is closed by whichever
				// pull callback arrives.
				mCommonReq.pullLocations(from, to);
				showRoundProcessDialog();
				// Shortens from/to from "yyyy-MM-dd HH:mm:ss" to "HH:mm", so a time of 08:05:30
				// shows as 08:05; a value that fails to parse is shown unchanged.
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("HH:mm");
				if (from != null) {
					try {
						from = mSimpleDateFormat2.format(mSimpleDateFormat.parse(from));
					} catch (ParseException e) {
					}
				}
				if (to != null) {
					try {
						to = mSimpleDateFormat2.format(mSimpleDateFormat.parse(to));
					} catch (ParseException e) {
					}
				}
				mTv_time_range.setText(new StringBuffer(from).append(" — ").append(to).toString());

				// The step count may be stored under "steps" or "step"; if neither exists getInt
				// throws JSONException and the remaining views are left unfilled.
				int step = jsonObject.has("steps") ? jsonObject.getInt("steps") : jsonObject.getInt("step");
				int duration = jsonObject.getInt("duration");
				double calories = jsonObject.getDouble("calorie");

				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
				// A duration under 60 uses the formatter that keeps seconds, so 45 is shown with
				// seconds while 125 goes through the one that drops them.
				if (duration < 60) {
					SpannableResources.getSpecialTimeDigitSeconds(mSpannableStringBuilder, duration, colorSport, nomalFontSize, false);
				} else {
					SpannableResources.getSpecialTimeDigitIgnoreSeconds(mSpannableStringBuilder, duration, colorSport, nomalFontSize, false);
				}

				mTv_time.setText(mSpannableStringBuilder);
				mTv_calories.setText(SpannableResources.getAccurateCalorie(calories, colorSport, nomalFontSize, false));

				ProfileForAdult mProfileForAdult = mAccount.getmProfileForAdult();
				// Distance is computed by AppUtil from the status type, the user's height, step
				// count and sex; below 1000 it uses the getAltitude formatter, so 850 and 1200 are
				// formatted differently.
				int distance = AppUtil.calDistance(dravaFenData.getStatus_type(), mProfileForAdult.getHeight(), step, mProfileForAdult.isMale());
				if (distance < 1000)
					mTv_distance.setText(SpannableResources.getAltitude(distance, colorSport, nomalFontSize, false));
				else
					mTv_distance.setText(SpannableResources.getDistance(distance, colorSport, nomalFontSize, false));

				// One computed value feeds both the pace and the speed views, each formatted by
				// its own SpannableResources method.
				float spaceSpeed = AppUtil.calSpeed(dravaFenData.getStatus_type(), mProfileForAdult.getHeight(), step, duration, mProfileForAdult.isMale());
				mTv_pace.setText(SpannableResources.getAccurateSpace(spaceSpeed, speedFontColor, speedFontSize, false));
				mTv_velocity.setText(SpannableResources.getAccurateSpeed(spaceSpeed, speedFontColor, speedFontSize, false));
				mTv_steps.setText(String.valueOf(step));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void onClickShare() {
		// The icon stays disabled until onMapScreenShot re-enables it, blocking repeat requests
		// while a screenshot is pending.
		mImagvShare.setEnabled(false);
		aMap.getMapScreenShot(this);
	}
}
