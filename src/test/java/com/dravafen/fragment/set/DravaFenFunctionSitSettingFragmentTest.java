/*
 * Walks from the main screen's My tab through settings to the posture-reminder screen. It changes
 * that screen's switch, sensitivity and repeat setting, then saves. It then checks both the
 * account's saved profile and the packets written to the clip. Screens opens and clicks, and
 * AppHost.run and await let the app's asynchronous work finish between steps.
 */
package com.dravafen.fragment.set;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.DravaFenMyFragment;
import com.dravafen.fragment.DravaFenSettingFragment;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DravaFenFunctionSitSettingFragmentTest {

    @Test
    public void postureReminderSettingsAreSavedToTheProfileAndSentToTheClip() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:23");
        DravaFenMainActivity main = Screens.open(DravaFenMainActivity.class, ProductType.Clip, "sit@example.com", clip);
        DravaFenMyFragment me = Screens.fragment(main, "TabMy");
        Screens.click(me.getView().findViewById(R.id.imgv_setting));
        DravaFenSettingFragment settings = Screens.fragment(main, "dravaFenSettingFragment");
        Screens.clickRow(((PullToRefreshListView) settings.getView().findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView(), 3);
        DravaFenFunctionSitSettingFragment sit = Screens.fragment(main, "DravaFenFunctionSitSettingFragment");

        // One tap on the switch; the assertions below expect the alert to end up off (0), with bit
        // 0 of byte 1 of the 0xF5 packet clear.
        Screens.click(sit.getView().findViewById(R.id.imgv_sit_switch));
        ((SeekBar) sit.getView().findViewById(R.id.seekbar_sensitivity)).setProgress(15);
        Screens.click(sit.getView().findViewById(R.id.ll_repeat));
        DravaFenRepeatFragment repeat = Screens.fragment(main, "DravaFenRepeatFragment");
        Screens.clickRow(((PullToRefreshListView) repeat.getView().findViewById(R.id.pull_refresh_list))
                .getRefreshableView(), 1);
        // Back returns to the posture screen, and the 100 ms run lets that navigation finish on
        // the main looper before Save is clicked there.
        main.onBackPressed();
        AppHost.run(100);
        Screens.click(sit.getView().findViewById(R.id.save));

        // Progress 15 is expected to arrive as 25, both at index 1 of the 0xF8 packet and as the
        // saved sensitivity. Polling on that value waits out the asynchronous write.
        AppHost.await(() -> clip.written(0xF8) != null && clip.written(0xF8)[1] == 25);
        SitParams saved = RequestManager.getInstance().getmAccountReq().getAccount().getmProfileForAdult().getmSitParams();
        assertEquals(0, saved.getIs_on_posture_alert());
        assertEquals("25", saved.getSensitivity());
        assertEquals(1, saved.getBad_posture_alert_repeat());
        byte[] leaning = clip.written(0xF5);
        assertEquals(0, leaning[1] & 1);
        assertEquals(1, leaning[18]);
    }
}
