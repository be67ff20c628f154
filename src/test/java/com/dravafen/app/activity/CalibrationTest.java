/*
 * Runs the sit ("coach mode") and sleep calibration pages of the main screen against a clip that
 * records every command it receives. Each test clicks through the pages, feeds the clip's posture
 * or sleep packets, and waits for the shown angle and for the command the app sends. It checks the
 * calibrated values in the last such command and the posture title that follows. Finally it lets
 * 1.5 s pass to confirm no command was sent twice. sent and last scan clip.commands for this.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.fragment.me.DravaFenSitTimeFragment;
import com.dravafen.fragment.me.DravaFenSleepTimeFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sit-posture ("coach mode") and sleep-posture calibration with the clip. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private StandInDevice clip;

    @After
    public void close() {
        // ClipUser.close receives the field, which is null if a test failed before creating its
        // clip.
        ClipUser.close(clip);
    }

    @Test
    public void coachModeCalibratesTheSittingAngleThenFollowsThePosture() throws Exception {
        clip = ClipUser.withClip("coach@example.com", "C0:FF:EE:00:08:01");
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        main.findViewById(R.id.sit_start_icon).performClick();
        AppHost.run(100);
        // The fragment is found among the activity's fragments, so its view is read only after the
        // 100 ms run let it attach.
        View coach = fragment(main, DravaFenSitTimeFragment.class).getView();
        // Wear, calibration, experience; "try it", then start.
        coach.findViewById(R.id.popupimagenext).performClick();
        coach.findViewById(R.id.popupimagenext).performClick();
        coach.findViewById(R.id.tv_3).performClick();
        coach.findViewById(R.id.popupimagenext).performClick();
        // Exactly one command starting 0x78 then 2 is expected; a second would mean a resend.
        AppHost.await(() -> sent(0x78, 2) == 1);
        // The clip streams its angle while it is worn.
        clip.posture(0, 85, 1, 0, 0, 0, 1);
        // The next button must also be enabled, since the angle text alone does not mean
        // calibration can go on.
        AppHost.await(() -> "85°".equals(text(coach, R.id.tv_angle)) && coach.findViewById(R.id.popup_mode_time_enext).isEnabled());
        coach.findViewById(R.id.popup_mode_time_enext).performClick();
        AppHost.await(() -> sent(0x80, 0) == 1);
        // Byte 4 of the latest 0x80 command carries the 85 that the clip streamed.
        assertEquals(85, last(0x80)[4]);
        assertEquals(main.getString(R.string.time_sit_posture_good), text(coach, R.id.tv_title));
        clip.posture(0, 130, 1, 0, 0, 0, 2);
        AppHost.await(() -> main.getString(R.string.time_sit_posture_not_good).equals(text(coach, R.id.tv_title)));
        // Both commands were answered, so neither is sent again.
        AppHost.run(1500);
        assertEquals(1, sent(0x78, 2));
        assertEquals(1, sent(0x80, 0));
    }

    @Test
    public void sleepCalibrationTakesTheLyingAngleThenFollowsThePosture() throws Exception {
        clip = ClipUser.withClip("sleep@example.com", "C0:FF:EE:00:08:02");
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        // As the sleep page's start icon does.
        main.addMainFragment(new DravaFenSleepTimeFragment(), "SleepTimeFragment", true);
        AppHost.run(100);
        View coach = fragment(main, DravaFenSleepTimeFragment.class).getView();
        coach.findViewById(R.id.popupimagenext).performClick();
        AppHost.await(() -> sent(0x78, 5) == 1);
        // Lying on the back (posture 0), sleep mode 1, angles 10/20/160.
        clip.sleep(0, 0, 0, 1, 10, 20, 160);
        AppHost.await(() -> "160°".equals(text(coach, R.id.tv_angle)) && coach.findViewById(R.id.popup_mode_time_enext).isEnabled());
        coach.findViewById(R.id.popup_mode_time_enext).performClick();
        AppHost.await(() -> sent(0x80, 1) == 1);
        // Each byte is masked with 0xFF to read it unsigned: 160 is stored as the signed byte -96
        // and reads back as 160.
        assertEquals("10 20 160", (last(0x80)[2] & 0xFF) + " " + (last(0x80)[3] & 0xFF) + " " + (last(0x80)[4] & 0xFF));
        assertEquals(main.getString(R.string.th_posture_on_back), text(coach, R.id.tv_title));
        clip.sleep(0, 0, 2, 1, 10, 20, 160);
        AppHost.await(() -> main.getString(R.string.th_posture_left_side).equals(text(coach, R.id.tv_title)));
        AppHost.run(1500);
        assertEquals(1, sent(0x78, 5));
        assertEquals(1, sent(0x80, 1));
    }

    /** How many commands with these first two bytes the clip received. */
    private int sent(int header, int kind) {
        int n = 0;
        for (byte[] c : clip.commands) {
            // The header is compared unsigned because 0x80 as a signed byte is -128; the kind is
            // compared as stored.
            n += (c[0] & 0xFF) == header && c[1] == kind ? 1 : 0;
        }
        return n;
    }

    private byte[] last(int header) {
        byte[] found = null;
        for (byte[] c : clip.commands) {
            // Later matches replace earlier ones, so the most recent command with that header is
            // returned, or null if there is none.
            found = (c[0] & 0xFF) == header ? c : found;
        }
        return found;
    }

    private static Fragment fragment(DravaFenMainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError(type + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
