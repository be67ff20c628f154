package com.dravafen.fragment.moresport;

import static com.dravafen.app.activity.ClipWorkouts.begin;
import static com.dravafen.app.activity.ClipWorkouts.realTime;
import static com.dravafen.app.activity.ClipWorkouts.text;
import static com.dravafen.app.activity.ClipWorkouts.until;
import static org.junit.Assert.assertEquals;

import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.communication.StatusType;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 4: side bend and seated twist, held deep for ten seconds as the clip reports the angle. */
@RunWith(RobolectricTestRunner.class)
public class BendTwistTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void bendAndTwistAreGuidedByAngleAndEndAfterTenDeepSeconds() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:74");
        // The main field keeps the activity so the helpers can open and close workout fragments on
        // it.
        main = ClipWorkouts.mainScreen("bend@example.com", clip);

        SideBendFragment bend = ClipWorkouts.open(main, true, 5);
        begin(bend);
        assertEquals(18, realTime(clip));
        // Both angle packets use the same first argument, 6. The third argument is 0 for the bend
        // and 1 for the twist.
        clip.send(6, StatusType.SideBend, 0, 25); // left, 25 degrees: not deep enough
        AppHost.await(() -> bend.getString(R.string.sidebend_label4).equals(text(bend, R.id.tv_desc)));
        // At 45 degrees the bend counts as deep, so label2 replaces the label4 that was shown at
        // 25 degrees.
        clip.send(6, StatusType.SideBend, 0, 45);
        AppHost.await(() -> bend.getString(R.string.sidebend_label2).equals(text(bend, R.id.tv_desc)));
        // until waits for label1, which ends the bend after the deep position has been held.
        until(() -> bend.getString(R.string.sidebend_label1).equals(text(bend, R.id.tv_desc)));
        assertEquals(1, realTime(clip));
        ClipWorkouts.close(main, bend);

        SeatedEasyTwistFragment twist = ClipWorkouts.open(main, true, 6);
        begin(twist); // after its ten-second get-ready count
        assertEquals(19, realTime(clip));
        clip.send(6, StatusType.SeatedEasyTwist, 1, 25);
        AppHost.await(() -> twist.getString(R.string.seatedeasytwist_label4).equals(text(twist, R.id.tv_desc)));
        // For the twist, 50 degrees is the deep angle; 25 degrees gave label4 just above.
        clip.send(6, StatusType.SeatedEasyTwist, 1, 50);
        AppHost.await(() -> twist.getString(R.string.seatedeasytwist_label2).equals(text(twist, R.id.tv_desc)));
        until(() -> twist.getString(R.string.seatedeasytwist_label1).equals(text(twist, R.id.tv_desc)));
        assertEquals(1, realTime(clip));
    }
}
