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
import com.dravafen.app.storage.database.Upstairs;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 2: stair climbing, from the "+" menu, with the clip sending its counts. */
@RunWith(RobolectricTestRunner.class)
public class UpstairsTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void climbIsCountedStoredAndUploadedOnlyPast15Steps() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:72");
        main = ClipWorkouts.mainScreen("stairs@example.com", clip);
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();

        UpstairsFragment stairs = ClipWorkouts.open(main, true, 2);
        begin(stairs);
        assertEquals(6, realTime(clip));
        // 20 s up (status 0): 30 steps, 2 floors, 3.0 kcal, 7 m, altitude 12 m
        clip.send(6, StatusType.Upstair, 0x20, 0x4E, 0, 30, 0, 2, 0, 0xB8, 0x0B, 0xBC, 0x02, 12, 0);
        // The step count is shown with its unit, while the distance and altitude views below show
        // metres.
        AppHost.await(() -> "30 steps".equals(text(stairs, R.id.tv_center)));
        assertEquals("7 m", text(stairs, R.id.ts_digit));
        assertEquals("12 m", text(stairs, R.id.tv_speed));
        click(stairs, R.id.bt_control);
        assertEquals(1, realTime(clip));
        List<Upstairs> rows = stored(DataBaseManager.daoSession.getUpstairsDao());
        assertEquals(1, rows.size());
        assertEquals(30, rows.get(0).getSteps());
        assertEquals(7f, rows.get(0).getUp_distance(), 0.001f);
        // The stair best is the climbed distance of 7 m, not the 30 steps.
        assertEquals(7f, ((BestComplete) DravaFenPreferences.restoreObjectWithUser(uid, BestComplete.class))
                .getBest_finish_stair(), 0.001f);
        AppHost.await(() -> synced(StatusType.Upstair));

        // A climb of 15 steps or fewer is not kept.
        click(stairs, R.id.bt_control);
        ClipWorkouts.until(() -> stairs.getString(R.string.realtime_stop).equals(text(stairs, R.id.bt_control)));
        clip.send(6, StatusType.Upstair, 0x10, 0x27, 0, 15, 0, 1, 0, 0xE8, 0x03, 0x2C, 0x01, 12, 0);
        AppHost.await(() -> "15 steps".equals(text(stairs, R.id.tv_center)));
        click(stairs, R.id.bt_control);
        // The count is still 1, so the 15-step climb was not stored.
        assertEquals(1, stored(DataBaseManager.daoSession.getUpstairsDao()).size());
    }
}
