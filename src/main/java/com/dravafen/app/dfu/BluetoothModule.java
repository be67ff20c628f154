/*
 * Runs a Bluetooth LE pairing session. startPair connects to a given address and moves the link
 * through several stages in order: service discovery, a chained read of device-information strings
 * into DataManager, enabling notifications on every primary-service characteristic, and a
 * no-response write of the reconnection package. The GATT callback records progress in
 * mConnectionState and failures in mError, then notifies the shared mLock. startPair checks mError
 * and mAborted after each stage. The pairing result arrives later through the BleAckCallBack
 * registered with the proxy. Disconnects, Bluetooth toggles and aborts reset the shared flags and,
 * in most cases, restart scanning.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyLog;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.SendProtocol;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.device.UUIDUtil;

import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.dfu.exception.DeviceDisconnectedException;
import no.nordicsemi.android.dfu.exception.DfuException;
import no.nordicsemi.android.dfu.exception.UploadAbortedException;

public class BluetoothModule extends BaseShoeRegisterBluetoothModule {
    public static final boolean PAIRLOG = false;
    /**
     * Single GATT callback for the pairing connection; most handlers write their outcome into
     * shared fields (mConnectionState, mError, mNotificationsEnabled, mRequestCompleted) and then
     * notify mLock so a waiting thread can inspect them.
     */
    private final BluetoothGattCallback mPaireGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // With a success status, a connect moves on to service discovery and a disconnect runs
            // the full teardown; any other newState falls through to the mLock notify.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED: {
                        // -2 marks the link as up before discovery; onServicesDiscovered later
                        // moves it to -3.
                        mConnectionState = -2;

                        // Already-bonded devices get a 1.6 s pause on this callback thread before
                        // discovery starts.
                        if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            try {
                                synchronized (this) {
                                    wait(1600);
                                }
                            } catch (final InterruptedException e) {

                            }
                        }
                        starttime = System.currentTimeMillis();
                        // on success the lock is released later by onServicesDiscovered
                        if (gatt.discoverServices()) {
                            return;
                        }
                        // discoverServices refused to start, so 4101 is recorded and the break
                        // reaches the notify below, where the waiting thread sees the failure.
                        mError = 4101;
                        break;
                    }
                    // Clean disconnect: reports it, resets the pause flag and sets state 0, drops
                    // what the receive protocol has buffered, refreshes and closes the GATT, and
                    // clears pending writes before deciding what follows.
                    case BluetoothGatt.STATE_DISCONNECTED: {
                        mBleSendProxy.reportBleStatus(BleTag.BleConnect.Disconnected);
                        mPaused = false;
                        mConnectionState = 0;

                        ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                        refreshDeviceCache(gatt, true);
                        close(gatt);
                        mBleSendProxy.clearWriteBle();
                        // A paired link that drops while the proxy is in DFU mode hands over to
                        // the hardware-upgrade check instead of rescanning; on both branches
                        // IsPaired ends false.
                        if (IsPaired && mBleSendProxy.isDfuMode()) {
                            IsPaired = false;
                            mBleSendProxy.checkHardWareUpgrade();
                        } else {
                            IsPaired = false;
                            // 如果没有重连接，直接开启扫描
                            if (!isScan() && !isAckError && !mAborted) {
                                // isAckError and mAborted suppress this rescan, so a rejected pair
                                // or an abort leaves the module without scanning.
                                startScan(getClass().getName() + "Disconnected", false);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                mBleSendProxy.reportBleStatus(BleTag.BleConnect.Disconnected);
                mPaused = false;
                mConnectionState = 0;
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                refreshDeviceCache(gatt, true);
                close(gatt);
                mBleSendProxy.clearWriteBle();
                if (IsPaired && mBleSendProxy.isDfuMode()) {
                    IsPaired = false;
                    mBleSendProxy.checkHardWareUpgrade();
                } else {
                    IsPaired = false;
                    // 如果没有重连接，直接开启扫描
                    if (!isScan() && !isAckError && !mAborted) {
                        startScan(getClass().getName() + "Disconnected error", false);
                    }
                }
            } else {
                // Error status without a disconnect: the status is tagged with bit 0x8000 (e.g.
                // status 133, 0x85, becomes 0x8085), which keeps it apart from the 0x4000-tagged
                // discovery and read errors.
                mPaused = false;
                mError = 0x8000 | status;
            }
            // Reached on every path except a successful discoverServices start.
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // -3 records that services are available; a failure stores the 0x4000-tagged
                // status instead, e.g. status 129 (0x81) becomes 0x4081.
                mConnectionState = -3;
            } else {
                mError = 0x4000 | status;
            }

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only success is recorded here; startPair resets the flag to false before each
                // session.
                mNotificationsEnabled = true;
            } else {
                mError = 0x4000 | status;
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The four device-information reads form a chain. Each completed read stores its
            // string and issues the next read, in the order firmware (2A26), hardware (2A27),
            // manufacturer (2A29), software (2A28). mLock is notified after every step.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DeviceInfo deviceInfo = DataManager.getInstance().getmDeviceInfo();
                if (DeviceInfo.isDeviceCharacteristic("2A26", characteristic.getUuid().toString())) {
                    //get firmware
                    mReceivedData = characteristic.getValue();
                    // A null or empty value is skipped and leaves the earlier DeviceInfo field
                    // unchanged; bytes are decoded with the platform default charset.
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setFireware(new String(mReceivedData));
                    //read next Hardase
                    BluetoothGattCharacteristic next = gatt.getService(mDeviceServiceUUID)
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A27"));
                    // A missing next characteristic or a refused read ends the chain with mError =
                    // 1, so mRequestCompleted is never set.
                    if (next == null || !gatt.readCharacteristic(next))
                        mError = 1;
                } else if (DeviceInfo.isDeviceCharacteristic("2A27", characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setHardare(new String(mReceivedData));
                    BluetoothGattCharacteristic next = gatt.getService(mDeviceServiceUUID)
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A29"));
                    if (next == null || !gatt.readCharacteristic(next))
                        mError = 1;
                } else if (DeviceInfo.isDeviceCharacteristic("2A29", characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setManufacture(new String(mReceivedData));
                    BluetoothGattCharacteristic next = gatt.getService(mDeviceServiceUUID)
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A28"));
                    if (next == null || !gatt.readCharacteristic(next))
                        mError = 1;
                } else if (DeviceInfo.isDeviceCharacteristic("2A28", characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setSoftware(new String(mReceivedData));
                    // The last link of the chain also stores the device address and name, and
                    // mRequestCompleted marks that the whole chain finished.
                    deviceInfo.setTargetAddr(gatt.getDevice().getAddress());
                    deviceInfo.setDevice(gatt.getDevice().getName());
                    mRequestCompleted = true;
                }
            } else {
                // A failed read stops the chain at that characteristic.
                mError = 0x4000 | status;
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion goes to the proxy's checkIfWriteDfu together with the device;
            // the status is not checked here.
            mBleSendProxy.checkIfWriteDfu(gatt.getDevice());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
           // Incoming notifications, including the reply to the pair command that startPair leaves
           // pending, go to the proxy for parsing.
           mBleSendProxy.parseCharacteristic(gatt,characteristic);
        }
    };

    /**
     * Set by ackFailure or setAckError; while true, a disconnect does not restart scanning.
     */
    private boolean isAckError;


    /**
     * Sets whether the pairing ack has failed
     *
     * @param isAckError true if the ack failed
     */
    public void setAckError(boolean isAckError) {
        this.isAckError = isAckError;
    }

    /**
     * Registers the ack callback that turns the device's answer to the pair command into the
     * paired or failed state; -5 puts the module in the only state startPair accepts.
     */
    public BluetoothModule(BleProxy proxy) {
        mBleSendProxy = proxy;
        BleAckCallBack srcBleCallBack = new BleAckCallBack() {
            @Override
            public void ackSuccess() {
                // Posted to mHandler so the result is applied on the handler's thread. If the
                // session was aborted in the meantime, the link is torn down and scanning stopped
                // instead of marking the module paired.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAborted) {
                            terminateConnection(mBluetoothGatt);
                            if (isScaning) {
                                stopScan("acksucc");
                            }
                        } else {
                            setIsPaired(true);
                            mBleSendProxy.reportBleStatus(BleTag.BleConnect.Success);
                        }
                    }
                });
            }

            @Override
            public void ackFailure() {
                // A rejection marks the module unpaired and sets isAckError so the coming
                // disconnect won't rescan. With state -6 left by startPair and IsPaired false,
                // terminateConnectionPaired takes its disconnect branch.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setIsPaired(false);
                        isAckError = true;
                        mBleSendProxy.reportBleStatus(BleTag.BleConnect.Failure);
                        terminateConnectionPaired(true, "msg");
                    }
                });

            }
        };
        mBleSendProxy.initAckCallBack(srcBleCallBack);
        mConnectionState = -5;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this module; field initializers run before the constructor body, so it exists
     * before any ack callback can post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };



    public void setIsPaired(boolean isPaired) {
        IsPaired = isPaired;
    }


    public boolean isIsPaired() {
        return IsPaired;
    }


    /**
     * Restarts scanning when bluetooth is switched on
     */
    public void bleon() {
        // Only restarts scanning, and only reports the switch, when no scan is running and at
        // least one scan observer is registered.
        if (isScan()==false && mScanObservers.size() > 0) {
            startScan("ble on", false);
            mBleSendProxy.reportBleSwitch(BleTag.BleToggle.on);
        }
    }


    /**
     * Bluetooth off: stops any scan, reports the switch, and resets the pairing flags and state to
     * -5 so a later startPair is accepted again.
     */
    public void bleoff() {
        if (isScan() == true) {
            stopScan(getClass().getName());
        }
        mBleSendProxy.reportBleSwitch(BleTag.BleToggle.off);
        isScaning = false;
        setIsPaired(false);
        isBinded = false;
        mConnectionState = -5;
        mBleSendProxy.clearWriteBle();
    }


    /**
     * Scan and Receive the address
     *
     * @param address scanned device address
     * @return true is the target device
     */
    public boolean isTargetDevice(String address) {
        // Compares against the address saved for the current user and product type; a null saved
        // address yields false, and the match ignores case, so "aa:bb" equals "AA:BB".
        DataManager dataManager = DataManager.getInstance();
        String userName = dataManager.getUsername();
        String savedAddress = dataManager.getBleAddress(userName, ProductType.mCurreentProductType);
        if (savedAddress != null && savedAddress.equalsIgnoreCase(address)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether no device address is stored for the current user
     *
     * @return true if no address is stored
     */
    public boolean isNullDevice() {
        // Only a null saved address counts as no device.
        DataManager dataManager = DataManager.getInstance();
        String userName = dataManager.getUsername();
        String savedAddress = dataManager.getBleAddress(userName, ProductType.mCurreentProductType);
        if (savedAddress == null) {
            return true;
        }
        return false;
    }


    /**
     * @param address gatt address
     * @return true is gatt
     */
    @Override
    public boolean startPair(final String address) {
        // A session starts only from the idle -5 state with no existing pairing and no DFU in
        // progress; any other case returns false without touching state.
        if (mConnectionState == -5) {
            if (!IsPaired && !mBleSendProxy.isDfuMode()) {
                // Every session flag is reset before connecting so that an earlier attempt's
                // mError, mAborted or completion flags do not affect the checks below.
                IsPaired = false;
                mBleSendProxy.clearDfu();
                mConnectionState = -1;
                mError = 0;
                mAborted = false;
                mPaused = false;
                mRequestCompleted = false;
                mNotificationsEnabled = false;

                starttime = System.currentTimeMillis();
                // connect is given mPaireGattCallback, so all events of this session land in the
                // callback above.
                final BluetoothGatt gatt = connect(address, mPaireGattCallback);
                mBluetoothGatt = gatt;
                starttime = System.currentTimeMillis();
                // No GATT object: broadcasts exception code 2, restores the idle state and resumes
                // scanning.
                if (gatt == null) {
                    mBroadcastNotifier.broadCastBleException(2);
                    mConnectionState = -5;
                    if (!isScan()) {
                        startScan(getClass().getName() + "gatt is null", false);
                    }
                    return false;
                }

                // Connection failed. State -1 means no connection was ever reported, so the state
                // is set to 0 before teardown; in state -5, teardown is skipped.
                if (mError > 0) { // error occurred
                    mBroadcastNotifier.broadCastBleException(2);
                    mError = 0;
                    if (mConnectionState == -1) {
                        mConnectionState = 0;
                        terminateConnection(gatt);
                    } else if (mConnectionState != -5) {
                        terminateConnection(gatt);
                    }
                    if (!isScan()) {
                        startScan(getClass().getName() + "---mError", false);
                    }

                    return false;
                }

                // An abort, set by terminateConnectionPaired, tears down and stops scanning,
                // whereas the error paths restart it.
                if (mAborted) {
                    if (mConnectionState == -1) {
                        mConnectionState = 0;
                        terminateConnection(gatt);
                    } else if (mConnectionState != -5) {
                        terminateConnection(gatt);
                    }
                    if (isScan()) {
                        stopScan(getClass().getName());
                    }
                    return false;
                }
                // broadCast shutdown the scanner
                mBroadcastNotifier.broadCastHideBle();
                // Each failing stage below tears down and rescans; each abort tears down and stops
                // scanning.
                if (checkPrimaryService(gatt)) {
                    starttime = System.currentTimeMillis();
                    if (checkDeviceService(gatt)) {
                        starttime = System.currentTimeMillis();
                        readDeviceinfo(gatt);
                        if (mError > 0) {
                            mError = 0;
                            terminateConnection(gatt);
                            if (!isScan()) {
                                startScan(getClass().getName() + "checkPrimaryService error", false);
                            }
                            return false;
                        }

                        if (mAborted) {
                            terminateConnection(gatt);
                            if (isScan()) {
                                stopScan(getClass().getName());
                            }
                            return false;
                        }

                        try {
                            starttime = System.currentTimeMillis();
                            // All three exceptions end the attempt; only UploadAbortedException is
                            // handled as an abort and stops the scan.
                            openAllServices(gatt);
                        } catch (final DeviceDisconnectedException e) {
                            terminateConnection(gatt);
                            if (!isScan()) {
                                startScan(getClass().getName(), false);
                            }
                            return false;
                        } catch (final DfuException e) {
                            terminateConnection(gatt);
                            if (!isScan()) {
                                startScan(getClass().getName(), false);
                            }
                            return false;
                        } catch (final UploadAbortedException e) {
                            terminateConnection(gatt);
                            if (isScan()) {
                                stopScan(getClass().getName());
                            }
                            return false;
                        }
                        // -6 marks that the pair command is about to go out; from here
                        // terminateConnectionPaired disconnects instead of only flagging an abort.
                        mConnectionState = -6;
                        // Blocks the calling thread for 2 s; an interrupt is only logged and the
                        // command is still sent.
                        try {
                            // give the device time before sending the pair command
                            Thread.sleep(2000);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                        byte[] paireCmd = SendProtocol.getReconnectionPackage();
                        // The UART characteristic UUID is derived from the given id and the
                        // primary service UUID; if the service lacks it, the attempt fails like
                        // the other stages.
                        UUID UUARTCHAR = UUIDUtil.getCharacteristicByPrimaryService("01021921-9E06-A079-2E3F",
                                mPrimaryServiceUUID);
                        BluetoothGattCharacteristic mUartCharacteristic = mPrimaryService.getCharacteristic
                                (UUARTCHAR);
                        if (mUartCharacteristic == null) {
                            terminateConnection(gatt);
                            if (!isScan()) {
                                startScan(getClass().getName(), false);
                            }
                            return false;
                        }
                        starttime = System.currentTimeMillis();

                        // Written without response, so these mError and mAborted checks only catch
                        // events that arrived from elsewhere in the meantime.
                        writePairCmd(gatt, mUartCharacteristic, paireCmd);
                        VolleyLog.e("writePairCmd");
                        if (mError > 0) { // error occurred
                            mError = 0;
                            terminateConnection(gatt);
                            if (!isScan()) {
                                startScan(getClass().getName(), false);
                            }
                            return false;
                        }

                        if (mAborted) {
                            terminateConnection(gatt);
                            if (isScan()) {
                                stopScan(getClass().getName());
                            }
                            return false;
                        }
                        //wait for the response in onCharacteristicChanged
                    } else {
                        terminateConnection(gatt);
                        if (!isScan()) {
                            startScan(getClass().getName() + "readDeviceinfo", false);
                        }
                        return false;
                    }
                } else {
                    terminateConnection(gatt);
                    if (!isScan()) {
                        startScan(getClass().getName() + "checkPrimaryService", false);
                    }
                    return false;
                }
            } else {

                return false;
            }
        } else {

            return false;
        }
        // true only means the pair command was issued; the outcome arrives later through
        // ackSuccess or ackFailure.
        return true;
    }

    @Override
    public void terminateConnectionPaired(boolean force, String addr) {
        // Pending writes are dropped first in every case.
        mBleSendProxy.clearWriteBle();
        // Before the pair command stage (state not -6) and while unpaired, the abort is only
        // flagged and mLock woken, so startPair's mAborted checks tear the link down; afterwards
        // the link itself is closed or disconnected.
        if (!IsPaired && mConnectionState != -6) {
            mAborted = true;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } else {
            // State 0 means the link is already down, so the GATT is only refreshed and closed; -5
            // needs nothing; any other state disconnects and leaves cleanup to
            // onConnectionStateChange.
            if (mConnectionState == 0
                    || mConnectionState == -5) {
                if (mConnectionState != -5) {
                    refreshDeviceCache(mBluetoothGatt, true);
                    close(mBluetoothGatt);
                }
            } else {
                disconnect(mBluetoothGatt);
            }
        }
        if (isScaning)
            stopScan("terminateConnection");
    }

    /**
     * Refreshes the cache and closes the current GATT, swallowing any exception; mBluetoothGatt
     * and mConnectionState keep their values.
     */
    public void clearBlueSize() {
        try {
            if (mBluetoothGatt == null) {
                return;
            }
            refreshDeviceCache(mBluetoothGatt, true);
            mBluetoothGatt.close();
        } catch (final Exception e) {

        }
    }

    /**
     * Always leaves the module in the idle -5 state, tearing down the GATT first when one exists.
     */
    public void makeSureClose() {
        if (mBluetoothGatt == null) {
            mConnectionState = -5;

        } else {
            terminateConnection(mBluetoothGatt);
            mConnectionState = -5;

        }
    }

    /**
     * Writes the given command to the primary service characteristic identified by code
     *
     * @param command command bytes
     * @param code    characteristic id within the primary service
     * @return true if the write was started
     */
    boolean sendClientCmd(byte[] command, String code) {
        // Returns false unless a command, a GATT and a discovered primary service exist; the
        // characteristic UUID is derived from code and the primary service UUID.
        if (command == null || mBluetoothGatt == null || mPrimaryService == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = mPrimaryService.getCharacteristic(
                UUIDUtil.getCharacteristicByPrimaryService(code, mPrimaryServiceUUID));
        if (characteristic == null) {
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        characteristic.setValue(command);
        // Write with response; the result only says whether the write was started, and its
        // completion goes through onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    void broadCastDeviceNotFound() {
        mBroadcastNotifier.broadCastDfuStatus(4096);
    }


    /**
     * Enables notifications on all characteristics of the primary service
     *
     * @throws UploadAbortedException
     */
    private void openAllServices(final BluetoothGatt gatt) throws DeviceDisconnectedException, DfuException, UploadAbortedException {
        // Enables notifications one characteristic at a time; a null or empty list enables
        // nothing, and the first exception from enableCCCD stops the loop and reaches startPair.
        List<BluetoothGattCharacteristic> characteristics = mPrimaryService.getCharacteristics();
        if (characteristics != null && characteristics.size() > 0) {
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                enableCCCD(gatt, bluetoothGattCharacteristic);
            }
        }
    }

    /**
     * @param gatt       BlueTooth gatt
     * @param bleCommond send ble Command
     */
    private void writePairCmd(BluetoothGatt gatt, BluetoothGattCharacteristic mUartCharacteristic, byte[] bleCommond) {
        // The result of writeCharacteristic is not returned to startPair.
        mUartCharacteristic.setValue(bleCommond);
        mUartCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(mUartCharacteristic);
    }


}
