/*
 * Fetches two-week activity, sleep and posture statistics over HTTP with Volley and turns them
 * into bar-chart values and per-day detail rows. getDayInfoFromNetWork picks an endpoint from
 * mChartType, and getDayInfoBabyFromNetWork always uses the baby sleep endpoint; their response
 * listeners pass the raw JSON to showChart or showBabyChart. Those methods start one background
 * thread per chart type. The thread walks SHOW_DAY_NUM days, calls the matching parse method for
 * each day, and stores one BarModel per day under the page number. The parse methods fill shared
 * day fields and the static per-activity holders, then store a list of row maps under pair *
 * SHOW_DAY_NUM + bar position. A registered ChartDataCallBack supplies the selected bar and is
 * told when to refresh the list or chart, or that a page failed; computeAverageLine reads the
 * maximum that a finished build leaves behind.
 */
package com.dravafen.app.server;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.AverageDesc;
import com.dravafen.app.model.BarModel;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化图表数据
 * 
 */
public class ChartReq {
    /**
     * Supplies the access token for the Authorization header of every request and receives each
     * Volley error through reportError before the callback is told.
     */
    private final RequestManager mRequestManager;

    /**
     * Protected, so instances come from this package or from subclasses; the manager passed in is
     * kept for the life of the object and is needed before any request is sent.
     */
    protected ChartReq(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * Number of days on one chart page. Page pair p uses day offsets p*14 to p*14+13 for
     * StringUtil.getlastdayTime, and detail indexes p*14 to p*14+13. The field is public and not
     * final, so a change affects every index computed afterwards, including lookups for pages
     * built before the change.
     */
    public static int SHOW_DAY_NUM = 14;
    /**
     * Chooses the endpoint, parser, worker thread and storage used by every type-dependent method;
     * a new instance starts on the sit chart.
     */
    private ChartType mChartType = ChartType.Sit;

    /**
     * 睡眠
     */
    private int day_sleep_time = 0;

    /**
     * The deep, light and awake totals are rebuilt by the sleep parsers for each day, in the units
     * the response gives. They only ever hold the last day parsed, and are read right after the
     * parse call by the chart thread.
     */
    private int day_deepsleep_time = 0;

    private int day_lowsleep_time = 0;

    /**
     * Set only by the baby sleep parser, from the day's active_time field, and shown in the
     * right-hand cell of the baby row.
     */
    private int day_active_time = 0;
    
    /**
     * Included in day_sleep_time for adult sleep, but left out of it for baby sleep, so the two
     * sleep charts measure different totals.
     */
    private int day_awakesleep_time = 0;

    /**
     * The start and stop strings are reset to empty before each day. The adult parser converts
     * them from the SDF2 format to local SDHM text for its first row.
     */
    private String day_startsleep_time = null;

    private String day_stopsleep_time = null;

    /**
     * 久坐
     */

    private int day_sit_time = 0;

    /**
     * The good-posture time comes from the day's ok field. Against day_sit_time, which comes from
     * total, it gives the height of the sit bar.
     */
    private int day_sitok_time = 0;

    /**
     * Comes from the day's ng field and is formatted into the right-hand cell of the sit row.
     */
    private int day_sitng_time = 0;

    /**
     * list Data
     */
    private SparseArray<ArrayList<Map<String, Object>>> mSportSparseArray = new SparseArray<ArrayList<Map<String, Object>>>();

    /**
     * Holds the detail rows for the sleep chart, shared by adult and baby parsing and keyed by
     * pair * SHOW_DAY_NUM + bar position. A baby build and an adult build therefore write over
     * each other's rows for the same index.
     */
    private SparseArray<ArrayList<Map<String, Object>>> mSleepSparseArray = new SparseArray<ArrayList<Map<String, Object>>>();

    /**
     * Holds the detail rows for the sit chart. Each entry is a single-row list, keyed the same way
     * as the sport and sleep rows.
     */
    private SparseArray<ArrayList<Map<String, Object>>> mSitSparseArray = new SparseArray<ArrayList<Map<String, Object>>>();

    /**
     * chart Data
     */
    private SparseArray<ArrayList<BarModel>> mSportBarSparseArray = new SparseArray<ArrayList<BarModel>>();

    /**
     * Holds the bar lists keyed by page number, with one list of up to SHOW_DAY_NUM bars per page.
     * The list is filled in place while its thread parses each day.
     */
    private SparseArray<ArrayList<BarModel>> mSitBarSparseArray = new SparseArray<ArrayList<BarModel>>();

    /**
     * Sleep bar lists are shared by the adult and baby builds, just as the sleep detail rows are.
     */
    private SparseArray<ArrayList<BarModel>> mSleepBarSparseArray = new SparseArray<ArrayList<BarModel>>();

    /**
     * 当前两周中的最大值
     */
    private int mCurMax = 0;

    /**
     * The value that maps to full chart height in getScreenHeight and getPre. computeAverageLine
     * sets it, and every chart thread resets it to 0 when it starts, so heights asked for during a
     * rebuild come back as 0 until computeAverageLine runs again.
     */
    private int mBaseLine = 0;

    /**
     * Non-null while a sport build runs. showChart starts no second sport build until the running
     * thread clears this at its end, so a sport response that arrives meanwhile is dropped.
     */
    private Thread mSportThread = null;

    /**
     * Used by both showChart for adult sleep and showBabyChart, so at most one sleep build of
     * either kind runs at a time, and the response that loses is ignored.
     */
    private Thread mSleepThread = null;

    /**
     * Non-null while a sit build runs. It follows the same start and clear rule as the sport
     * thread.
     */
    private Thread mSitThread = null;
    
    /**
     * Optional. Every use checks for null, so with no callback registered the data is still parsed
     * and stored, but nothing is notified and getCurrentListData returns null.
     */
    private ChartDataCallBack mChartDataCallBack;
    
    /**
     * Holds the target used by the last computeAverageLine call: the stored target for the user
     * and product on the sport chart, or sleepVal * 60 on the sleep chart.
     */
    private int mTargetDigit;
    
    /**
     * Carries the digit and unit of the average-line label. The same object is overwritten by
     * every computeAverageLine call, so a caller holding it sees the latest values.
     */
    private AverageDesc mAverageDesc = new AverageDesc();

    public AverageDesc getmAverageDesc() {
        return mAverageDesc;
    }

    /**
     * Only one callback is held; registering another replaces the first without telling it.
     */
    public void registerChartDataCallBack(ChartDataCallBack chartDataCallBack) {
        mChartDataCallBack = chartDataCallBack;
    }

    /**
     * After this, threads and error listeners still run, but they skip every notification, and
     * getCurrentListData returns null.
     */
    public void UnregisterChartDataCallBack() {
        mChartDataCallBack = null;
    }

    /**
     * Empties the rows and bars of all three chart types, whatever mChartType is. Until new data
     * is parsed, getCurrentListData and getCurDates return null for every page.
     */
    public void clearListData() {
        mSportSparseArray.clear();
        mSleepSparseArray.clear();
        mSitSparseArray.clear();
        mSportBarSparseArray.clear();
        mSitBarSparseArray.clear();
        mSleepBarSparseArray.clear();
    }

    public ChartType getmChartType() {
        return mChartType;
    }

    /**
     * If the type changes during a build, the running thread skips its refresh calls, and
     * responses to requests sent under the old type are dropped by getDayInfoFromNetWork's
     * listener.
     */
    public void setmChartType(ChartType chartType) {
        this.mChartType = chartType;
    }

    /**
     * The list returned is the one stored for the selected bar position within the given pair of
     * the current chart type, and it is null when there is no callback or that
     * position has not been parsed yet.
     */
    public ArrayList<Map<String, Object>> getCurrentListData(int pair) {
        if(mChartDataCallBack == null){
            return null;
        }
        // Uses the same indexing as the chart threads: for page 1 with bar 3 selected, curPos is
        // 1*14+3 = 17, the index at which tid 3 of page 1 was stored.
        int curPos = pair * SHOW_DAY_NUM + mChartDataCallBack.getSelectedBarPosition();
        if (mChartType == ChartType.Sport) {
            return mSportSparseArray.get(curPos);
        } else if (mChartType == ChartType.Sleep) {
            return mSleepSparseArray.get(curPos);
        } else {
            return mSitSparseArray.get(curPos);
        }

    }

    /**
     * Builds new zero-valued rows for the current type on every call, so they can be shown before
     * real data arrives. Any type other than Sport or Sleep gets the sit template.
     */
    public ArrayList<Map<String, Object>> getCurrentTemplateListData() {
        if (mChartType == ChartType.Sport) {
            return getSportTemplate();
        } else if (mChartType == ChartType.Sleep) {
            return getSleepTemplate();
        } else {
            return getSitTemplate();
        }

    }

    /**
     * Returns the bar list for a page, or null if that page was never built. The list is stored
     * before its first bar is added, so while the thread runs it may hold fewer than SHOW_DAY_NUM
     * bars. The final null is reached only when mChartType is null.
     */
    public ArrayList<BarModel> getCurDates(int pair) {
        if (mChartType == ChartType.Sport) {
            return mSportBarSparseArray.get(pair);
        } else if (mChartType == ChartType.Sleep) {
            return mSleepBarSparseArray.get(pair);
        } else if (mChartType == ChartType.Sit) {
            return mSitBarSparseArray.get(pair);
        }
        return null;
    }

    /**
     * Scales a value to pixels against mBaseLine: height = dis / mBaseLine * screenMax, truncated,
     * using the screenMax argument. A ratio strictly between 0.75 and 0.85 gets another 5 dp. With
     * mBaseLine 10000 and screenMax 400, dis 8000 gives ratio 0.8, so 320 plus 5 dp in pixels,
     * while dis 5000 gives 200. A base line of 0 returns 0.
     */
    public int getScreenHeight(double dis, int screenMax) {
        if (mBaseLine == 0) {
            return 0;
        }
        if (dis / (double) mBaseLine > 0.75 && dis / (double) mBaseLine < 0.85f) {
            int baseValue = (int) ((dis / (double) mBaseLine) * (double) screenMax);
            return baseValue
                    + dip2px(DravaFenApplication.INSTANCE.getApplicationContext(), 5);
        }
        return (int) ((dis / (double) mBaseLine) * (double) screenMax);
    }

    /**
     * Returns the same ratio as getScreenHeight without pixel scaling: 8000 against a base line of
     * 10000 gives 0.8. It returns 0 while the base line is 0.
     */
    public float getPre(double dis) {
        if (mBaseLine == 0) {
            return 0.0f;
        }
        return (float) (dis / (double) mBaseLine);
    }
    
    /**
     * Reads mCurMax, so it is only meaningful after a chart thread of the current type has
     * finished. It sets mBaseLine to mCurMax, raised to the target on the sport and sleep charts
     * when the target is larger, so the target line stays inside the chart. It returns the height
     * of the average line in bar units and fills mAverageDesc with the label.
     */
    public int computeAverageLine(int sleepVal) {
        // Seven eighths of the maximum, by integer arithmetic: a maximum of 800 gives 700. Only
        // the sport branch uses it, when the target is below 1000.
        int targetStd = mCurMax * 7 / 8;
        mBaseLine = mCurMax;
        if (mChartType == ChartType.Sport) {
            DataManager dataManager = DataManager.getInstance();
            mTargetDigit = dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType);
            if (mCurMax < mTargetDigit) {
                mBaseLine = mTargetDigit;
            }
            // Rounds the target down to whole thousands: a target of 8500 gives digit 8, so the
            // label reads 8 k and the line is drawn at 8000.
            int digit = mTargetDigit / 1000;
            if (digit > 0) {
                mAverageDesc.setDigit(digit);
                mAverageDesc.setUnit("k");
                return digit * 1000;
            } else {
                mAverageDesc.setDigit(targetStd);
                mAverageDesc.setUnit(null);
                return targetStd;
            }

        } else if (mChartType == ChartType.Sleep) {
            // sleepVal is multiplied by 60 to match the sleep bars, which are day_sleep_time / 60.
            // With sleepVal 8 the line sits at 480 and the label reads 8 h.
            mTargetDigit = sleepVal * 60;
            if (mCurMax < mTargetDigit) {
                mBaseLine = mTargetDigit;
            }
            mAverageDesc.setDigit(sleepVal);
            mAverageDesc.setUnit("h");
            return mTargetDigit;
        } else {
            // The sit label is always 80 %, and the line is drawn at four fifths of the maximum
            // with integer division: a maximum of 1440 gives 1152. The base line stays at the
            // maximum.
            mAverageDesc.setDigit(80);
            mAverageDesc.setUnit("%");
            return mCurMax * 4 / 5;
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating: at
     * density 3.0, 5 dp gives 15.5 and then 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int screenMax;

    public void setScreenMax(int max) {
        screenMax = max;
    }

    /**
     * Starts a background build of page pair from res for the current chart type, unless a build
     * of that type is already running, in which case res is discarded. It is synchronized, so two
     * responses cannot both find a null thread field and start two builds of one type.
     */
    private synchronized void showChart(final String res, final int pair) {
        if (mChartType == ChartType.Sport) {
            if (mSportThread == null) {
                mSportThread = new Thread() {
                    @Override
                    public void run() {
                        int tid = 0;
                        mBaseLine = 0;
                        mCurMax = 0;
                        // The first day offset and first detail index of the page: page 2 starts
                        // at 28, so its detail rows go to 28 through 41.
                        int chartIndexBeg = pair * SHOW_DAY_NUM;
                        ArrayList<BarModel> barModels = new ArrayList<BarModel>();
                        // Stored before the loop, so getCurDates can return the partly built list.
                        // SparseArray.append replaces the earlier list when the page is already
                        // present.
                        mSportBarSparseArray.append(pair, barModels);
                        // i runs down from SHOW_DAY_NUM - 1 to 0 while tid runs up, so tid is the
                        // bar position: i 13 gives tid 0, and i 0 gives tid 13.
                        for (int i = SHOW_DAY_NUM - 1; i >= 0; i--) {
                            tid = SHOW_DAY_NUM - 1 - i;
                            // The per-day detail list is stored under the pair's first index plus
                            // tid, so each pair keeps its own entries.
                            parse_sport_chat_list(StringUtil.getlastdayTime(i + chartIndexBeg), chartIndexBeg + tid, res);
                            // 柱状
                            BarModel b = new BarModel();
                            // SumSport.day_steps holds the total of the day just parsed, because
                            // parse_sport_chat_list resets it on every call. A day missing from
                            // the response gives a zero bar.
                            b.setData(SumSport.day_steps);
                            // The bar label is produced by getlastdayTime1 from the same offset
                            // used to pick the day key, so each label matches its data.
                            b.setDescBar(StringUtil.getlastdayTime1(i + chartIndexBeg));
                            barModels.add(b);
                            // Keeps the running maximum over this page's bars for
                            // computeAverageLine. The maximum was reset to 0 at the start of the
                            // thread.
                            mCurMax = (int) (mCurMax < b.getData() ? b.getData() : mCurMax);
                            if(mChartDataCallBack != null){
                                // Refreshes the detail list as soon as the selected day's row is
                                // stored, without waiting for the rest of the page, and only while
                                // the sport chart is still shown.
                                if(mChartDataCallBack.getSelectedBarPosition() == tid && getmChartType() == ChartType.Sport){
                                    mChartDataCallBack.refreshList(pair);
                                }
                                
                            } 
                        }
                        // The chart is redrawn once, after the last bar, and only if the user has
                        // stayed on the sport chart.
                        if(getmChartType() == ChartType.Sport && mChartDataCallBack != null){

                            mChartDataCallBack.refreshChart(pair);
                        }
                        // Clearing the field lets the next sport response start a new build.
                        mSportThread = null;
                    }

                };
                mSportThread.start();
            }
        } else if (mChartType == ChartType.Sleep) {
            if (mSleepThread == null) {
                mSleepThread = new Thread() {
                    @Override
                    public void run() {
                        mCurMax = 0;
                        mBaseLine = 0;
                        ArrayList<BarModel> barModels = new ArrayList<BarModel>();
                        mSleepBarSparseArray.append(pair, barModels);
                        int chartIndexBeg = pair * SHOW_DAY_NUM;
                        int tid = 0;
                        for (int i = SHOW_DAY_NUM - 1; i >= 0; i--) {
                            tid = SHOW_DAY_NUM - 1 - i;
                            // parse_sleep_chat_list sets day_sleep_time to zero when the day's
                            // array cannot be read.
                            parse_sleep_chat_list(StringUtil.getlastdayTime(i + chartIndexBeg), chartIndexBeg + tid, res);
                            BarModel b = new BarModel();
                            // Integer division by 60: a day_sleep_time of 450 gives a bar of 7.
                            // computeAverageLine puts its target on the same scale with sleepVal *
                            // 60.
                            b.setData(day_sleep_time / 60);
                            b.setDescBar(StringUtil.getlastdayTime1(i + chartIndexBeg));
                            barModels.add(b);
                            // The maximum is taken over the sleep bars only, because the thread
                            // reset it to 0 when it started.
                            mCurMax = (int) (mCurMax < b.getData() ? b.getData() : mCurMax);
                            if(mChartDataCallBack != null){
                               
                                // Notifies only while the sleep chart is shown, so a build
                                // finishing after the user switched to another type stays silent.
                                if(mChartDataCallBack.getSelectedBarPosition() == tid && getmChartType() == ChartType.Sleep){
                                    mChartDataCallBack.refreshList(pair);
                                }
                               
                            } 
                        }
                        if(getmChartType() == ChartType.Sleep && mChartDataCallBack != null){
                            mChartDataCallBack.refreshChart(pair);
                        }
                        // Clearing the shared sleep field also lets a waiting baby build start.
                        mSleepThread = null;
                    }

                };
                mSleepThread.start();
            }
        } else {
            if (mSitThread == null) {
                mSitThread = new Thread() {
                    @Override
                    public void run() {

                        mCurMax = 0;
                        mBaseLine = 0;
                        ArrayList<BarModel> barModels = new ArrayList<BarModel>();
                        // The sit bars of this page are stored before the loop, like the other
                        // types, so a partial list can be read while the build runs.
                        mSitBarSparseArray.append(pair, barModels);
                        int chartIndexBeg = pair * SHOW_DAY_NUM;
                        int tid = 0;
                        for (int i = SHOW_DAY_NUM - 1; i >= 0; i--) {
                            tid = SHOW_DAY_NUM - 1 - i;
                            parse_sit_chat_list(StringUtil.getlastdayTime(i + chartIndexBeg), chartIndexBeg + tid, res);
                            BarModel b = new BarModel();
                            // A day with no total sitting time gets a zero bar, which also keeps
                            // the division from running with a zero divisor. For example, ok 300
                            // against total 400 gives 300*1440/400 = 1080.
                            if (day_sit_time == 0) {
                                b.setData(0);
                            } else {
                                // share of good posture time, scaled to the minutes of a day
                                b.setData(day_sitok_time * 24 * 60 / day_sit_time);
                            }
                            b.setDescBar(StringUtil.getlastdayTime1(i + chartIndexBeg));
                            barModels.add(b);
                            mCurMax = (int) (mCurMax < b.getData() ? b.getData() : mCurMax);
                            if(mChartDataCallBack != null){
                              
                                // The list is refreshed only for the selected bar, and only while
                                // the sit chart is shown.
                                if(mChartDataCallBack.getSelectedBarPosition() == tid && getmChartType() == ChartType.Sit){
                                    mChartDataCallBack.refreshList(pair);
                                }
                               
                            } 

                        }
                        // The sit chart is redrawn after all SHOW_DAY_NUM bars are built, if the
                        // type has not changed.
                        if(getmChartType() == ChartType.Sit && mChartDataCallBack != null){

                            mChartDataCallBack.refreshChart(pair);
                        }
                        mSitThread = null;
                    }

                };
                mSitThread.start();
            }
        }
    }

    /**
     * Builds a baby sleep page the same way as the sleep branch of showChart, but parses each day
     * with parse_baby_sleep_chart_list. It does not check mChartType before starting, yet it
     * notifies only while the type is Sleep. Because it shares mSleepThread, a baby build and an
     * adult sleep build never overlap.
     */
    private synchronized void showBabyChart(final String res, final int pair) {
        if (mSleepThread == null) {
            mSleepThread = new Thread() {
                @Override
                public void run() {
                    mCurMax = 0;
                    mBaseLine = 0;
                    ArrayList<BarModel> barModels = new ArrayList<BarModel>();
                    mSleepBarSparseArray.append(pair, barModels);
                    int chartIndexBeg = pair * SHOW_DAY_NUM;
                    int tid = 0;
                    for (int i = SHOW_DAY_NUM - 1; i >= 0; i--) {
                        tid = SHOW_DAY_NUM - 1 - i;
                        parse_baby_sleep_chart_list(StringUtil.getlastdayTime(i + chartIndexBeg), chartIndexBeg + tid, res);
                        BarModel b = new BarModel();
                        // For baby data day_sleep_time is deep plus light only, so awake time is
                        // not part of the bar.
                        b.setData(day_sleep_time / 60);
                        b.setDescBar(StringUtil.getlastdayTime1(i + chartIndexBeg));
                        barModels.add(b);
                        mCurMax = (int) (mCurMax < b.getData() ? b.getData() : mCurMax);
                        if(mChartDataCallBack != null){
                           
                            if(mChartDataCallBack.getSelectedBarPosition() == tid && getmChartType() == ChartType.Sleep){
                                mChartDataCallBack.refreshList(pair);
                            }
                            
                        } 
                    }
                    if(getmChartType() == ChartType.Sleep && mChartDataCallBack != null){
                        mChartDataCallBack.refreshChart(pair);
                    }
                    mSleepThread = null;
                }

            };
            mSleepThread.start();
        }
    }

    /**
     * Requests baby sleep statistics for the range from..to and passes the body to showBabyChart
     * for page pair. With no network the callback gets getdayError at once, and nothing is queued.
     */
    public void getDayInfoBabyFromNetWork(String from, String to, final int pair) {
        if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
            if (mChartDataCallBack != null) {
                mChartDataCallBack.getdayError(pair);
            }
            return;
        }
        String url = "https://m.wearband.example/api/baby/get-multi-day-sleep-stat" + "?from=" + from + "&to="
                + to;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing is handed to a worker thread, so this listener returns without doing the
                // parsing itself.
                showBabyChart(response, pair);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is reported to the request manager first, and the page is then marked
                // as failed through the callback, if one is registered.
                mRequestManager.reportError(error);
                if (mChartDataCallBack != null) {
                    mChartDataCallBack.getdayError(pair);
                }
            }
        }) {

            // Volley builds the headers when it sends the request, so the token current at that
            // moment is used rather than the one at creation.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",
                        "Bearer " + mRequestManager.getmAccountReq().getmAcceessToken());
                return headers;
            }
        };
        DravaFenApplication.INSTANCE.addToRequestQueue(request, getClass().getName());
    }

    /**
     * The endpoint depends on mChartType at the time of the call, and the response is dropped if
     * the type has changed by the time it arrives.
     */
    public void getDayInfoFromNetWork(String from, String to, final int pair) {
        // Without a network the page fails at once, so the caller gets the same getdayError signal
        // as for a failed request.
        if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
            if (mChartDataCallBack != null) {
                mChartDataCallBack.getdayError(pair);
            }
            return;
        }
        // Exactly one of the three branches below matches for any non-null chart type.
        String url_stat = null;
        if (mChartType == ChartType.Sport) {
            url_stat = "https://m.wearband.example/api/biz/get-multi-day-comm-stat" + "?from=" + from + "&to="
                    + to;
        }
        if (mChartType == ChartType.Sleep) {
            url_stat = "https://m.wearband.example/api/biz/get-multi-day-sleep-stat" + "?from=" + from
                    + "&to=" + to;
        }
        if (mChartType == ChartType.Sit) {
            url_stat = "https://m.wearband.example/api/biz/get-multi-day-posture-stat" + "?from=" + from
                    + "&to=" + to;
        }

        // The type is captured now, so a response that arrives after the user has switched charts
        // is dropped instead of being parsed with another type's parser.
        final ChartType requestType = mChartType;
        StringRequest request = new StringRequest(url_stat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (requestType == mChartType) {
                    showChart(response, pair);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures for every chart type go through the same report and callback
                // path, whatever type is current.
                mRequestManager.reportError(error);
                if (mChartDataCallBack != null) {
                    mChartDataCallBack.getdayError(pair);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // As for baby requests, the bearer token is read when Volley sends the request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",
                        "Bearer " + mRequestManager.getmAccountReq().getmAcceessToken());
                return headers;
            }
        };
        DravaFenApplication.INSTANCE.addToRequestQueue(request, getClass().getName());
    }

    /**
     * 解析数据
     * 
     * Each day key maps to an object keyed by activity type number.
     */
    private void parse_sport_chat_list(final String datekey, final int index, final String res) {
        // Every activity row below is drawn in the same colour, so it is looked up once for the
        // day.
        int black = DravaFenApplication.INSTANCE.getResources().getColor(R.color.black);
        // All thirteen holders keep their values in static fields, so each is reset before every
        // day. Without this, a day lacking an activity would show the previous day's values.
        SumSport.reset();
        Wallk.reset();
        Run.reset();
        Stair.reset();
        Hwalk.reset();
        Jogging.reset();
        Rope.reset();
        JackJumps.reset();
        Pullup.reset();
        PushUp.reset();
        Plank.reset();
        Situp.reset();
        DeepSquat.reset();
        // With a null response every holder stays at zero, and a list holding only the zero
        // summary row is still stored.
        if (res != null) {
            try {
              JSONObject resObj = new JSONObject(res); 
              // getJSONObject throws when the day key is missing, which skips all parsing and
              // leaves zeros. If one activity fails to parse, the activities checked after it stay
              // at zero and SumSport.sum is skipped, so the summary shows zero while the
              // activities parsed earlier keep their rows.
              JSONObject obj = resObj.getJSONObject(datekey);
              if (obj.has(String.valueOf(3))) {
                // Each activity value is read with getString and parsed again as its own
                // JSONObject, so it may arrive either as a nested object or as a JSON text string.
                String walkStr = obj.getString(String.valueOf(3));
                if (walkStr != null) {
                    Wallk.parse(new JSONObject(walkStr));
                }
            }
            if (obj.has(String.valueOf(4))) {
                String runStr = obj.getString(String.valueOf(4));
                if (runStr != null) {
                    Run.parse(new JSONObject(runStr));
                }
            }
            if (obj.has(String.valueOf(7))) {
                String stairStr = obj.getString(String.valueOf(7));
                if (stairStr != null) {
                    Stair.parse(new JSONObject(stairStr));
                }
            }
            if (obj.has(String.valueOf(18))) {
                String pullupsStr = obj.getString(String.valueOf(18));
                if (pullupsStr != null) {
                    Pullup.parse(new JSONObject(pullupsStr));
                }
            }
            if (obj.has(String.valueOf(12))) {
                String pushupsStr = obj.getString(String.valueOf(12));
                if (pushupsStr != null) {
                    PushUp.parse(new JSONObject(pushupsStr));
                }
            }
            if (obj.has(String.valueOf(13))) {
                String situpsStr = obj.getString(String.valueOf(13));
                if (situpsStr != null) {
                    Situp.parse(new JSONObject(situpsStr));
                }
            }
            if (obj.has(String.valueOf(20))) {
                String planksStr = obj.getString(String.valueOf(20));
                if (planksStr != null) {
                    Plank.parse(new JSONObject(planksStr));
                }
            }
            if (obj.has(String.valueOf(19))) {
                String deepsquatStr = obj.getString(String.valueOf(19));
                if (deepsquatStr != null) {
                    DeepSquat.parse(new JSONObject(deepsquatStr));
                }
            }
            if (obj.has(String.valueOf(17))) {
                String jumpjackStr = obj.getString(String.valueOf(17));
                if (jumpjackStr != null) {
                    JackJumps.parse(new JSONObject(jumpjackStr));
                }
            }
            if (obj.has(String.valueOf(16))) {
                String hwalkStr = obj.getString(String.valueOf(16));
                if (hwalkStr != null) {
                    Hwalk.parse(new JSONObject(hwalkStr));
                }
            }
            if (obj.has(String.valueOf(21))) {
                String joggingStr = obj.getString(String.valueOf(21));
                if (joggingStr != null) {
                    Jogging.parse(new JSONObject(joggingStr));
                }
            }
            if (obj.has(String.valueOf(11))) {
                String ropeStr = obj.getString(String.valueOf(11));
                if (ropeStr != null) {
                    Rope.parse(new JSONObject(ropeStr));
                }
            }
            // Runs only after every present activity is parsed. Distance and steps come from walk,
            // run, stair, hwalk and jogging, while calories come from all twelve activities.
            SumSport.sum();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        // The small font size, enlarged by 1.4 and truncated: 20 px gives 28. The templates and
        // the other parsers compute it the same way.
        int smallFontSize = (int) (resource.getDimensionPixelSize(R.dimen.font_small) * 1.4);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // The summary row always comes first. Activity rows follow in a fixed order, each only
        // when its hasData finds a positive step count, repetition count or plank duration.
        list.add(SumSport.getMap(resource, black, smallFontSize));
        if (Wallk.hasData()) {
            list.add(Wallk.getMap(resource, black, smallFontSize));
        }
        if (Run.hasData()) {
            list.add(Run.getMap(resource, black, smallFontSize));
        }
        if (Hwalk.hasData()) {
            list.add(Hwalk.getMap(resource, black, smallFontSize));
        }
        if (Jogging.hasData()) {
            list.add(Jogging.getMap(resource, black, smallFontSize));
        }
        if (Stair.hasData()) {
            list.add(Stair.getMap(resource, black, smallFontSize));
        }
        if (JackJumps.hasData()) {
            list.add(JackJumps.getMap(resource, black, smallFontSize));
        }
        if (Rope.hasData()) {
            list.add(Rope.getMap(resource, black, smallFontSize));
        }
        if (DeepSquat.hasData()) {
            list.add(DeepSquat.getMap(resource, black, smallFontSize));
        }
        if (Plank.hasData()) {
            list.add(Plank.getMap(resource, black, smallFontSize));
        }
        if (Situp.hasData()) {
            list.add(Situp.getMap(resource, black, smallFontSize));
        }
        if (PushUp.hasData()) {
            list.add(PushUp.getMap(resource, black, smallFontSize));
        }
        if (Pullup.hasData()) {
            list.add(Pullup.getMap(resource, black, smallFontSize));
        }

        // The row list is stored under the detail index passed by the chart thread, replacing any
        // list already held there.
        mSportSparseArray.append(index, list);
    }

    /**
     * Builds one zero-valued summary row with distance, steps and calories, using the same six
     * label and value keys as parsed rows, for display before a day is parsed.
     */
    private ArrayList<Map<String, Object>> getSportTemplate() {
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        int black = resource.getColor(R.color.black);
        int smallFontSize = (int) (resource.getDimensionPixelSize(R.dimen.font_small) * 1.4);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("leftshow", resource.getString(R.string.day_distance));
        info.put("leftinfo", SpannableResources.getDistance(0, black, smallFontSize, false));

        info.put("centershow", resource.getString(R.string.day_steps));
        info.put("centerinfo", SpannableResources.getSteps(0, black, smallFontSize, false));

        info.put("rightshow", resource.getString(R.string.day_clos));
        info.put("rightinfo", SpannableResources.getAccurateCalorie(0, black, smallFontSize, false));
        list.add(info);

        return list;
    }

    /**
     * Each day key maps to one object with "deep", "light", "awake", "from",
     * "to" and "active_time".
     */
    private void parse_baby_sleep_chart_list(final String datekey, final int index, final String res) {
        // Only total sleep and active time are displayed for babies, in a single row.
        int black = DravaFenApplication.INSTANCE.getResources().getColor(R.color.black);
        int smallFontSize = (int) (DravaFenApplication.INSTANCE.getResources()
                .getDimensionPixelSize(R.dimen.font_small) * 1.4);
        JSONObject obj = null;
        day_deepsleep_time = 0;
        day_lowsleep_time = 0;
        day_awakesleep_time = 0;
        day_startsleep_time = "";
        day_stopsleep_time = "";
        day_active_time = 0;

        // With a null response or a missing day key, the values stay at zero and the strings stay
        // empty, and a zero row is still stored for the day.
        if (res != null) {
            try {
                JSONObject robj = new JSONObject(res);
                obj = robj.getJSONObject(datekey);
                if(obj != null){
                    day_deepsleep_time += obj.getInt("deep");
                    day_lowsleep_time += obj.getInt("light");
                    day_awakesleep_time += obj.getInt("awake");
                    day_startsleep_time = obj.getString("from");
                    day_stopsleep_time = obj.getString("to");
                    day_active_time = obj.getInt("active_time");  
               }
               

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        // Baby total sleep is deep plus light, while the adult parser also adds awake time.
        day_sleep_time = day_deepsleep_time + day_lowsleep_time;
        Map<String, Object> info = new HashMap<String, Object>();
        SpannableStringBuilder sstr = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_sleep_time, black, smallFontSize,
                false);
        info.put("leftshow", resource.getString(R.string.day_baby_sleep_time));
        info.put("leftinfo", sstr);

        SpannableStringBuilder sstr1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr1, day_active_time, black, smallFontSize,
                false);
        info.put("rightshow", resource.getString(R.string.day_baby_active_time));
        info.put("rightinfo", sstr1);
        list.add(info);
        // The baby row replaces any adult sleep row stored at the same index, because both use
        // mSleepSparseArray.
        mSleepSparseArray.append(index, list);
    }
    
    /**
     * Each day key maps to an array of sleep segments with "deep", "light",
     * "awake", "from" and "to".
     */
    private void parse_sleep_chat_list(final String datekey, final int index, final String res) {
        int black = DravaFenApplication.INSTANCE.getResources().getColor(R.color.black);
        int smallFontSize = (int) (DravaFenApplication.INSTANCE.getResources()
                .getDimensionPixelSize(R.dimen.font_small) * 1.4);
        // Stays null if the response cannot be parsed or the day key is missing. A null response
        // instead becomes an empty array, so a zero day is still stored.
        JSONArray jarray = null;

        if (res == null) {
            jarray = new JSONArray();
        } else {
            try {
                JSONObject obj = new JSONObject(res);
                jarray = obj.getJSONArray(datekey);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        day_sleep_time = 0;
        day_deepsleep_time = 0;
        day_lowsleep_time = 0;
        day_awakesleep_time = 0;
        day_startsleep_time = "";
        day_stopsleep_time = "";
        // When the day's array could not be read, this returns before anything is stored, so its
        // bar is zero. The previous list for this bar position stays in place.
        if(jarray == null){
            return;
        }
        // An empty array keeps the start and stop strings empty. Otherwise start comes from the
        // first segment and stop from the last.
        if(jarray.length() > 0){
            try {
                day_startsleep_time = jarray.getJSONObject(0).getString("from");
                day_stopsleep_time = jarray.getJSONObject(jarray.length() -1).getString("to");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Adds up each segment's durations. A segment missing a field stops at that field, and the
        // amounts already added from it remain.
        for (int i = 0; i < jarray.length(); i++) {
            try {
                JSONObject obj = jarray.getJSONObject(i);
                day_deepsleep_time += obj.getInt("deep");
                day_lowsleep_time += obj.getInt("light");
                day_awakesleep_time += obj.getInt("awake");
                day_startsleep_time = obj.getString("from");
                day_stopsleep_time = obj.getString("to");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adult total includes awake time: deep 300, light 200 and awake 40 give 540, which
        // the chart thread turns into a bar of 9.
        day_sleep_time = day_deepsleep_time + day_lowsleep_time + day_awakesleep_time;

        // The first row holds the total and the start and stop times, converted from SDF2 to local
        // SDHM text at 0.9 of the font size. The second row holds deep, light and awake time.
        Map<String, Object> info = new HashMap<String, Object>();
        SpannableStringBuilder sstr = new SpannableStringBuilder();
        
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_sleep_time, black, smallFontSize,
                false);
        info.put("leftshow", resource.getString(R.string.day_sleep_time));
        info.put("leftinfo", sstr);

        info.put("centershow", resource.getString(R.string.day_startsleep_time));
        info.put(
                "centerinfo",
                SpannableResources.getSpecialTime(TimeZoneUtils.convertDateFormateLocal1(
                        day_startsleep_time, TimeZoneUtils.DravaFenDateFormate.SDF2, TimeZoneUtils.DravaFenDateFormate.SDHM,
                        true), black, (int) (smallFontSize * 0.9), false));

        info.put("rightshow", resource.getString(R.string.day_stopsleep_time));
        info.put(
                "rightinfo",
                SpannableResources.getSpecialTime(TimeZoneUtils.convertDateFormateLocal1(
                        day_stopsleep_time, TimeZoneUtils.DravaFenDateFormate.SDF2, TimeZoneUtils.DravaFenDateFormate.SDHM,
                        true), black, (int) (smallFontSize * 0.9), false));
        list.add(info);

        Map<String, Object> info1 = new HashMap<String, Object>();
        SpannableStringBuilder sstr1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr1, day_deepsleep_time, black,
                smallFontSize, false);
        info1.put("leftshow", resource.getString(R.string.day_deepsleep_time));
        info1.put("leftinfo", sstr1);

        info1.put("centershow", resource.getString(R.string.day_lowsleep_time));
        SpannableStringBuilder sstr2 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr2, day_lowsleep_time, black,
                smallFontSize, false);
        info1.put("centerinfo", sstr2);

        info1.put("rightshow", resource.getString(R.string.day_awakesleep_time));
        SpannableStringBuilder sstr3 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr3, day_awakesleep_time, black,
                smallFontSize, false);
        info1.put("rightinfo", sstr3);
        list.add(info1);
        mSleepSparseArray.append(index, list);
    }

    /**
     * Uses the same two-row layout as parse_sleep_chat_list, with zero durations and N/A times, so
     * replacing the template with parsed data keeps the list shape.
     */
    private ArrayList<Map<String, Object>> getSleepTemplate() {
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        int black = resource.getColor(R.color.black);
        int smallFontSize = (int) (resource.getDimensionPixelSize(R.dimen.font_small) * 1.4);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> info = new HashMap<String, Object>();

        SpannableStringBuilder sstr = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, 0, black, smallFontSize, false);
        info.put("leftshow", resource.getString(R.string.day_sleep_time));
        info.put("leftinfo", sstr);

        info.put("centershow", resource.getString(R.string.day_startsleep_time));
        info.put("centerinfo",
                SpannableResources.getSpecialTime("N/A", black, (int) (smallFontSize * 0.9), false));

        info.put("rightshow", resource.getString(R.string.day_stopsleep_time));
        info.put("rightinfo",
                SpannableResources.getSpecialTime("N/A", black, (int) (smallFontSize * 0.9), false));
        list.add(info);

        Map<String, Object> info1 = new HashMap<String, Object>();
        SpannableStringBuilder sstr1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr1, 0, black, smallFontSize, false);
        info1.put("leftshow", resource.getString(R.string.day_deepsleep_time));
        info1.put("leftinfo", sstr1);

        info1.put("centershow", resource.getString(R.string.day_lowsleep_time));
        SpannableStringBuilder sstr2 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr2, 0, black, smallFontSize, false);
        info1.put("centerinfo", sstr2);

        info1.put("rightshow", resource.getString(R.string.day_awakesleep_time));
        SpannableStringBuilder sstr3 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr3, 0, black, smallFontSize, false);
        info1.put("rightinfo", sstr3);
        list.add(info1);
        return list;
    }

    /**
     * Builds the single sit row for one day from the response fields total, ok and ng, and stores
     * it at index.
     */
    private void parse_sit_chat_list(final String datekey, final int index, final String res) {
        int black = DravaFenApplication.INSTANCE.getResources().getColor(R.color.black);
        int smallFontSize = (int) (DravaFenApplication.INSTANCE.getResources()
                .getDimensionPixelSize(R.dimen.font_small) * 1.4);
        JSONObject obj = null;
        day_sit_time = 0;
        day_sitok_time = 0;
        day_sitng_time = 0;
        // Without a response, or with a missing day key, all three values stay at zero and a zero
        // row is still stored. A missing ok or ng field leaves that field and the ones after it at
        // zero.
        if (res != null) {
            try {
                JSONObject robj = new JSONObject(res);
                obj = robj.getJSONObject(datekey);
                day_sit_time = obj.getInt("total");
                day_sitok_time = obj.getInt("ok");
                day_sitng_time = obj.getInt("ng");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Resources resource = DravaFenApplication.INSTANCE.getResources();
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> info = new HashMap<String, Object>();
        SpannableStringBuilder sstr = new SpannableStringBuilder();
        info.put("centershow", resource.getString(R.string.day_sitok_time));
        // The left-hand total is formatted from (oktime + nteime) * 60, built from the two values
        // returned when ok and ng time are formatted, and not from day_sit_time.
        int oktime = SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_sitok_time, black, smallFontSize,
                false);
        info.put("centerinfo", sstr);

        SpannableStringBuilder sstr1 = new SpannableStringBuilder();
        int nteime = SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr1, day_sitng_time, black, smallFontSize,
                false);
        info.put("rightshow", resource.getString(R.string.up_number));
        info.put("rightinfo", sstr1);

        SpannableStringBuilder sstrfor = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstrfor, (oktime + nteime) * 60, black,
                smallFontSize, false);

        info.put("leftshow", resource.getString(R.string.day_sit_time));
        info.put("leftinfo", sstrfor);

        list.add(info);
        mSitSparseArray.append(index, list);
    }

    /**
     * Fills its zero cells with getSpecialTimeDigitIgnoreSeconds1, a different formatter from the
     * one parse_sit_chat_list uses for real data.
     */
    private ArrayList<Map<String, Object>> getSitTemplate() {
        Resources resource = DravaFenApplication.INSTANCE.getResources();
        int black = resource.getColor(R.color.black);
        int smallFontSize = (int) (resource.getDimensionPixelSize(R.dimen.font_small) * 1.4);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> info = new HashMap<String, Object>();

        SpannableStringBuilder sstr = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds1(sstr, 0, black, smallFontSize, false);

        info.put("leftshow", resource.getString(R.string.day_sit_time));
        info.put("leftinfo", sstr);

        info.put("centershow", resource.getString(R.string.day_sitok_time));
        SpannableStringBuilder sstr1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds1(sstr1, 0, black, smallFontSize, false);

        info.put("centerinfo", sstr1);

        info.put("rightshow", resource.getString(R.string.up_number));
        SpannableStringBuilder sstr2 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds1(sstr2, 0, black, smallFontSize, false);
        info.put("rightinfo", sstr2);

        list.add(info);
        return list;
    }

    /**
     * Static day totals for the sport summary row. parse_sport_chat_list drives reset and sum, and
     * the chart thread reads day_steps as the sport bar.
     */
    private static class SumSport {
        private static double day_distance = 0;
        private static int day_steps = 0;
        private static double day_clos = 0;

        private static void reset() {
            day_distance = 0;
            day_steps = 0;
            day_clos = 0;
        }

        /**
         * Assigns rather than adds, so calling it twice for the same day gives the same totals.
         * Activities that were not parsed contribute their reset zeros.
         */
        private static void sum() {
            day_distance = Wallk.day_walk_distance + Run.day_run_distance + Stair.day_stair_distance + Hwalk.day_hwalk_distance + Jogging.day_jogging_distance;
            day_steps = Wallk.day_walk_step + Run.day_run_step + Stair.day_stair_step + Hwalk.day_hwalk_step + Jogging.day_jogging_step ;
            day_clos = Wallk.day_walk_clos + Run.day_run_clos + Stair.day_stair_clos + Hwalk.day_hwalk_clos + Jogging.day_jogging_clos + Rope.day_rope_clos + JackJumps.day_jackjumps_clos + PushUp.day_pushup_clos + Pullup.day_pullup_clos + Plank.day_plank_clos + Situp.day_situp_clos + DeepSquat.day_deepsquat_clos;
        }

        /**
         * Uses the same six keys as every other row: a label and a formatted value for each of the
         * left, centre and right cells.
         */
        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_steps));
            map.put("centerinfo", SpannableResources.getSteps(day_steps, black, smallFontSize, false));
            map.put("leftshow", resource.getString(R.string.day_clos));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds one day's walking values, read from key 3 of the day object. Like every activity
     * holder it uses static fields, so only one day exists at a time, and reset must run before
     * parse.
     */
    private static class Wallk {
        private static double day_walk_distance = 0;
        private static int day_walk_time = 0;
        private static double day_walk_clos = 0;
        private static int day_walk_step = 0;

        private static void reset() {
            day_walk_distance = 0;
            day_walk_time = 0;
            day_walk_clos = 0;
            day_walk_step = 0;
        }

        /**
         * Throws JSONException if distance, duration, calorie or steps is missing. Fields read
         * before the missing one keep their new values.
         */
        private static void parse(JSONObject obj) throws JSONException {
            // walk
            day_walk_distance = obj.getDouble("distance");
            day_walk_time = obj.getInt("duration");
            day_walk_clos = obj.getDouble("calorie");
            day_walk_step = obj.getInt("steps");

        }

        /**
         * Walking counts as present only with a positive step count, so a day with distance but
         * zero steps gets no walking row.
         */
        private static boolean hasData() {
            return day_walk_step > 0;
        }

        /**
         * Shows distance on the right, duration without seconds in the centre, and calories on the
         * left under the walking label.
         */
        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_walk_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));
            SpannableStringBuilder sstr = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_walk_time, black, smallFontSize, false);
            map.put("centerinfo", sstr);
            map.put("leftshow", resource.getString(R.string.status_type_walk));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_walk_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds one day's running values, read from key 4. Its steps, distance and calories all feed
     * the summary.
     */
    private static class Run {
        private static double day_run_distance = 0;
        private static int day_run_time = 0;
        private static double day_run_clos = 0;
        private static int day_run_step = 0;

        private static void reset() {
            day_run_distance = 0;
            day_run_time = 0;
            day_run_clos = 0;
            day_run_step = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_run_distance = obj.getDouble("distance");
            day_run_time = obj.getInt("duration");
            day_run_clos = obj.getDouble("calorie");
            day_run_step = obj.getInt("steps");
        }

        /**
         * A run with zero steps gets no row, even if it has a duration.
         */
        private static boolean hasData() {
            return day_run_step > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_run_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));
            SpannableStringBuilder sstr = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_run_time, black, smallFontSize, false);
            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.status_type_run));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_run_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds one day's stair values, read from key 7. Its steps and distance count toward the
     * summary, just like walking.
     */
    private static class Stair {
        private static double day_stair_distance = 0;
        private static int day_stair_time = 0;
        private static double day_stair_clos = 0;
        private static int day_stair_step = 0;

        private static void reset() {
            day_stair_distance = 0;
            day_stair_time = 0;
            day_stair_clos = 0;
            day_stair_step = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_stair_distance = obj.getDouble("distance");
            day_stair_time = obj.getInt("duration");
            day_stair_clos = obj.getDouble("calorie");
            day_stair_step = obj.getInt("steps");
        }

        private static boolean hasData() {
            return day_stair_step > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_stair_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));
            SpannableStringBuilder sstr = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_stair_time, black, smallFontSize, false);
            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.stair_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_stair_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 16. It uses the same four fields and the same row layout as
     * walking, with its own title.
     */
    private static class Hwalk {
        private static double day_hwalk_distance = 0;
        private static int day_hwalk_time = 0;
        private static double day_hwalk_clos = 0;
        private static int day_hwalk_step = 0;

        private static void reset() {
            day_hwalk_distance = 0;
            day_hwalk_time = 0;
            day_hwalk_clos = 0;
            day_hwalk_step = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_hwalk_distance = obj.getDouble("distance");
            day_hwalk_time = obj.getInt("duration");
            day_hwalk_clos = obj.getDouble("calorie");
            day_hwalk_step = obj.getInt("steps");
        }

        private static boolean hasData() {
            return day_hwalk_step > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_hwalk_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));
            SpannableStringBuilder sstr = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_hwalk_time, black, smallFontSize, false);
            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.healthwalk_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_hwalk_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 21. Its steps and distance are added into the summary totals.
     */
    private static class Jogging {
        private static double day_jogging_distance = 0;
        private static int day_jogging_time = 0;
        private static double day_jogging_clos = 0;
        private static int day_jogging_step = 0;

        private static void reset() {
            day_jogging_distance = 0;
            day_jogging_time = 0;
            day_jogging_clos = 0;
            day_jogging_step = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_jogging_distance = obj.getDouble("distance");
            day_jogging_time = obj.getInt("duration");
            day_jogging_clos = obj.getDouble("calorie");
            day_jogging_step = obj.getInt("steps");
        }

        private static boolean hasData() {
            return day_jogging_step > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_distance));
            map.put("rightinfo", SpannableResources.getDistance(day_jogging_distance, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));
            SpannableStringBuilder sstr = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_jogging_time, black, smallFontSize, false);
            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.jogging_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_jogging_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 11. It has a repetition count instead of steps and distance,
     * so only its calories reach the summary.
     */
    private static class Rope {
        private static int day_rope_time = 0;
        private static double day_rope_clos = 0;
        private static int day_rope_cnt = 0;

        private static void reset() {
            day_rope_time = 0;
            day_rope_clos = 0;
            day_rope_cnt = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_rope_time = obj.getInt("duration");
            day_rope_clos = obj.getDouble("calorie");
            day_rope_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            // Rope skipping counts as present only with a positive repetition count.
            return day_rope_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_rope_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            // Durations below 30 go through the seconds formatter, and 30 and above through the
            // formatter that drops seconds. Jumping jacks, push-ups, sit-ups, plank, squats and
            // pull-ups use the same threshold.
            if (day_rope_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_rope_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_rope_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.rope_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_rope_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 17: duration, calories and a count, shown with the same
     * formatter as the rope count.
     */
    private static class JackJumps {
        private static int day_jackjumps_time = 0;
        private static double day_jackjumps_clos = 0;
        private static int day_jackjumps_cnt = 0;

        private static void reset() {
            day_jackjumps_time = 0;
            day_jackjumps_clos = 0;
            day_jackjumps_cnt = 0;
        }

        static void parse(JSONObject obj) throws JSONException {
            day_jackjumps_time = obj.getInt("duration");
            day_jackjumps_clos = obj.getDouble("calorie");
            day_jackjumps_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            return day_jackjumps_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_jackjumps_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_jackjumps_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_jackjumps_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_jackjumps_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.jumpjacks_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_jackjumps_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 12, in the same count-based layout as rope skipping.
     */
    private static class PushUp {
        private static int day_pushup_time = 0;
        private static double day_pushup_clos = 0;
        private static int day_pushup_cnt = 0;

        private static void reset() {
            day_pushup_time = 0;
            day_pushup_clos = 0;
            day_pushup_cnt = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_pushup_time = obj.getInt("duration");
            day_pushup_clos = obj.getDouble("calorie");
            day_pushup_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            return day_pushup_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_pushup_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_pushup_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_pushup_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_pushup_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.pushups_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_pushup_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 13, shown under the crunch title.
     */
    private static class Situp {
        private static int day_situp_time = 0;
        private static double day_situp_clos = 0;
        private static int day_situp_cnt = 0;

        private static void reset() {
            day_situp_time = 0;
            day_situp_clos = 0;
            day_situp_cnt = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_situp_time = obj.getInt("duration");
            day_situp_clos = obj.getDouble("calorie");
            day_situp_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            return day_situp_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_situp_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_situp_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_situp_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_situp_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.crunch_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_situp_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 20. It has no count, so hasData uses the duration and its row
     * has no right-hand cell.
     */
    private static class Plank {
        private static int day_plank_time = 0;
        private static double day_plank_clos = 0;

        private static void reset() {
            day_plank_time = 0;
            day_plank_clos = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_plank_time = obj.getInt("duration");
            day_plank_clos = obj.getDouble("calorie");
        }

        private static boolean hasData() {
            return day_plank_time > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_plank_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_plank_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_plank_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.plank_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_plank_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 19, shown under the squat title with count, duration and
     * calories.
     */
    private static class DeepSquat {
        private static int day_deepsquat_time = 0;
        private static double day_deepsquat_clos = 0;
        private static int day_deepsquat_cnt = 0;

        private static void reset() {
            day_deepsquat_time = 0;
            day_deepsquat_clos = 0;
            day_deepsquat_cnt = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_deepsquat_time = obj.getInt("duration");
            day_deepsquat_clos = obj.getDouble("calorie");
            day_deepsquat_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            return day_deepsquat_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_deepsquat_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_deepsquat_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_deepsquat_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_deepsquat_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.squat_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_deepsquat_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Holds the values read from key 18, and it is the last activity row added for a day.
     */
    private static class Pullup {
        private static int day_pullup_time = 0;
        private static double day_pullup_clos = 0;
        private static int day_pullup_cnt = 0;

        private static void reset() {
            day_pullup_time = 0;
            day_pullup_clos = 0;
            day_pullup_cnt = 0;
        }

        private static void parse(JSONObject obj) throws JSONException {
            day_pullup_time = obj.getInt("duration");
            day_pullup_clos = obj.getDouble("calorie");
            day_pullup_cnt = obj.getInt("cnt");
        }

        private static boolean hasData() {
            return day_pullup_cnt > 0;
        }

        private static Map<String, Object> getMap(Resources resource, int black, int smallFontSize) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rightshow", resource.getString(R.string.day_normal_count));
            map.put("rightinfo", SpannableResources.getRopes(day_pullup_cnt, black, smallFontSize, false));
            map.put("centershow", resource.getString(R.string.day_normal_time));

            SpannableStringBuilder sstr = new SpannableStringBuilder();
            if (day_pullup_time < 30) {
                SpannableResources.getSpecialTimeDigitSeconds(sstr, day_pullup_time, black, smallFontSize, false);
            } else {
                SpannableResources.getSpecialTimeDigitIgnoreSeconds(sstr, day_pullup_time, black, smallFontSize, false);
            }

            map.put("centerinfo", sstr);

            map.put("leftshow", resource.getString(R.string.pullups_title));
            map.put("leftinfo", SpannableResources.getAccurateCalorie(day_pullup_clos, black, smallFontSize, false));
            return map;
        }
    }

    /**
     * Values are only compared with ==, so their declaration order has no effect in this class.
     */
    public enum ChartType {
        Sport, Sleep, Sit
    }

    /**
     * refreshList and refreshChart are called from the worker threads that showChart and
     * showBabyChart start, so an implementation has to move any view work to the main thread
     * itself.
     */
    public interface ChartDataCallBack {

        /**
         * Returns the bar position within the page shown, from 0 to SHOW_DAY_NUM - 1. It is used
         * to find the detail list and to decide when refreshList fires during a build.
         */
        int getSelectedBarPosition();

        /**
         * Called for a page when no network is available or its request failed. No bars or rows
         * are built for that page in either case.
         */
        void getdayError(int pair);

        /**
         * Called during a build whenever the row for the currently selected bar has just been
         * stored for that page.
         */
        void refreshList(int pair);

        /**
         * Called once after all bars of the page are built, provided the chart type has not
         * changed since the build began.
         */
        void refreshChart(int pair);

    }
}
