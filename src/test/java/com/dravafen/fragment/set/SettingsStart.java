/*
 * Builds each test's starting point. signUp resets the host, signs a new account in on the server
 * with a profile and a step goal, and binds the clip. launch then starts the app from its launcher
 * activity and waits for the main screen and pairing. The other methods click through settings
 * screens, look up fragments by tag, and read the server for this account. stop undoes the launch.
 */
package com.dravafen.fragment.set;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Test helper: the program's start with a user logged in (profile and an 8000-step goal on the
 * server) and a clip bound, up to the main screen with the clip paired; then its settings screens.
 */
final class SettingsStart {
    private static int users;

    /**
     * Field initialisers run in order, so the counter is raised before the clip's address uses it.
     * The first instance gets 1 in its identifier and 11 as the address's last part.
     */
    final String identifier = "settings" + (++users) + "@example.com";
    final StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:" + (10 + users));
    AccountReq account;
    DravaFenMainActivity main;
    private final AtomicBoolean bound = new AtomicBoolean();

    @Subscriber(tag = "bind_notify")
    private void bound(String result) {
        // Any result other than bindsucc sets the flag back to false.
        bound.set("bindsucc".equals(result));
    }

    SettingsStart start() throws Exception {
        signUp();
        return launch();
    }

    /**
     * AppHost.reset comes first, so an earlier test's activities and FileProvider cache are gone.
     * DataManager is initialised before the wait below reads the goal from it.
     */
    void signUp() throws Exception {
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        DataManager.init(RuntimeEnvironment.getApplication());
        account = ServerSession.signIn(identifier);
        account.updateProfile(DravaFenJson.getInfoMap("Ann", "f", "1990-03-07", 55, 165, "kg", "cm"));
        Map<String, String> goal = new HashMap<>();
        goal.put("goal_name", "walk");
        goal.put("sport_item_id", "3");
        goal.put("goal_rate", "day");
        goal.put("goal_value", "8000");
        account.addtarget(goal);
        // Waits until the goal has reached local storage and the adult profile has loaded.
        ServerSession.await(() -> DataManager.getInstance().getTarget(identifier, 0) == 8000
                && account.getAccount().getmProfileForAdult() != null);
        // This object subscribes only while binding. Devices.bind is given the flag's getter, and
        // the finally block unregisters even when bind throws.
        EventBus.getDefault().register(this);
        try {
            Devices.bind(clip, bound::get);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    SettingsStart launch() {
        SPUtil.put("isBind", "true");
        // The welcome pages were seen on the first run.
        DravaFenControl.saveString("appversion", AppUtil.getVersion(RuntimeEnvironment.getApplication()));
        // The clip advertises before launch so it can be found. launch returns only once the main
        // activity is on top and the proxy reports paired.
        clip.startAdvertising();
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.await(() -> AppHost.top() instanceof DravaFenMainActivity);
        AppHost.await(BleProxy.getInstance()::isPaired);
        main = (DravaFenMainActivity) AppHost.top();
        return this;
    }

    /** Closes the app's screens, so their subscribers leave the shared event bus. */
    void stop() {
        // Ends pairing after the screens are closed, then waits until no pairing is in progress,
        // so the next test's bind starts from nothing.
        clip.stopAdvertising();
        AppHost.close();
        BleProxy.getInstance().terminateConnectionPaired(false, "stop");
        AppHost.await(() -> !BleProxy.getInstance().getmBluetoothModule().isPairing());
    }

    /** Opens the settings list from the main screen's settings button. */
    com.dravafen.fragment.DravaFenSettingFragment settings() {
        main.findViewById(R.id.imgv_setting).performClick();
        return shown("dravaFenSettingFragment");
    }

    /** A pull on a pull-to-refresh list: down from its top or, up, from its end. */
    static void pull(View list, boolean up) {
        // An upward pull presses at y 400, moves to 380 and then 100, and lifts at 100, a 300 px
        // drag. A downward pull mirrors it from 100 to 400. Events are 50 ms apart, all at x 100.
        float[] ys = up ? new float[] { 400, 380, 100, 100 } : new float[] { 100, 120, 400, 400 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Clicks a row of the settings list (position 0 is its profile header). */
    void row(int position) {
        click(list(shown("dravaFenSettingFragment"), R.id.pull_refresh_expandable_list), position);
    }

    /** Clicks a row of the clip's function list, opened from the settings list's last row. */
    void function(int position) {
        row(9);
        click(list(shown("functionFragment"), R.id.mListView), position);
    }

    static ListView list(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        // A pull-to-refresh view wraps its list. When the id names the wrapper, the inner ListView
        // is found by android.R.id.list.
        return view instanceof ListView ? (ListView) view : (ListView) view.findViewById(android.R.id.list);
    }

    static void click(ListView list, int position) {
        // The view passed is always the first child, whatever the position, and the position also
        // serves as the item id.
        list.performItemClick(list.getChildAt(0), position, position);
    }

    /** The fragment shown under that tag, once resumed. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(String tag) {
        // Waits until the fragment is both added under the tag and resumed. A wrong T fails with a
        // ClassCastException where the caller assigns the result.
        AppHost.await(() -> find(tag) != null && find(tag).isResumed());
        return (T) find(tag);
    }

    Fragment find(String tag) {
        // The tag is passed through the main activity's getTag before the lookup.
        return main.getSupportFragmentManager().findFragmentByTag(main.getTag(tag));
    }

    /** What the stand-in server answers this account for a GET of that path. */
    String get(String path) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(AppHost.server() + path)
                    .openConnection();
            http.setRequestProperty("Authorization", "Bearer " + account.getmAcceessToken());
            try (java.io.InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers need no throws clause. This
            // includes an error status, which makes getInputStream throw.
            throw new AssertionError(e);
        }
    }
}
