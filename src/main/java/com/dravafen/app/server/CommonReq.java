/*
 * Sends this app's Volley requests to its server and parses the replies into state held by this
 * object. That state is the sit, sleep and sport statistics in mSssInfo, a paged list of activity
 * events, pulled location packages, the current ad, and the md5 from upgrade checks. Every request
 * is queued on DravaFenApplication.INSTANCE with this class name as its tag, and most carry a
 * Bearer token from mAccountReq. Results go back through one slot per listener interface, set with
 * add... and cleared with remove..., or through EventBus posts under TAG_PULL_ADS and
 * TAG_DELETE_ADS.
 */
package com.dravafen.app.server;

import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.communication.LocationPackage;
import com.dravafen.app.model.JpushTemplate;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.SssInfo;
import com.dravafen.app.model.health.AdvertisementItem;
import com.dravafen.app.shoe.server.BaseInitReq;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.SportDao;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.util.TimeZoneUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CommonReq extends BaseInitReq {

	/**
	 * EventBus tags that subscribers filter on to receive the HealthKitReq.ServerStatus outcome of
	 * pullAds and of deletAds.
	 */
	public static final String TAG_PULL_ADS = "TAG_PULL_ADS";
	public static final String TAG_DELETE_ADS = "TAG_DELETE_ADS";

	/**
	 * Set by pullAds to the last ad in the reply. deletAds sends its id and sets it back to null
	 * once the server confirms the deletion.
	 */
	private AdvertisementItem mAdvertisementItem;

	/**
	 * Each listener kind has a single slot, so an add... call replaces the previous listener
	 * instead of adding a second one.
	 */
	private AppUpgrqadeCheckListener mAppUpgrqadeCheckListener;
	private ClipUpgradeCheckListener mClipUpgradeCheckListener;

	// Info ids
	public final static int SIT_INFO_ID = 0;
	public final static int SPORT_INFO_ID = 1;
	public final static int SLEEP_INFO_ID = 2;

	// distinguish pull to refresh data into three options
	private int mCurrentInfoId = SIT_INFO_ID;
	/**
	 * Receives Onrefresh, OnPullFinish, show and OnNoMoreData. Every call site checks for null, so
	 * removing the listener while a request is in flight only drops that callback.
	 */
	private CommonReqListener mCommonReqListener;

	/**
	 * Filled by parse_sit_info, parse_sleep_info and parse_sport_info. Each parser zeroes its own
	 * part first, so a failed reply leaves zeros rather than the previous day's values.
	 */
	private SssInfo mSssInfo = new SssInfo();
	/**
	 * Event list built by parse_latest_events. addDravaFenData keeps it free of equal entries, and
	 * its size decides whether get_latest_events uses its from argument.
	 */
	private ArrayList<DravaFenData> mDravaFenDatas = new ArrayList<DravaFenData>();
	/**
	 * Set by parse_latest_events to the from, or else start_time, of the last element in the last
	 * events reply. It is null after reset.
	 */
	private String fromtime = null;

	private DravaFenData mDravaFenData;

	private LocationPullLister mLocationPullLister;

	private List<LocationPackage> mLocationPackages = new ArrayList<LocationPackage>();

	/**
	 * Static and written by both checkClipIfUpgrade and checkAppUpgrade before their upgrade
	 * callbacks, so it holds the md5 of whichever upgrade reply arrived last.
	 */
	public static String FILEMD5;

	public CommonReq(RequestManager requestManager) {
		super(requestManager);

	}

	public DravaFenData getmDravaFenData() {
		return mDravaFenData;
	}

	public void setmDravaFenData(DravaFenData mDravaFenData) {
		this.mDravaFenData = mDravaFenData;
	}

	/**
	 * Returns the live list, not a copy; parseLocation clears and refills this same object on
	 * every reply.
	 */
	public List<LocationPackage> getmLocationPackages() {
		return mLocationPackages;
	}

	public String getFromtime() {
		return fromtime;
	}

	public SssInfo getmSssInfo() {
		return mSssInfo;
	}

	public int getCurrentInfoId() {
		return mCurrentInfoId;
	}

	/**
	 * Chooses which statistic pullActivitiy fetches; it must be one of the three info ids or
	 * pullActivitiy sends nothing.
	 */
	public void setCurrentInfoId(int mCurrentInfoId) {
		this.mCurrentInfoId = mCurrentInfoId;
	}

	public void addCommonReqListener(CommonReqListener mCommonReqListener) {
		this.mCommonReqListener = mCommonReqListener;
	}

	public void removeCommonReqListener() {
		this.mCommonReqListener = null;
	}

	public void addmClipUpgradeCheckListener(
			ClipUpgradeCheckListener mClipUpgradeCheckListener) {
		this.mClipUpgradeCheckListener = mClipUpgradeCheckListener;
	}

	public void removemClipUpgradeCheckListener() {
		this.mClipUpgradeCheckListener = null;
	}

	public void addmAppUpgrqadeCheckListener(
			AppUpgrqadeCheckListener mAppUpgrqadeCheckListener) {
		this.mAppUpgrqadeCheckListener = mAppUpgrqadeCheckListener;
	}

	public void removemAppUpgrqadeCheckListener() {
		this.mAppUpgrqadeCheckListener = null;
	}

	public void addmLocationPullLister(LocationPullLister mLocationPullLister) {
		this.mLocationPullLister = mLocationPullLister;
	}

	public void removemLocationPullLister() {
		this.mLocationPullLister = null;
	}

	/**
	 * Restores the initial state. Emptying the event list also makes the next get_latest_events
	 * start from the current time.
	 */
	public void reset() {
		mSssInfo.reset();
		fromtime = null;
		mCurrentInfoId = CommonReq.SIT_INFO_ID;
		mDravaFenDatas.clear();
	}

	/**
	 * Clears only the events; stats, fromtime and the info id are kept. With the list empty, the
	 * next get_latest_events ignores its from argument.
	 */
	public void clearData() {
		mDravaFenDatas.clear();
	}

	/**
	 * Live list shared with parse_latest_events, which clears it on every non-appending pull.
	 */
	public ArrayList<DravaFenData> getmDravaFenDatas() {
		return mDravaFenDatas;
	}

	/**
	 * Pulls a page of events. isAdd true appends to the list, as when paging further; false
	 * replaces the list.
	 */
	public void get_latest_events(String from, final boolean isAdd) {
		final String get_latest_events = "/api/biz/get-events?status_time=";
		String urlstr = null;
		// With no events yet, a from value is dropped. For example, calling with "X" on an empty
		// list still queries from now, so the first page always starts at the current time.
		if (mDravaFenDatas.size() == 0)
			from = null;

		if (from == null) {
			// The events query takes a full SDF2 timestamp, URL-encoded. The statistics requests
			// take an SDF1 day instead.
			String now = TimeZoneUtils.convertTimeToString2(
					System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF2, true);
			try {
				urlstr = "http://m.app-server.example" + get_latest_events
						+ URLEncoder.encode(now, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

		} else {
			try {
				String from_00 = from;
				urlstr = "http://m.app-server.example" + get_latest_events
						+ URLEncoder.encode(from_00, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

		}

		StringRequest stringRequest = new StringRequest(urlstr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Onrefresh fires after every successful reply, even when nothing was
						// added. A failed request gets only OnPullFinish.
						parse_latest_events(response, isAdd);
						if (mCommonReqListener != null) {
							mCommonReqListener.Onrefresh();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						if (mCommonReqListener != null)
							mCommonReqListener.OnPullFinish();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Volley asks for headers when it sends the request, so the token read here is the
				// one current at send time, not at construction.
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}

		};

		DravaFenApplication.INSTANCE
				.addToRequestQueue(stringRequest, getClass().getName());
	}

	/**
	 * Fetches location packages between two URL-encoded bounds. parseLocation replaces
	 * mLocationPackages and reports success or failure to mLocationPullLister; a network failure
	 * is reported as "server error".
	 */
	public void pullLocations(String from, String end) {
		try {
			String urlstr = "http://m.app-server.example" + "/api/biz/get-locations?from="
					+ URLEncoder.encode(from, "utf-8") + "&to="
					+ URLEncoder.encode(end, "utf-8");

			StringRequest stringRequest = new StringRequest(urlstr,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							parseLocation(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mRequestManager.reportError(error);
							if (mLocationPullLister != null)
								mLocationPullLister
										.notifyPullLocationFailure("server error");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Authorization", "Bearer "
							+ mAccountReq.getmAcceessToken());
					return header;
				}

			};

			DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
					getClass().getName());
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void get_day_sportinfo(String date) {
		if (date == null) {
			date = TimeZoneUtils.convertTimeToString2(
					System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		}
		String urlstr = "http://m.app-server.example" + "/api/biz/get-comm-stat?ymd=" + date;
		StringRequest stringRequest = new StringRequest(urlstr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						parse_sport_info(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						if (mInitStackListener != null)
							mInitStackListener.checkFail();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {

				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}

		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Fetches the statistic picked by mCurrentInfoId for date, defaulting to today, and ends with
	 * OnPullFinish once the reply or error arrives.
	 */
	public void pullActivitiy(String date) {
		if (date == null) {
			date = TimeZoneUtils.convertTimeToString2(
					System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		}
		StringRequest stringRequest = null;
		// Sport totals are not requested here: show(SPORT_INFO_ID) fires at once and no
		// OnPullFinish follows.
		if (mCurrentInfoId == SPORT_INFO_ID) {
			// sport info is not pulled here, only shown
			if (mCommonReqListener != null) {
				mCommonReqListener.show(SPORT_INFO_ID);
			}
			return;
		} else if (mCurrentInfoId == SLEEP_INFO_ID) {
			String urlstr;
			urlstr = "http://m.app-server.example" + "/api/biz/get-sleep-stat?ymd=" + date;

			stringRequest = new StringRequest(urlstr,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// parse_sleep_info throws only when the whole reply is not a JSON
								// array. Either way OnPullFinish fires exactly once.
								parse_sleep_info(response);
							} catch (JSONException e) {
								if (mCommonReqListener != null)
									mCommonReqListener.OnPullFinish();
								return;
							}
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mRequestManager.reportError(error);
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Authorization", "Bearer "
							+ mAccountReq.getmAcceessToken());
					return header;
				}
			};
		} else if (mCurrentInfoId == SIT_INFO_ID) {
			String urlstr = "http://m.app-server.example" + "/api/biz/get-posture-stat?ymd=" + date;

			stringRequest = new StringRequest(urlstr,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							parse_sit_info(response);

							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mRequestManager.reportError(error);
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Authorization", "Bearer "
							+ mAccountReq.getmAcceessToken());
					return header;
				}
			};

		}

		// An info id other than the three constants leaves this null, so nothing is sent and no
		// callback fires.
		if (stringRequest != null) {
			DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
					getClass().getName());
		}

	}

	/**
	 * Sends the sit, sleep and events requests together and calls OnPullFinish once, when the
	 * shared counter reaches zero. The caller must start the counter at 4: one for the immediate
	 * sport step and one per reply. Trace: 4 drops to 3 here, and each reply or error takes one
	 * off, so the last of the three brings it to 0. Starting at 3 would finish after the second
	 * reply; starting at 5 would never finish.
	 */
	public void pullAllActivitiesAndLastEvents(String date,
			final AtomicInteger RequestNum) {
		String urlstr = null;
		String urlstr1 = null;
		String _urlstr1 = null;

		if (mCommonReqListener != null) {
			mCommonReqListener.show(SPORT_INFO_ID);
		}

		// the sport part is done right away and counts as one finished request
		RequestNum.decrementAndGet();

		// With no date, stats use today's SDF1 day and events use the SDF2 timestamp of now. With
		// a date, the same string serves as the ymd and, URL-encoded, as status_time.
		if (date == null) {
			date = TimeZoneUtils.convertTimeToString2(
					System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF1, true);

			String now = TimeZoneUtils.convertTimeToString2(
					System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF2, true);
			try {
				_urlstr1 = "http://m.app-server.example" + "/api/biz/get-events?status_time="
						+ URLEncoder.encode(now, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		} else {
			try {
				String from_00 = date;
				_urlstr1 = "http://m.app-server.example" + "/api/biz/get-events?status_time="
						+ URLEncoder.encode(from_00, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}

		urlstr = "http://m.app-server.example" + "/api/biz/get-posture-stat?ymd=" + date;
		StringRequest stringRequestSit = new StringRequest(urlstr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						parse_sit_info(response);
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}
		};

		urlstr1 = "http://m.app-server.example" + "/api/biz/get-sleep-stat?ymd=" + date;
		StringRequest stringRequestSleep = new StringRequest(urlstr1,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parse_sleep_info(response);
						} catch (JSONException e) {
							// A malformed sleep reply still counts down, so the combined pull can
							// still finish.
							if (RequestNum.decrementAndGet() == 0) {
								if (mCommonReqListener != null)
									mCommonReqListener.OnPullFinish();

							}
							return;
						}
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}
		};

		StringRequest stringRequest_Events_lastest = new StringRequest(_urlstr1,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// false makes these events replace the current list rather than append to
						// it.
						parse_latest_events(response, false);
						if (mCommonReqListener != null) {
							mCommonReqListener.Onrefresh();
						}
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						if (RequestNum.decrementAndGet() == 0) {
							if (mCommonReqListener != null)
								mCommonReqListener.OnPullFinish();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}
		};

		// All three are queued only after being built. Their replies may arrive in any order; the
		// counter makes the order irrelevant.
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequestSit,
				getClass().getName());
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequestSleep,
				getClass().getName());
		DravaFenApplication.INSTANCE.addToRequestQueue(
				stringRequest_Events_lastest, getClass().getName());

	}

	/**
	 * Syncs the push template, sending the stored template_version, which defaults to "0". This
	 * request sets no Authorization header.
	 */
	public void getJpushTemplate() {
		try {
			String urlstr = "http://m.app-server.example"
					+ "/api/template/sync?ver="
					+ URLEncoder.encode(
							DravaFenControl.restoreString("template_version", "0"), "utf-8");
			Response.Listener<String> loadSuccessListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (response != null) {
						try {
							JSONObject json = new JSONObject(response);
							// A reply with a result key carries no template, and nothing is stored
							// for it. Any other reply is read as a JpushTemplate, and its version
							// is saved so the next sync sends it.
							if (json.has("result")) {
								if (json.getString("result")
										.equalsIgnoreCase("0")) {
									// do nothing

								}
							} else {
								JpushTemplate jpTemplate = new Gson().fromJson(
										response, JpushTemplate.class);
								DravaFenControl
										.saveString("template_version", jpTemplate.getVersion());
								DravaFenPreferences.saveObject(jpTemplate);
							}
						} catch (JSONException e) {
						}
					}
				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};

			StringRequest stringRequest = new StringRequest(urlstr,
					loadSuccessListener, errorListener);

			DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
					getClass().getName());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks whether the device firmware has an upgrade, with all five arguments URL-encoded. Result
	 * 1 reports "latest"; result 0 stores FILEMD5 and then calls upgrade with the version and URL.
	 * Any other result, or a JSON error, produces no callback.
	 */
	public void checkClipIfUpgrade(String phoneVersion, String sockVer,
			String devType, String hardwareVer, String appType) {
		String url = null;
		try {
			url = "http://m.app-server.example"
					+ "/api/version/device-check?app_ver="
					+ URLEncoder.encode(phoneVersion, "utf-8")
					+ "&device_ver="
					+ URLEncoder.encode(sockVer, "utf-8")
					+ "&device_type="
					+ URLEncoder.encode(devType, "utf-8")
					+ "&device_hardware_ver="
					+ URLEncoder.encode(hardwareVer, "utf-8")
					+ "&app_type=" + URLEncoder.encode(appType, "utf-8");
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("UnsupportedEncodingException");
		}

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int result = obj.getInt("result");
					if (result == 1) {
						if (mClipUpgradeCheckListener != null)
							mClipUpgradeCheckListener.reportError("latest");
					} else if (result == 0) {
						String version = obj.getString("available_ver");
						// Stored before the upgrade callback so the listener can already read it.
						CommonReq.FILEMD5 = obj.getString("md5");
						String url = obj.getString("upgrade_url");
						if (mClipUpgradeCheckListener != null)
							mClipUpgradeCheckListener.upgrade(version, url);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure uses a message other than "latest", so the listener can tell
				// "no upgrade" apart from "check failed".
				if (mClipUpgradeCheckListener != null)
					mClipUpgradeCheckListener
							.reportError("checkClipIfUpgrade error");
			}
		};

		StringRequest stringRequest = new StringRequest(url, listener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	public AdvertisementItem getmAdvertisementItem() {
		return mAdvertisementItem;
	}

	/**
	 * get Ads from the server
	 */
	public void pullAds() {
		// Outcomes: a literal "[]" reply posts Empty, a network error posts ServerError, text that
		// is not a JSON object posts ParseError, and an object with an ad array posts Ok.
		Response.Listener<String> loadSuccessListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null && !response.equalsIgnoreCase("[]")) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("ad")) {
							JSONArray jsonArray = json.getJSONArray("ad");
							if (jsonArray != null && !jsonArray.equals("[]")) {
								// Each element overwrites mAdvertisementItem and posts its own Ok,
								// so a reply with three ads yields three Ok posts and keeps the
								// third ad. An empty array or a missing ad key posts nothing.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = jsonArray
											.getJSONObject(i);
									mAdvertisementItem = AdvertisementItem
											.parse(jsonObj);
									EventBus.getDefault().post(
											HealthKitReq.ServerStatus.Ok, TAG_PULL_ADS);

								}
							}
						}

					} catch (JSONException e) {
						EventBus.getDefault().post(HealthKitReq.ServerStatus.ParseError, TAG_PULL_ADS);
					}

				} else {
					EventBus.getDefault().post(HealthKitReq.ServerStatus.Empty, TAG_PULL_ADS);

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError, TAG_PULL_ADS);
			}
		};
		final String deviceIdUrl = "http://m.app-server.example"
				+ "/api/biz/get-ad";

		StringRequest stringRequest = new StringRequest(
				deviceIdUrl, loadSuccessListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}

		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * delet Ads from the server
	 */
	public void deletAds() {
		// POSTs a deletion of mAdvertisementItem. pullAds must have stored an item first, because
		// getParams reads its id when the body is built.
		Response.Listener<String> loadSuccessListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (response == null) {
					EventBus.getDefault().post(HealthKitReq.ServerStatus.Empty, TAG_DELETE_ADS);

				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("result")) {
							String result = jsonObj.getString("result");
							// Only "1" counts as success. The item is then cleared, so
							// getmAdvertisementItem returns null; a JSON error posts no event at
							// all.
							if (result.equals("1")) {
								mAdvertisementItem = null;
								EventBus.getDefault().post(HealthKitReq.ServerStatus.Ok, TAG_DELETE_ADS);
							} else {
								EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError,
										TAG_DELETE_ADS);
							}

						} else {
							EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError,
									TAG_DELETE_ADS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError, TAG_DELETE_ADS);

			}
		};

		final String deviceIdUrl = "http://m.app-server.example"
				+ "/api/biz/del-ad";

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				deviceIdUrl, loadSuccessListener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("ad_id", mAdvertisementItem.getId());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return header;
			}

		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}
	
	/**
	 * Checks the app version with app_type android and sets no Authorization header. Result 0
	 * stores FILEMD5 and calls appUpgrade; any other result reports "latest". A null reply or
	 * network error reports "Server Error!"; a reply without result, or bad JSON, gives no
	 * callback.
	 */
	public void checkAppUpgrade(String appVer) {
		String url = null;
		try {
			url = "http://m.app-server.example"
					+ "/api/version/app-check?app_ver="
					+ URLEncoder.encode(appVer, "utf-8")
					+ "&app_type=android";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String deviceIdUrl = url;
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response == null ) {
					if(mAppUpgrqadeCheckListener!=null)
						mAppUpgrqadeCheckListener
								.appReportError("Server Error!");
				} else {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("result")) {
							int result = json.getInt("result");
							if (result == 0) {
								String version = json.getString("available_ver");
								String appUrl = json.getString("upgrade_url");
								// The download is checked against FILEMD5: the app's own digest, not the firmware's.
								CommonReq.FILEMD5 = json.getString("md5");
								if(mAppUpgrqadeCheckListener!=null)
									mAppUpgrqadeCheckListener.appUpgrade(
											version, appUrl);
							} else {
								if(mAppUpgrqadeCheckListener!=null)
									mAppUpgrqadeCheckListener.appReportError("latest");
							}
						}
						
					} catch (JSONException e) {

						e.printStackTrace();
					}

				
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(mAppUpgrqadeCheckListener!=null)
					mAppUpgrqadeCheckListener.appReportError("Server Error!");
			}
		};

		StringRequest stringRequest = new StringRequest(deviceIdUrl, listener,
				errorListener);
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Onrefresh follows a successful events reply. OnPullFinish ends a statistic pull or a failed
	 * events pull. show passes the info id whose stats were just set. OnNoMoreData marks an
	 * appending pull that came back empty.
	 */
	public interface CommonReqListener {
		void Onrefresh();

		void OnPullFinish();

		void show(int type);

		void OnNoMoreData();
	}

	public interface ClipUpgradeCheckListener {
		void upgrade(String available_ver, String url);

		void reportError(String msg);
	}
	
	public interface AppUpgrqadeCheckListener {
		void appUpgrade(String available_ver, String url);

		void appReportError(String msg);
	}

	/**
	 * Driven by the day sport pull: checkSuccess after parse_sport_info handles a reply, checkFail
	 * on any parse or network failure.
	 */
	public interface InitStackListener {
		void checkSuccess();

		void checkFail();
	}

	/**
	 * Failure strings are "server error" from pullLocations, and "empty" or "JSONException" from
	 * parseLocation.
	 */
	public interface LocationPullLister {
		void notifyPullLocationSucc();

		void notifyPullLocationFailure(String failure);
	}

	/**
	 * Reads distance, calorie, duration and steps into mSssInfo in that order. A missing field
	 * throws to checkFail, and fields set before it stay set.
	 */
	private void parse_sport_info(String responseLine) {
		mSssInfo.setSport(0, 0, 0, 0);

		if (responseLine != null) {

			try {
				JSONObject response = new JSONObject(responseLine);

				double distance = response.getDouble("distance");
				mSssInfo.setSport_info_center_info((float) distance);
				double calorie = response.getDouble("calorie");
				mSssInfo.setSport_info_left_info((float) calorie);
				int duration = response.getInt("duration");
				mSssInfo.setSport_info_right_info((int) duration);
				int steps = response.getInt("steps");
				mSssInfo.setSport_info_step(steps);

				// These two keys are optional and count as 0 when absent.
				int walk_steps = response.has("walk_steps") ? response
						.getInt("walk_steps") : 0;
				int run_steps = response.has("run_steps") ? response
						.getInt("run_steps") : 0;
				
				DataManager manager = DataManager.getInstance();

				// Records are written and checkSuccess reported only when manager.isNull is true
				// for this uid. Otherwise checkFail fires, but the parsed stats remain in
				// mSssInfo.
				if (manager.isNull(mAccountReq.getAccount()
						.getUid())) {
					final Sport sport = new Sport();
					sport.setCalorie(
							(float) mSssInfo.getSport_info_left_info());
					sport.setDuration(mSssInfo.getSport_info_right_info());
					sport.setIsFromserver(true);
					// Item ids 3 and 21 are the same status_type values that parse_latest_events
					// hands to parseWalk and parseJogging.
					sport.setSport_item_id(3);
					sport.setStart_time(System.currentTimeMillis());
					// The stored walk record takes walk_steps, while mSssInfo shows the total
					// steps value.
					sport.setSteps(walk_steps);
					sport.setUpload_status(true);
					sport.setUid(mAccountReq.getAccount().getUid());

					WalkRun run = null;
					if (run_steps > 0) {
						run = new WalkRun();
						run.setCalorie(0f);
						run.setDuration(0f);
						run.setStart_time(System.currentTimeMillis());
						run.setEnd_time(System.currentTimeMillis());
						run.setIsFromserver(true);
						run.setSport_item_id(21);
						run.setSteps(run_steps);
						run.setUid(mAccountReq.getAccount().getUid());
						run.setUpload_status(true);
					}

					SportDao sportDao = manager.getSportDao();
					// Nothing is inserted when walk_steps is 0, even if run_steps is positive. For
					// example, walk 0 and run 500 write no rows yet still report checkSuccess.
					if (sport.getSteps() > 0) {
						sportDao.insert(sport);
						if (run != null) {
							manager.getWalkRunDao().insert(run);
						}
					}

					if (mInitStackListener != null)
						mInitStackListener.checkSuccess();
				} else {
					if (mInitStackListener != null)
						mInitStackListener.checkFail();
				}

			} catch (JSONException e) {
				if (mInitStackListener != null)
					mInitStackListener.checkFail();
			}
		} else {
			if (mInitStackListener != null)
				mInitStackListener.checkFail();
		}
	}

	/**
	 * Zeroes the sleep stats, sums deep, light and awake over every array element, and then calls
	 * show(SLEEP_INFO_ID). For example, elements 60/120/10 and 30/90/5 give 90, 210 and 15.
	 */
	private void parse_sleep_info(String responseLine) throws JSONException {
		mSssInfo.setSleep(0, 0, 0);

		if (responseLine != null) {
			// A reply that is not an array throws out of the method before show, leaving the sleep
			// stats at zero.
			JSONArray responseArr = new JSONArray(responseLine);

			int _deep = 0;
			int _light = 0;
			int _awake = 0;

			for (int i = 0; i < responseArr.length(); i++) {
				// One try covers all three sums of an element. So {deep:30} with no light adds 30
				// to deep and nothing to the other two, and the loop moves to the next element.
				try {
					JSONObject response = responseArr.getJSONObject(i);
					_deep += response.getInt("deep");
					_light += response.getInt("light");
					_awake += response.getInt("awake");
				} catch (JSONException e) {
				}
			}

			mSssInfo.setSleep(_deep, _light, _awake);

		}

		if (mCommonReqListener != null) {
			mCommonReqListener.show(SLEEP_INFO_ID);
		}
	}

	/**
	 * Reads total, ok and ng and stores them only after all three are read, so any missing field
	 * leaves zeros. show(SIT_INFO_ID) fires in every case.
	 */
	private void parse_sit_info(String responseLine) {
		mSssInfo.setSit(0, 0, 0);

		if (responseLine != null) {
			JSONObject response;
			try {
				response = new JSONObject(responseLine);
				int total = response.getInt("total");
				int ok = response.getInt("ok");
				int ng = response.getInt("ng");
				mSssInfo.setSit(total, ok, ng);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (mCommonReqListener != null) {
			mCommonReqListener.show(SIT_INFO_ID);
		}

	}

	/**
	 * Turns an events array into DravaFenData entries, choosing the parser from status_type and
	 * the current product type.
	 */
	private void parse_latest_events(String response, boolean isAdd) {
		if (isAdd) {
			// OnNoMoreData fires but the method carries on; parsing "[]" adds nothing, so the list
			// stays as it was.
			if (response == null || response.equalsIgnoreCase("[]")) {
				if (mCommonReqListener != null)
					mCommonReqListener.OnNoMoreData();
			}

		}

		// Replace mode clears the list before parsing, so a reply that fails to parse leaves it
		// empty.
		if (!isAdd) {
			mDravaFenDatas.clear();
		}
		try {

			JSONArray responseArr = new JSONArray(response);
			int arraySize = responseArr.length();
			if (arraySize > 0) {
				for (int i = 0; i < arraySize; i++) {
					JSONObject jsonObject = responseArr.getJSONObject(i);
					DravaFenData dravaFenData = null;
					int type = jsonObject.getInt("status_type");
					// fromtime is updated for every element, including types that are skipped, so
					// after the loop it holds the last element's value. A missing start_time
					// throws, which stops the loop but keeps the events added so far.
					if (jsonObject.has("from"))

						fromtime = jsonObject.getString("from");
					else
						fromtime = jsonObject.getString("start_time");

					// A RunShoe accepts only types 3, 4, 17, 16, 21 and 11. Other products also
					// accept 6, 7, 8, 19, 20, 13, 12 and 18. Types 5 and 9 and any unlisted type
					// are skipped.
					if (ProductType.mCurreentProductType == ProductType.RunShoe) {
						if (type == 3) {
							dravaFenData = DravaFenData.parseWalk(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 4) {
							dravaFenData = DravaFenData.parseRun(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 17) {
							dravaFenData = DravaFenData.parseJackjump(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 16) {
							dravaFenData = DravaFenData.parseHealthWalk(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 21) {
							dravaFenData = DravaFenData.parseJogging(jsonObject, mAccountReq.getAccount());
							addDravaFenData(dravaFenData);
						} else if (type == 11) {
							dravaFenData = DravaFenData.parseRope(jsonObject);
							addDravaFenData(dravaFenData);
						}

					}

					else {
						if (type == 3) {
							dravaFenData = DravaFenData.parseWalk(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 4) {
							dravaFenData = DravaFenData.parseRun(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 5) {
							// no event for this type
						} else if (type == 6) {
							dravaFenData = DravaFenData.parseSit(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 7) {
							dravaFenData = DravaFenData.parseFloor(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 8) {
							dravaFenData = DravaFenData.parseSleep(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 9) {
							// no event for this type
						} else if (type == 17) {
							dravaFenData = DravaFenData.parseJackjump(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 19) {
							dravaFenData = DravaFenData.parseDeepSquat(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 20) {
							dravaFenData = DravaFenData.parsePlank(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 13) {
							dravaFenData = DravaFenData.parseSitup(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 12) {
							dravaFenData = DravaFenData.parsePushup(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 18) {
							dravaFenData = DravaFenData.parsePullup(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 16) {
							dravaFenData = DravaFenData.parseHealthWalk(jsonObject);
							addDravaFenData(dravaFenData);
						} else if (type == 21) {
							dravaFenData = DravaFenData.parseJogging(jsonObject, mAccountReq.getAccount());
							addDravaFenData(dravaFenData);
						} else if (type == 11) {
							dravaFenData = DravaFenData.parseRope(jsonObject);
							addDravaFenData(dravaFenData);
						}

					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null is ignored, and duplicates are judged by DravaFenData.equals through indexOf, which
	 * scans the list linearly on each add.
	 */
	private void addDravaFenData(DravaFenData dravaFenData) {
		if (dravaFenData != null)
			if (mDravaFenDatas.indexOf(dravaFenData) == -1)
				mDravaFenDatas.add(dravaFenData);
	}

	/**
	 * Formats a number of seconds with localized unit strings. For example, 45 gives 45 seconds,
	 * 125 gives 2 minutes 5 seconds, and 3725 gives 1 hour 2 minutes 5 seconds. Zero parts are
	 * still printed, so 3600 gives 1 hour 0 minutes 0 seconds; a negative value falls into the
	 * seconds branch.
	 */
	public String prase_time_info(int duration) {
		String result = null;
		Resources resources = DravaFenApplication.INSTANCE.getResources();
		if (duration < 60)
			result = duration + resources.getString(R.string.walk_second);
		else if (duration >= 60 && duration < 60 * 60) {
			int time_min = duration / 60;
			int time_sec = duration % 60;
			result = time_min + resources.getString(R.string.walk_minu) + time_sec
					+ resources.getString(R.string.walk_second);
		} else if (duration >= 3600) {
			int time_hour = duration / 3600;
			// Whole minutes minus the minutes already counted as hours: 3725/60 is 62, and 62 - 60
			// gives 2.
			int time_min = duration / 60 - time_hour * 60;
			int time_second = duration % 60;
			result = time_hour + resources.getString(R.string.walk_hour) + time_min
					+ resources.getString(R.string.walk_minu) + time_second
					+ resources.getString(R.string.walk_second);
		}
		return result;
	}
	
	/**
	 * Clears first, so the list reflects only this reply. A JSON error partway keeps the packages
	 * parsed before it but still reports failure.
	 */
	private void parseLocation(String response) {
		mLocationPackages.clear();
		if (response == null || response.equalsIgnoreCase("[]")) {
			if (mLocationPullLister != null)
				mLocationPullLister.notifyPullLocationFailure("empty");
		} else {
			try {
				JSONArray json = new JSONArray(response);
				for (int i = 0; i < json.length(); i++) {
					JSONObject obj = json.getJSONObject(i);
					LocationPackage lpkg = LocationPackage.parseJson(obj);
					mLocationPackages.add(lpkg);
				}

				if (mLocationPullLister != null)
					mLocationPullLister.notifyPullLocationSucc();

			} catch (JSONException e) {
				if (mLocationPullLister != null)
					mLocationPullLister
							.notifyPullLocationFailure("JSONException");
			}
		}
	}
}
