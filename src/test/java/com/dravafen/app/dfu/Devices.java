/*
 * Binds and pairs a device as the app's bind and main screens would, driving BleProxy and its
 * BluetoothModule without any activity. Each phase registers a ScanObserver, starts a scan, waits
 * until the scan can hear advertisements, makes the device advertise, waits for the result and
 * unregisters its observer. bindAndPair binds first, so pairing finds a device the module treats
 * as its target. startBind and startPair are invoked by name through
 * DravaFenApplication.executeMethodOn.
 */
package com.dravafen.app.dfu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.stub.device.StandInDevice;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: binds and pairs a stand-in device through the app's own Bluetooth path. */
public final class Devices {

    private Devices() {
    }

    /** What the bind screen, then the main screen, do with a scanned device; bound says when binding is done. */
    public static void bindAndPair(StandInDevice device, BooleanSupplier bound) throws Exception {
        bind(device, bound);
        BleProxy proxy = BleProxy.getInstance();
        BluetoothModule module = proxy.getmBluetoothModule();
        ScanObserver pair = (found, rssi) -> {
            // Later advertisements from the same device are ignored once pairing has begun or
            // finished, so only one pair attempt starts.
            if (!module.isIsPaired() && !module.isPairing() && module.isTargetDevice(found.getAddress())) {
                module.stopScan("pair");
                start(module, "startPair", found.getAddress());
            }
        };
        proxy.initPair();
        proxy.registerScanObserver(pair);
        proxy.startScan(false);
        // Advertising before a scan callback exists would go unheard, so the device waits until
        // scanning reports true.
        await(Devices::scanning);
        device.advertise(-50);
        await(proxy::isPaired);
        proxy.UnregisterScanObserver(pair);
    }

    /** What the bind screen does with a scanned device; the device is left disconnected. */
    public static void bind(StandInDevice device, BooleanSupplier bound) throws Exception {
        BleProxy proxy = BleProxy.getInstance();
        BluetoothModule module = proxy.getmBluetoothModule();
        ScanObserver bind = (found, rssi) -> {
            // The -50 the device advertises with passes the -90 limit; a weaker -95 would be
            // ignored.
            if (proxy.isAllowBindNewDevice() && rssi >= -90) {
                proxy.stopScan();
                start(module, "startBind", found.getAddress());
            }
        };
        proxy.initBind();
        proxy.registerScanObserver(bind);
        proxy.startScan(false);
        await(Devices::scanning);
        device.advertise(-50);
        // Also waits for the device to drop its connection, so the pair phase starts from a
        // disconnected device.
        await(() -> bound.getAsBoolean() && !device.isConnected());
        proxy.UnregisterScanObserver(bind);
    }

    /** The app's LE scan is running and its callback registered, so an advertisement reaches it. */
    private static boolean scanning() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // Needs both the module's scan flag and at least one LE callback registered on the shadow
        // adapter.
        return BleProxy.getInstance().getmBluetoothModule().isScan() && !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    private static void start(BluetoothModule module, String method, String address) {
        try {
            // A NoSuchMethodException, as when the method is renamed, is turned into an
            // AssertionError so the test fails at once.
            DravaFenApplication.executeMethodOn(0, module, method, address);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Package-private so other tests in this package can poll with the same 45-second limit and
     * main-looper idling.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
