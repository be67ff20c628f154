/*
 * Checks a clip's data as it passes through the app's Bluetooth path and packet parser. signIn
 * grants the Bluetooth and location permissions, enables the shadow adapter, makes Clip the
 * current product, stores a profile for a fixed user and uid, and registers the test on the
 * default EventBus. The subscriber methods collect bind results, battery levels and jogging
 * packages in events, which tests poll with await while idling the main looper. Each test binds
 * and pairs through Devices.bindAndPair, has the clip send one packet, and checks the stored rows,
 * upload records or posted objects it leads to. signOut unregisters and clears the sport type and
 * real-time flag on the receive protocol obtained from ClipProtocol.getInstance.
 */
package com.dravafen.app.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.JoggingPackage;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.StatusType;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.SportDao;
import com.dravafen.app.storage.database.UpLoadRecord;
import com.dravafen.stub.device.StandInDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** A clip bound, paired and heard through the app's own Bluetooth path and parser. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {
    private static final String USER = "ann@example.com";
    private static final String UID = "u-0123456789abcdef";
    /**
     * user_profile is itself a JSON string inside the outer object, hence the doubled escaping of
     * its quotes.
     */
    private static final String PROFILE = "{\"uid\":\"" + UID + "\",\"email\":\"" + USER + "\",\"mobile\":\"\","
            + "\"user_profile\":\"{\\\"nick\\\":\\\"Ann\\\",\\\"gender\\\":\\\"female\\\",\\\"birth_year\\\":1990,"
            + "\\\"birth_month\\\":3,\\\"birth_day\\\":7,\\\"height\\\":165,\\\"weight\\\":55,\\\"h_unit\\\":\\\"cm\\\","
            + "\\\"w_unit\\\":\\\"kg\\\",\\\"default_lang\\\":\\\"en\\\",\\\"sleep_from\\\":\\\"22:00\\\","
            + "\\\"sleep_to\\\":\\\"07:00\\\",\\\"is_on_posture_alert\\\":1,\\\"sensitivity\\\":20,"
            + "\\\"bad_posture_alert_start_time\\\":\\\"09:00\\\",\\\"bad_posture_alert_end_time\\\":\\\"18:00\\\","
            + "\\\"bad_posture_alert_start_time_1\\\":\\\"09:00\\\",\\\"bad_posture_alert_end_time_1\\\":\\\"12:00\\\","
            + "\\\"bad_posture_alert_start_time_2\\\":\\\"14:00\\\",\\\"bad_posture_alert_end_time_2\\\":\\\"18:00\\\"}\"}";

    /**
     * Subscribers add while tests stream over the list; the copy-on-write list lets both happen
     * without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final DataManager dm = DataManager.getInstance();
    private final ReceiveProtocol protocol = ClipProtocol.getInstance().getmReceiveProtocol();
    private StandInDevice clip;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without an enabled adapter the app's scan would not start, and Devices.scanning would
        // never turn true.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        ProductType.mCurreentProductType = ProductType.Clip;
        DataManager.init(app);
        dm.setUsername(USER);
        dm.updateUserInfo(USER, PROFILE, ProductType.Clip);
        // Runs after the profile is stored, so the account it loads carries this UID, which
        // bindsThenPairs expects on the clip.
        RequestManager.getInstance().getmAccountReq().initAccount();
        EventBus.getDefault().register(this);
        clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:00:01");
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(this);
        // The protocol outlives the test, so the values joggingCountReachesTheWorkoutScreen sets
        // are put back to -1 and false.
        protocol.setmCurrentSportType(-1);
        protocol.setRealTime(false);
    }

    @Subscriber(tag = "bind_notify")
    private void bound(String result) {
        // bindAndPair waits for the string "bindsucc" to arrive here.
        events.add(result);
    }

    @Subscriber(tag = AccountTag.BATTERY)
    private void battery(AccountTag.BatteryType type) {
        events.add(type);
    }

    @Subscriber(tag = "refresh_more_sport_time")
    private void jogging(JoggingPackage p) {
        events.add(p);
    }

    @Test
    public void bindsThenPairs() throws Exception {
        bindAndPair();
        // The clip's owner is the UID's last 16 characters: "u-0123456789abcdef" has 18, leaving
        // "0123456789abcdef".
        assertEquals(UID.substring(UID.length() - 16), clip.getOwner());
        assertEquals(clip.getAddress(), dm.getBleAddress(USER, ProductType.Clip));
        assertTrue(BleProxy.getInstance().isPaired());
    }

    @Test
    public void walkPacketBecomesSportRowAndUploadRecord() throws Exception {
        bindAndPair();
        assertTrue(clip.walk(false, 60, 120, 450, 350, 0, 0));
        SportDao sports = dm.getSportDao();
        // Waits for both the sport row and its upload record, which may appear at different
        // moments.
        await(() -> sports.queryBuilder().where(SportDao.Properties.Uid.eq(UID)).list().size() == 1
                && !dm.getUpLoadList(UID).isEmpty());
        Sport walk = sports.queryBuilder().where(SportDao.Properties.Uid.eq(UID)).list().get(0);
        assertEquals(3, walk.getSport_item_id());
        assertEquals(120, walk.getSteps().intValue());
        assertEquals(4.5f, walk.getCalorie(), 0.001f);
        UpLoadRecord record = dm.getUpLoadList(UID).get(0);
        assertEquals("sport", record.getTag());
        // The record is tagged "sport" with status 3 and carries the 120 steps in its JSON.
        assertEquals(3, record.getStatus());
        assertTrue(record.getJsonstr(), record.getJsonstr().contains("\"steps\":120"));
    }

    @Test
    public void batteryPacketIsStoredAndPosted() throws Exception {
        bindAndPair();
        assertTrue(clip.battery(25, false));
        // A reported level of 25 is expected to post the low battery type and to be stored as 25.
        await(() -> events.contains(AccountTag.BatteryType.low));
        assertEquals(25, dm.getBattery(ProductType.Clip));
    }

    @Test
    public void joggingCountReachesTheWorkoutScreen() throws Exception {
        bindAndPair();
        // As the jogging screen starts its session.
        protocol.setRealTime(true);
        BleProxy.getInstance().startFetchTimedata(13);
        // The sport type is Jogging while the clip reports a health-walk workout; the posted
        // JoggingPackage should still carry its 120 steps, 60 for its time and 4.5 calories.
        protocol.setmCurrentSportType(StatusType.Jogging);
        assertTrue(clip.workout(StatusType.HealthWalk, 60000, 120, 4500));
        await(() -> events.stream().anyMatch(e -> e instanceof JoggingPackage));
        JoggingPackage p = (JoggingPackage) events.stream().filter(e -> e instanceof JoggingPackage).findFirst().get();
        assertEquals(120, p.getWalk_step());
        assertEquals(60f, p.getWalk_time(), 0.001f);
        assertEquals(4.5f, p.getWalk_calories(), 0.001f);
    }

    private void bindAndPair() throws Exception {
        Devices.bindAndPair(clip, () -> events.contains("bindsucc"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the app 45 seconds; each round idles the main looper, so posted work runs, and
        // sleeps 20 ms so other threads can progress.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
