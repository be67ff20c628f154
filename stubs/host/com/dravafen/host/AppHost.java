/*
 * Keeps the app's activities as a stack of ActivityControllers and drives them as Android would.
 * launch builds and resumes an activity, then any queued services. run sleeps in real time, idles
 * the main looper for the same span and calls follow. follow turns queued activity intents into
 * new activities, pausing and stopping the top first, then destroys finished ones and restarts the
 * one beneath. await repeats run(20) until its condition holds or 60 s pass.
 */
package com.dravafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dravafen.app.server.ServerUrl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host side of runs and tests (not app code): the stand-in server behind the app's server
 * setting, what a user grants, and the activities and services the app starts, created as
 * Android would and run on the main looper in step with real time.
 */
public final class AppHost {

    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static synchronized String server() throws Exception {
        if (System.getProperty(ServerUrl.PROPERTY) == null) {
            System.setProperty(ServerUrl.PROPERTY, AppServer.start());
        }
        return System.getProperty(ServerUrl.PROPERTY);
    }

    /**
     * Storage and location permission, Bluetooth and GPS on, as a user grants them; and a phone
     * that plays sounds (each lasts a second).
     */
    public static void grant() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Creates and resumes an activity, as the launcher or another activity starts it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STACK.add(controller);
        services();
        return controller.get();
    }

    /** Creates and starts the services the app has asked for. */
    @SuppressWarnings("unchecked")
    private static void services() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Creates the activities the app has asked to start and drops the finished ones, and starts
     * the app's services it asked for; returns the activity showing.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Application app = RuntimeEnvironment.getApplication();
        services();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // another app's screen (browser, settings, installer)
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                        next.getComponent().getClassName());
                if (!STACK.isEmpty() && !top().isFinishing()) {
                    STACK.get(STACK.size() - 1).pause().stop();
                }
                launch(type, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = STACK.size() - 1; i >= 0; i--) {
            if (STACK.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = STACK.remove(i);
                gone.pause().stop().destroy();
                if (i == STACK.size() && i > 0) {
                    STACK.get(i - 1).restart().resume(); // onRestart, onStart, onResume
                }
            }
        }
        return STACK.isEmpty() ? null : top();
    }

    public static Activity top() {
        return STACK.get(STACK.size() - 1).get();
    }

    /** Runs the main looper, in step with real time, until the condition holds (at most 60 s, for slow machines). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            run(20);
        }
    }

    /** Lets the app run for that many milliseconds. */
    public static void run(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    /** Ends the activities still open, as leaving the app does (call in @After). */
    public static void close() {
        if (!STACK.isEmpty() && !top().isFinishing()) {
            STACK.get(STACK.size() - 1).pause().stop();
        }
        while (!STACK.isEmpty()) {
            STACK.remove(STACK.size() - 1).destroy();
        }
    }

    /**
     * Forgets the activities of an earlier test, and the FileProvider roots it cached (they name
     * that test's storage folders; a new process would not have them).
     */
    public static void reset() {
        STACK.clear();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
