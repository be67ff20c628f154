/*
 * Fetches one day's sport totals from the server and stores them in an SssInfo. When the database
 * check for the current user passes, it also saves them as one local ShoeWalkRun row.
 * get_day_sportinfo sends the request and parse_sport_info handles the reply. Both report to the
 * InitStackListener: checkFail on errors, checkSuccess after the save step. The class also holds
 * an info-id selector and a DravaFenData list that clearData empties.
 */
package com.dravafen.app.shoe.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.SssInfo;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.ShoeWalkRun;
import com.dravafen.app.storage.database.ShoeWalkRunDao;
import com.dravafen.app.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoeReq extends BaseInitReq {

    public static final int SPORT_INFO_ID = 0;

    public static final int SLEEP_INFO_ID = 1;

    public static final int SIT_INFO_ID = 2;

    /**
     * Starts at SPORT_INFO_ID; setCurrentInfoId stores any int without checking it against the
     * three constants.
     */
    private int mCurrentInfoId = SPORT_INFO_ID;

    private SssInfo mSssInfo = new SssInfo();

    private ArrayList<DravaFenData> mDravaFenDatas = new ArrayList<DravaFenData>();

    private String fromtime = null;

    private DravaFenData mDravaFenData;

    public DravaFenData getmDravaFenData() {
        return mDravaFenData;
    }

    public void setmDravaFenData(DravaFenData mDravaFenData) {
        this.mDravaFenData = mDravaFenData;
    }

    public ShoeReq(RequestManager requestManager) {
        super(requestManager);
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

    public void setCurrentInfoId(int pinfo_id) {
        mCurrentInfoId = pinfo_id;
    }

    /*
     * 清除server中一些数据 方便统一内存管理
     */
    public void clearData() {
        // Only the list is cleared; mSssInfo and mDravaFenData keep their values.
        mDravaFenDatas.clear();
    }

    public ArrayList<DravaFenData> getmDravaFenDatas() {
        return mDravaFenDatas;
    }

    @Override
    public void get_day_sportinfo(String pdate) {
        // A null date means today, formatted with the SDF1 pattern of TimeZoneUtils, and is sent
        // as the ymd query parameter.
        String _seyetrday = pdate == null ? TimeZoneUtils.convertTimeToString2(System.currentTimeMillis()
                ,TimeZoneUtils.DravaFenDateFormate.SDF1,false) : pdate;
        String url = "https://m.api.example/api/biz/get-comm-stat" + "?ymd=" + _seyetrday;
        // This constructor sends a GET, and the response body goes straight to parse_sport_info.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parse_sport_info(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error is reported and then signals checkFail, so the listener
                // hears one outcome for this request.
                mRequestManager.reportError(volleyError);
                if (mInitStackListener != null)
                    mInitStackListener.checkFail();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> head = new HashMap<>();
                head.put("Authorization","Bearer " + mAccountReq.getmAcceessToken());
                return head;
            }
        };

        DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest,ShoeReq.this.getClass().getName());

    }

    /*
     *json格式
     {
     "distance": 10, //单位（米）
     "calorie": 10,
     "duration": 120, //单位（秒）
     "steps": 11,
     "run_steps": 1,
     "walk_steps": 10
     }
     */
    private void parse_sport_info(String data) {
        // Sport values are zeroed first and then set one by one as keys parse, so a missing key
        // partway through leaves the earlier values set and the rest at zero.
        mSssInfo.setSport(0, 0, 0, 0);
        if (data != null) {
            JSONObject jsonObject;
            float distance = 0;
            float calorie = 0;
            int duration = 0;
            int step_count = 0;
            int walk_steps = 0;
            int run_steps = 0;
            try {
                jsonObject = new JSONObject(data);

                // distance, calorie, duration and steps are required: getDouble and getInt throw
                // JSONException when a key is absent, which leads to checkFail.
                distance = (float) jsonObject.getDouble("distance");
                mSssInfo.setSport_info_center_info(distance);
                calorie = (float) jsonObject.getDouble("calorie");
                mSssInfo.setSport_info_left_info(calorie);
                duration = jsonObject.getInt("duration");
                mSssInfo.setSport_info_right_info(duration);
                step_count = jsonObject.getInt("steps");
                mSssInfo.setSport_info_step(step_count);
                // walk_steps and run_steps are optional and default to 0.
                walk_steps = jsonObject.has("walk_steps")?jsonObject.getInt("walk_steps"):0;
                run_steps = jsonObject.has("run_steps")?jsonObject.getInt("run_steps"):0;

                //数据库添加记录 将服务器的数据保存下来
                DataManager dataBaseManager = DataManager.getInstance();
                ShoeWalkRun shoeWalkRun = new ShoeWalkRun();
                ShoeWalkRunDao shoeWalkRunDao = dataBaseManager.getShoeWalkRunDao();

                // The local row is written only when isNull holds for the current uid; otherwise
                // nothing is saved and checkFail is sent.
                if(dataBaseManager.isNull(mAccountReq.getAccount().getUid())){
                    // At most one row is inserted, and walking wins. With the sample reply
                    // (walk_steps 10, run_steps 1), one row of 10 steps is stored with calorie 10
                    // and duration 120, and the run step is not stored.
                    if(walk_steps > 0){
                        shoeWalkRun.setCalorie(mSssInfo.getSport_info_left_info());
                        shoeWalkRun.setDuration((float) mSssInfo.getSport_info_right_info());
                        shoeWalkRun.setCompany(1);
                        shoeWalkRun.setBack_step(0);
                        // Start and end both come from separate reads of the current clock, so the
                        // row spans no real activity time.
                        shoeWalkRun.setStart_time(System.currentTimeMillis());
                        shoeWalkRun.setEnd_time(System.currentTimeMillis());
                        shoeWalkRun.setFront_step(0);
                        shoeWalkRun.setIsFromserver(true);
                        shoeWalkRun.setSport_item_id(3);
                        shoeWalkRun.setSteps(walk_steps);
                        shoeWalkRun.setUid(mAccountReq.getAccount().getUid());
                        // The row is flagged as already uploaded and as coming from the server.
                        shoeWalkRun.setUpload_status(true);
                        shoeWalkRunDao.insert(shoeWalkRun);
                    }else if(run_steps > 0){
                        // A run-only row carries zero calorie and zero duration, unlike the
                        // walking row.
                        shoeWalkRun.setCalorie(0.0F);
                        shoeWalkRun.setDuration(0.0F);
                        shoeWalkRun.setCompany(1);
                        shoeWalkRun.setBack_step(0);
                        shoeWalkRun.setStart_time(System.currentTimeMillis());
                        shoeWalkRun.setEnd_time(System.currentTimeMillis());
                        shoeWalkRun.setFront_step(0);
                        shoeWalkRun.setIsFromserver(true);
                        shoeWalkRun.setSport_item_id(4);
                        shoeWalkRun.setSteps(run_steps);
                        shoeWalkRun.setUid(mAccountReq.getAccount().getUid());
                        shoeWalkRun.setUpload_status(true);
                        shoeWalkRunDao.insert(shoeWalkRun);
                    }
                    // checkSuccess is sent even when both step counts are 0 and no row was
                    // inserted.
                    if(mInitStackListener != null){
                        mInitStackListener.checkSuccess();
                    }

                }else{
                    if(mInitStackListener != null){
                        mInitStackListener.checkFail();
                    }
                }

            } catch (JSONException e) {
                if (mInitStackListener != null)
                    mInitStackListener.checkFail();
            }
        }else{
            // A null body also ends in checkFail, after the SssInfo has been zeroed.
            if (mInitStackListener != null)
                mInitStackListener.checkFail();
        }
    }
}
