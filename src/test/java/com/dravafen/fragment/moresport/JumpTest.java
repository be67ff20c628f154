package com.dravafen.fragment.moresport;

import static com.dravafen.app.activity.ClipWorkouts.begin;
import static com.dravafen.app.activity.ClipWorkouts.click;
import static com.dravafen.app.activity.ClipWorkouts.realTime;
import static com.dravafen.app.activity.ClipWorkouts.stored;
import static com.dravafen.app.activity.ClipWorkouts.synced;
import static com.dravafen.app.activity.ClipWorkouts.text;
import static org.junit.Assert.assertEquals;

import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.BestComplete;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataBaseManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 3: jumping jacks and rope skipping, from the workout list, with the clip counting. */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void jacksAndRopeAreCountedStoredAndUploaded() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:73");
        main = ClipWorkouts.mainScreen("jump@example.com", clip);
        // The uid is read once here and used later to load this account's saved BestComplete.
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();

        JackJumpFragment jacks = ClipWorkouts.open(main, true, 3);
        begin(jacks);
        assertEquals(14, realTime(clip));
        clip.workout(StatusType.JackJump, 30, 2500, 30000); // 30 jumps, 2.5 kcal, 30 s
        AppHost.await(() -> "30".equals(text(jacks, R.id.tv_speed)));
        // The rate is the count scaled to a minute: 30 jumps in 30 s gives 60 jumps/min.
        assertEquals("60 jumps/min", text(jacks, R.id.tv_center));
        click(jacks, R.id.bt_control);
        assertEquals(1, realTime(clip));
        List<OtherSport> others = stored(DataBaseManager.daoSession.getOtherSportDao());
        assertEquals(1, others.size());
        assertEquals(17, others.get(0).getSport_item_id());
        // The 30000 ms from the packet is stored as a duration of 30 seconds.
        assertEquals(30f, others.get(0).getDuration(), 0.001f);
        ClipWorkouts.close(main, jacks);

        RopeSkiippingFragment rope = ClipWorkouts.open(main, true, 4);
        begin(rope);
        assertEquals(7, realTime(clip));
        clip.workout(StatusType.RopeSkipping, 100, 3000, 40000); // 100 skips, 3.0 kcal, 40 s
        AppHost.await(() -> "100".equals(text(rope, R.id.tv_speed)));
        // 100 skips in 40 s scaled to a minute gives 150 skips/min.
        assertEquals("150 skips/min", text(rope, R.id.tv_center));
        click(rope, R.id.bt_control);
        assertEquals(1, realTime(clip));
        List<WalkRun> runs = stored(DataBaseManager.daoSession.getWalkRunDao());
        assertEquals(1, runs.size());
        assertEquals(11, runs.get(0).getSport_item_id());
        // Rope skipping keeps its skip count in the WalkRun steps column.
        assertEquals(100, runs.get(0).getSteps());

        BestComplete best = (BestComplete) DravaFenPreferences.restoreObjectWithUser(uid, BestComplete.class);
        // Each workout's best is its own count, because this account has no earlier results.
        assertEquals(30, best.getBest_finish_jackjump());
        assertEquals(100, best.getBest_finish_rope());
        AppHost.await(() -> synced(StatusType.JackJump) && synced(StatusType.RopeSkipping));
    }
}
