/*
 * Brings the app to a product's main screen for a signed-in user, then acts on it as a user would.
 * open resets AppHost, signs in and fills in the profile for the product, then binds the device if
 * one is given while listening on the EventBus for the result. It then marks the app bound and
 * launches the main activity. The other helpers find a resumed fragment, click views and list
 * rows, drag a list down, check the last share chooser and collect shown texts.
 */
package com.dravafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.SPUtil;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** Test helper: a signed-in user with a paired stand-in device, on the product's main screen. */
public final class Screens {
    /**
     * Bind results received under the bind_notify tag; a CopyOnWriteArrayList lets results be
     * added while the bind condition is being read.
     */
    private final CopyOnWriteArrayList<String> binds = new CopyOnWriteArrayList<>();

    private Screens() {
    }

    /**
     * EventBus finds this method on the registered instance through the annotation; the tag must
     * match the one the app posts under.
     */
    @Subscriber(tag = "bind_notify")
    private void bound(String result) {
        binds.add(result);
    }

    /** Signs the user in on the stand-in server, binds and pairs the device (if any), opens the main screen. */
    public static <T extends DravaFenCommonTabActivity> T open(Class<T> main, int product, String user,
            StandInDevice device) throws Exception {
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        ProductType.mCurreentProductType = product;
        AccountReq accountReq = ServerSession.signIn(user);
        // The product the user chose, as binding stores it.
        ProductType.mCurreentProductType = product;
        DravaFenControl.saveBabyInt(user, product);
        // The profile a new user fills in before reaching the main screen.
        if (product == ProductType.BabyCare) {
            accountReq.updatebabyProfile(DravaFenJson.getInfoBabyMap("Mia", "f", "2026-06-01", 5, 60, "M"));
            // Waits for the server's answer to fill in the baby profile before going on.
            ServerSession.await(() -> accountReq.getAccount().getmProfileForBaby() != null);
        } else {
            Map<String, String> info = DravaFenJson.getInfoMap("Ann", "f", "1990-03-07", 55, 165, "kg", "cm");
            // and the posture reminder the clip is set up with
            String[] sit = { "is_on_posture_alert", "1", "sensitivity", "20", "bad_posture_alert_start_time", "09:00",
                    "bad_posture_alert_end_time", "18:00", "bad_posture_alert_start_time_1", "09:00",
                    "bad_posture_alert_end_time_1", "12:00", "bad_posture_alert_start_time_2", "14:00",
                    "bad_posture_alert_end_time_2", "18:00" };
            // sit is read as key and value pairs: each even index is a key and the next index
            // holds its value.
            for (int i = 0; i < sit.length; i += 2) {
                info.put(sit[i], sit[i + 1]);
            }
            accountReq.updateProfile(info);
            ServerSession.await(() -> accountReq.getAccount().getmProfileForAdult() != null);
        }
        if (device != null) {
            Screens screens = new Screens();
            // The helper is registered only around the bind, and bindAndPair is given the
            // condition that "bindsucc" has arrived.
            EventBus.getDefault().register(screens);
            Devices.bindAndPair(device, () -> screens.binds.contains("bindsucc"));
            EventBus.getDefault().unregister(screens);
        }
        // isBind is set whether or not a device was given.
        SPUtil.put("isBind", "true");
        T activity = AppHost.launch(main, new Intent());
        AppHost.run(200);
        return activity;
    }

    /** The fragment added under that tag on the current tab (a tab's own fragment: its plain tag), once resumed. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(DravaFenCommonTabActivity activity, String tag) {
        // find runs again for isResumed and once more for the return, so the fragment returned is
        // whatever is under the tag at that moment.
        AppHost.await(() -> find(activity, tag) != null && find(activity, tag).isResumed());
        return (F) find(activity, tag);
    }

    private static Fragment find(DravaFenCommonTabActivity activity, String tag) {
        // activity.getTag gives the tag's form on the current tab; when nothing is found under it,
        // the plain tag is tried.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(activity.getTag(tag));
        return f != null ? f : activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void click(View view) {
        view.performClick();
        AppHost.run(100);
    }

    /** A tap on list row position (header rows counted), as the user makes it. */
    public static void clickRow(ListView list, int position) {
        // Measuring and laying out at 1080 wide and up to 4000 high makes the ListView create its
        // row views; without this, getChildAt would have no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // getChildAt counts from the first visible row, so the adapter position is offset by
        // getFirstVisiblePosition.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        AppHost.run(100);
    }

    /** A finger drawn down the list from below its top row and let go, as a pull-down refresh. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves from y 150 to 900 in steps of 50, each event timed at t + y, so the finger travels
        // 800 px down over about a second before the up.
        for (int y = 150; y <= 900; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** The share sheet the app opened last: a PNG of the screen, handed on through the app's FileProvider. */
    public static void assertSharedAScreenshot() throws Exception {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must carry the app's FileProvider authority, and opening it through the content
        // resolver must give a decodable image of positive width.
        assertEquals("com.dravafen.app.provider", png.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(png)) {
            assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0);
        }
    }

    /** The texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A TextView adds its text and is not searched further; view groups are walked depth first
        // in child order, and any other view adds nothing.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
