/*
 * Robolectric tests of a baby-monitor user's screens, driven by packets from a simulated monitor
 * device. Most tests call open, which signs a user in through Screens.open with the BabyCare
 * product and the monitor, stores the main activity in main and returns its TabMy fragment.
 * Packets sent with monitor.send flow through the app, and results are checked on screen, in
 * DataManager's queue and on the server through get. leave restores the time zone saved at
 * construction, stops advertising and closes the host, because tests change the default zone and
 * shared singletons.
 */
package com.dravafen.app.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.gallery.EcoGallery;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.alert.DravaFenAlertModule;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;
import com.dravafen.fragment.Screens;
import com.dravafen.fragment.baby.DravaFenBabyAlertFragment;
import com.dravafen.fragment.baby.me.detail.DravaFenThBabySleepChatFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The baby monitor's jobs, for a user whose product is the baby monitor. The alert switches,
 * device page and re-sync are tested in BabySettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyMonitorTest {
    /**
     * A new monitor for each test instance. Only the bind test starts advertising, but leave
     * always stops it.
     */
    private final StandInDevice monitor = new StandInDevice(StandInDevice.BABY, "C0:FF:EE:00:00:0B");
    /**
     * Captured when JUnit creates the instance, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by open; it stays null in tests that never call open.
     */
    private DravaFenBabyMainActivity main;

    @After
    public void leave() {
        TimeZone.setDefault(zone);
        monitor.stopAdvertising();
        AppHost.close();
    }

    @Test
    public void bindsTheMonitorFromTheLauncher() throws Exception {
        // This test builds its own host, server and permissions instead of calling open, because
        // it walks the launcher path itself.
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        // The static product type selects which profile the account updates: Clip for the adult
        // profile, then BabyCare for the baby profile, each awaited before moving on.
        ProductType.mCurreentProductType = ProductType.Clip;
        AccountReq account = ServerSession.signIn("baby-bind@example.com");
        account.updateProfile(DravaFenJson.getInfoMap("Ann", "f", "1990-03-07", 55, 165, "kg", "cm"));
        AppHost.await(() -> account.getAccount().getmProfileForAdult() != null);
        ProductType.mCurreentProductType = ProductType.BabyCare;
        account.updatebabyProfile(DravaFenJson.getInfoBabyMap("Bo", "m", "2026-06-01", 6, 60, "M"));
        AppHost.await(() -> account.getAccount().getmProfileForBaby() != null);
        // Saves BabyCare as this user's product, the value the last assertions read back.
        DravaFenControl.saveBabyInt("baby-bind@example.com", ProductType.BabyCare);
        // a returning user, who has seen this version's welcome pages
        DravaFenControl.saveString("appversion", AppUtil.getVersion(RuntimeEnvironment.getApplication()));

        AppHost.launch(DravaFenCheckActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyBindActivity);
        // The phone's zone goes up, as at a start in a new zone; its answer (the adult profile) is in before the bind
        account.updateProfile(new HashMap<>(Collections.singletonMap("time_zone", TimeZone.getDefault().getID())));
        // Waits until the account holds the phone's zone id, so the profile answer is in before
        // the monitor starts advertising.
        AppHost.await(() -> TimeZone.getDefault().getID().equals(account.getAccount().getTimeZone()));
        monitor.startAdvertising();
        // Advertising lets the bind screen find the monitor, and success is read from the text of
        // tv_desc.
        AppHost.await(() -> text(AppHost.top().findViewById(R.id.tv_desc)).equals(AppHost.top().getString(R.string.bind_success)));
        Screens.click(AppHost.top().findViewById(R.id.clip_start));
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyMainActivity && BleProxy.getInstance().isPaired());
        String uid = account.getAccount().getUid();
        // The monitor's owner must equal the uid's last 16 characters, which presumes a uid at
        // least 16 characters long; a shorter one makes substring throw.
        assertEquals(uid.substring(uid.length() - 16), monitor.getOwner());
        assertEquals(monitor.getAddress(), DataManager.getInstance().getBleAddress("baby-bind@example.com", ProductType.BabyCare));
        assertEquals(ProductType.BabyCare, DravaFenControl.restoreBabyInt("baby-bind@example.com", 0));
        assertEquals("true", SPUtil.get("isBind", "false")); // the next start opens the monitor's main screen
    }

    // The product picker, where re-sync leads
    @Test
    public void choosingTheMonitorOpensItsBindScreen() throws Exception {
        open("baby-choice@example.com");
        // Starts as Clip, so the later assertion proves the choice screen switched the type to
        // BabyCare.
        ProductType.mCurreentProductType = ProductType.Clip;
        Activity choice = AppHost.launch(DravaFenBabyChoiceActivity.class, new Intent());
        Screens.click(choice.findViewById(R.id.choicebaby));
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyBindActivity);
        assertEquals(ProductType.BabyCare, ProductType.mCurreentProductType);
    }

    @Test
    public void homeShowsLivePostureBreathAndTheSyncedSleep() throws Exception {
        // A phone an hour behind GMT+8, the zone the app reads the server's times in
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        Fragment me = open("baby-home@example.com");
        // The packet is sent between two clock readings. Whichever minute the send falls in, the
        // event's desc_from must equal one of the two readings.
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.ROOT);
        String before = clock.format(new Date());
        assertTrue(monitor.send(6, 4, 0x10, 0x0e, 1, 2)); // an hour's deep sleep on the left side
        List<String> started = Arrays.asList(before, clock.format(new Date()));
        // Waits for the server's sleep total before the live packets, so the refreshed list
        // already holds the synced night.
        AppHost.await(() -> get("/api/baby/get-comm-stat").optInt("sleep_time") == 3600);
        AppHost.run(1000); // the events listed are those begun before the second asked for
        assertTrue(monitor.send(8, 4, 1)); // now lying on the stomach
        assertTrue(monitor.send(8, 5, 28)); // breaths a minute
        PullToRefreshExpandableListView list = me.getView().findViewById(R.id.pull_refresh_expandable_list);
        // Pulling down refreshes the events; exactly one group, the night, is expected.
        Screens.pullDown(list);
        ExpandableListAdapter events = list.getRefreshableView().getExpandableListAdapter();
        AppHost.await(() -> events.getGroupCount() == 1);
        View night = events.getGroupView(0, false, null, list.getRefreshableView());
        assertEquals(main.getString(R.string.status_type_sleep), text(night.findViewById(R.id.tv_status)));
        assertTrue(started.contains(((DravaFenData) events.getGroup(0)).getDesc_from()));
        assertEquals("1 h", text(me.getView().findViewById(R.id.sport_center_info)));
        // The right-hand info is checked against index 2 of baby_postures from the synced sleep,
        // while tv_posture shows the later live posture.
        assertEquals(main.getResources().getStringArray(R.array.baby_postures)[2],
                text(me.getView().findViewById(R.id.sport_right_info)));
        assertEquals(main.getString(R.string.th_posture_on_stomach), text(me.getView().findViewById(R.id.tv_posture)));
        assertEquals("28", text(me.getView().findViewById(R.id.tv_breath_count)));
    }

    @Test
    public void sleepChartAndTheDayItOpens() throws Exception {
        Fragment me = open("baby-chart@example.com");
        assertTrue(monitor.send(6, 4, 0x10, 0x0e, 1, 2)); // an hour's deep sleep on the left side
        AppHost.await(() -> get("/api/baby/get-comm-stat").optInt("sleep_time") == 3600);
        Screens.click(me.getView().findViewById(R.id.chat_icon));
        Fragment chart = Screens.fragment(main, "babychatFragment");
        ListView days = chart.getView().findViewById(R.id.mListView);
        // Two rows in the day list, with the second showing 1 h, mark the chart as loaded with the
        // synced sleep.
        AppHost.await(() -> days.getAdapter().getCount() == 2
                && "1 h".equals(text(days.getAdapter().getView(1, null, days).findViewById(R.id.left_info))));

        EcoGallery bars = chart.getView().findViewById(R.id.gallery_bar);
        int today = bars.getCount() - 1;
        // Child views are indexed from the first visible position. With 10 bars and the first
        // visible at 6, today is 9 and the child clicked is 3.
        bars.performItemClick(bars.getChildAt(today - bars.getFirstVisiblePosition()), today, today);
        Fragment pager = Screens.fragment(main, "UThBabySleepChat");
        // A look at the day before and back: a day's figures that come back before its page is up don't show
        ViewPager dayPages = pager.getView().findViewById(R.id.viewpage_uthsleep);
        AppHost.await(() -> page(pager) != null);
        // Switches without smooth scrolling, so each page change takes effect at once; the
        // following wait requires the shown page to have a view and three rows.
        dayPages.setCurrentItem(dayPages.getCurrentItem() - 1, false);
        AppHost.run(100);
        dayPages.setCurrentItem(dayPages.getCurrentItem() + 1, false);
        AppHost.await(() -> page(pager) != null && page(pager).getView() != null
                && ((ListView) page(pager).getView().findViewById(R.id.mListView)).getAdapter().getCount() == 3);
        ListView postures = page(pager).getView().findViewById(R.id.mListView);
        // Row 2 of the day's list is the left-side posture, the one the sleep packet produced.
        View leftSide = postures.getAdapter().getView(2, null, postures);
        assertEquals(main.getString(R.string.th_posture_left_side), text(leftSide.findViewById(R.id.left_show)));
        assertEquals("1 h", text(leftSide.findViewById(R.id.left_info)));
    }

    @Test
    public void alertPacketPopsUpTheAlarmWithSoundAndVibration() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the last one can be checked for playing or
        // stopped.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open("baby-alarm@example.com");
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        assertTrue(monitor.send(8, 2, 1, 1, 0)); // the baby woke: alert on
        // Waits for all three effects of the alert together: the dialog, the vibration and the
        // app's 0xF6 reply to the monitor.
        AppHost.await(() -> alertDialog() != null && shadowOf(vibrator).isVibrating() && monitor.written(0xF6) != null);
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(main.getResources().getStringArray(R.array.baby_alerts_type)[0],
                text(alertDialog().getView().findViewById(R.id.tv_title)));
        assertEquals(1, monitor.written(0xF6)[1]); // acknowledged by the app
        assertTrue(monitor.send(8, 2, 3, 1, 0)); // too warm as well
        // Index 2 of the latest 0xF6 reply reaching 5 shows the second alert was taken in.
        AppHost.await(() -> monitor.written(0xF6)[2] == 5);
        assertTrue(monitor.send(8, 2, 3, 0, 0)); // no longer too warm, but still awake
        // After the warmth alert clears, the alert data leaves 5 and must settle at 1, with the
        // sound still playing.
        AppHost.await(() -> DravaFenAlertModule.getInsatnce().getAlertData() != 5);
        AppHost.run(100);
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(1, DravaFenAlertModule.getInsatnce().getAlertData());
        assertTrue(monitor.send(8, 2, 1, 0, 0)); // alert off
        // Turning the alert off stops both the vibration and the last player. The dialog stays
        // until its OK button is pressed.
        AppHost.await(() -> !shadowOf(vibrator).isVibrating() && !players.get(players.size() - 1).isPlaying());
        Screens.click(alertDialog().getView().findViewById(R.id.btn_ok));
        AppHost.await(() -> alertDialog() == null);
    }

    @Test
    public void messageBoxListsTheAlertsAndRefreshesOnANewOne() throws Exception {
        Fragment me = open("baby-notices@example.com");
        assertTrue(monitor.send(8, 2, 1, 1, 0)); // woke
        AppHost.await(() -> alertDialog() != null);
        Screens.click(alertDialog().getView().findViewById(R.id.btn_ok));
        ListView box = settingsRow(me, 2, "dravaFenBabyMessageBoxFragment");
        String[] infos = main.getResources().getStringArray(R.array.baby_alerts_info);
        AppHost.await(() -> box.getAdapter().getCount() == 2); // the header frame and one notice
        assertEquals(infos[0], text(box.getAdapter().getView(1, null, box).findViewById(R.id.tv_desc)));

        assertTrue(monitor.send(8, 2, 3, 1, 0)); // too warm
        AppHost.await(() -> box.getAdapter().getCount() == 3);
        // Newest notices come first, so after the warmth alert row 1 shows infos[2].
        assertEquals(infos[2], text(box.getAdapter().getView(1, null, box).findViewById(R.id.tv_desc)));
    }

    @Test
    public void profileNameAndAvatarAreSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Fragment me = open("baby-profile@example.com");
        settingsRow(me, 1, "babypiFragment");
        Fragment person = Screens.fragment(main, "babypiFragment");
        ((TextView) person.getView().findViewById(R.id.username)).setText("Lulu");
        Screens.click(main.findViewById(R.id.save));
        AppHost.await(() -> "Lulu".equals(get("/api/baby/get-profile").optString("nick")));
        Fragment settings = Screens.fragment(main, "dravaFenSettingBabyFragment");
        AppHost.await(() -> "Lulu".equals(text(settings.getView().findViewById(R.id.itemsTitle))));

        // Row 1 of the settings list reopens the profile page, so the fragment is looked up again.
        Screens.clickRow(((PullToRefreshListView) settings.getView().findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView(), 1);
        person = Screens.fragment(main, "babypiFragment");
        Screens.click(person.getView().findViewById(R.id.portrait));
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1); // from the album
        AppHost.run(100);
        // No picker or cropper runs in Robolectric. The test returns a content URI as the album's
        // result, then a 150x150 bitmap in the crop result's data extra.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // Both the server's avatar_url and the local baby profile must be set, so the upload and
        // the local update are both checked.
        AppHost.await(() -> !get("/api/baby/get-profile").optString("avatar_url").isEmpty()
                && RequestManager.getInstance().getmAccountReq().getAccount().getmProfileForBaby().getAvatar_url() != null);
    }

    @Test
    public void monitorRecordsAreUploadedAndLeaveTheQueue() throws Exception {
        open("baby-upload@example.com");
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        DataManager dm = DataManager.getInstance();
        assertTrue(monitor.send(6, 3, 0x58, 0x02, 0, 7, 0)); // ten minutes awake, 7 movements
        // The queue count must reach 0 together with the server total, and the queued list must
        // then be empty.
        AppHost.await(() -> get("/api/baby/get-comm-stat").optInt("active_time") == 600
                && dm.getBabyUpLoadItemCount(uid) == 0);
        assertFalse(dm.getBabyUpLoadList(uid).iterator().hasNext());
    }

    // Fifty or more waiting (the monitor's history) go up as the upload file, here when the phone is unlocked
    @Test
    public void aLongQueueGoesUpAsAFileWhenThePhoneIsUnlocked() throws Exception {
        open("baby-history@example.com");
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        DataManager dm = DataManager.getInstance();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        for (int i = 0; i < 50; i++) {
            // Fifty one-minute sleep records start today from 00:00 to 00:49; for example i = 7
            // gives "day 00:07:00" with timeline 7.
            String start = String.format(Locale.ROOT, "%s 00:%02d:00", day, i);
            dm.insertBabyUpLoadData(uid, "{\"start_time\":\"" + start + "\",\"duration\":60,\"sleep_type\":1,\"posture_type\":2}",
                    "sleep|duration:60,sleep_type:1,posture_type:2,start_time:" + start + ",timeline:" + i, "sleep", 4, true);
        }
        // ACTION_USER_PRESENT is the broadcast Android sends when the phone is unlocked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Expects 50 × 60 = 3000 s of sleep on the server once the queue has emptied.
        AppHost.await(() -> dm.getBabyUpLoadItemCount(uid) == 0
                && get("/api/baby/get-comm-stat").optInt("sleep_time") == 50 * 60);
    }

    private Fragment open(String user) throws Exception {
        // Every media source reports a 3000 ms duration with no preparation delay, so players can
        // prepare and play in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the alarm sound
        main = Screens.open(DravaFenBabyMainActivity.class, ProductType.BabyCare, user, monitor);
        return Screens.fragment(main, "TabMy");
    }

    /** Opens the settings from the home title and taps a row of its list; returns the list of the page opened. */
    private ListView settingsRow(Fragment me, int row, String tag) {
        Screens.click(me.getView().findViewById(R.id.imgv_setting));
        Fragment settings = Screens.fragment(main, "dravaFenSettingBabyFragment");
        Screens.clickRow(((PullToRefreshListView) settings.getView().findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView(), row);
        View page = Screens.fragment(main, tag).getView();
        PullToRefreshListView list = page.findViewById(R.id.pull_refresh_message_list);
        // Returns null for pages without pull_refresh_message_list, such as the profile page,
        // which callers only use for navigation.
        return list == null ? null : list.getRefreshableView();
    }

    private DravaFenBabyAlertFragment alertDialog() {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(DravaFenBabyAlertFragment.class.getName());
        // A fragment found by its class-name tag but no longer added counts as gone, so waits for
        // dismissal can finish.
        return f != null && f.isAdded() ? (DravaFenBabyAlertFragment) f : null;
    }

    /** The day page the pager shows. */
    private static Fragment page(Fragment pager) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Of the pager's cached child pages, only the visible one whose argument is
            // Integer.MAX_VALUE - 1 is returned.
            if (f instanceof DravaFenThBabySleepChatFragment && f.getUserVisibleHint()
                    && f.getArguments().getInt(DravaFenThBabySleepChatFragment.ARG_KEY) == Integer.MAX_VALUE - 1) {
                return f;
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The stand-in server's answer to a GET of the signed-in user ({} for an empty list). */
    private static JSONObject get(String path) {
        try {
            URLConnection c = new URL(System.getProperty(ServerUrl.PROPERTY) + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + RequestManager.getInstance().getmAccountReq().getmAcceessToken());
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next read the whole body. A body not starting with a
                // brace, such as an empty array, becomes an empty object, so optInt reads 0.
                String body = in.useDelimiter("\\A").next();
                return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status, fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
