/*
 * Robolectric tests of how DravaFenMainActivity keeps a clip's BLE link: after a drop, with
 * Bluetooth off, with the clip out of range, and after a refused token once the screen has ended.
 * Each test takes a StandInDevice from ClipUser.withClip, changes the link or the adapter, then
 * polls BleProxy's isPaired with AppHost.await. close hands the clip to ClipUser.close after every
 * test.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.server.RequestManager;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keeping and restoring the clip's connection on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ClipConnectionTest {

    private final BleProxy proxy = BleProxy.getInstance();
    private StandInDevice clip;

    @After
    public void close() {
        ClipUser.close(clip);
    }

    @Test
    public void theMainScreenPairsAgainAfterADisconnect() throws Exception {
        clip = ClipUser.withClip("link@example.com", "C0:FF:EE:00:02:01");
        AppHost.launch(DravaFenMainActivity.class, null);
        clip.drop();
        // The test waits for the unpaired state first. Without it, the next await could pass at
        // once on the old link.
        AppHost.await(() -> !proxy.isPaired());
        AppHost.await(proxy::isPaired);
        assertTrue(clip.isConnected());
    }

    @Test
    public void aRefusedTokenAfterTheMainScreenEndedIsNotShownOnIt() throws Exception {
        clip = ClipUser.withClip("ended@example.com", "C0:FF:EE:00:02:04");
        AppHost.launch(DravaFenMainActivity.class, null);
        AppHost.await(proxy::isPaired);
        AppHost.close();
        // RequestManager passes an AuthFailureError to authorizedError on whatever listener is
        // still registered. With the main screen closed, no dialog with the refused-token title
        // may appear.
        RequestManager.getInstance().reportError(new AuthFailureError());
        AppHost.run(100);
        assertNull(ClipUser.shown(R.string.authorized_dialog_title));
    }

    @Test
    public void withBluetoothOffTheMainScreenAsksToTurnItOnThenPairs() throws Exception {
        clip = ClipUser.withClip("off@example.com", "C0:FF:EE:00:02:02");
        setBluetooth(false);
        clip.drop();
        AppHost.await(() -> !proxy.isPaired());
        AppHost.launch(DravaFenMainActivity.class, null);
        ClipUser.dialog(R.string.ble_dialog_title).findViewById(R.id.btn_pos).performClick();
        // Robolectric records the started intent instead of opening the system prompt, so the test
        // turns Bluetooth on itself below.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        setBluetooth(true);
        AppHost.await(proxy::isPaired);
    }

    @Test
    public void aClipOutOfRangeIsPromptedUntilItIsBack() throws Exception {
        clip = ClipUser.withClip("away@example.com", "C0:FF:EE:00:02:03");
        // With the periodic advertising stopped, the phone's LE scans get no advertisement, so the
        // clip cannot be found again.
        clip.stopAdvertising();
        clip.drop();
        AppHost.await(() -> !proxy.isPaired());
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        // The prompt takes the stub's place in its parent, so the index is kept and the await
        // looks for a different, visible view there.
        View stub = main.findViewById(R.id.viewstup_promot);
        ViewGroup parent = (ViewGroup) stub.getParent();
        int at = parent.indexOfChild(stub);
        // A minute of searching without the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.await(() -> parent.getChildAt(at) != stub && parent.getChildAt(at).getVisibility() == View.VISIBLE);
        clip.startAdvertising();
        AppHost.await(proxy::isPaired);
        AppHost.await(() -> parent.getChildAt(at).getVisibility() == View.GONE);
    }

    /**
     * Sets the shadow adapter's state and broadcasts ACTION_STATE_CHANGED with the matching
     * EXTRA_STATE, so the app's receivers hear of the change as they would from the system.
     */
    private static void setBluetooth(boolean on) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }
}
