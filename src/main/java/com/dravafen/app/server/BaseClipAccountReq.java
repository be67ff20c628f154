/*
 * Runs the account flows against the remote API: sign-up, verification, token check, login,
 * profile fetch and update, and sign-out. Each flow uses a Volley string request queued on the
 * application. Its callbacks parse the reply and post the outcome on the default EventBus as an
 * AccountCheck value (success, other, fail or Empty), tagged with a string naming the flow, so
 * screens learn results by subscribing. Successful login, registration and profile parses store
 * the token in the shared mAcceessToken field and the parsed Account in mAccount, and persist
 * credentials and profile JSON through PreviousUserInfo and DataManager. updateProfile reads
 * mAcceessToken for its header, so one of those flows must have set it first; the login and
 * profile parsers call updateProfile themselves to push the app language.
 */
package com.dravafen.app.server;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class BaseClipAccountReq extends TargetReq {

    /**
     * Sends the caller's map as the POST form body. The credentials are not added to that body;
     * they travel into parseRegister so they can be saved with the returned token. A network or
     * HTTP error posts fail under "register".
     */
    public void register(final Map<String, String> mMap, final String mAccount, final String mPassword) {
        StringRequest mRequest = new StringRequest(Method.POST, "https://m.api-server.example/api/site/sign-up-validate", new Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    parseRegister(result, mAccount, mPassword);
                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError pE) {

                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "register");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return mMap;
            }

        };
        DravaFenApplication.INSTANCE.addToRequestQueue(mRequest, this.getClass().getName());
    }

    public void verification(final String mAccount) {
        String lang = "";
        // The lang query value is cn when the application reports Chinese and en otherwise. No
        // method is given, so the request is a GET.
        if (DravaFenApplication.INSTANCE.isChinese()) {
            lang = "https://m.api-server.example/api/site/sign-up?identifier=" + mAccount + "&lang=cn";
        } else {
            lang = "https://m.api-server.example/api/site/sign-up?identifier=" + mAccount + "&lang=en";
        }

        StringRequest mRequest = new StringRequest(lang, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    parseVerication(result);
                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError pE) {

                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "verification");
            }
        });
        // One retry with a zero backoff multiplier, so both attempts wait 25000 ms. The second
        // timeout is 25000 + 25000 × 0.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 0f));

        DravaFenApplication.INSTANCE.addToRequestQueue(mRequest, this.getClass().getName());
    }

    public void check_accesstoken(final String token) {
        String url = "https://m.api-server.example/api/site/is-valid-token?access_token=" + token;
        StringRequest request = new StringRequest(url, new Listener<String>() {

            @Override
            public void onResponse(String pResponse) {
                try {
                    JSONObject responseObj = new JSONObject(pResponse);
                    // Only a result of 1 counts as a valid token; any other value posts other. A
                    // reply without result throws, and the exception is only printed.
                    if (responseObj.getInt("result") == 1) {
                        EventBus.getDefault().post(AccountTag.AccountCheck.success, "check");
                    }else {
                        EventBus.getDefault().post(AccountTag.AccountCheck.other, "check");
                    }

                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {
                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "check");
            }
        });

        DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());
    }

    public void updateProfile(final Map<String, String> mMap) {
        // Firmware version is added only when DataManager exists and the device info reports one.
        // getmDeviceInfo must return non-null here or this line throws.
        DataManager mDataManager = DataManager.getInstance();
        if (mDataManager != null) {
            DeviceInfo mDeviceInfo = mDataManager.getmDeviceInfo();
            if (mDeviceInfo.getFireware() != null) {
                mMap.put("firmware_version", mDeviceInfo.getFireware());
            }
        }

        // These fields are written into the caller's own map, so that map is changed. A caller map
        // holding only default_lang is sent with five or six extra keys, depending on whether
        // firmware is known.
        String language = DravaFenApplication.INSTANCE.getResources().getConfiguration().locale.getLanguage();
        mMap.put("device_os", "Android:" + SystemUtil.getSystemVersion());
        mMap.put("device_name", SystemUtil.getDeviceBrand() + "   " + SystemUtil.getSystemModel());
        mMap.put("app_version", AppUtil.getVersion(DravaFenApplication.INSTANCE));
        mMap.put("device_lang", language);
        mMap.put("device_time_zone", TimeZone.getDefault().getID());

        StringRequest request = new StringRequest(Method.POST, "https://m.api-server.example/api/user/update-profile", new Listener<String>() {

            @Override
            public void onResponse(String pResponse) {
                try {
                    // Device type 0 always sends the reply down parseUpdateInfo's second branch,
                    // which takes the username from email or mobile.
                    parseUpdateInfo(pResponse, 0);
                } catch (JSONException pE) {

                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {
                mRequestManager.reportError(pError);
                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "information");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return mMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> m = new HashMap<String, String>();
                // getHeaders runs when Volley sends the request, so the header carries whatever
                // mAcceessToken holds at that moment, not at the time of the call.
                String str = "Bearer " + mAcceessToken;
                m.put("Authorization", str);
                return m;
            }
        };
        DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());
    }

    public void get_myprofile(final String accesstoken) {
        StringRequest request = new StringRequest("https://m.api-server.example/api/user/get-profile", new Listener<String>() {

            @Override
            public void onResponse(String pResponse) {
                try {
                    // The product type is read when the reply arrives, and it decides which
                    // parseProfile branch handles it.
                    parseProfile(pResponse, accesstoken, ProductType.mCurreentProductType);
                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {

                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "loginprofile");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> m = new HashMap<String, String>();
                // Uses the token argument, because mAcceessToken is only set to it once
                // parseProfile gets past its rejection checks.
                String str = "Bearer " + accesstoken;
                m.put("Authorization", str);
                return m;
            }
        };
        DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());

    }

    /**
     * Both callbacks are empty, so sign-out posts no event and leaves mAcceessToken and mAccount
     * as they were, whatever the server answers.
     */
    public void sign_out() {
        String mUrl = "https://m.api-server.example/api/site/sign-out" + "?access_token=" + mAcceessToken + "&device_token="
                + DravaFenApplication.getDeviceToken();
        StringRequest request = new StringRequest(mUrl, new Listener<String>() {

            @Override
            public void onResponse(String pResponse) {

            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {
            }
        });
        DravaFenApplication.INSTANCE.addToRequestQueue(request, this.getClass().getName());

    }

    public void login(final String mAccount, final String mPassword) {
        StringRequest mRequeRequest = new StringRequest(Method.POST, "https://m.api-server.example/api/site/sign-in", new Listener<String>() {

            @Override
            public void onResponse(String pResponse) {

                // No try block is needed here, because parseLogin handles null and malformed
                // replies itself.
                parseLogin(pResponse, mAccount, mPassword);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {
                EventBus.getDefault().post(AccountTag.AccountCheck.fail, "login");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so the device token is read at send time.
                Map<String, String> mMap = new HashMap<String, String>();
                mMap.put("identifier", mAccount);
                mMap.put("password", mPassword);
                mMap.put("device_token", DravaFenApplication.getDeviceToken());
                return mMap;
            }

        };
        // A 10000 ms first timeout and one retry with multiplier 1.0. The retry waits 10000 +
        // 10000 × 1.0 = 20000 ms.
        mRequeRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, 1.0f));
        DravaFenApplication.INSTANCE.addToRequestQueue(mRequeRequest, this.getClass().getName());
    }

    private void parseRegister(String result, final String mUserName, final String mPassword) throws JSONException {
        if (result == null) {
            EventBus.getDefault().post(AccountTag.AccountCheck.other, "register");
            return;
        }
        JSONObject responseObj = new JSONObject(result);
        // A reply carrying code never reaches the token branch. Of the codes, only 1001 posts
        // other.
        if (responseObj.has("code")) {
            int code = responseObj.getInt("code");
            if (code == 1001) {
                EventBus.getDefault().post(AccountTag.AccountCheck.other, "register");
            }
        } else if (responseObj.has("access_token")) {
            // The token, credentials and username are all stored before success is posted, so
            // subscribers find them ready. mAccount is cleared so no earlier user's Account
            // outlives the registration.
            mAcceessToken = responseObj.getString("access_token");
            PreviousUserInfo mUserInfo = new PreviousUserInfo(mUserName, mPassword, mAcceessToken);
            mUserInfo.savePref();
            mAccount = null;
            DataManager dm = DataManager.getInstance();
            dm.setUsername(mUserName);

            EventBus.getDefault().post(AccountTag.AccountCheck.success, "register");
        }
    }

    private void parseVerication(String result) throws JSONException {
        JSONObject responseObj = new JSONObject(result);
        // A result of 1 posts success. Otherwise only code 1003 posts other, and a missing code
        // key throws out to the listener, which prints it.
        if (responseObj.getInt("result") == 1) {
            EventBus.getDefault().post(AccountTag.AccountCheck.success, "verification");
        } else {
            int code = responseObj.getInt("code");
            if (code == 1003) {
                EventBus.getDefault().post(AccountTag.AccountCheck.other, "verification");
            }
        }
    }

    private void parseLogin(String result, final String mUserName, final String mPassword) {
        // Cleared first, so a failed or rejected login leaves no earlier Account in place.
        mAccount = null;
        if (result == null) {
            EventBus.getDefault().post(AccountTag.AccountCheck.fail, "login");
            return;
        }
        // rejected records that other was already posted. This stops the finally block from
        // posting fail as well for the same reply.
        boolean rejected = false;
        try {
            JSONObject responseObj = new JSONObject(result);
            if (responseObj.has("result") && responseObj.getInt("result") == 0) {
                rejected = true;
                EventBus.getDefault().post(AccountTag.AccountCheck.other, "login");
            }

        } catch (JSONException pE) {
            // the response is parsed again below
        } finally {
            // The finally block runs even after a rejection or a parse error. For {"result":0},
            // other is posted first, then getString("access_token") throws here, and fail is
            // suppressed because rejected is true. Non-JSON text throws in both blocks and posts
            // fail once.
            try {
                JSONObject responseObj = new JSONObject(result);
                mAcceessToken = responseObj.getString("access_token");
                PreviousUserInfo mUserInfo = new PreviousUserInfo(mUserName, mPassword, mAcceessToken);
                mUserInfo.savePref();

                // Evaluated before the username is stored. The GPS data itself is only cleared
                // later, and only if the adult profile passes the height and weight check.
                boolean shouldClean = GpsData.getInstance().isShouldClear(mUserName);
                DataManager dm = DataManager.getInstance();
                dm.setUsername(mUserName);
                // 获取之前的选择情况
                ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(mUserName, 0);

                // The raw login reply is stored under this user with the restored product type. It
                // is stored before the Account is parsed, so it is saved even if the profile later
                // proves incomplete.
                dm.updateUserInfo(mUserName, result, ProductType.mCurreentProductType);

                mAccount = Account.parseMainJson(responseObj.toString());
                if (mAccount.getmProfileForAdult() != null) {
                    int height = mAccount.getmProfileForAdult().getHeight();
                    int weight = mAccount.getmProfileForAdult().getWeight();
                    // Both values must be positive. Height 170 with weight 0 posts other, so the
                    // caller can ask for the missing body data. Success also clears stale GPS data
                    // and dismisses the GPS indicator.
                    if (height > 0 && weight > 0) {
                        EventBus.getDefault().post(AccountTag.AccountCheck.success, "login");

                        if (shouldClean) {
                            GpsData.getInstance().clearGps();
                            EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");
                        }
                    } else {
                        EventBus.getDefault().post(AccountTag.AccountCheck.other, "login");
                    }
                    String lang = "";
                    // The app language zh maps to cn, and anything else maps to en. If the server
                    // holds EN while the app is zh, updateProfile sends default_lang cn, and its
                    // outcome arrives under "information". A server value of CN matches
                    // case-insensitively, and nothing is sent.
                    if (DravaFenApplication.mLang.equals("zh")) {
                        lang = "cn";
                    } else {
                        lang = "en";
                    }
                    if (mAccount.getLang() != null && !mAccount.getLang().equalsIgnoreCase(lang)) {
                        Map<String, String> mMap = new HashMap<String, String>();
                        mMap.put("default_lang", lang);
                        updateProfile(mMap);
                        mAccount.setLang(lang);
                    }
                } else {
                    // A reply with no adult profile posts Empty, and the language sync is skipped.
                    EventBus.getDefault().post(AccountTag.AccountCheck.Empty, "login");
                }
            } catch (JSONException pE1) {
                pE1.printStackTrace();
                if (!rejected) {
                    EventBus.getDefault().post(AccountTag.AccountCheck.fail, "login");
                }
            }

        }

    }

    /**
     * Turns a get-profile reply into mAccount and the stored user JSON. It chooses the baby or
     * adult layout by mDeviceType and posts the result under "loginprofile". A null reply or a
     * literal [] counts as rejected, like result 0.
     */
    protected void parseProfile(String result, final String accesstoken, int mDeviceType) throws JSONException {
        if (result == null || result.equals("[]")) {
            EventBus.getDefault().post(AccountTag.AccountCheck.other, "loginprofile");
            return;

        }

        JSONObject responseObj = new JSONObject(result);
        if (responseObj.has("result") && responseObj.getInt("result") == 0) {
            EventBus.getDefault().post(AccountTag.AccountCheck.other, "loginprofile");
            return;
        }

        DataManager dm = DataManager.getInstance();
        mAcceessToken = accesstoken;

        // For type 1 the Account is parsed from the raw reply. The access token is injected only
        // into the copy saved by DataManager, under the username already stored.
        if (mDeviceType == 1) {
            mAccount = Account.parseJson(result);
            responseObj.put("access_token", accesstoken);
            dm.updateUserInfo(dm.getUsername(), responseObj.toString(), mDeviceType);
            ProfileForBaby mBaby = mAccount.getmProfileForBaby();
            int height = mBaby.getHeight();
            int weight = mBaby.getWeight();
            if (height > 0 && weight > 0) {
                EventBus.getDefault().post(AccountTag.AccountCheck.success, "loginprofile");
            } else {
                EventBus.getDefault().post(AccountTag.AccountCheck.other, "loginprofile");
            }

        } else {
            // The adult layout needs user_profile. Without it the reply posts Empty, and nothing
            // is stored.
            if (!responseObj.has("user_profile")) {
                EventBus.getDefault().post(AccountTag.AccountCheck.Empty, "loginprofile");
                return;

            }
            // An empty email falls back to mobile as the username. Either key being absent throws,
            // and the exception goes to the get_myprofile listener.
            String mEmail = responseObj.getString("email");
            if (mEmail.isEmpty()) {
                mEmail = responseObj.getString("mobile");
            } else {
                mEmail = responseObj.getString("email");
            }
            dm.setUsername(mEmail);
            responseObj.put("access_token", accesstoken);
            dm.updateUserInfo(mEmail, responseObj.toString(), mDeviceType);
            mAccount = Account.parseJson(responseObj.toString());
            ProfileForAdult mAdult = mAccount.getmProfileForAdult();
            if (mAdult != null) {
                int height = mAdult.getHeight();
                int weight = mAdult.getWeight();
                if (height > 0 && weight > 0) {
                    EventBus.getDefault().post(AccountTag.AccountCheck.success, "loginprofile");
                } else {
                    EventBus.getDefault().post(AccountTag.AccountCheck.other, "loginprofile");
                }
            } else {
                EventBus.getDefault().post(AccountTag.AccountCheck.other, "loginprofile");

            }

            String lang = "";
            if (DravaFenApplication.mLang.equals("zh")) {
                lang = "cn";
            } else {
                lang = "en";
            }
            // Same language sync as in login. A null or matching server language ends here;
            // otherwise default_lang is pushed and mirrored locally.
            if (mAccount.getLang() == null || mAccount.getLang().equalsIgnoreCase(lang)) {
                return;
            }
            Map<String, String> mMap = new HashMap<String, String>();
            mMap.put("default_lang", lang);
            updateProfile(mMap);
            mAccount.setLang(lang);
        }
    }

    /**
     * Handles the update-profile reply. It re-stores the user JSON with the current mAcceessToken
     * added and refreshes mAccount. Null, [] or result 0 posts other under "information".
     */
    protected void parseUpdateInfo(String result, int mDeviceType) throws JSONException {
        if (result == null || result.equals("[]")) {
            EventBus.getDefault().post(AccountTag.AccountCheck.other, "information");
            return;
        }

        JSONObject responseObj = new JSONObject(result);
        if (responseObj.has("result") && responseObj.getInt("result") == 0) {
            EventBus.getDefault().post(AccountTag.AccountCheck.other, "information");
            return;
        }

        DataManager dm = DataManager.getInstance();
        // Only callers passing 1 reach this branch; updateProfile always passes 0.
        if (mDeviceType == 1) {
            mAccount = Account.parseJson(result);
            responseObj.put("access_token", mAcceessToken);
            dm.updateUserInfo(dm.getUsername(), responseObj.toString(), mDeviceType);

        } else {
            String mEmail = responseObj.getString("email");
            if (mEmail.isEmpty()) {
                mEmail = responseObj.getString("mobile");
            } else {
                mEmail = responseObj.getString("email");
            }
            dm.setUsername(mEmail);
            responseObj.put("access_token", mAcceessToken);
            dm.updateUserInfo(mEmail, responseObj.toString(), mDeviceType);
            mAccount = Account.parseMainJson(responseObj.toString());

        }
        // Posted only after the user JSON and mAccount are refreshed, so subscribers read the
        // updated profile.
        EventBus.getDefault().post(AccountTag.AccountCheck.success, "information");
    }
}
