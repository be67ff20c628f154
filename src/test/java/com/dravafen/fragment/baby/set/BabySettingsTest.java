package com.dravafen.fragment.baby.set;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.baby.DravaFenBabyChoiceActivity;
import com.dravafen.app.activity.baby.DravaFenBabyMainActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.Screens;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baby monitor's device and alert pages, opened from the baby settings list. */
@RunWith(RobolectricTestRunner.class)
public class BabySettingsTest {

    @Test
    public void anAlertSwitchedOnIsSavedAndSentToTheMonitor() throws Exception {
        StandInDevice monitor = new StandInDevice(StandInDevice.BABY, "C0:FF:EE:00:00:43");
        // Row 4 of the settings list opens the alerts page, found by the fragment tag
        // "babyfunctionFragment".
        DravaFenBabyMainActivity main = openSettingsRow("alerts@example.com", monitor, 4);
        DravaFenBabyFunctionFragment alerts = Screens.fragment(main, "babyfunctionFragment");
        ListView rows = (ListView) alerts.getView().findViewById(R.id.mListView);
        Screens.clickRow(rows, 0);

        // All three conditions must hold together: the account's baby profile has the wake alert
        // set to 1, the monitor has received a write with code 0xF5, and the low bit of that
        // write's byte at index 1 is set.
        AppHost.await(() -> RequestManager.getInstance().getmAccountReq().getAccount().getmProfileForBaby()
                .getIs_on_wake_alert() == 1 && monitor.written(0xF5) != null && (monitor.written(0xF5)[1] & 1) == 1);
        // Asking the adapter for a new view of row 0 shows the row's current data, which does not
        // depend on the on-screen child having been redrawn.
        assertEquals(main.getString(R.string.setting_open), ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void devicePageShowsTheMonitorAndResyncsIt() throws Exception {
        StandInDevice monitor = new StandInDevice(StandInDevice.BABY, "C0:FF:EE:00:00:44");
        // The battery level set here comes back as "64%" in the first row of the device page.
        monitor.battery = 64;
        DravaFenBabyMainActivity main = openSettingsRow("device@example.com", monitor, 3);
        DravaFenBabyDeviceFragment device = Screens.fragment(main, "babysenseuFragment");
        // Lets the device page fill its views from the monitor before they are read.
        AppHost.run(200);
        assertEquals(monitor.firmware, ((TextView) device.getView().findViewById(R.id.tv_device_version)).getText().toString());
        ListView rows = (ListView) device.getView().findViewById(R.id.mListView);
        assertEquals("64%", ((TextView) rows.getChildAt(0).findViewById(R.id.itemstext)).getText().toString());

        // The exit button sits in the last row of the list, so after the click the choice activity
        // must come to the top.
        Screens.click(rows.getChildAt(rows.getCount() - 1).findViewById(R.id.dravafen_exit));
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyChoiceActivity);
    }

    /**
     * Opens the baby main activity for the given user and monitor, goes from the "TabMy" fragment
     * through its settings icon, and clicks the given row of the settings fragment's
     * pull-to-refresh list. The row is an index into the refreshable view, so it depends on the
     * list's order.
     */
    private static DravaFenBabyMainActivity openSettingsRow(String user, StandInDevice monitor, int row) throws Exception {
        DravaFenBabyMainActivity main = Screens.open(DravaFenBabyMainActivity.class, ProductType.BabyCare, user, monitor);
        Fragment me = Screens.fragment(main, "TabMy");
        Screens.click(me.getView().findViewById(R.id.imgv_setting));
        Fragment settings = Screens.fragment(main, "dravaFenSettingBabyFragment");
        Screens.clickRow(((PullToRefreshListView) settings.getView().findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView(), row);
        return main;
    }
}
