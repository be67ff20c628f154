// Stand-in for the app's BLE devices (a clip, a baby monitor or a shoe; no device is rebuilt): a
// peripheral living in Robolectric's Bluetooth shadows. It advertises its service UUID to the
// phone's LE scans, accepts the app's GATT connection, offers its primary service and the 180A
// device information, answers the UID, register and reconnection (pair) commands, acknowledges
// settings, restarts (drops the link) on the firmware-update command, and notifies the 20-byte
// data packets its caller asks for, live or as announced history, stamped with the clock.
package com.dravafen.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

public class StandInDevice {
    public static final int CLIP = 0, BABY = 1, SHOE = 2;
    private static final String[] SHORT_UUID = { "1920", "ca20", "ce20" };
    private static final String BASE = "-9e06-a079-2e3f-";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The 180A values, read at each connection. */
    public String firmware = "1.9.0", hardware, manufacturer = "StandIn", software = "1.0";
    /** Reported in the reconnection answer: battery percent, the clip's posture-alert switch (as the
     * settings command last set it), and
     * the baby monitor's lying posture, temperature (tenths of a degree) and humidity (%). */
    public int battery = 30, postureAlert = 1, layStatus = 0, temperature = 250, humidity = 55;
    /** Refuses to register to an account: the register command is answered with an error. */
    public boolean refuse;

    /** The commands the phone wrote, oldest first. */
    public final List<byte[]> commands = new CopyOnWriteArrayList<>();

    private final int mType;
    private final String mAddress;
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final BluetoothGattService mPrimary, mInfo;
    private final BluetoothGattCharacteristic mCommand, mData;
    private final byte[] mCode;
    private byte[] mOwner = new byte[16], mCandidate;
    private final Map<Integer, byte[]> mWritten = new HashMap<>();
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAdvertising = new Runnable() {
        @Override
        public void run() {
            advertise(-60);
            mHandler.postDelayed(this, 1000);
        }
    };

    public StandInDevice(int type, String address) {
        mType = type;
        mAddress = address;
        hardware = type == BABY ? "B1.0" : "V2.1";
        String suffix = address.replace(":", "").toLowerCase();
        mCode = Arrays.copyOfRange(hex(suffix), 0, 6);
        mPrimary = new BluetoothGattService(UUID.fromString("0102" + SHORT_UUID[type] + BASE + suffix),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        mCommand = characteristic(mPrimary, "01021921" + BASE + suffix, notify | write);
        mData = characteristic(mPrimary, "01021923" + BASE + suffix, notify);
        characteristic(mPrimary, "01021925" + BASE + suffix, notify | write);
        mInfo = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[] { "2a26", "2a27", "2a29", "2a28" }) {
            characteristic(mInfo, "0000" + id + "-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ);
        }
        mAdapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        mDevice = mAdapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(type == BABY ? "BabyCare" : type == SHOE ? "Shoe" : "Clip");
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isConnected() {
        BluetoothGatt gatt = mGatt;
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The UID (16 ASCII bytes) of the account the device is registered to, zeros if none. */
    public String getOwner() {
        return new String(mOwner).trim();
    }

    /** One advertisement to each LE scan running on the phone; none while connected. */
    public void advertise(int rssi) {
        if (isConnected()) {
            return;
        }
        byte[] uuid = hex(SHORT_UUID[mType]);
        byte[] record = { 2, 1, 6, 3, 3, uuid[1], uuid[0] };
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, rssi, record);
        }
    }

    /** Advertises once a second on the main looper, as a device in range does. */
    public void startAdvertising() {
        mHandler.removeCallbacks(mAdvertising);
        mHandler.post(mAdvertising);
    }

    public void stopAdvertising() {
        mHandler.removeCallbacks(mAdvertising);
    }

    /** Drops the link, as a device going out of range or restarting does. */
    public void drop() {
        BluetoothGatt gatt = mGatt;
        if (isConnected()) {
            gatt.disconnect();
        }
    }

    public boolean battery(int percent, boolean charging) {
        return send(6, 1, charging ? 1 : 0, percent);
    }

    /** A walk (or run) record; live rows (realtime 1) hold ms and thousandths, finished ones
     * seconds and hundredths. kind: 0 walk, 1 treadmill, 2 forefoot run, 3 heel run. */
    public boolean walk(boolean run, int time, int steps, int calories, int speedCenti, int realtime, int kind) {
        return send(6, run ? 4 : 3, lo(time), hi(time), lo(steps), hi(steps), lo(calories), hi(calories),
                lo(speedCenti), hi(speedCenti), realtime, kind);
    }

    public boolean sleep(int minutes, int state, int posture, int mode, int x, int y, int z) {
        return send(6, 8, lo(minutes), hi(minutes), state, posture, mode, x, y, z);
    }

    /** A sit-posture record, in the current frame version (byte 7 = 1, so the app uploads the angles
     * and type): lock time, lock angle, lock status (1: only shown), angles, type (1 good). */
    public boolean posture(int lockTime, int angle, int lockStatus, int x, int y, int z, int type) {
        return send(6, 6, lo(lockTime), hi(lockTime), 1, angle, lockStatus, x, y, z, type);
    }

    public boolean th(int tenthsCelsius, int humidityPercent) {
        int t = tenthsCelsius < 0 ? 32768 - tenthsCelsius : tenthsCelsius;
        return send(8, 1, lo(t), hi(t), humidityPercent);
    }

    /** A workout record of the given status: three 16-bit values in the order the status's
     * package reads them (count, calories in thousandths, ms; healthy walk: ms, steps, calories). */
    public boolean workout(int status, int a, int b, int c) {
        return send(6, status, lo(a), hi(a), lo(b), hi(b), lo(c), hi(c));
    }

    public boolean gps(boolean on) {
        return send(8, 5, on ? 1 : 0);
    }

    /** A live data packet: the record/status/time header, then the body bytes from byte 5. */
    public boolean send(int record, int status, int... body) {
        return push(mCommand, frame(record, status, body));
    }

    /** On the data channel: a guide packet (0x58) announcing the history packets, each {record, status, body...}, then those. */
    public boolean history(int[]... packets) {
        boolean sent = push(mData, 0x58, 0, 0, 0, 0, lo(packets.length), hi(packets.length));
        for (int[] packet : packets) {
            sent &= push(mData, frame(packet[0], packet[1], Arrays.copyOfRange(packet, 2, packet.length)));
        }
        return sent;
    }

    private static int[] frame(int record, int status, int... body) {
        Calendar c = Calendar.getInstance();
        long h = (long) record << 35 | (long) status << 30 | (long) (c.get(Calendar.MONTH) + 1) << 25
                | (long) c.get(Calendar.DAY_OF_MONTH) << 20 | (long) c.get(Calendar.HOUR_OF_DAY) << 14
                | (long) c.get(Calendar.MINUTE) << 8 | c.get(Calendar.SECOND);
        int[] packet = new int[5 + body.length];
        for (int i = 0; i < 5; i++) {
            packet[i] = (int) (h >>> (32 - 8 * i));
        }
        System.arraycopy(body, 0, packet, 5, body.length);
        return packet;
    }

    private void accept(BluetoothGatt gatt) {
        mApp = shadowOf(gatt).getGattCallback();
        mGatt = gatt;
        value(mInfo, "2a26", firmware.getBytes());
        value(mInfo, "2a27", hardware.getBytes());
        value(mInfo, "2a29", manufacturer.getBytes());
        value(mInfo, "2a28", software.getBytes());
        for (BluetoothGattCharacteristic ch : mPrimary.getCharacteristics()) {
            ch.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).addDiscoverableService(mPrimary);
        shadowOf(gatt).addDiscoverableService(mInfo);
        shadowOf(gatt).notifyConnection(mAddress);
    }

    /** The last frame written with that command byte (0xF4 alarms, 0xF5 profile...), null if none. */
    public synchronized byte[] written(int command) {
        return mWritten.get(command);
    }

    /** What the device does with a command written to it; it keeps the last frame of each command. */
    private void received(byte[] cmd) {
        synchronized (this) {
            mWritten.put(cmd[0] & 0xFF, cmd.clone());
        }
        commands.add(cmd.clone());
        switch (cmd[0] & 0xFF) {
            case 0x69: // the account's UID: same as the registered one or not
                mCandidate = Arrays.copyOfRange(cmd, 1, 17);
                push(mCommand, 0x69, Arrays.equals(mCandidate, mOwner) ? 0 : 1);
                break;
            case 0x68: // register to the last UID, handing out the pairing code
                if (refuse) {
                    push(mCommand, 0x68, 1);
                    break;
                }
                if (mCandidate != null) {
                    mOwner = mCandidate;
                }
                push(mCommand, 0x68, 0, mCode[0], mCode[1], mCode[2], mCode[3], mCode[4], mCode[5]);
                break;
            case 0x70: // reconnection: the code given at registration must come back
                int ok = Arrays.equals(Arrays.copyOfRange(cmd, 1, 7), mCode) ? 0 : 1;
                if (mType == BABY) {
                    push(mCommand, 0x70, ok, 0, battery, layStatus, lo(temperature), hi(temperature), humidity);
                } else {
                    push(mCommand, 0x70, ok, 0, battery, 0, postureAlert);
                }
                break;
            case 0xE9: // enter the bootloader for a firmware update: the device restarts
                mHandler.post(this::drop);
                break;
            case 0xF5: // the user's settings; the clip keeps its posture-alert switch (bit 0)
                if (mType == CLIP) {
                    postureAlert = cmd[1] & 1;
                }
                push(mCommand, 0xF5, 0);
                break;
            case 0x78: case 0x80: case 0xF4: case 0xF7: case 0xF8:
                push(mCommand, cmd[0], 0);
                break;
            default:
                break;
        }
    }

    private boolean push(BluetoothGattCharacteristic ch, int... values) {
        BluetoothGatt gatt = mGatt;
        if (!isConnected() || !Arrays.equals(ch.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        byte[] packet = new byte[20];
        for (int i = 0; i < values.length; i++) {
            packet[i] = (byte) values[i];
        }
        ch.setValue(packet);
        mApp.onCharacteristicChanged(gatt, ch);
        return true;
    }

    /** Sits between the phone's GATT and the app's callback, so the device sees what is written. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            mApp.onCharacteristicRead(gatt, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            mApp.onCharacteristicWrite(gatt, ch, status);
            received(ch.getValue());
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(ch);
        return ch;
    }

    private static void value(BluetoothGattService service, String id, byte[] value) {
        service.getCharacteristic(UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb")).setValue(value);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static int lo(int v) {
        return v & 0xFF;
    }

    private static int hi(int v) {
        return (v >> 8) & 0xFF;
    }
}
