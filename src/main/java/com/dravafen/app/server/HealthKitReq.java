/*
 * Talks to the health-goal server through Volley and reports each outcome by posting a
 * ServerStatus on the default EventBus under a tag for that operation. The four pull methods send
 * a request whose reply goes to a matching parse method, which refills a cached list (titles,
 * categories, category goals or rank users). Subscribers read those lists through the getters
 * after an Ok post. The four write methods post Ok only when the reply's result field is 1. Every
 * call first checks the network, posting ServerError and showing a toast when offline, and every
 * request sends a bearer token read from AccountReq.
 */
package com.dravafen.app.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.RankInfo;
import com.dravafen.app.model.User;
import com.dravafen.app.model.health.HealthCatag;
import com.dravafen.app.model.health.HealthCatagGoal;
import com.dravafen.app.model.health.HealthTitle;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * One instance owns the cached lists. Pulls clear and refill them in place, so a reference
 * returned by a getter stays valid but its contents change under the holder.
 */
public class HealthKitReq {
	private final RequestManager mRequestManager;
	private final AccountReq mAccountReq;
	/**
	 * EventBus tags. A subscriber must name the same tag to receive the ServerStatus for an
	 * operation, and each operation posts only under its own tag.
	 */
	public static final String HealthGoalTag = "HealthGoalTag";
	public static final String HealthCatagTag = "HealthCatagTag";
	public static final String HealthCatagGoalTag = "HealthCatagGoalTag";
	public static final String HealthRankTag = "HealthRankTag";
	public static final String RemoveGoodTag = "RemoveGoodTag";
	public static final String AddGoodTag = "AddGoodTag";
	public static final String AddGoalTag = "AddGoalTag";
	public static final String RemoveGoalTag = "RemoveGoalTag";
	/**
	 * A copy-on-write list, so a reader iterating it keeps a stable snapshot while pullRank or
	 * parseRank clears and refills it.
	 */
	private List<User> mRankUsers = new CopyOnWriteArrayList<User>();

	/**
	 * Package-private, so only classes in this package create it. RequestManager receives every
	 * Volley error, and AccountReq supplies the token for each request header.
	 */
	HealthKitReq(final RequestManager requestManager,
			final AccountReq accountReq) {
		mRequestManager = requestManager;
		mAccountReq = accountReq;
	}

	/**
	 * Empty is posted only by the parse methods. The write methods post Ok, ServerError or
	 * ParseError. ServerError covers being offline, a Volley error, and a write reply whose result
	 * is missing or not 1.
	 */
	public enum ServerStatus {
		Ok, ServerError, ParseError, Empty;
	}

	/**
	 * Returns the live list, not a copy, so its contents change whenever parseHealthCatagGoal
	 * clears and refills it.
	 */
	public List<HealthCatagGoal> getmHealthCatagGoals() {
		return mHealthCatagGoals;
	}

	public List<User> getmRankUsers() {
		return mRankUsers;
	}

	/**
	 * Calls OppositeGood on the rank info of the user at this position. A position at or past the
	 * list size does nothing, for example after a new pullRank has emptied the list. Only local
	 * state changes; no request is sent.
	 */
	public void oppositeOp(int position) {
		if (mRankUsers != null && position < mRankUsers.size()) {
			mRankUsers.get(position).mRankShoeInfo.OppositeGood();
		}
	}

	public List<HealthCatag> getmHealthCatags() {
		return mHealthCatags;
	}

	public HealthTitle getmCurHealthTitle() {
		return mCurHealthTitle;
	}

	/**
	 * The position indexes the filtered healthTitles list, in the order getHealthTitles returns
	 * it. An index outside that list throws IndexOutOfBoundsException, which includes any index
	 * before pullHealthGoals has filled the list.
	 */
	public void setmCurHealthTitle(int position) {
		mCurHealthTitle = healthTitles.get(position);
	}

	/**
	 * The position indexes mHealthCatags as filtered by parseHealthCatag, and it has the same
	 * bounds rule as setmCurHealthTitle.
	 */
	public void setmCurHealthCatag(int position) {
		this.mCurHealthCatag = mHealthCatags.get(position);
	}

	public HealthCatag getmCurHealthCatag() {
		return mCurHealthCatag;
	}

	public List<HealthTitle> getHealthTitles() {
		return healthTitles;
	}

	/**
	 * These are the current selections, set only by index through the setters above. They keep
	 * pointing at the old objects after a pull clears and refills the lists.
	 */
	private HealthCatag mCurHealthCatag;
	private HealthTitle mCurHealthTitle;
	private RankInfo mRankInfo;
	private List<HealthTitle> healthTitles = new ArrayList<HealthTitle>();
	private List<HealthCatag> mHealthCatags = new ArrayList<HealthCatag>();
	private List<HealthCatagGoal> mHealthCatagGoals = new ArrayList<HealthCatagGoal>();

	/**
	 * Requests the goals of one category, sending the id as the cate_id query value exactly as
	 * given. The reply goes to parseHealthCatagGoal, which refills mHealthCatagGoals.
	 */
	public void pullHealthCatagGoals(String healthCatagId) {
		// When offline, this posts ServerError at once and sends nothing, so subscribers see the
		// same status as for a failed request.
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					HealthCatagGoalTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}

		String url = "https://m.wearable.example/api/h-goal/get-cate-goals?cate_id="
				+ healthCatagId;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseHealthCatagGoal(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley delivers both transport failures and HTTP error responses here.
						// The cached list keeps its previous contents, because only the parser
						// clears it.
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								HealthCatagGoalTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		// Every request in this class is queued under the same class-name string.
		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Fetches the user's goals without parameters. The reply goes to parseHealthGoal, which
	 * refills healthTitles.
	 */
	public void pullHealthGoals() {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault()
					.post(ServerStatus.ServerError, HealthGoalTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		final StringRequest stringRequest = new StringRequest(
				"https://m.wearable.example/api/h-goal/get-user-goals",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseHealthGoal(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								HealthGoalTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Fetches all categories. The reply goes to parseHealthCatag, which refills mHealthCatags.
	 */
	public void pullHealthCatag() {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					HealthCatagTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}

		final StringRequest stringRequest = new StringRequest(
				"https://m.wearable.example/api/h-goal/get-cates",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseHealthCatag(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								HealthCatagTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	public void pullRank(String goalId) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					HealthRankTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		// Unlike the other pulls, this list is cleared before sending. Readers therefore see an
		// empty ranking while the request is in flight, and it stays empty if the request fails.
		mRankUsers.clear();
		String url = "https://m.wearable.example/api/h-goal/get-goal-rank?goal_id="
				+ goalId;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseRank(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								HealthRankTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	public void removeGoal(String goalId) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					RemoveGoalTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		final String url = "https://m.wearable.example/api/h-goal/remove-health-goal?goal_id="
				+ goalId;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply is mapped as follows. {"result":1} posts Ok. {"result":0}, or
						// an object without result, posts ServerError. Text that is not a JSON
						// object, or a result that getInt cannot read as a number, posts
						// ParseError.
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("result")) {
								if (object.getInt("result") == 1) {
									EventBus.getDefault().post(ServerStatus.Ok,
											RemoveGoalTag);
								}else{
									EventBus.getDefault().post(ServerStatus.ServerError,
											RemoveGoalTag);
								}
							}else{
								EventBus.getDefault().post(ServerStatus.ServerError,
										RemoveGoalTag);
							}
						} catch (JSONException e) {
							EventBus.getDefault().post(ServerStatus.ParseError,
									RemoveGoalTag);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								RemoveGoalTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Follows the same flow as removeGoal but uses AddGoalTag. No cached list is updated, so a
	 * caller that needs the new state must pull again after Ok.
	 */
	public void addGoal(String goalId) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					AddGoalTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		final String url = "https://m.wearable.example/api/h-goal/add-health-goal?goal_id="
				+ goalId;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("result")) {
								if (object.getInt("result") == 1) {
									EventBus.getDefault().post(ServerStatus.Ok,
											AddGoalTag);
								}else{
									EventBus.getDefault().post(ServerStatus.ServerError,
											AddGoalTag);
								}
							}else{
								EventBus.getDefault().post(ServerStatus.ServerError,
										AddGoalTag);
							}
						} catch (JSONException e) {
							EventBus.getDefault().post(ServerStatus.ParseError,
									AddGoalTag);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								AddGoalTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Sends both the goal id and the user id. On Ok the cached rank users are left unchanged;
	 * oppositeOp is the separate call that changes their local state.
	 */
	public void addGood(String goalId, String uid) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					AddGoodTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}

		final String url = "https://m.wearable.example/api/h-goal/add-health-goal-good?goal_id="
				+ goalId + "&uid=" + uid;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("result")) {
								if (object.getInt("result") == 1) {
									EventBus.getDefault().post(ServerStatus.Ok,
											AddGoodTag);
								}else{
									EventBus.getDefault().post(ServerStatus.ServerError,
											AddGoodTag);
								}
							}else{
								EventBus.getDefault().post(ServerStatus.ServerError,
										AddGoodTag);
							}
						} catch (JSONException e) {
							EventBus.getDefault().post(ServerStatus.ParseError,
									AddGoodTag);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								AddGoodTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	/**
	 * Mirrors addGood, using RemoveGoodTag and the remove-good request, with the same result
	 * mapping.
	 */
	public void removeGood(String goalId, String uid) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(ServerStatus.ServerError,
					RemoveGoodTag);
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		final String url = "https://m.wearable.example/api/h-goal/remove-health-goal-good?goal_id="
				+ goalId + "&uid=" + uid;
		final StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.has("result")) {
								if (object.getInt("result") == 1) {
									EventBus.getDefault().post(ServerStatus.Ok,
											RemoveGoodTag);
								}else{
									EventBus.getDefault().post(ServerStatus.ServerError,
											RemoveGoodTag);
								}
							}else{
								EventBus.getDefault().post(ServerStatus.ServerError,
										RemoveGoodTag);
							}
						} catch (JSONException e) {
							EventBus.getDefault().post(ServerStatus.ParseError,
									RemoveGoodTag);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequestManager.reportError(error);
						EventBus.getDefault().post(ServerStatus.ServerError,
								RemoveGoodTag);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mAccountReq.getmAcceessToken());
				return headers;
			}
		};

		DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,
				getClass().getName());
	}

	private void parseHealthGoal(String response) {
		// The list is cleared before parsing. If an element fails partway through the array,
		// ParseError is posted while the list still holds the entries added before that element.
		healthTitles.clear();
		// The exact text "[]" and any reply that parses to a zero-length array post Empty. Any
		// other reply goes through JSONArray, and malformed text posts ParseError.
		if (response != null && !response.equals("[]")) {
			try {
				JSONArray array = new JSONArray(response);
				// A non-empty reply that parses to a zero-length array posts Empty on
				// HealthGoalTag.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						final HealthTitle title = HealthTitle
								.parse(array.getJSONObject(i));
						// product type 2 only keeps shoe goals
						if(ProductType.mCurreentProductType == ProductType.RunShoe){
							if(title.isShoe()){
								healthTitles.add(title);
							}
						}else{
							healthTitles.add(title);
						}
					}
					// Ok is posted even when the RunShoe filter drops every entry, so an Ok
					// subscriber may find healthTitles empty.
					EventBus.getDefault().post(ServerStatus.Ok, HealthGoalTag);
				} else {
					EventBus.getDefault().post(ServerStatus.Empty, HealthGoalTag);
				}
			} catch (JSONException e) {
				VolleyLog.e("ParseError");
				EventBus.getDefault().post(ServerStatus.ParseError,
						HealthGoalTag);
			}
		} else {
			EventBus.getDefault().post(ServerStatus.Empty, HealthGoalTag);
		}
	}

	private void parseHealthCatagGoal(String response) {
		// Cleared first, as in parseHealthGoal, so a parse failure can leave a partial list.
		mHealthCatagGoals.clear();
		if (response != null && !response.equals("[]")) {
			try {
				JSONArray array = new JSONArray(response);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						final HealthCatagGoal goal = HealthCatagGoal
								.parse(array.getJSONObject(i));
						// Keeps only goals whose checked value is 0 and that isShowItem accepts.
						// For example, with three goals of which two are checked, the list ends
						// with at most one.
						if (goal.getChecked() == 0 && goal.isShowItem()){
							mHealthCatagGoals.add(goal);
						}
					}
					// Ok follows any non-empty array, even when the filter kept nothing, so an
					// empty mHealthCatagGoals can accompany Ok.
					EventBus.getDefault().post(ServerStatus.Ok,
							HealthCatagGoalTag);
				} else {
					EventBus.getDefault().post(ServerStatus.Empty,
							HealthCatagGoalTag);
				}
			} catch (JSONException e) {
				VolleyLog.e("ParseError");
				EventBus.getDefault().post(ServerStatus.ParseError,
						HealthCatagGoalTag);
			}
		} else {
			EventBus.getDefault()
					.post(ServerStatus.Empty, HealthCatagGoalTag);
		}
	}

	private void parseHealthCatag(String response) {
		mHealthCatags.clear();
		if (response != null && !response.equals("[]")) {
			try {
				JSONArray array = new JSONArray(response);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						final HealthCatag catag = HealthCatag.parse(array
								.getJSONObject(i));
						// product type 2 only keeps shoe categories
						if(ProductType.mCurreentProductType == ProductType.RunShoe){
							if(catag.isShoe()){
								mHealthCatags.add(catag);
							}
						}else{
							mHealthCatags.add(catag);
						}
					}
					EventBus.getDefault().post(ServerStatus.Ok, HealthCatagTag);
				} else {
					EventBus.getDefault().post(ServerStatus.Empty, HealthCatagTag);
				}
			} catch (JSONException e) {
				// Unlike parseHealthGoal and parseHealthCatagGoal, this parser writes no log line
				// on a parse failure.
				EventBus.getDefault().post(ServerStatus.ParseError,
						HealthCatagTag);
			}
		} else {
			EventBus.getDefault().post(ServerStatus.Empty, HealthCatagTag);
		}
	}

	/**
	 * Replaces mRankInfo on every reply that parses. A reply without "ranks" still posts Ok,
	 * leaving mRankUsers empty. This differs from the list parsers, which post Empty for an
	 * empty array.
	 */
	private void parseRank(String response) {
		mRankUsers.clear();
		// equalsIgnoreCase behaves the same as equals for "[]". Any other text must parse as a
		// JSON object, so an array reply such as [{}] posts ParseError.
		if (response != null && !response.equalsIgnoreCase("[]")) {
			try {
				JSONObject object = new JSONObject(response);
				// mRankInfo is replaced before the ranks are read. If a later element fails,
				// ParseError is posted with the new mRankInfo and a partly filled mRankUsers.
				mRankInfo = RankInfo.parseJson(object);
				if (object.has("ranks")) {
					JSONArray jsonArray = object.getJSONArray("ranks");
					// An empty ranks array skips the loop and still posts Ok, just as a reply
					// without ranks does.
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							User user = User.parseShoeUser(jsonArray
									.getJSONObject(i));
							mRankUsers.add(user);
						}
					}
				}
				EventBus.getDefault().post(ServerStatus.Ok, HealthRankTag);
			} catch (JSONException e) {
				VolleyLog.e("rank ParseError");
				EventBus.getDefault().post(ServerStatus.ParseError,
						HealthRankTag);
			}
		} else {
			EventBus.getDefault().post(ServerStatus.Empty, HealthRankTag);
		}
	}
}
