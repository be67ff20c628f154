/*
 * Drives the shoe product's screens, local database and upload path from end to end under
 * Robolectric. start sets the phone's zone to GMT+8, resets the app host and its server, registers
 * a weather answer, signs in a fresh numbered runner with a profile, and creates a shoe device
 * with a matching address. stop undoes each of these in turn. Tests then either bind the shoe
 * through the two bind screens and let it send data, or queue records for upload with sync, and
 * check what the screens and the server's event list show. Because the app finishes its work
 * asynchronously, most steps poll with AppHost.await and advance time with AppHost.run.
 */
package com.dravafen.app.activity.shoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.android.framework.gallery.EcoGallery;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.activity.WelcomeActivity;
import com.dravafen.app.storage.database.ShoeWalkRun;
import com.dravafen.app.storage.database.ShoeWalkRunDao;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.LocationPackage;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.BarModel;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ChartReq;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.customview.PullToRefreshSwipeMenuListView;
import com.android.framework.customview.swipemuenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.moresport.HealthyWalkFragment;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.host.AppServer;
import com.dravafen.stub.device.StandInDevice;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoeJobsTest {
    /**
     * Shared by every test in the run, so each test gets its own e-mail and device address even
     * when the server or database keeps state between tests.
     */
    private static final AtomicInteger RUNNERS = new AtomicInteger();
    /**
     * Read when JUnit builds the instance, before start changes the default, so stop can put the
     * phone's own zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The signed-in e-mail, and the key under which the product type and the bound shoe's address
     * are stored and read back.
     */
    private String user;
    /**
     * Created in start for this test's runner; stop ends its advertising.
     */
    private StandInDevice shoe;

    @Before
    public void start() throws Exception {
        // The phone is where the app's users are: run locations are stamped in GMT+8, the
        // records they belong to in the phone's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // The host is reset and its server started before any account call below, since sign-in
        // and profile updates go through that server.
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        // The pm25 value 35 and the weather "Sunny" are what homeShowsTodaysSportWeatherAndEvents
        // expects to see among the rotating weather texts.
        AppServer.weather("Shenzhen City", "{\"pm25\":\"35\",\"weather\":\"Sunny\",\"windDir\":\"E\","
                + "\"windPower\":\"3\",\"humidity\":\"60\",\"temperature\":\"26\"}");
        int n = RUNNERS.incrementAndGet();
        user = "runner" + n + "@example.com";
        // Stored against the same user key that bindsAShoe later uses to read the bound address.
        DravaFenControl.saveBabyInt(user, ProductType.RunShoe);
        AccountReq account = ServerSession.signIn(user);
        account.updateProfile(DravaFenJson.getInfoMap("Runner", "male", "1990-03-07", 70, 175, "kg", "cm"));
        // Blocks until the profile update is reflected in the account, so later screens such as
        // the goal ranking can show the nick "Runner".
        ServerSession.await(() -> account.getAccount().getmProfileForAdult() != null);
        shoe = new StandInDevice(StandInDevice.SHOE, String.format("C0:FF:EE:00:01:%02X", n));
    }

    @After
    public void stop() {
        // Restores the zone first, so a failure in the steps below can't leave later tests in
        // GMT+8.
        TimeZone.setDefault(zone);
        shoe.stopAdvertising();
        // Drops any pairing this test made, since BleProxy is obtained through getInstance and
        // would otherwise carry the connection into the next test.
        BleProxy.getInstance().terminateConnectionPaired(false, "test");
        AppHost.close();
        // The next test finds the empty database of a fresh install.
        DataManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindsAShoe() throws Exception {
        // bind drives both bind screens and returns whatever activity follows the second press of
        // the bind button.
        Activity main = bind("LeftShoe");
        assertEquals(shoe.getAddress(), DataManager.getInstance().getBleAddress(user, ProductType.RunShoe));
        assertTrue(main instanceof DravaFenShoeMainActivity);
    }

    @Test
    public void homeShowsTodaysSportWeatherAndEvents() throws Exception {
        Activity main = bind("Home");
        // The shoe's packets only reach the app once pairing finishes, so the walk is sent after
        // this.
        AppHost.await(BleProxy.getInstance()::isPaired);
        // The step figure the home screen is then expected to show is the 1200 passed here.
        assertTrue(shoe.walk(false, 600, 1200, 4500, 150, 0, 0));
        TextView steps = main.findViewById(R.id.sport_progress_info);
        AppHost.await(() -> steps.getText().toString().contains("1200"));
        View weather = main.findViewById(R.id.rl_temp_humidity);
        TextView shown = main.findViewById(R.id.tv_temp_humidity);
        Set<String> rotation = new HashSet<>();
        // Each click moves the weather tile to its next text; four clicks collect enough of the
        // rotation to find both "Sunny" and "35" from the weather answer set in start.
        for (int i = 0; i < 4; i++) {
            weather.performClick();
            rotation.add(shown.getText().toString());
        }
        assertTrue(rotation.toString(), rotation.containsAll(Arrays.asList("Sunny", "35")));
        PullToRefreshExpandableListView list = main.findViewById(R.id.pull_refresh_expandable_list);
        // The walk must leave the upload queue and reach the server before the pull, or the list
        // would come back empty.
        AppHost.await(() -> DataManager.getInstance().getUpLoadList(uid()).isEmpty());
        // A second later, as a user pulls: the list holds events that began before now.
        AppHost.run(1000);
        Screens.pullDown(list);
        ExpandableListView events = list.getRefreshableView();
        // The single group is the walk, whose right-hand value carries its 1200 steps.
        AppHost.await(() -> events.getExpandableListAdapter().getGroupCount() == 1);
        DravaFenData walk = (DravaFenData) events.getExpandableListAdapter().getGroup(0);
        assertEquals("1200", walk.getValue_right().toString());
    }

    @Test
    public void chartBarOpensTheDaysSportDetail() throws Exception {
        // No shoe is bound here: the walk reaches the server through the upload queue alone, 30
        // minutes before now.
        sync("sport", walk(minutesAgo(30)));
        Activity main = AppHost.launch(DravaFenShoeMainActivity.class, new Intent());
        // Opens the chart; the short run lets its views and gallery adapter be set up.
        main.findViewById(R.id.chat_icon).performClick();
        AppHost.run(100);
        EcoGallery bars = main.findViewById(R.id.gallery_bar);
        // The gallery holds SHOW_DAY_NUM days with today last, so if SHOW_DAY_NUM were 7, today's
        // bar would sit at position 6.
        int today = ChartReq.SHOW_DAY_NUM - 1;
        AppHost.await(() -> bars.getAdapter() != null && bars.getAdapter().getCount() == ChartReq.SHOW_DAY_NUM);
        // The bar's value is the 1200 steps of the synced walk.
        assertEquals(1200f, ((BarModel) bars.getAdapter().getItem(today)).getData(), 0f);
        // Passes a null view, so the click relies on position and id alone, both set to today's
        // index.
        bars.performItemClick(null, today, today);
        // A look at the day before and back: a day's figures that come back before its page is up don't show
        AppHost.await(() -> main.findViewById(R.id.viewpage_uthsleep) != null
                && ((ViewPager) main.findViewById(R.id.viewpage_uthsleep)).getChildCount() > 0);
        ViewPager days = main.findViewById(R.id.viewpage_uthsleep);
        // Pages to the day before without animation, then back to today below, after a short run
        // lets the page change settle.
        days.setCurrentItem(days.getCurrentItem() - 1, false);
        AppHost.run(100);
        days.setCurrentItem(days.getCurrentItem() + 1, false);
        String walking = main.getString(R.string.sport_detail_walk_desc);
        // Searches every ll_sport view in the window, since the pager keeps neighbouring days'
        // pages as well as today's.
        AppHost.await(() -> views(main.getWindow().getDecorView(), R.id.ll_sport).stream()
                .anyMatch(day -> Screens.texts(day).contains(walking)));
    }

    @Test
    public void runRowOpensItsRouteOnTheMap() throws Exception {
        // The walk starts 30 minutes ago, and the three location points follow at 29, 28 and 27
        // minutes ago, inside that walk.
        String start = minutesAgo(30);
        sync("sport", walk(start));
        for (int i = 1; i <= 3; i++) {
            // The second argument moves by i/1000.0 each time, giving 114.051, 114.052 and
            // 114.053, so the three points are distinct.
            sync("location", new LocationPackage(minutesAgo(30 - i), 114.05 + i / 1000.0, 22.54).toJsonString1());
        }
        Activity main = AppHost.launch(DravaFenShoeMainActivity.class, new Intent());
        ExpandableListView events = ((PullToRefreshExpandableListView) main.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
        AppHost.await(() -> events.getExpandableListAdapter().getGroupCount() == 1);
        // Selecting the group and running briefly lays out its row views so they can be searched.
        events.setSelectedGroup(0);
        AppHost.run(100);
        // The first view with the map icon's id; findViewById on it below returns the view itself.
        View row = views(events, R.id.imgv_map).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgv_map).getVisibility());
        ((View) row.getParent()).performClick();
        AppHost.run(100);
        View retry = main.findViewById(R.id.tv_retry);
        // Clicking the row loads the walk's route points; the test waits until all three synced
        // points have arrived.
        AppHost.await(() -> RequestManager.getInstance().getmCommonReq().getmLocationPackages().size() == 3);
        AppHost.run(100);
        // After the three points have arrived and a short run, the retry text is expected to stay
        // gone.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void plusMenuWorkoutCountsTheShoesStepsAndUploadsThem() throws Exception {
        Activity main = bind("Walker");
        AppHost.await(BleProxy.getInstance()::isPaired);
        ViewGroup frame = main.findViewById(R.id.frm);
        // The frame's first child opens the plus menu, whose items are found by their title text.
        frame.getChildAt(0).performClick();
        // The title text sits two levels below the clickable menu item, hence the two getParent
        // calls.
        View item = (View) textView(main, main.getString(R.string.healthwalk_title)).getParent().getParent();
        item.performClick();
        AppHost.run(1000);
        // The tab activity maps the fragment's class name to the tag under which it was added.
        Fragment walk = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(((DravaFenCommonTabActivity) main).getTag(HealthyWalkFragment.class.getName()));
        assertTrue(walk instanceof HealthyWalkFragment);
        walk.getView().findViewById(R.id.imgv_sub_next).performClick();
        // The start button is pressed first; the shoe's workout is only sent once the receive
        // protocol is in real-time mode, so its counts are heard live.
        AppHost.await(() -> ClipProtocol.getInstance().getmReceiveProtocol().isRealTime());
        assertTrue(shoe.workout(StatusType.HealthWalk, 60000, 120, 4500));
        TextView steps = walk.getView().findViewById(R.id.ts_digit);
        // The 120 steps of the workout should show as the live count.
        AppHost.await(() -> steps.getText().toString().equals("120"));
        walk.getView().findViewById(R.id.bt_control).performClick();
        // bt_control ends the walk; once its upload queue is empty, the server's events should
        // include one with the health-walk icon.
        AppHost.await(() -> DataManager.getInstance().getUpLoadList(uid()).isEmpty());
        assertTrue(serverEvents().stream().anyMatch(e -> e.getStatus_type_id() == R.drawable.ic_healthwalk));
    }

    @Test
    public void shoeUploadQueueIsSentWhenThePhoneIsUnlocked() throws Exception {
        DataManager dm = DataManager.getInstance();
        String json = walk(minutesAgo(30));
        // Queued through the shoe's own upload table rather than insertUpLoadData, so only the
        // unlock broadcast below can send it.
        dm.insertShoeUpLoadData(uid(), json, "sport|" + json, "sport", 3, 0, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The unlock broadcast is expected to empty the shoe queue, after which the server holds
        // exactly this one event.
        AppHost.await(() -> dm.getShoeUpLoadItemCount(uid()) == 0);
        assertEquals(1, serverEvents().size());
    }

    @Test
    public void shareCardShowsTodaysSport() throws Exception {
        Activity main = bind("Sharer");
        AppHost.await(BleProxy.getInstance()::isPaired);
        assertTrue(shoe.walk(false, 600, 1200, 4500, 150, 0, 0));
        TextView steps = main.findViewById(R.id.sport_progress_info);
        AppHost.await(() -> steps.getText().toString().contains("1200"));
        main.findViewById(R.id.sport_share_icon).performClick();
        // Idles the main looper for 1.5 seconds, past the card's one-second delay, so the share
        // and screenshot below have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the card shares itself after a second
        TextView title = main.findViewById(R.id.tv_title);
        // The walk's 1200 steps give the card the title share_uncomplete_title and a step line
        // containing 1200.
        assertEquals(main.getString(R.string.share_uncomplete_title), title.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_steps)).getText().toString().contains("1200"));
        Screens.assertSharedAScreenshot();
    }

    @Test
    public void healthKitGoalIsAddedFromItsCategoryRankedLikedAndRemoved() throws Exception {
        Activity main = AppHost.launch(DravaFenShoeMainActivity.class, new Intent());
        // The health tab, then its add-goal button, opens the category list fragment.
        main.findViewById(R.id.ll_health).performClick();
        main.findViewById(R.id.tv_add_goal).performClick();
        AppHost.run(100);
        // shown finds the fragment by the tag the tab activity gave it and returns its view.
        ListView cates = ((PullToRefreshListView) shown(main, "HealthKitCatagFragment")
                .findViewById(R.id.pull_refresh_message_list)).getRefreshableView();
        // The shoe lists its own category only.
        AppHost.await(() -> cates.getAdapter().getCount() == cates.getHeaderViewsCount() + 1);
        // The row is the text's parent; passing its list position makes the click act as a tap on
        // that category.
        View walking = (View) textView(main, "Walking").getParent();
        cates.performItemClick(walking, cates.getPositionForView(walking), 0);
        AppHost.run(100);
        ExpandableListView goals = ((PullToRefreshExpandableListView) shown(main, "healthKitAddGoalFragment")
                .findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
        // The Walking category offers four goal groups; the first is expanded to show its goals.
        AppHost.await(() -> goals.getExpandableListAdapter().getGroupCount() == 4);
        goals.expandGroup(0);
        AppHost.run(100);
        // textView throws an AssertionError when no view shows this text, so this line checks that
        // the goal is listed.
        textView(main, "Walk 8000 steps");
        // Joins the first goal; HealthKitReq then holds one goal title once the server answers.
        views(goals, R.id.bt_participate).get(0).performClick();
        HealthKitReq kit = RequestManager.getInstance().getmHealthKitReq();
        AppHost.await(() -> kit.getHealthTitles() != null && kit.getHealthTitles().size() == 1);
        // Two back presses leave the add-goal and category screens and return to the user's own
        // goal list.
        main.onBackPressed();
        main.onBackPressed();
        AppHost.run(100);
        SwipeMenuListView mine = ((PullToRefreshSwipeMenuListView) main.findViewById(R.id.swipemuenulistview)).getRefreshableView();
        // The list shows the joined goal as its one row, whose texts include "steps".
        AppHost.await(() -> mine.getChildCount() == 1);
        assertTrue(Screens.texts(mine).contains("steps"));
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        AppHost.run(100);
        View rank = shown(main, "HealthKitRankFragment");
        // The rank lists the runner under the nick "Runner" set in start's profile update.
        AppHost.await(() -> Screens.texts(rank).contains("Runner"));
        rank.findViewById(R.id.ll_star).performClick();
        // A tap on the star should raise the favour count from its starting value to "1".
        AppHost.await(() -> ((TextView) rank.findViewById(R.id.tv_favour)).getText().toString().equals("1"));
        main.onBackPressed();
        AppHost.run(100);
        ViewGroup row = (ViewGroup) mine.getChildAt(0);
        // The left swipe reveals the row's menu, whose first button removes the goal; both the
        // stored titles and the list then become empty.
        swipeLeft(mine, row);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        AppHost.await(() -> kit.getHealthTitles().isEmpty() && mine.getChildCount() == 0);
    }

    @Test
    public void welcomePagesRecordTheVersionSoTheNextStartRestoresTheDay() throws Exception {
        // A daily walk goal of 8000 steps is added and a walk synced, so the server has a day to
        // restore.
        Map<String, String> goal = new HashMap<>();
        goal.put("goal_name", "walk");
        goal.put("sport_item_id", "3");
        goal.put("goal_rate", "day");
        goal.put("goal_value", "8000");
        RequestManager.getInstance().getmAccountReq().addtarget(goal);
        sync("sport", walk(minutesAgo(30)));
        // The first start of this version, from the launcher, shows the welcome pages (their
        // paging and last button: WelcomeFragmentTest), which record the version.
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The first launch of this version lands on the welcome pages, which store the version
        // under "appversion".
        AppHost.await(() -> AppHost.top() instanceof WelcomeActivity);
        assertEquals(AppUtil.getVersion(AppHost.top()), DravaFenControl.restoreString("appversion", "0"));
        // Closing the host ends this start, so the next launch begins from the launcher again.
        AppHost.close();
        // The next start from the launcher: same version, so today's sport is restored from the
        // server before the shoe's screens open.
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ShoeWalkRunDao days = DataManager.getInstance().getShoeWalkRunDao();
        // With the stored version matching, the start goes on to the shoe's scan-and-bind screen,
        // by which time the day is expected to be restored.
        AppHost.await(() -> AppHost.top() instanceof DravaFenShoeScanBindActivity);
        // Exactly one walk-and-run row for this uid, with the 1200 steps of the synced walk.
        List<ShoeWalkRun> restored = days.queryBuilder().where(ShoeWalkRunDao.Properties.Uid.eq(uid())).list();
        assertEquals(1, restored.size());
        assertEquals(1200, restored.get(0).getSteps());
    }

    /** The view of the fragment the tab activity shows under that tag. */
    private static View shown(Activity tabs, String tag) {
        // A tag with no added fragment makes findFragmentByTag return null, and the getView call
        // then throws.
        return ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(((DravaFenCommonTabActivity) tabs).getTag(tag)).getView();
    }

    /** A finger dragging a row to the left. */
    private static void swipeLeft(View list, View row) {
        // All events share one down time t, as one gesture needs; y is the row's vertical centre
        // in the list's coordinates, since row.getTop is relative to the list.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Fourteen moves from x=280 down to x=20 in steps of 20, each stamped t+300-x, so they run
        // from t+20 to t+280 before the up at t+300.
        for (int x = 280; x >= 20; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** The server's event list a second later (events that began before now), through the app's own request. */
    private List<DravaFenData> serverEvents() {
        // Runs one second first, since the server lists only events that began before now.
        AppHost.run(1000);
        CommonReq events = RequestManager.getInstance().getmCommonReq();
        // Cleared so the await below waits for this request's answer, not a list left from an
        // earlier one.
        events.clearData();
        events.get_latest_events(null, false);
        AppHost.await(() -> !events.getmDravaFenDatas().isEmpty());
        return events.getmDravaFenDatas();
    }

    /**
     * Returns the first TextView whose text equals the given text exactly, in the depth-first
     * order views gives; none found throws an AssertionError.
     */
    private static TextView textView(Activity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView(), View.NO_ID)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * minutes*60000L is long arithmetic, so 30 becomes 1,800,000 ms before subtraction; the time
     * is then formatted with SDF2.
     */
    private static String minutesAgo(int minutes) {
        return TimeZoneUtils.convertTimeToString2(System.currentTimeMillis() - minutes * 60000L,
                TimeZoneUtils.DravaFenDateFormate.SDF2, true);
    }

    /**
     * A walk record of sport item 3 with 1200 steps over 600, the step count the tests look for on
     * screens and in restored rows.
     */
    private static String walk(String start) {
        return "{\"sport_item_id\":3,\"start_time\":\"" + start + "\",\"calorie\":45,\"steps\":1200,\"duration\":600,\"speed\":1.5}";
    }

    /** A record queued for upload, as the device and GPS paths queue them, and sent. */
    private void sync(String tag, String json) {
        // The message is the tag, a bar and the JSON, for example "sport|{...}"; an empty upload
        // list afterwards is taken as the sign that it was sent.
        DataManager.getInstance().insertUpLoadData(uid(), json, tag + "|" + json, tag, 3, false);
        AppHost.await(() -> DataManager.getInstance().getUpLoadList(uid()).isEmpty());
    }

    /**
     * Depth-first, root first; View.NO_ID as id matches every view, which is how textView walks
     * the whole window.
     */
    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id || id == View.NO_ID) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private String uid() {
        // Read from the account on each call, since the uid is only known after sign-in in start.
        return RequestManager.getInstance().getmAccountReq().getAccount().getUid();
    }

    /** Scans, picks the shoe, names it and confirms, as the user does on the two bind screens. */
    private Activity bind(String name) {
        Activity scan = AppHost.launch(DravaFenShoeScanBindActivity.class, new Intent());
        // Advertising starts after the scan screen is up; the first scan ring with a tag set marks
        // a found device.
        shoe.startAdvertising();
        ViewGroup rings = scan.findViewById(R.id.rl_scan);
        AppHost.await(() -> rings.getChildCount() > 0 && rings.getChildAt(0).getTag() != null);
        // Loads the bind screen's classes first, so that it opens as fast as on a phone: well
        // within the shoe's one-second pause before the UID exchange it listens for.
        LayoutInflater.from(scan).inflate(R.layout.activity_bind_diffshoe, null);
        // Tapping the ring opens the bind detail screen, which AppHost.follow returns.
        rings.getChildAt(0).performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof DravaFenShoeBindDetailActivity);
        View button = detail.findViewById(R.id.bt_bind);
        // The bind button stays disabled until the screen has the shoe's details, and only then is
        // the name typed.
        AppHost.await(button::isEnabled);
        ((EditText) detail.findViewById(R.id.edit_name)).setText(name);
        // The first press binds; once the status reads bind success, the second press leaves for
        // the next screen.
        button.performClick();
        TextView status = detail.findViewById(R.id.tv_connect_status);
        AppHost.await(() -> status.getText().toString().equals(detail.getString(R.string.hint_ble_bind_success)));
        button.performClick();
        return AppHost.follow();
    }
}
