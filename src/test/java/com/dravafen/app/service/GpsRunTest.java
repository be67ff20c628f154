/*
 * Drives a whole GPS run. The clip switches GPS on, simulated fixes feed CheckAppService, and the
 * test checks that the recorded track drops a jump, reaches the server's location list and is
 * drawn on the run map. It then checks that switching GPS off removes the location request. fix
 * moves a local clock forward and calls ClipWorkouts.skip with the same delay for every fix. drawn
 * and points read the map's polylines through reflection, and finish clears the shared state after
 * each test.
 */
package com.dravafen.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenRunMapActivity;
import com.dravafen.app.customview.DesktopLayout;
import com.dravafen.app.model.GpsData;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Item 7: the GPS run, switched by the clip, its fixes corrected, uploaded and drawn. */
@RunWith(RobolectricTestRunner.class)
public class GpsRunTest {
    private static final double LAT = 31.2304, LNG = 121.4737, STEP = 0.00005; // about 5.6 m north

    /**
     * Kept in a field so that finish can destroy the service after each test.
     */
    private ServiceController<CheckAppService> service;
    private LocationManager locations;
    /**
     * Wall-clock time of the last fix; fix adds each delay to it, so consecutive fix times differ
     * by exactly that many milliseconds.
     */
    private long time = System.currentTimeMillis();

    @After
    public void finish() {
        // GpsData is a singleton that outlives the test, so its track is cleared after the workout
        // ends and the service is destroyed; otherwise the next test would start with this run's
        // points.
        ClipWorkouts.finish();
        if (service != null) {
            service.destroy();
        }
        GpsData.getInstance().clearGps();
    }

    @Test
    public void clipSwitchesTheRunWhoseCorrectedTrackIsUploadedAndDrawn() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:77");
        ClipWorkouts.mainScreen("run@example.com", clip);
        Application app = RuntimeEnvironment.getApplication();
        // The service the app's alarm keeps starting.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        // Building the service from the alarm's saved intent gives it the same intent the alarm
        // would deliver; startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(CheckAppService.class, alarm).create().startCommand(0, 1);
        locations = app.getSystemService(LocationManager.class);

        clip.gps(true);
        // Fixes simulated before the service has registered for GPS updates would reach no
        // listener, so the test waits for the request first.
        AppHost.await(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Fixes 0, 1 and 2 give the single point LAT, and fixes 3 and 4 add LAT + 3 STEP and LAT +
        // 4 STEP, matching the first three entries of expected.
        for (int i = 0; i < 5; i++) { // three steady fixes start the track, then one each
            fix(LAT + i * STEP, 3000);
        }
        // The jump comes between fix 4 and the fix at LAT + 5 STEP, so that next fix must still be
        // accepted after the rejected one.
        fix(LAT + 4 * STEP + 0.00045, 3000); // a 50 m jump in 3 s at 2 m/s: dropped by GpsCorrect
        fix(LAT + 5 * STEP, 3000);
        List<LatLng> track = GpsData.getInstance().getLatLngs();
        // Seven fixes were sent; four points remain: LAT from the starting fixes, then three
        // single fixes, with the jump excluded.
        assertEquals(4, track.size());
        double[] expected = { LAT, LAT + 3 * STEP, LAT + 4 * STEP, LAT + 5 * STEP };
        for (int i = 0; i < 4; i++) {
            // A 1e-9 degree tolerance allows only rounding error, so any smoothing or shifting of
            // the latitudes would fail here.
            assertEquals(expected[i], track.get(i).latitude, 1e-9);
        }
        // The range covers any current date, and the server's list must hold four locations, so
        // the corrected track was uploaded rather than all seven fixes.
        AppHost.await(() -> ClipWorkouts.get("/api/biz/get-locations?from=2000-01-01%2000:00:00"
                + "&to=2100-01-01%2000:00:00").length() == 4);

        // The run's floating indicator: a tap opens the run dialog, whose start opens the run map.
        View indicator = null;
        // The last DesktopLayout among the window manager's views is kept; if none was added,
        // indicator stays null and the touch below throws.
        for (View shown : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            indicator = shown instanceof DesktopLayout ? shown : indicator;
        }
        long t = SystemClock.uptimeMillis();
        // Down and up at the same coordinates 50 ms apart, with no move between them, so the view
        // sees a tap rather than a drag.
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        // The cast fails the test unless the activity AppHost.follow yields is the run map.
        DravaFenRunMapActivity map = (DravaFenRunMapActivity) AppHost.follow();
        AppHost.await(() -> !drawn(map).isEmpty());
        // The first drawn line must hold exactly the four corrected points in the same order,
        // compared element by element through List.equals.
        assertEquals(track, points(drawn(map).get(0)));
        map.findViewById(R.id.imgv_share).performClick();
        Screens.assertSharedAScreenshot();

        clip.gps(false);
        // Switching GPS off on the clip must make the service withdraw its GPS request.
        AppHost.await(() -> shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A fix from the location stand-in, at 2 m/s and 5 m accuracy, that many ms after the last. */
    private void fix(double latitude, long after) {
        // The local time and ClipWorkouts.skip both move on by the same delay, so the fix
        // timestamps stay in step with the app's clock; the 3000 ms gaps are what make the 50 m
        // jump too fast for 2 m/s.
        time += after;
        ClipWorkouts.skip(after);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(LNG);
        fix.setSpeed(2f);
        fix.setAccuracy(5f);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // AppHost.run lets the app process this fix before the next one is sent, so fixes are
        // handled one at a time and in order.
        AppHost.run(30);
    }

    /** The lines the run map put on its map stand-in. */
    private static List<Polyline> drawn(DravaFenRunMapActivity map) {
        // The polyline list is read directly from AMap's mPolylines field on the map inside the
        // run map's R.id.map view.
        return read(AMap.class, "mPolylines", ((MapView) map.findViewById(R.id.map)).getMap());
    }

    private static List<LatLng> points(Polyline line) {
        return read(Polyline.class, "mPoints", line);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Class<?> type, String name, Object of) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
