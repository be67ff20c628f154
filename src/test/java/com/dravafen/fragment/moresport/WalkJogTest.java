package com.dravafen.fragment.moresport;

import static com.dravafen.app.activity.ClipWorkouts.begin;
import static com.dravafen.app.activity.ClipWorkouts.click;
import static com.dravafen.app.activity.ClipWorkouts.realTime;
import static com.dravafen.app.activity.ClipWorkouts.stored;
import static com.dravafen.app.activity.ClipWorkouts.synced;
import static com.dravafen.app.activity.ClipWorkouts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.BestComplete;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataBaseManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 1: healthy walk and jogging, from the "+" menu, with the clip sending its counts. */
@RunWith(RobolectricTestRunner.class)
public class WalkJogTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void walkThenJogAreCountedStoredAndUploaded() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:71");
        main = ClipWorkouts.mainScreen("walk@example.com", clip);
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();

        HealthyWalkFragment walk = ClipWorkouts.open(main, true, 0);
        begin(walk);
        assertEquals(13, realTime(clip));
        // The walk's media player must be loaded with the countdown sound resource when it starts.
        assertEquals(R.raw.count_down, shadowOf(walk.mMediaPlayer).getSourceResId());
        clip.workout(StatusType.HealthWalk, 60000, 120, 4500); // 60 s, 120 steps, 4.5 kcal
        AppHost.await(() -> "120".equals(text(walk, R.id.ts_digit)));
        // The 0.9 kcal added for 60 s is the gap between the clip's 4.5 and the 5.4 shown.
        assertEquals("5.4 kcal", text(walk, R.id.tv_left)); // the clip's 4.5 and the basic rate of 60 s
        assertEquals("120 steps", text(walk, R.id.tv_right)); // the new best
        String time = text(walk, R.id.tv_count_time);
        ClipWorkouts.skip(2000);
        // The clock text is read before and after moving time on by 2000 ms, and it must have
        // gained at least 2 seconds.
        assertTrue(seconds(text(walk, R.id.tv_count_time)) - seconds(time) >= 2);
        click(walk, R.id.bt_control);
        assertEquals(1, realTime(clip));
        List<WalkRun> rows = stored(DataBaseManager.daoSession.getWalkRunDao());
        assertEquals(1, rows.size());
        // Walking is stored as item 16 and jogging below as item 21, both in the WalkRun table.
        assertEquals(16, rows.get(0).getSport_item_id());
        assertEquals(120, rows.get(0).getSteps());
        assertEquals(120, ((BestComplete) DravaFenPreferences.restoreObjectWithUser(uid, BestComplete.class))
                .getBest_finish_hwalk());
        ClipWorkouts.close(main, walk);

        // Jogging: the same real-time mode and packets, told apart by the running workout.
        JoggingFragment jog = ClipWorkouts.open(main, true, 1);
        begin(jog);
        assertEquals(13, realTime(clip));
        clip.workout(StatusType.HealthWalk, 60000, 150, 6000);
        // The clip's 6.0 plus the same 0.9 for 60 s gives 6.9 kcal.
        AppHost.await(() -> text(jog, R.id.tv_left).equals("6.9 kcal"));
        click(jog, R.id.bt_control);
        rows = stored(DataBaseManager.daoSession.getWalkRunDao());
        assertEquals(2, rows.size());
        assertEquals(21, rows.get(1).getSport_item_id());
        assertEquals(150, rows.get(1).getSteps());

        AppHost.await(() -> synced(16) && synced(21));
    }

    private static int seconds(String mmss) {
        // Reads "mm:ss" as a number of seconds; for example "01:05" gives 1 * 60 + 5 = 65. The
        // string must have at least two characters before the separator at index 2.
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }
}
