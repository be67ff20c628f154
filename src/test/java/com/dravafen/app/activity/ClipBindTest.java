/*
 * Binds a clip from the bind screen. The clip is advertised in range, and the screen connects,
 * registers itself as the clip's owner and stores the address, which lets the main screen pair
 * with it. A clip that refuses registration leaves nothing stored: the screen scans and connects
 * again instead. Both tests create their clip directly and sign in through ClipUser, then check
 * the outcome on the screen, in DataManager and SPUtil, and in the clip.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.view.View;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.SPUtil;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a clip from the bind screen (DravaFenClipActivity). */
@RunWith(RobolectricTestRunner.class)
public class ClipBindTest {

    private StandInDevice clip;

    @After
    public void close() {
        ClipUser.close(clip);
    }

    @Test
    public void aClipInRangeIsBoundThenPairedOnTheMainScreen() throws Exception {
        ClipUser.signIn("bind@example.com");
        clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:01");
        clip.startAdvertising();
        DravaFenClipActivity screen = AppHost.launch(DravaFenClipActivity.class, null);
        TextView desc = screen.findViewById(R.id.tv_desc);
        // contentEquals compares with the CharSequence the TextView holds, which may not be a
        // String.
        AppHost.await(() -> screen.getString(R.string.bind_success).contentEquals(desc.getText()));
        // The bound address is stored for this user under the Clip product.
        assertEquals(clip.getAddress(), DataManager.getInstance().getBleAddress("bind@example.com", ProductType.Clip));
        assertEquals("true", SPUtil.get("isBind", "false"));
        // A successful bind writes a 16-character owner into the clip.
        assertTrue(clip.getOwner().length() == 16);

        screen.findViewById(R.id.clip_start).performClick();
        assertTrue(AppHost.follow() instanceof DravaFenMainActivity);
        // After the start button opens the main screen, BleProxy pairs with the bound clip on its
        // own.
        AppHost.await(BleProxy.getInstance()::isPaired);
    }

    @Test
    public void aClipThatRefusesToRegisterStaysUnbound() throws Exception {
        ClipUser.signIn("refused@example.com");
        clip = new StandInDevice(StandInDevice.CLIP, "C0:FF:EE:00:01:02");
        // Makes the clip reject the app's registration.
        clip.refuse = true;
        clip.startAdvertising();
        DravaFenClipActivity screen = AppHost.launch(DravaFenClipActivity.class, null);
        // Robolectric returns the shadow device for this address, so its list of GATT connections
        // can be inspected.
        BluetoothDevice device = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(clip.getAddress());
        // Refused, the screen scans again and tries once more.
        AppHost.await(() -> shadowOf(device).getBluetoothGatts().size() >= 2);
        assertNull(DataManager.getInstance().getBleAddress("refused@example.com", ProductType.Clip));
        assertEquals("false", SPUtil.get("isBind", "false"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_succ).getVisibility());
        // The clip's owner stays empty because registration was refused.
        assertEquals("", clip.getOwner());
    }
}
