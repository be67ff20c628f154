package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.gallery.EcoGallery;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.BarModel;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.SportIntervalInfo;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.dravafen.host.AppServer;
import com.dravafen.stub.device.StandInDevice;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The clip's main screen from the program's start: a signed-in user with a profile and a step goal,
 * the stand-in clip bound and in range, records synced to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipMainScreenTest {
    /**
     * Counts users across the tests of the class. Together with System.nanoTime, it gives each
     * test a server account that no earlier test has used, so records and settings synced by other
     * tests can't show up.
     */
    private static int users;
    /**
     * Results posted on the bus under "bind_notify". Binding in setup waits until "bindsucc" is
     * among them. A copy-on-write list lets the await predicate read it while the subscriber
     * appends.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private StandInDevice clip;
    private AccountReq account;
    private String user;

    /**
     * The bus finds this method through its annotation and tag, so it is called although it is
     * private. It only records the string.
     */
    @Subscriber(tag = "bind_notify")
    private void bound(String result) {
        events.add(result);
    }

    @Before
    public void signedInAndBound() throws Exception {
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        // Registered before binding, or the "bindsucc" result posted during bindAndPair would be
        // missed and that wait would never end.
        EventBus.getDefault().register(this);
        // Kept by the singletons from an earlier test
        RequestManager.getInstance().getmChartReq().clearListData();
        ServerTransaction.getInstance().clearAll();
        // A static field, so it is set for every test rather than assumed.
        ProductType.mCurreentProductType = ProductType.Clip;
        DataManager.init(RuntimeEnvironment.getApplication());
        // For example, the third test run in this JVM gets "clip3-<nanos>@example.com".
        user = "clip" + (++users) + "-" + System.nanoTime() + "@example.com";
        account = ServerSession.signIn(user);
        account.updateProfile(DravaFenJson.getInfoMap("Ann", "f", "1990-03-07", 55, 165, "kg", "cm"));
        // Waits for the profile to be back in the account, since the goal, the binding and the
        // main screen come after it.
        ServerSession.await(() -> account.getAccount().getmProfileForAdult() != null);
        Map<String, String> goal = new HashMap<>();
        goal.put("goal_name", "walk");
        goal.put("sport_item_id", "3");
        goal.put("goal_rate", "day");
        goal.put("goal_value", "8000");
        account.addtarget(goal);
        // Checked through DataManager, so the wait also covers the goal being stored where the app
        // reads it. 8000 is the denominator of the sport progress figures below.
        ServerSession.await(() -> DataManager.getInstance().getTarget(user, ProductType.Clip) == 8000);
        clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:01");
        // Returns once the subscriber above has received "bindsucc".
        Devices.bindAndPair(clip, () -> events.contains("bindsucc"));
        // What binding and the welcome pages leave behind
        SPUtil.put("isBind", "true");
        DravaFenControl.saveBabyInt(user, ProductType.Clip);
        DravaFenControl.saveString("appversion", AppUtil.getVersion(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stop() {
        // Restored first, so an exception in the steps after it can't leave the changed zone to
        // the next test.
        TimeZone.setDefault(zone);
        clip.stopAdvertising();
        // Unregistered so that this instance, discarded after the test, gets no further bus
        // events.
        EventBus.getDefault().unregister(this);
    }

    // Today's sitting-posture summary

    @Test
    public void sitSummaryCountsTheClipsPostureRecords() throws Exception {
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        assertTrue(clip.posture(600, 30, 0, 1, 2, 3, 1)); // 10 min in the good posture
        assertTrue(clip.posture(300, 30, 0, 1, 2, 3, 2)); // 5 min in a bad one
        // The left figure is the total sitting time: 600 s + 300 s = 900 s = 15 min. The right
        // figure is the bad part: 300 s = 5 min.
        AppHost.await(() -> text(main, R.id.sit_left_info).equals("15 min"));
        assertEquals("5 min", text(main, R.id.sit_right_info));
        // 600 / 900 = 0.666…, shown as 66, cut off rather than rounded to 67.
        assertEquals("66 %", text(main, R.id.sit_progress_info));
        // The same records on the server: today's bar of the sit chart and the day it opens
        String uid = account.getAccount().getUid();
        // An empty upload queue means the clip's records have reached the server, which the chart
        // reads from.
        AppHost.await(() -> DataManager.getInstance().getUpLoadItemCount(uid) == 0);
        main.findViewById(R.id.chat_icon).performClick();
        AppHost.await(() -> main.findViewById(R.id.gallery_bar) != null);
        EcoGallery bars = main.findViewById(R.id.gallery_bar);
        // Today is the last bar of the gallery; a bar k places before it is k days back.
        int today = ChartReq.SHOW_DAY_NUM - 1;
        // The sit bar is the good share scaled to the minutes of a day: 600 s of 900 s × 1440
        // gives 960. bar() returns -1 until the adapter has an item at that position, so the wait
        // keeps polling instead of throwing.
        AppHost.await(() -> bar(bars, today) == 600 * 1440 / 900);
        View sit = openDay(main, bars, today, day(0));
        // rows() returns the label and value of each row, here the two posture kinds of today.
        AppHost.await(() -> rows(sit).equals(Arrays.asList("Good posture", "10 min", "Poor posture", "5 min")));
    }

    // Today's sport against the goal

    @Test
    public void sportSumsTheServersDaySummaryAndTheClipsWalks() throws Exception {
        // Uploaded before the launch, so the day summary comes from the server. Its 1200 s shows
        // as 20 min.
        sync("sport", "{\"sport_item_id\":3,\"steps\":2000,\"calorie\":80,\"duration\":1200,\"start_time\":\""
                + day(0) + " 00:10:00\"}");
        // Goes through the splash, so the main screen is reached the way a start from the launcher
        // reaches it.
        Activity main = start();
        AppHost.await(() -> text(main, R.id.sport_progress_info).equals("2000"));
        assertEquals("80.0 kcal", text(main, R.id.sport_left_info));
        assertEquals("20 min", text(main, R.id.sport_right_info));
        // The assertions below read this walk as 1000 more steps and 600 more seconds: 2000 + 1000
        // = 3000 steps and 20 + 10 = 30 min.
        assertTrue(clip.walk(false, 600, 1000, 4500, 120, 0, 0));
        AppHost.await(() -> text(main, R.id.sport_progress_info).equals("3000"));
        // 3000 of the 8000 goal is 37.5 %, shown cut to 37.
        assertEquals("Today's progress 37 %", text(main, R.id.sport_progress_finish));
        assertEquals("30 min", text(main, R.id.sport_right_info));
    }

    // The real-time posture reminder switch

    @Test
    public void reminderSwitchGoesToServerAndClipAndStays() throws Exception {
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        // Waits for the link, since the switch must also reach the clip.
        AppHost.await(BleProxy.getInstance()::isPaired);
        View reminder = main.findViewById(R.id.img_between);
        TextView state = ((View) reminder.getParent()).findViewById(R.id.tv_statu);
        // The setting starts on, so one tap turns it off. The label changes at once, before the
        // server or the clip has it.
        reminder.performClick();
        assertEquals("Reminder off", state.getText().toString());
        // Both ends must agree: the clip's flag and the profile the server returns for the user's
        // token.
        AppHost.await(() -> clip.postureAlert == 0 && "0".equals(serverProfile().optString("is_on_posture_alert")));
        // A second launch after a host reset checks that the off state outlasts the first screen.
        AppHost.reset();
        Activity again = AppHost.launch(DravaFenMainActivity.class, null);
        // There is no change to await here, so the new screen gets 500 ms to load before its label
        // is read.
        AppHost.run(500);
        reminder = again.findViewById(R.id.img_between);
        // Read from the new activity's views, not the earlier one's.
        assertEquals("Reminder off", ((TextView) ((View) reminder.getParent()).findViewById(R.id.tv_statu)).getText().toString());
        reminder.performClick();
        assertEquals("Reminder on", ((TextView) ((View) reminder.getParent()).findViewById(R.id.tv_statu)).getText().toString());
        AppHost.await(() -> clip.postureAlert == 1);
    }

    // The event timeline

    @Test
    public void timelineShowsServerEventsRefreshesAndLoadsMore() throws Exception {
        // A phone an hour ahead of GMT+8, the zone the app reads the server's times in; the app tells
        // the server the phone's zone at each start
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The wait makes sure the server holds the zone before the records below are synced.
        account.updateProfile(new HashMap<>(Collections.singletonMap("time_zone", "Asia/Tokyo")));
        AppHost.await(() -> "Asia/Tokyo".equals(serverProfile().optString("time_zone")));
        // Twelve walking records, one per hour from 08:00 to 19:00 of yesterday, each with hour ×
        // 100 steps: the newest has 1900 and the oldest 800. day() now uses the changed default
        // zone.
        for (int hour = 8; hour < 20; hour++) {
            sync("sport", "{\"sport_item_id\":3,\"steps\":" + hour * 100 + ",\"calorie\":10,\"duration\":600,"
                    + "\"start_time\":\"" + day(1) + String.format(" %02d:00:00\"}", hour));
        }
        // A run location at 19:05 there, stamped in GMT+8 as the app stamps them
        sync("location", "{\"location_time\":\"" + day(1) + " 18:05:00\",\"longitude\":139.7,\"latitude\":35.68}");
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        PullToRefreshExpandableListView list = main.findViewById(R.id.pull_refresh_expandable_list);
        ExpandableListView timeline = list.getRefreshableView();
        // The first page holds 10 of the 12 events, newest first.
        AppHost.await(() -> timeline.getExpandableListAdapter().getGroupCount() == 10);
        assertEquals("1900", event(timeline, 0).getValue_right().toString());
        assertEquals("19:00", event(timeline, 0).getDesc_from());
        // The location at 19:05 local time lies within the 19:00 event's 600 s, and that event is
        // marked as having it.
        assertTrue(event(timeline, 0).isHas_location());
        // Scrolls half a list height per poll until the list can't move further down. Pulling up
        // from there loads more.
        AppHost.await(() -> {
            timeline.scrollListBy(timeline.getHeight() / 2); // scrolled to the end
            return !timeline.canScrollList(1);
        });
        drag(list, 0, -300);
        assertTrue(list.isRefreshing());
        // The two older events are added below the first ten.
        AppHost.await(() -> timeline.getExpandableListAdapter().getGroupCount() == 12); // before the last one given, as given
        // Event 11 is the oldest, at 08:00, with 8 × 100 steps.
        assertEquals("800", event(timeline, 11).getValue_right().toString());
        // A new walk on the clip, not yet on the server.
        assertTrue(clip.walk(false, 600, 1000, 4500, 120, 0, 0));
        AppHost.await(() -> {
            timeline.scrollListBy(-timeline.getHeight() / 2); // back at the top
            return !timeline.canScrollList(-1);
        });
        drag(list, 0, 300); // sends what the clip recorded, while it fetches the events
        // The refresh must have ended, and the server must hold the clip's 1000 steps, read from
        // either a "steps" or a "step" field.
        AppHost.await(() -> !list.isRefreshing() && AppServer.records(user).stream()
                .anyMatch(r -> r.optInt("steps", r.optInt("step")) == 1000));
        AppHost.run(1000); // the events asked for start before the second of asking
        drag(list, 0, 300);
        assertTrue(list.isRefreshing());
        // A later refresh at the top shows the first page again, now led by the clip's walk.
        AppHost.await(() -> timeline.getExpandableListAdapter().getGroupCount() == 10
                && event(timeline, 0).getValue_right().toString().equals("1000"));
    }

    // The temperature/humidity indicator

    @Test
    public void temperatureAndHumidityComeFromTheClip() throws Exception {
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        // The tab strip is the first child of the indicator view. Child 2 is the third tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick(); // the sleep page, where the indicator shows
        View indicator = main.findViewById(R.id.rl_temp_humidity);
        AppHost.await(() -> indicator.getVisibility() == View.VISIBLE && BleProxy.getInstance().isPaired());
        // The clip sends 265 and 48. The screen shows 26℃, so the temperature is in tenths and
        // 26.5 is shown as whole degrees, 26.
        assertTrue(clip.th(265, 48));
        // Humidity and temperature take turns; a tap shows the other one at once
        AppHost.await(() -> Arrays.asList("48%", "26\u2103").contains(text(main, R.id.tv_temp_humidity)));
        // Whichever reading shows first, at most one tap brings up the humidity, so the order of
        // the checks below is fixed.
        if (!text(main, R.id.tv_temp_humidity).equals("48%")) {
            indicator.performClick();
        }
        assertEquals("48%", text(main, R.id.tv_temp_humidity));
        indicator.performClick();
        assertEquals("26\u2103", text(main, R.id.tv_temp_humidity));
    }

    // The ads card

    @Test
    public void adsCardOpensItsPageAndIsDeletedBySwipe() throws Exception {
        AppServer.ad("Posture week", "Sit upright for seven days", "https://m.vendor.example/ads/posture-week");
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        ListView card = main.findViewById(R.id.ll_healthkit_intro);
        // One row per ad on the server.
        AppHost.await(() -> card.getVisibility() == View.VISIBLE && card.getChildCount() == 1);
        View row = card.getChildAt(0);
        assertEquals("Posture week", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // A click on the row opens its page in a WebView.
        card.performItemClick(row, 0, card.getItemIdAtPosition(0));
        AppHost.await(() -> main.findViewById(R.id.webview) != null);
        WebView page = main.findViewById(R.id.webview);
        assertEquals(AppHost.server() + "/ads/posture-week", shadowOf(page).getLastLoadedUrl());
        main.onBackPressed();
        // Back closes the page and leaves the card in place.
        AppHost.await(() -> main.findViewById(R.id.webview) == null);

        // A swipe to the left shows the delete button under the row
        drag(card, -300, 0);
        // The delete button is the first child of the row's second child, the layer the swipe
        // uncovers.
        View delete = ((ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(1)).getChildAt(0);
        Screens.click(delete);
        // The card hides once its only row is deleted.
        AppHost.await(() -> card.getVisibility() == View.GONE);
        assertEquals("[]", get("/api/biz/get-ad")); // gone for this user, at the next start too
    }

    // The multi-day history charts

    @Test
    public void chartsShowTheServersDaysAndSwipeBackInTime() throws Exception {
        // Sport two days back and twenty days back. The older record is outside the first chart
        // page and shows only after the swipe.
        sync("sport", "{\"sport_item_id\":3,\"steps\":3000,\"calorie\":120,\"duration\":1800,\"start_time\":\""
                + day(2) + " 08:00:00\"}");
        sync("sport", "{\"sport_item_id\":3,\"steps\":5000,\"calorie\":200,\"duration\":3000,\"start_time\":\""
                + day(20) + " 08:00:00\"}");
        // Yesterday's posture is 3000 s good and 1000 s poor. The sleep records below add up to
        // 7200 + 10800 s = 300 min.
        sync("posture", "{\"posture_type\":1,\"duration\":3000,\"posture_time\":\"" + day(1) + " 09:00:00\"}");
        sync("posture", "{\"posture_type\":2,\"duration\":1000,\"posture_time\":\"" + day(1) + " 10:00:00\"}");
        sync("sleep", "{\"sleep_type\":1,\"duration\":7200,\"start_time\":\"" + day(1) + " 01:00:00\"}");
        sync("sleep", "{\"sleep_type\":2,\"duration\":10800,\"start_time\":\"" + day(1) + " 03:00:00\"}");
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        main.findViewById(R.id.chat_icon).performClick();
        AppHost.await(() -> main.findViewById(R.id.gallery_bar) != null);
        EcoGallery bars = main.findViewById(R.id.gallery_bar);
        int today = ChartReq.SHOW_DAY_NUM - 1;
        // The sit chart first, as the main screen's sit page was showing: the good share of a day
        AppHost.await(() -> bar(bars, today - 1) == 3000 * 1440 / 4000);
        main.findViewById(R.id.sleep_info).performClick();
        AppHost.await(() -> bar(bars, today - 1) == 300); // minutes asleep
        // There is no sleep today. The third argument is assertEquals' delta for doubles.
        assertEquals(0, bar(bars, today), 0);
        main.findViewById(R.id.sport_info).performClick();
        // The sport bar counts steps.
        AppHost.await(() -> bar(bars, today - 2) == 3000); // steps
        // Scrolled back to the first bar, a swipe to the right shows the days before
        bars.setSelection(0);
        AppHost.run(100);
        swipe(bars, 300);
        // Day 20 lies on the previous page at today - (20 - SHOW_DAY_NUM). This position holds as
        // long as 20 days ago falls on that page.
        AppHost.await(() -> bar(bars, today - (20 - ChartReq.SHOW_DAY_NUM)) == 5000);
        // Two days back belongs to the newer page, so the older page shows 0 there.
        assertEquals(0, bar(bars, today - 2), 0);
        // Forward again, the list under the bars shows the chosen day of this page
        bars.setSelection(today);
        AppHost.run(100);
        swipe(bars, -300);
        AppHost.await(() -> bar(bars, today - 2) == 3000);
        bars.setSelection(today - 2);
        // center_info starts with the chosen bar's value, the 3000 steps of two days back.
        AppHost.await(() -> text(main, R.id.center_info).startsWith("3000 "));
    }

    // The day details, opened from the chart bars

    @Test
    public void dayDetailsOpenFromTheChartBars() throws Exception {
        // Two records two days back: walking (item 3) with 120 kcal at 08:00 and running (item 4)
        // with 150 kcal at 18:00. Their steps add to the bar's 3000 + 2000 = 5000.
        sync("sport", "{\"sport_item_id\":3,\"steps\":3000,\"calorie\":120,\"duration\":1800,\"start_time\":\""
                + day(2) + " 08:00:00\"}");
        sync("sport", "{\"sport_item_id\":4,\"steps\":2000,\"calorie\":150,\"duration\":900,\"start_time\":\""
                + day(2) + " 18:00:00\"}");
        // 2700 s good and 900 s poor, shown as 45 min and 15 min.
        sync("posture", "{\"posture_type\":1,\"duration\":2700,\"posture_time\":\"" + day(1) + " 09:00:00\"}");
        sync("posture", "{\"posture_type\":2,\"duration\":900,\"posture_time\":\"" + day(1) + " 10:00:00\"}");
        sync("sleep", "{\"sleep_type\":1,\"duration\":7200,\"posture_type\":1,\"start_time\":\"" + day(1) + " 01:00:00\"}");
        sync("sleep", "{\"sleep_type\":2,\"duration\":10800,\"posture_type\":2,\"start_time\":\"" + day(1) + " 03:00:00\"}");
        // Five temperature readings, 21 to 25, from 01:30 to 05:30 yesterday. The hour is always
        // one digit here, so the fixed "0" gives 01 to 05.
        for (int hour = 1; hour < 6; hour++) {
            sync("th", "{\"temperature\":" + (20 + hour) + ",\"humidity\":0.5,\"record_time\":\"" + day(1) + " 0" + hour
                    + ":30:00\"}");
        }
        Activity main = AppHost.launch(DravaFenMainActivity.class, null);
        main.findViewById(R.id.chat_icon).performClick();
        AppHost.await(() -> main.findViewById(R.id.gallery_bar) != null);
        EcoGallery bars = main.findViewById(R.id.gallery_bar);
        int today = ChartReq.SHOW_DAY_NUM - 1;
        // Cleared in setup. Here it holds the detail data of the days opened below.
        ServerTransaction details = ServerTransaction.getInstance();

        main.findViewById(R.id.sport_info).performClick();
        AppHost.await(() -> bar(bars, today - 2) == 5000);
        View sport = openDay(main, bars, today - 2, day(2));
        AppHost.await(() -> sport.findViewById(R.id.ll_sport).getVisibility() == View.VISIBLE);
        assertEquals("[Walking, 120.0 kcal, Running, 150.0 kcal]", Screens.texts(sport.findViewById(R.id.ll_sport)).toString());
        // The calorie curve of the day just opened, read from the same ServerTransaction the day
        // page was filled from.
        List<SportIntervalInfo> curve = details.getmSportDetailData().getThCell(Integer.MAX_VALUE - 3).getmSportIntervalInfo();
        // (8 − 6) h × 3 slots per hour = 6.
        assertEquals(120, curve.get(6).mCalories, 0.001); // 08:00, in 20-minute slots from 06:00
        // (18 − 6) × 3 = 36.
        assertEquals(150, curve.get(36).mCalories, 0.001); // 18:00
        // Back closes the day pager, so the first wait in the next openDay passes.
        main.onBackPressed();

        main.findViewById(R.id.sit_info).performClick();
        AppHost.await(() -> bar(bars, today - 1) > 0);
        View sit = openDay(main, bars, today - 1, day(1));
        AppHost.await(() -> rows(sit).equals(Arrays.asList("Good posture", "45 min", "Poor posture", "15 min")));
        assertEquals(90, details.getmSitDetailData().getThCell(Integer.MAX_VALUE - 2).getmSitPostureInfo().getNotOkAngel());
        main.onBackPressed();

        main.findViewById(R.id.sleep_info).performClick();
        AppHost.await(() -> bar(bars, today - 1) == 300);
        View sleep = openDay(main, bars, today - 1, day(1));
        // containsAll, not equals: the order and any other rows are not checked. 10800 s is 3 h
        // and 7200 s is 2 h.
        AppHost.await(() -> rows(sleep).containsAll(Arrays.asList("Left side", "3 h", "On stomach", "2 h")));
        assertEquals("01:00", text(sleep, R.id.tv_start_date));
        // The night runs from 01:00 to 03:00 + 10800 s, which is 06:00.
        assertEquals("06:00", text(sleep, R.id.tv_end_date));
        // One point per th record synced, for hours 1 to 5.
        assertEquals(5, details.getmThDetailData().getThCell(Integer.MAX_VALUE - 2).getmPointsTemp().size());
    }

    /** The program's start: the launcher's splash, then the main screen it routes to. */
    private Activity start() {
        // Polls every 250 ms, up to 40 times (10 s of looper time), for the main activity to be on
        // top. It returns the top activity even if the main screen never came, which leaves the
        // caller's await to fail.
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (int i = 0; i < 40 && !(AppHost.top() instanceof DravaFenMainActivity); i++) {
            AppHost.run(250);
        }
        return AppHost.top();
    }

    /**
     * Taps the bar, then swipes the day pager back a day and forward again, as a user looking around
     * does; returns the page of that day.
     */
    private static View openDay(Activity main, EcoGallery bars, int bar, String date) {
        // Waits until no day pager is open, so the one found next belongs to this tap.
        AppHost.await(() -> main.findViewById(R.id.viewpage_uthsleep) == null); // an earlier one closed
        // The click carries the bar's position as both position and id. The view passed is only
        // the gallery's first child.
        bars.performItemClick(bars.getChildAt(0), bar, bar);
        AppHost.await(() -> main.findViewById(R.id.viewpage_uthsleep) != null);
        ViewPager days = main.findViewById(R.id.viewpage_uthsleep);
        AppHost.await(() -> days.getChildCount() > 0);
        // Steps one page back and returns without animation, letting the looper run 100 ms after
        // each step.
        int item = days.getCurrentItem();
        days.setCurrentItem(item - 1, false);
        AppHost.run(100);
        days.setCurrentItem(item, false);
        AppHost.run(100);
        // Searches the pager's attached children for the page titled with the date. When none is
        // attached, the error names the date.
        for (int i = 0; i < days.getChildCount(); i++) {
            View page = days.getChildAt(i);
            if (text(page, R.id.dravafen_title).equals(date)) {
                return page;
            }
        }
        throw new AssertionError("no page for " + date);
    }

    /** A record synced to the server through the app's upload queue. */
    private void sync(String tag, String json) throws Exception {
        // Inserts the record into the app's upload queue under this user's uid and waits until the
        // queue is empty, so the record is on the server when sync returns. The same json goes in
        // both text arguments.
        String uid = account.getAccount().getUid();
        DataManager.getInstance().insertUpLoadData(uid, json, json, tag, 3, false);
        ServerSession.await(() -> DataManager.getInstance().getUpLoadItemCount(uid) == 0);
    }

    /**
     * The profile as the server stores it. Any failure, including a missing user_profile key,
     * becomes an AssertionError, so lambdas can call it without declaring exceptions.
     */
    private JSONObject serverProfile() {
        try {
            return new JSONObject(get("/api/user/get-profile")).getJSONObject("user_profile");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in server's answer to a GET of the signed-in user. */
    private String get(String path) {
        // Sends the signed-in user's access token as a bearer token and decodes the body as UTF-8.
        // A non-2xx answer makes getInputStream throw, which ends as an AssertionError.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + account.getmAcceessToken());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The date daysAgo × 24 h before now, formatted in the current default zone, so the dates
     * follow a changed zone. Days of 23 or 25 hours are not accounted for.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /**
     * The value of the bar at position, or -1 while the adapter has no item there. No asserted
     * value equals -1, so await predicates keep polling.
     */
    private static double bar(EcoGallery bars, int position) {
        return bars.getCount() > position ? ((BarModel) bars.getAdapter().getItem(position)).getData() : -1;
    }

    /**
     * Timeline groups are DravaFenData items, read from the adapter rather than from the views.
     */
    private static DravaFenData event(ExpandableListView timeline, int i) {
        return (DravaFenData) timeline.getExpandableListAdapter().getGroup(i);
    }

    /** A finger dragged over the view from its middle, quickly enough to fling. */
    private static void drag(View view, float dx, float dy) {
        // Down at the middle, then ten moves 10 ms apart, each adding a tenth of dx and dy, then
        // up at the full offset at 110 ms. It goes through dispatchTouchEvent, so the view and its
        // children handle it as a real touch. A negative dy pulls up and a positive dy pulls down.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10,
                    y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * A quick swipe to the right as the view's touch listener sees it. (Handed to the platform
     * Gallery too, its fling animation would never end on the paused looper.)
     */
    private static void swipe(View view, float dx) {
        // Only the listener set on the view gets the events, never the view's own onTouchEvent. y
        // stays fixed, and a positive dx moves right. getOnTouchListener gives null when no
        // listener is set, hence the assertion.
        View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
        assertNotNull("no touch listener", touch);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            touch.onTouch(view, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        touch.onTouch(view, MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window from the decor view, so views inside fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Fails with a NullPointerException when id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of the page's list below its header: each row's labels and values. */
    private static List<String> rows(View page) {
        // Positions start after the header views. Each item is a map whose four keys are read in
        // order, so every row adds four strings, and a missing key adds "null".
        ListView list = page.findViewById(R.id.mListView);
        List<String> found = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
            for (String key : new String[] { "leftshow", "leftinfo", "rightshow", "rightinfo" }) {
                found.add(String.valueOf(row.get(key)));
            }
        }
        return found;
    }
}
