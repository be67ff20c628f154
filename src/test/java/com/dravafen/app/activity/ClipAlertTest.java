/*
 * Checks what the clip's packets cause while the main screen is open. An empty battery raises a
 * warning, and sitting too long or slouching raises a text alert. The ongoing status notification
 * reports today's sitting time and its good share. Each test binds a clip through ClipUser, opens
 * the main screen, sends packets and waits for the shown result. Notification texts are read by
 * applying the notification's RemoteViews to a throwaway layout.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the clip's packets raise on the main screen: battery and posture alerts, the status notification. */
@RunWith(RobolectricTestRunner.class)
public class ClipAlertTest {

    private StandInDevice clip;

    @After
    public void close() {
        ClipUser.close(clip);
    }

    @Test
    public void anEmptyBatteryIsWarned() throws Exception {
        clip = ClipUser.withClip("battery@example.com", "C0:FF:EE:00:05:01");
        AppHost.launch(DravaFenMainActivity.class, null);
        // battery returns whether the packet was delivered; 8 with the second argument false must
        // produce the low-battery warning.
        assertTrue(clip.battery(8, false));
        AppHost.await(() -> ClipUser.shown(R.string.battery_not_enough) != null);
    }

    @Test
    public void badPostureAndSittingTooLongAreAlerted() throws Exception {
        clip = ClipUser.withClip("posture@example.com", "C0:FF:EE:00:07:01");
        AppHost.launch(DravaFenMainActivity.class, null);
        // Sat too long (shock type 1), then a bad posture (0).
        assertTrue(clip.send(8, 2, 1, 1));
        AppHost.await(() -> ClipUser.shown("You have been sedentary for a while, stand up and take a walk") != null);
        assertTrue(clip.send(8, 2, 0, 1));
        // The app may show either of two texts for a bad posture, so either one passes.
        AppHost.await(() -> ClipUser.shown("Sit up straight to protect your waist") != null
                || ClipUser.shown("You hunched posture makes me recall my grandma, wear your Sense-U and aim for posture perfection today") != null);
    }

    @Test
    public void theOngoingNotificationShowsTodaysSitting() throws Exception {
        clip = ClipUser.withClip("sitting@example.com", "C0:FF:EE:00:07:02");
        AppHost.launch(DravaFenMainActivity.class, null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 300 s upright (posture 1), then 100 s hunched (posture 2).
        assertTrue(clip.posture(300, 10, 0, 0, 0, 0, 1));
        assertTrue(clip.posture(100, 40, 0, 0, 0, 0, 2));
        // Today's sitting 7 min (rounded), 2 min of it hunched: 71 % good.
        AppHost.await(() -> text(manager, R.id.good_ratio).equals("71 %"));
        assertEquals("7 min", text(manager, R.id.all_time));
        assertEquals("2 min", text(manager, R.id.up_number));
        // Notification 2001 is the status notification, and it must be marked ongoing.
        assertTrue((shadowOf(manager).getNotification(2001).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    private static View view(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(2001);
        Context context = RuntimeEnvironment.getApplication();
        // RemoteViews hold no view tree, so they are inflated into a new FrameLayout to read their
        // texts; null before the notification is posted.
        return n == null ? null : n.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(NotificationManager manager, int id) {
        View view = view(manager);
        // Returning an empty string while there is no notification lets await keep polling instead
        // of throwing.
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }
}


