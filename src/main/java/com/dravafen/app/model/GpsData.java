/*
 * Keeps one shared record of a tracked activity: addLatLngs runs each GPS fix through the
 * GpsCorrect filter and appends accepted points and their distance to the track, while addStep
 * adds step, duration and calorie counts per movement type and posts update events. The two feeds
 * meet in reviewDistance, which freezes step totals taken before the first accepted fix as a base
 * and counts steps since the latest fix in temporary counters that each accepted fix resets.
 * getShowRealDistance adds the step-based distance for those counts to the GPS distance. clearGps
 * saves the last location and zeroes everything for the next session, and the private readers load
 * sample tracks from external storage.
 */
package com.dravafen.app.model;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.service.GpsCorrect;
import com.dravafen.app.service.GpsOriginal;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.AppUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class GpsData extends BaseGpsData {

	public static final String Tag_Rundataupdate = "RUNDATAUPDATE";

	public enum GpsSignal {
		no, strong, weak
	}

	/**
	 * Walk and run steps counted since the latest accepted fix; each accepted fix and clearGps set
	 * them back to zero.
	 */
	private long tmpbasewalk;
	private long tmpbaserun;
	/**
	 * Cumulative walk and run totals copied by reviewDistance on every step batch while no fix has
	 * been accepted yet.
	 */
	private long baserun;
	private long basewalk;
	/**
	 * Timestamp of the previous step batch; reviewDistance reads it before addStep overwrites it.
	 */
	private long mLastStepTime;

	/**
	 * Time of the last accepted fix; zero means none since clearGps, which lets the next location
	 * skip the spacing check.
	 */
	private long mLastGpsTime;
	private AMapLocation mCurAMapLocation;
	/**
	 * Accepted corrected points in order; getLatLngs returns this list itself, not a copy.
	 */
	private List<LatLng> mLatLngs = new ArrayList<LatLng>();
	private GpsOriginal mSrc;

	/**
	 * Output slot the filter overwrites on each call, so getmDest always returns the latest
	 * corrected point.
	 */
	private GpsOriginal mDest = new GpsOriginal();
	private float mBearing = 0;

	private int result; // GPS纠偏结果：0 有效，-2 需重新初始化
	private final GpsCorrect mGpsCorrect = new GpsCorrect(); // GPS纠偏对象

	/**
	 * Created eagerly with the class, and the private constructor blocks any second instance.
	 */
	private static GpsData gpsData = new GpsData();

	private GpsData() {

	}

	public static GpsData getInstance() {
		return gpsData;
	}

	public GpsOriginal getmDest() {
		return mDest;
	}

	public float getmBearing() {
		return mBearing;
	}

	/**
	 * Converts the base plus temporary step counts to distance with calDistance (mode 3 for walk,
	 * 4 for run), then adds the GPS distance; the sum is truncated to an int.
	 */
	public int getShowRealDistance(int stride, boolean isUseMetric) {
		double tmp = AppUtil.calDistance(3, stride,
				(int) (basewalk + tmpbasewalk), isUseMetric);
		double trundistance = AppUtil.calDistance(4, stride,
				(int) (baserun + tmpbaserun), isUseMetric);
		return (int) (tmp + trundistance + mGpsDistance);
	}

	public GpsSignal getGpsStatus() {
		GpsSignal gpsSignal;
		if (mCurAMapLocation != null) {
			// Accuracy 8.5 gives strong and 12.0 gives weak; with no location stored the signal is
			// no.
			if (mCurAMapLocation.getAccuracy() < 12.0f) {
				gpsSignal = GpsSignal.strong;
			} else {
				gpsSignal = GpsSignal.weak;
			}

		} else {
			gpsSignal = GpsSignal.no;
		}
		return gpsSignal;
	}

	public LatLng readLastLatlang() {
		LatLng latLng = null;
		Object obj = DravaFenPreferences.restoreObject(LatLng.class);
		if (obj != null) {
			latLng = (LatLng) obj;
		}
		return latLng;
	}

	public void setmCurAMapLocation(AMapLocation amapLocation) {
		this.mCurAMapLocation = amapLocation;
	}

	public boolean addLatLngs(AMapLocation amapLocation, float mGpsDistanceTh) {
		boolean validGps = false;
		mBearing = amapLocation.getBearing();
		// The spacing test divides the long time difference by 100 in integer arithmetic before
		// multiplying by speed: a gap of 2050 gives 20, times speed 1.5 is 30, which passes a
		// threshold of 10.
		if ((mLastGpsTime == 0)
				|| (mLatLngs.size() <= 0)
				|| (amapLocation.getTime() - mLastGpsTime) / 100
						* amapLocation.getSpeed() >= mGpsDistanceTh) {
			mSrc = GpsOriginal.getGpsOriginal(amapLocation, mGpsDistanceTh);
			// A result of 0 accepts the point now in mDest; -2 makes the filter reinitialise and
			// retry once on the same source, and any other value drops the fix.
			result = mGpsCorrect.paramter_filter(mSrc, mDest);
			mDest.timestamp = mSrc.timestamp;
			if (result == 0) {
				// The first point of a track is given the threshold as its distance.
				if (mLatLngs.size() == 0) {
					mDest.distance = mGpsDistanceTh;
				}
				mLatLngs.add(mDest.getLatLng());
				mGpsDistance += mDest.distance;
				mLastGpsTime = amapLocation.getTime();
				validGps = true;
				// Steps counted up to this fix are now covered by GPS distance, so the temporary
				// counters start again.
				tmpbasewalk = 0;
				tmpbaserun = 0;
			} else if (result == -2) {

				mGpsCorrect.init();
				result = mGpsCorrect.paramter_filter(mSrc, mDest);
				mDest.timestamp = mSrc.timestamp;
				if (result == 0) {
					if (mLatLngs.size() == 0) {
						mDest.distance = mGpsDistanceTh;
					}
					mLatLngs.add(mDest.getLatLng());
					mGpsDistance += mDest.distance;
					mLastGpsTime = amapLocation.getTime();
					validGps = true;
					tmpbasewalk = 0;
					tmpbaserun = 0;
				}
			}
		}
		return validGps;
	}

	public void addStep(long curstepTimestamp, int steps, int type,
			float duration, float speed, float calories,
			boolean willNotShowStepIndicator) {
		// Type 0 is walk, 1 tread, 2 and 3 the two run counters; tread does not set speed or feed
		// reviewDistance, and an unknown type changes no counts but still updates mLastStepTime
		// and posts events.
		if (type == 0) {
			walk_calories += calories;
			walk_duration += duration;
			walk += steps;
			mSpeed = speed;
			reviewDistance(duration, steps, 0);
		} else if (type == 1) {
			tread += steps;
			tread_calories += calories;
			tread_duration += duration;
		} else if (type == 2) {
			fore_run += steps;
			run_calories += calories;
			run_duration += duration;
			mSpeed = speed;
			reviewDistance(duration, 0, steps);
		} else if (type == 3) {
			back_run += steps;
			run_calories += calories;
			run_duration += duration;
			mSpeed = speed;
			reviewDistance(duration, 0, steps);
		}
		// Set only after reviewDistance, which needs the previous batch's time.
		mLastStepTime = curstepTimestamp;
		if (!willNotShowStepIndicator) {
			EventBus.getDefault().post(GpsTag.GpsRunStatus.show,
					"GpsIndicator");
		}
		EventBus.getDefault().post("updaterundata", Tag_Rundataupdate);
	}

	public void initGps() {
		VolleyLog.e("initGps");
		mGpsCorrect.init();
	}

	public void clearGps() {
		// Saved before the location is cleared so readLastLatlang can return it next session.
		if (mCurAMapLocation != null) {
			DravaFenPreferences
					.saveObject(new LatLng(mCurAMapLocation.getLatitude(),
							mCurAMapLocation.getLongitude()));
		}
		mBearing = 0;
		mCurAMapLocation = null;
		mLatLngs.clear();
		mGpsDistance = 0.0f;
		mLastGpsTime = 0;
		mLastStepTime = 0;
		basewalk = 0;
		baserun = 0;
		tmpbasewalk = 0;
		tmpbaserun = 0;
		walk = 0;
		tread = 0;
		back_run = 0;
		fore_run = 0;
		walk_duration = 0;
		walk_calories = 0;
		tread_calories = 0;
		tread_duration = 0;
		run_calories = 0;
		run_duration = 0;
		mSpeed = 0;
		back_run = fore_run = 0;
		VolleyLog.e("uninitGps");
	}

	public List<LatLng> getLatLngs() {
		return mLatLngs;
	}

	public boolean hasGpsLocation() {
		return mLatLngs != null && mLatLngs.size() > 0;
	}

	public boolean isShouldClear(String tag) {
		// True when either side is null or the tag differs from the current user.
		return tag == null || mCurUser == null || !tag.equals(mCurUser);
	}

	public List<LatLng> getTemplateLatLng() {
		return readNormalGpsDataFromFile();
	}

	private void reviewDistance(float duration, int walk, int run) {
		if (mLastGpsTime == 0) {
			tmpbasewalk = 0;
			tmpbaserun = 0;
			// The parameters shadow the walk field, hence this.walk for the running totals.
			basewalk = (long) this.walk;
			baserun = (long) (this.fore_run + this.back_run);
		} else {
			// A batch whose predecessor came after the latest fix is counted in full.
			if (mLastStepTime >= mLastGpsTime) {
				tmpbasewalk += walk;
				tmpbaserun += run;
			} else {
				// Otherwise only the part of this batch after the fix counts: gap 2 and duration 5
				// leave 3, so 10 walk steps give 10*3/5 = 6; a gap of at least the duration gives
				// zero.
				float gap = (mLastGpsTime - mLastStepTime);
				if (gap < duration) {
					float del = duration - gap;
					tmpbasewalk = (long) ((walk * del) / duration);
					tmpbaserun = (long) ((run * del) / duration);
				} else {
					tmpbasewalk = 0;
					tmpbaserun = 0;
				}
			}
		}
	}

	/**
	 * 读取常规测试版样本
	 */
	private List<LatLng> readNormalGpsDataFromFile() {
		// Reads longitude and latitude from fields 1 and 2 of each line; a missing file gives an
		// empty list and a read error keeps the points read so far.
		List<LatLng> samples = new ArrayList<LatLng>();
		File file = new File(android.os.Environment
				.getExternalStorageDirectory(), "Sensoro/gps.txt");
		if (file.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(file));
				String line = in.readLine();
				while (line != null) {
					GpsSample gpsData = new GpsSample();
					gpsData.parseNormalGps(line);
					samples.add(gpsData.getLatLng());
					line = in.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return samples;

	}

	private void reviewSample(GpsSample src) {
		DravaFenFile.senseutestdata(src.toString(), "original.txt");
		// Writes the raw sample, swaps in the corrected point only when the filter returns 0, then
		// writes the result.
		mSrc = GpsOriginal.getGpsOriginal(src);
		if (mGpsCorrect.paramter_filter(mSrc, mDest) == 0) {
			src.setLatLng(mDest.getLatLng());
		}
		DravaFenFile.senseutestdata(src.toString(), "correct.txt");
	}

	/**
	 * 读取GPS样本数据
	 */
	private List<LatLng> readGpsDataFromFile() {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		File file = new File(android.os.Environment
				.getExternalStorageDirectory(), "Sensoro/gps.txt");
		List<GpsSample> samples = new ArrayList<GpsSample>();
		if (file.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(file));
				String line = in.readLine();

				while (line != null) {
					GpsSample src = new GpsSample();
					src.parseGps(line);
					if (!filter(src, src, line)) {
						samples.add(src);
						latLngs.add(src.getLatLng());
					}
					line = in.readLine();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return latLngs;
	}

	private boolean filter(GpsSample src, GpsSample dest, String line) {
		boolean failfilter = false;
		// A sample is rejected when its provider is lbs in any case, its speed is below 0.001, or
		// isErrorpoint flags it.
		if (dest.getProvider().equalsIgnoreCase("lbs")
				|| (dest.getmSpeed() < 0.001) || dest.isErrorpoint()) {
			failfilter = true;
		}
		return failfilter;
	}
}
