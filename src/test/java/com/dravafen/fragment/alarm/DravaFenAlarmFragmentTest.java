/*
 * Walks the alarm feature for a clip user from the main screen, through My and Settings to the
 * alarm list. The test adds an alarm at 6:45 and checks that it is stored for the uid and written
 * to the clip. A second alarm at the same time must be refused with a toast, with nothing stored
 * or sent. With seven alarms on, only six reach the clip.
 */
package com.dravafen.fragment.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.fragment.DravaFenMyFragment;
import com.dravafen.fragment.DravaFenSettingFragment;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DravaFenAlarmFragmentTest {

    @Test
    public void anAlarmAddedInTheListIsStoredAndSentToTheClip() throws Exception {
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:13");
        DravaFenMainActivity main = Screens.open(DravaFenMainActivity.class, ProductType.Clip, "alarm@example.com", clip);
        DravaFenMyFragment me = Screens.fragment(main, "TabMy");
        Screens.click(me.getView().findViewById(R.id.imgv_setting));
        DravaFenSettingFragment settings = Screens.fragment(main, "dravaFenSettingFragment");
        // Row 5 of the settings list, header rows counted, is the entry that opens the alarm list.
        Screens.clickRow(((PullToRefreshListView) settings.getView().findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView(), 5);
        DravaFenAlarmFragment alarms = Screens.fragment(main, "DravaFenAlarmFragment");
        Screens.click(alarms.getView().findViewById(R.id.tv_add));

        DravaFenEditAlarmFragment edit = Screens.fragment(main, "DravaFenEditAlarmFragment");
        TimePicker picker = (TimePicker) edit.getView().findViewById(R.id.timepicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        Screens.click(edit.getView().findViewById(R.id.tv_save));

        ListView rows = ((PullToRefreshListView) alarms.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Header and footer views are subtracted from the adapter count, so only alarm rows are
        // counted.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        List<AlarmItem> stored = DataManager.getInstance().getAlarmItems(uid);
        assertEquals(1, stored.size());
        assertEquals(6, stored.get(0).getHour());
        assertEquals(45, stored.get(0).getMinute());
        assertTrue(stored.get(0).getActivate());
        // The write reaches the clip asynchronously, so the test waits until a 0xF4 command has
        // been recorded.
        AppHost.await(() -> clip.written(0xF4) != null);
        // The checks expect byte 1 to be the number of alarms sent (one here) and byte 3 to be the
        // minute 45.
        assertEquals(1, clip.written(0xF4)[1]);
        assertEquals(45, clip.written(0xF4)[3]);

        // A second alarm at the same time is refused: the page stays, nothing is stored or sent
        int sent = clip.commands.size();
        Screens.click(alarms.getView().findViewById(R.id.tv_add));
        DravaFenEditAlarmFragment again = Screens.fragment(main, "DravaFenEditAlarmFragment");
        picker = (TimePicker) again.getView().findViewById(R.id.timepicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        Screens.click(again.getView().findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.alarm_repeat_promot), ShadowToast.getTextOfLatestToast());
        // The edit page is still resumed, so the refusal kept the user on it.
        assertTrue(again.isResumed());
        assertEquals(1, DataManager.getInstance().getAlarmItems(uid).size());
        assertEquals(sent, clip.commands.size());

        // With seven alarms on, the clip gets the first six
        for (int hour = 1; hour <= 5; hour++) {
            AlarmItem item = new AlarmItem();
            item.setUid(uid);
            item.setName("alarm" + hour);
            item.setHour(hour);
            item.setActivate(true);
            DataManager.getInstance().insertAlarmItem(item);
        }
        // The still-open edit page is reused at 7:45, since the minute stays 45, which matches no
        // stored time, so this save goes through and resends the alarms.
        picker.setCurrentHour(7);
        Screens.click(again.getView().findViewById(R.id.tv_save));
        // Byte 1 reaching 6 rather than 7 shows the clip is sent at most six alarms.
        AppHost.await(() -> clip.written(0xF4)[1] == 6);
    }
}
