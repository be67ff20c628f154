package com.dravafen.fragment.moresport;

import static com.dravafen.app.activity.ClipWorkouts.begin;
import static com.dravafen.app.activity.ClipWorkouts.click;
import static com.dravafen.app.activity.ClipWorkouts.realTime;
import static com.dravafen.app.activity.ClipWorkouts.stored;
import static com.dravafen.app.activity.ClipWorkouts.synced;
import static com.dravafen.app.activity.ClipWorkouts.text;
import static com.dravafen.app.activity.ClipWorkouts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.BestComplete;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataBaseManager;
import com.dravafen.app.storage.DravaFenPreferences;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 5: deep squat, sit-up, push-up and pull-up counted by the clip; the plank held in position. */
@RunWith(RobolectricTestRunner.class)
public class StrengthTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void countsAndPlankAreStoredAndUploaded() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:75");
        main = ClipWorkouts.mainScreen("strong@example.com", clip);
        // This account's uid is used to load its saved BestComplete after the counted workouts and
        // again after the plank.
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();

        // list row, real-time mode, status (also the sport item), count view
        count(clip, 0, 16, StatusType.DeepSquat, R.id.tv_squat_cnt);
        count(clip, 2, 10, StatusType.SitUp, R.id.tv_situp_cnt);
        count(clip, 3, 9, StatusType.PushUp, R.id.tv_pushup_cnt);
        count(clip, 4, 15, StatusType.PullUp, R.id.tv_pullup_cnt);
        BestComplete best = (BestComplete) DravaFenPreferences.restoreObjectWithUser(uid, BestComplete.class);
        // Each getter reads one workout's best from the same saved object, and a single 12-count
        // run set every one of them. List.of needs Java 9 or newer.
        for (ToIntFunction<BestComplete> kind : List.<ToIntFunction<BestComplete>>of(BestComplete::getBest_finish_deepsquat,
                BestComplete::getBest_finish_situp, BestComplete::getBest_finish_pushup, BestComplete::getBest_finish_pullup)) {
            assertEquals(12, kind.applyAsInt(best));
        }
        // The sit-up best goes to the server under its own name; the walk's is left alone
        AppHost.await(() -> "12".equals(ClipWorkouts.profile().optString("best_finish_situp")));
        // The profile must not contain a walk best, because no walk was done on this account.
        assertFalse(ClipWorkouts.profile().has("best_finish_hwalk"));

        // The plank: the clip's angle is taken as the reference, then time counts while it holds.
        PlankFragment plank = ClipWorkouts.open(main, false, 1);
        click(plank, R.id.imgv_sub_next);
        // Mode 17 is in place once the plank's sub-next button has moved it into its measuring
        // step.
        until(() -> realTime(clip) == 17);
        // The count is 0 and the angle is 30, which the screen then shows as "30°".
        clip.workout(StatusType.Plank, 0, 30, 0);
        AppHost.await(() -> "30°".equals(text(plank, R.id.tv_angle)));
        click(plank, R.id.popup_mode_time_enext);
        until(() -> plank.getString(R.string.realtime_stop).equals(text(plank, R.id.bt_control)));
        // With the reference at 30, an angle of 35 is 5 degrees off, inside the 20-degree margin,
        // so plank_label2 shows.
        clip.workout(StatusType.Plank, 1000, 35, 0); // within 20 degrees of the reference
        AppHost.await(() -> plank.getString(R.string.plank_label2).equals(text(plank, R.id.tv_desc)));
        // Moving the clock on by 5000 ms shows "00:05" and stores a duration of 5 seconds. That 5
        // is also the plank best.
        ClipWorkouts.skip(5000);
        assertEquals("00:05", text(plank, R.id.tv_count_time));
        click(plank, R.id.bt_control);
        assertEquals(1, realTime(clip));
        // Index 4 is the fifth OtherSport row, after the four rows written by the counted
        // workouts.
        OtherSport row = stored(DataBaseManager.daoSession.getOtherSportDao()).get(4);
        assertEquals(StatusType.Plank, row.getSport_item_id());
        assertEquals(5f, row.getDuration(), 0.001f);
        assertEquals(5, ((BestComplete) DravaFenPreferences.restoreObjectWithUser(uid, BestComplete.class))
                .getBest_finish_plank());
        AppHost.await(() -> synced(StatusType.DeepSquat) && synced(StatusType.SitUp) && synced(StatusType.PushUp)
                && synced(StatusType.PullUp) && synced(StatusType.Plank));
    }

    /** Opens a count workout, counts 12 in 30 s (2.4 kcal), stops it and checks its stored row. */
    private void count(StandInDevice clip, int row, int mode, int status, int countView) {
        // The rows here are from the list opened with false, so they differ from the rows WalkJog,
        // Upstairs and Jump open with true.
        Fragment workout = ClipWorkouts.open(main, false, row);
        begin(workout);
        assertEquals(mode, realTime(clip));
        // The duration is 30000 ms, so 12 repetitions in 30 s; the 2400 matches the 2.4 kcal named
        // in the method's doc comment.
        assertTrue(clip.workout(status, 12, 2400, 30000));
        AppHost.await(() -> "12".equals(text(workout, countView)));
        click(workout, R.id.bt_control);
        assertEquals(1, realTime(clip));
        List<OtherSport> rows = stored(DataBaseManager.daoSession.getOtherSportDao());
        // Only the newest row is checked, and its sport item must equal the status passed in.
        assertEquals(status, rows.get(rows.size() - 1).getSport_item_id());
        ClipWorkouts.close(main, workout);
    }
}
