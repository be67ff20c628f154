package com.dravafen.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.SPUtil;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.SportShowFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

/**
 * Test helper: a clip user signed in with a profile, the clip bound and paired through the app's
 * own requests and Bluetooth path, on the main screen; workouts opened from its "+" menu and
 * list, and driven as their user does.
 */
public final class ClipWorkouts {

    private ClipWorkouts() {
    }

    /** The main screen of a new user; with a clip, the clip is bound and paired. */
    public static DravaFenMainActivity mainScreen(String identifier, StandInDevice clip) throws Exception {
        AppHost.server();
        AppHost.reset();
        AppHost.grant();
        ProductType.mCurreentProductType = ProductType.Clip;
        AccountReq account = ServerSession.signIn(identifier);
        Map<String, String> profile = DravaFenJson.getInfoMap("Ann", "female", "1990-03-07", 55, 165, "kg", "cm");
        for (String suffix : new String[] { "", "_1", "_2" }) { // the sit-alert hours the clip is given
            profile.put("bad_posture_alert_start_time" + suffix, "09:00");
            profile.put("bad_posture_alert_end_time" + suffix, "18:00");
        }
        account.updateProfile(profile);
        AppHost.await(() -> account.getAccount().getmProfileForAdult() != null);
        if (clip != null) {
            Devices.bindAndPair(clip, () -> BleProxy.getInstance().isBinded());
            // What the bind screen keeps once the clip is bound.
            SPUtil.put("isBind", "true");
            DravaFenControl.saveBabyInt(identifier, ProductType.Clip);
        }
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        AppHost.await(() -> clip == null || BleProxy.getInstance().isPaired());
        return main;
    }

    /** Opens a workout: the "+" button, its aerobic or anaerobic item, then the list's row. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(DravaFenMainActivity main, boolean aerobic, int row) {
        main.mFloatingActionButton.performClick();
        AppHost.await(main.mFloatingActionMenu::isOpen);
        main.mFloatingActionMenu.getSubActionItems().get(aerobic ? 0 : 1).view.performClick();
        AppHost.await(() -> top(main) instanceof SportShowFragment && top(main).isResumed());
        Fragment list = top(main);
        ListView rows = list.getView().findViewById(R.id.lv_sport_show);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        AppHost.await(() -> top(main) != list && top(main).isResumed());
        return (T) top(main);
    }

    public static Fragment top(DravaFenMainActivity main) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The workout's first page "next", then the device check and countdown, until it runs. */
    public static void begin(Fragment workout) {
        click(workout, R.id.imgv_sub_next);
        TextView control = workout.getView().findViewById(R.id.bt_control);
        until(() -> workout.getString(R.string.realtime_stop).contentEquals(control.getText()));
    }

    public static void click(Fragment workout, int id) {
        View view = workout.getView().findViewById(id);
        view.performClick();
    }

    public static String text(Fragment workout, int id) {
        return ((TextView) workout.getView().findViewById(id)).getText().toString();
    }

    /** Runs the app's clock ahead, second by second, until the condition holds (60 s at most). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 60) {
                throw new AssertionError("timed out");
            }
            skip(1000);
        }
    }

    /** Runs the app's clock ahead; background work (the clip's packets) gets a moment of real time. */
    public static void skip(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.run(30);
    }

    /** Ends a real-time session left running and the screens of the test. */
    public static void finish(DravaFenMainActivity main) {
        if (main != null) {
            main.finish();
            AppHost.follow();
        }
        ReceiveProtocol protocol = ClipProtocol.getInstance().getmReceiveProtocol();
        protocol.setmCurrentSportType(-1);
        protocol.setRealTime(false);
    }

    /** Whether today's sport records on the stand-in server hold one of that item. */
    public static boolean synced(int sportItemId) {
        String day = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
                TimeZoneUtils.DravaFenDateFormate.SDF1, true);
        JSONArray sports = get("/api/biz/get-comm-stat-with-more?ymd=" + day);
        for (int i = 0; i < sports.length(); i++) {
            if (sports.optJSONObject(i).optInt("type") == sportItemId) {
                return true;
            }
        }
        return false;
    }

    /** A GET of the stand-in server's API as the signed-in user, its answer a JSON array. */
    public static JSONArray get(String pathAndQuery) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY)
                    + pathAndQuery).openConnection();
            http.setRequestProperty("Authorization",
                    "Bearer " + RequestManager.getInstance().getmAccountReq().getmAcceessToken());
            try (InputStream in = http.getInputStream()) {
                return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
