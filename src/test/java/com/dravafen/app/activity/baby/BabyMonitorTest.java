package com.dravafen.app.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.fragment.baby.DravaFenBabyAlertFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import android.media.MediaPlayer;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The baby monitor's jobs, from a signed-in user whose product is the baby monitor. */
@RunWith(RobolectricTestRunner.class)
public class BabyMonitorTest {
    @Rule
    public final TestName name = new TestName();

    private String user;
    private AccountReq account;
    private StandInDevice monitor;

    @Before
    public void signIn() throws Exception {
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        DataManager.init(RuntimeEnvironment.getApplication());
        user = name.getMethodName() + "@example.com";
        ProductType.mCurreentProductType = ProductType.Clip;
        account = ServerSession.signIn(user);
        account.updateProfile(DravaFenJson.getInfoMap("Ann", "female", "1990-03-07", 55, 165, "kg", "cm"));
        AppHost.await(() -> account.getAccount().getmProfileForAdult() != null);
        ProductType.mCurreentProductType = ProductType.BabyCare;
        DravaFenControl.saveBabyInt(user, ProductType.BabyCare);
        account.updatebabyProfile(DravaFenJson.getInfoBabyMap("Bo", "m", "2024-01-02", 6, 60, "M"));
        AppHost.await(() -> account.getAccount().getmProfileForBaby() != null);
        monitor = new StandInDevice(StandInDevice.BABY, "C0:FF:EE:00:00:0B");
    }

    @After
    public void closeScreens() {
        monitor.stopAdvertising();
        for (Activity top = AppHost.follow(); top != null; top = AppHost.follow()) {
            top.finish();
        }
    }

    // Job 1
    @Test
    public void bindsTheMonitorFromTheLauncher() throws Exception {
        monitor.startAdvertising();
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyBindActivity
                && ((TextView) AppHost.top().findViewById(R.id.tv_desc)).getText().toString()
                        .equals(AppHost.top().getString(R.string.bind_success)));
        AppHost.top().findViewById(R.id.clip_start).performClick();
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyMainActivity && BleProxy.getInstance().isPaired());
        String uid = account.getAccount().getUid();
        assertEquals(uid.substring(uid.length() - 16), monitor.getOwner());
        assertEquals(monitor.getAddress(), DataManager.getInstance().getBleAddress(user, ProductType.BabyCare));
        assertEquals(ProductType.BabyCare, DravaFenControl.restoreBabyInt(user, 0));
    }

    // Job 2
    // Job 4
    @Test
    public void alertPacketPopsUpTheAlarmWithSoundAndVibration() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DravaFenBabyMainActivity main = (DravaFenBabyMainActivity) onMainScreen();
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        assertTrue(monitor.send(8, 2, 1, 1, 0)); // the baby woke: alert on
        AppHost.await(() -> alertDialog(main) != null && shadowOf(vibrator).isVibrating());
        assertTrue(players.get(players.size() - 1).isPlaying());
        TextView title = alertDialog(main).getView().findViewById(R.id.tv_title);
        assertEquals(main.getResources().getStringArray(R.array.baby_alerts_type)[0], title.getText().toString());
        assertTrue(monitor.send(8, 2, 1, 0, 0)); // alert off
        AppHost.await(() -> !shadowOf(vibrator).isVibrating() && !players.get(players.size() - 1).isPlaying());
        alertDialog(main).getView().findViewById(R.id.btn_ok).performClick();
        AppHost.await(() -> alertDialog(main) == null);
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private Activity onMainScreen() throws Exception {
        Devices.bindAndPair(monitor, BleProxy.getInstance()::isBinded);
        return AppHost.launch(DravaFenBabyMainActivity.class, new Intent());
    }

    private static DravaFenBabyAlertFragment alertDialog(DravaFenBabyMainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(DravaFenBabyAlertFragment.class.getName());
        return f != null && f.isAdded() ? (DravaFenBabyAlertFragment) f : null;
    }

    /** A finger drawn down the view from its top, as a pull-down refresh. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** The stand-in server's answer to a GET of the signed-in user ({} for an empty list). */
    private JSONObject get(String path) {
        try {
            URLConnection c = new URL(System.getProperty(ServerUrl.PROPERTY) + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + account.getmAcceessToken());
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                String body = in.useDelimiter("\\A").next();
                return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
