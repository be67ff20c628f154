package com.dravafen.fragment.moresport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.communication.RealTimeType;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.UpLoadRecord;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.storage.database.WalkRunDao;
import com.dravafen.fragment.Screens;
import com.dravafen.fragment.SportShowFragment;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RopeSkiippingFragmentTest {

    @Test
    public void aRopeSessionCountsTheClipsSkipsAndIsStoredAndUploaded() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:53");
        DravaFenMainActivity main = Screens.open(DravaFenMainActivity.class, ProductType.Clip, "rope@example.com", clip);
        // What the aerobic item of the sport menu opens.
        SportShowFragment.SHOW_TYPE = SportShowFragment.SportShowType.aerobic;
        main.addMoreSportFragment(new SportShowFragment(), "SportShowFragment", true);
        SportShowFragment show = Screens.fragment(main, "SportShowFragment");
        // Row 4 of the aerobic list opens the fragment tagged "RopeSkiippingFragment".
        Screens.clickRow((ListView) show.getView().findViewById(R.id.lv_sport_show), 4);
        RopeSkiippingFragment rope = Screens.fragment(main, "RopeSkiippingFragment");

        // The countdown sound can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Screens.click(rope.getView().findViewById(R.id.imgv_sub_next));
        // the countdown, then the clip streams rope skipping
        AppHost.await(() -> clip.written(0x78) != null && clip.written(0x78)[1] == RealTimeType.ROPESKIPPING);
        // The workout calls return true when the packet is sent. The two packets add up: 30 + 25 =
        // 55 skips, and 2500 + 2000 gives 4.5 kcal in the stored row.
        assertTrue(clip.workout(StatusType.RopeSkipping, 30, 2500, 20000));
        assertTrue(clip.workout(StatusType.RopeSkipping, 25, 2000, 15000));
        // Gives the second packet time to be handled before the stop click.
        AppHost.run(200);
        rope.getView().findViewById(R.id.bt_control).performClick();

        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        List<WalkRun> runs = DataManager.getInstance().getWalkRunDao().queryBuilder()
                .where(WalkRunDao.Properties.Uid.eq(uid)).list();
        assertEquals(1, runs.size());
        assertEquals(11, runs.get(0).getSport_item_id());
        assertEquals(55, runs.get(0).getSteps());
        assertEquals(4.5f, runs.get(0).getCalorie(), 0.001f);
        boolean queued = false;
        for (UpLoadRecord r : DataManager.getInstance().getUpLoadList(uid)) {
            // The flag becomes true if any queued record's JSON has both item 11 and a count of
            // 55, so other records in the queue do not matter.
            queued |= r.getJsonstr().contains("\"sport_item_id\":11") && r.getJsonstr().contains("\"cnt\":55");
        }
        assertTrue(queued);
        // An empty queue for this uid means every queued record has been uploaded.
        AppHost.await(() -> DataManager.getInstance().getUpLoadList(uid).isEmpty());
    }
}
