/*
 * Drives a clip user's workout screens in Robolectric tests and reads back what they produced.
 * mainScreen records a start time and the clip in static fields. stored later filters database
 * rows by that start time, and finish drops that clip's link, so mainScreen must run first and
 * finish must end each test. open, begin and close walk the fragment back stack through the
 * floating menu, the sport list and a workout. until and skip advance the main looper's clock so
 * timers and device packets progress, and synced, get and profile read the signed-in user's data
 * back over HTTP with the account's bearer token.
 */
package com.dravafen.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.Screens;
import com.dravafen.fragment.SportShowFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: the main screen of a clip user (Screens.open); workouts opened from its "+" menu
 * and list and driven as their user does; what they stored and uploaded.
 */
public final class ClipWorkouts {

    /**
     * Wall-clock time when mainScreen ran. stored uses it as the lower bound on start_time, so
     * rows an earlier test left in the database are ignored. It is static, so every mainScreen
     * call overwrites it.
     */
    private static long sSince;
    /**
     * The clip passed to mainScreen, possibly null. finish drops its link and then clears the
     * field, so a later finish without a new mainScreen skips the drop.
     */
    private static StandInDevice sClip;

    private ClipWorkouts() {
    }

    /** The main screen of a new user; with a clip, the clip is bound and paired. */
    public static DravaFenMainActivity mainScreen(String identifier, StandInDevice clip) throws Exception {
        sSince = System.currentTimeMillis();
        sClip = clip;
        return Screens.open(DravaFenMainActivity.class, ProductType.Clip, identifier, clip);
    }

    /** Opens a workout: the "+" button, its aerobic or anaerobic item, then the list's row. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(DravaFenMainActivity main, boolean aerobic, int row) {
        main.mFloatingActionButton.performClick();
        // Items are only clicked once the menu reports it is open. Sub-action index 0 is the
        // aerobic entry and index 1 the anaerobic one.
        AppHost.await(main.mFloatingActionMenu::isOpen);
        main.mFloatingActionMenu.getSubActionItems().get(aerobic ? 0 : 1).view.performClick();
        AppHost.await(() -> top(main) instanceof SportShowFragment && top(main).isResumed());
        Fragment list = top(main);
        ListView rows = list.getView().findViewById(R.id.lv_sport_show);
        // The row view is built from the adapter so performItemClick receives a real view, with
        // both position and id set to row.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // The workout is the new resumed top fragment that differs from the list. The cast to T is
        // unchecked, so a wrong type only surfaces where the caller uses the result.
        AppHost.await(() -> top(main) != list && top(main).isResumed());
        return (T) top(main);
    }

    /** Leaves a stopped workout, then its list, back to the main screen. */
    public static void close(DravaFenMainActivity main, Fragment workout) {
        click(workout, R.id.imgv_close2);
        // A back-stack count of 1 means only the list remains, and 0 means the main screen is
        // back. Each wait must finish before the next click, because that click looks up whatever
        // fragment is on top.
        AppHost.await(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1);
        click(top(main), R.id.arrow_left);
        AppHost.await(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    public static Fragment top(DravaFenMainActivity main) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The last element of getFragments is taken as the topmost fragment; null comes back when
        // none is attached.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The workout's first page "next", then the device check and countdown, until it runs. */
    public static void begin(Fragment workout) {
        click(workout, R.id.imgv_sub_next);
        TextView control = workout.getView().findViewById(R.id.bt_control);
        // The workout counts as running once the control button shows the stop label. Because
        // until advances one second per check, a countdown of n seconds uses about n of its 60
        // steps.
        until(() -> workout.getString(R.string.realtime_stop).contentEquals(control.getText()));
    }

    /** The real-time mode the clip was last set to (its 0x78 command), -1 if none. */
    public static int realTime(StandInDevice clip) {
        byte[] command = clip.written(0x78);
        // Index 1 of the last bytes written for 0x78 is returned as the mode; a null from written
        // means no such command was sent.
        return command == null ? -1 : command[1];
    }

    public static void click(Fragment workout, int id) {
        workout.getView().findViewById(id).performClick();
    }

    public static String text(Fragment workout, int id) {
        return ((TextView) workout.getView().findViewById(id)).getText().toString();
    }

    /** Runs the app's clock ahead, second by second, until the condition holds (60 s at most). */
    public static void until(BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds returns without
        // moving time. One that holds after three skips costs 3 s of app time, and 60 failed
        // checks fail the test.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 60) {
                throw new AssertionError("timed out");
            }
            skip(1000);
        }
    }

    /** Runs the app's clock ahead; background work (the clip's packets) gets a moment of real time. */
    public static void skip(long millis) {
        // idleFor runs the main-looper tasks due within millis, then AppHost.run gives other
        // threads a short turn before the caller checks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.run(30);
    }

    /** Ends the screens of the test, a real-time session left running and the clip's link. */
    public static void finish() {
        AppHost.close();
        // The receive protocol is a shared singleton. Resetting its sport type to -1 and clearing
        // real-time mode keeps one test's session from leaking into the next.
        ReceiveProtocol protocol = ClipProtocol.getInstance().getmReceiveProtocol();
        protocol.setmCurrentSportType(-1);
        protocol.setRealTime(false);
        if (sClip != null) {
            sClip.drop();
            // Waits until the BLE proxy stops reporting paired, so the next test starts unpaired.
            AppHost.await(() -> !BleProxy.getInstance().isPaired());
            sClip = null;
        }
    }

    /**
     * The workout rows of that table kept for the signed-in user since the main screen was set up
     * (the database outlives a test).
     */
    public static <T> List<T> stored(AbstractDao<T, ?> dao) {
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        Property user = null, start = null;
        // Finds the uid and start_time columns by property name, keeping the last match of each; a
        // table lacking either leaves that variable null.
        for (Property property : dao.getProperties()) {
            user = property.name.equals("uid") ? property : user;
            start = property.name.equals("start_time") ? property : start;
        }
        // Returns only this user's rows started at or after sSince, ordered by primary key.
        return dao.queryBuilder().where(user.eq(uid), start.ge(sSince)).orderAsc(dao.getPkProperty()).list();
    }

    /** Whether today's sport records on the stand-in server hold one of that item. */
    public static boolean synced(int sportItemId) {
        // Today's date in the app's SDF1 format, sent as the server's ymd parameter.
        String day = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
                TimeZoneUtils.DravaFenDateFormate.SDF1, true);
        JSONArray sports = get("/api/biz/get-comm-stat-with-more?ymd=" + day);
        for (int i = 0; i < sports.length(); i++) {
            // The first record whose type equals the item id returns true; a full pass with no
            // match returns false.
            if (sports.optJSONObject(i).optInt("type") == sportItemId) {
                return true;
            }
        }
        return false;
    }

    /** A GET of the stand-in server's API as the signed-in user, its answer a JSON array. */
    public static JSONArray get(String pathAndQuery) {
        try {
            return new JSONArray(body(pathAndQuery));
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so test callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in user's profile on the stand-in server. */
    public static JSONObject profile() {
        try {
            // The profile is nested under user_profile in the response object.
            return new JSONObject(body("/api/user/get-profile")).getJSONObject("user_profile");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(String pathAndQuery) {
        try {
            // The base URL comes from the ServerUrl.PROPERTY system property and the bearer token
            // from the current account, so every read sees that user's data.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty(ServerUrl.PROPERTY)
                    + pathAndQuery).openConnection();
            http.setRequestProperty("Authorization",
                    "Bearer " + RequestManager.getInstance().getmAccountReq().getmAcceessToken());
            // HttpURLConnection throws IOException from getInputStream on an error status, and
            // that becomes an IllegalStateException below.
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
