/*
 * Runs a blocking Bluetooth LE bind: connect to a device by address, find its primary and
 * device-info services, read device info, enable notifications, send a UID and a register command,
 * and store the device when the reply is accepted. The calling thread waits in loops on mLock. The
 * GATT callback, the register-timeout handler and a one-second UID timer set shared flags
 * (mConnectionState, mError, mAborted, mPaused, mRequestCompleted, mAckData) and then notify.
 * Failure paths tear down the connection and restart scanning, or stop scanning when the bind was
 * aborted. Subclasses supply the shoe bind, the pairing and the release hooks.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.shoe.DravaFenShoeBindDetailActivity;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.communication.SendProtocol;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.device.UUIDUtil;
import com.zaldeto.utils.DigitalUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.dfu.exception.DeviceDisconnectedException;
import no.nordicsemi.android.dfu.exception.DfuException;
import no.nordicsemi.android.dfu.exception.UploadAbortedException;

import org.simple.eventbus.EventBus;

abstract class BaseRegisterBluetoothModule extends BaseBluetoothModule {

    protected volatile boolean IsPaired;
    /**
     * Ten seconds (1000 * 10 = 10000 ms) for connect to reach a link. The connection callback
     * removes the message once the link is up, so service discovery is not covered by this
     * timeout.
     */
    private static final int DELAY_REGISTER_TIMEOUT = 1000 * 10;
    private static final int MSG_REGISTER_TIMEOUT = 1;

    /**
     * Monitor for every blocking wait here. Callbacks, the handler and the timer change the shared
     * flags and then notify it, so any new wake-up source must notify this object or waiters stay
     * blocked.
     */
    protected final Object mLock = new Object();

    /**
     * The mError flag used to handle dis/connection  errors.
     */
    protected int mError;
    /**
     * While true, every wait loop keeps waiting whatever the other flags say. The connection
     * callback clears it on a disconnect or a failed state change.
     */
    protected boolean mPaused;
    /**
     * Set by terminateConnectionBind while not bound. Wait loops then exit, and startbind takes
     * its abort path, which stops scanning instead of restarting it.
     */
    protected boolean mAborted;
    /**
     * Gatt of the current bind, kept so terminateConnectionBind can reach it from another thread;
     * close() sets it back to null.
     */
    protected BluetoothGatt mBluetoothGatt;
    protected UUID mDeviceServiceUUID;
    protected UUID mPrimaryServiceUUID;
    protected BluetoothGattService mPrimaryService;
    /**
     * Holds this class's own state codes: negative values for the live and transitional states, 0
     * for disconnected. STATE_CLOSED means there is nothing left to clean up.
     */
    protected int mConnectionState = STATE_CLOSED;
    /**
     * Set when the device-info read chain finishes, when a notification arrives on the primary
     * characteristic and when the UID timer fires. Each request clears it before it starts.
     */
    protected volatile boolean mRequestCompleted;
    /**
     * Filled from the second byte of a 0x69 notification: 0 gives true, any other value false.
     */
    protected volatile boolean mSameUid;
    protected byte[] mReceivedData = null;
    /**
     * Last notification on the primary characteristic that is not a 0x69 reply. writeCmd clears it
     * before writing, so afterwards it holds only a reply to that write; ackResponse parses it.
     */
    protected byte[] mAckData = null;
    protected boolean mNotificationsEnabled;

    protected String mDeviceName;

    /**
     * Bind start time in milliseconds, recorded by startbind.
     */
    protected long starttime;


    /**
     * startBind dereferences this without a null check, so it must be assigned before any bind.
     */
    protected BleProxy mBleSendProxy = null;

    /**
     * Error codes OR a GATT status into a mask that names the source. 0x4000 marks failed
     * discovery, descriptor writes and reads; 0x8000 marks a failed connection-state change. For
     * example, status 8 becomes 0x8008. 0x1000 | 5 = 0x1005 means discoverServices refused to
     * start.
     */
    private static final int ERROR_MASK = 0x1000;
    static final int ERROR_CONNECTION_MASK = 0x4000;
    static final int ERROR_CONNECTION_STATE_MASK = 0x8000;
    static final int ERROR_SERVICE_DISCOVERY_NOT_STARTED = ERROR_MASK | 5;

    /**
     * Normal order in the bind flow: CONNECTING, then CONNECTED when the link is up, then
     * CONNECTED_AND_READY after discovery. DISCONNECTING is set while disconnect waits,
     * DISCONNECTED comes from the callback, and CLOSED is set once close() runs.
     */
    static final int STATE_CLOSED = -5;
    static final int STATE_PAIRING = -6;
    private static final int STATE_DISCONNECTING = -4;
    static final int STATE_CONNECTED_AND_READY = -3;
    static final int STATE_CONNECTED = -2;
    static final int STATE_CONNECTING = -1;
    static final int STATE_DISCONNECTED = 0;

    static final int ERROR_DEVICE_DISCONNECTED = ERROR_MASK;

    /**
     * True for every state except CLOSED, including DISCONNECTED, which lasts until close() runs.
     */
    public boolean isBinding() {
        return mConnectionState != STATE_CLOSED;
    }

    /**
     * Uses the same test as isBinding. STATE_PAIRING is not checked on its own.
     */
    public boolean isPairing() {
        return mConnectionState != STATE_CLOSED ;
    }

    public boolean isBinded() {
        return isBinded;
    }

    public void setBinded(boolean isBinded) {
        this.isBinded = isBinded;
    }

    /**
     * Chooses the scan-bind flow or the register flow from ProductType.isScanBind(). Both refuse
     * to start while a connection is open or the proxy is in DFU mode; only the scan-bind flow
     * posts an Error status when it refuses. The calling thread blocks for the whole sequence.
     */
    public void startBind(String address) {
        if (ProductType.isScanBind()) {
            if (mConnectionState != STATE_CLOSED || mBleSendProxy.isDfuMode()) {
                EventBus.getDefault().post(DravaFenShoeBindDetailActivity.UidStatus.Error, "ShoeBindTag");
                return;
            }
            // The subclass performs the shoe bind. setBinded(true) runs before
            // terminateConnectionBind, so the teardown disconnects rather than aborts.
            boolean succ = startbindShoe(address);
            if (succ) {
                setBinded(true);
                EventBus.getDefault().post("bindsucc", "bind_notify");
                terminateConnectionBind(true);
            } else {
                EventBus.getDefault().post(DravaFenShoeBindDetailActivity.UidStatus.Error, "ShoeBindTag");
            }
        } else {
            if (mConnectionState != STATE_CLOSED || mBleSendProxy.isDfuMode()) {
                return;
            }
            // Marked as connecting before startbind, so a second startBind during this bind sees a
            // non-closed state and returns.
            mConnectionState = STATE_CONNECTING;
            BindState bstate = startbind(address);
            // startbind leaves the link open on success. Setting the bound flag first makes
            // terminateConnectionBind disconnect the stored gatt instead of setting mAborted.
            if (bstate == BindState.SUCCESS) {
                setBinded(true);
                EventBus.getDefault().post("bindsucc", "bind_notify");
                if (isScan()) {
                    stopScan(getClass().getName());
                }
                terminateConnectionBind(true);
            } else if (bstate == BindState.DFU && isScan()) {
                stopScan("dfu");
            }
        }
    }

    public abstract boolean startPair(String mAddress);

    protected abstract boolean startbindShoe(String address);

    /**
     * Runs the register sequence on the calling thread. It returns SUCCESS with the link still
     * open, DFU when the device info sends the device to firmware update, or FAILURE after
     * teardown. Failures caused by mAborted stop scanning; other failures start scanning again if
     * it is not already running.
     */
    private BindState startbind(String address) {
        Log.e("hu", address);
        starttime = System.currentTimeMillis();
        // Reset every per-request flag before connecting. A stale mError or mAborted from an
        // earlier attempt would end the first wait at once.
        setBinded(false);
        mBleSendProxy.clearDfu();
        mError = 0;
        mAborted = false;
        mPaused = false;
        mRequestCompleted = false;
        mNotificationsEnabled = false;
        // Drop any pending timeout from an earlier attempt before arming a new 10 s one.
        mHandler.removeMessages(MSG_REGISTER_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_REGISTER_TIMEOUT, DELAY_REGISTER_TIMEOUT);
        VolleyLog.e("deviceAddress="+address);
        // Blocks until the link is ready, fails, is aborted or times out.
        final BluetoothGatt gatt = connect(address, mGattCallback);
        Log.e("hu","gat1");
        // Cancel the timeout once connect returns; the later steps have their own waits.
        mHandler.removeMessages(MSG_REGISTER_TIMEOUT);
        mBluetoothGatt = gatt;
        // Null means the adapter is off or connectGatt returned null, so there is nothing to
        // close.
        if (gatt == null) {
        	mConnectionState = STATE_CLOSED;
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        Log.e("hu","gat2");
        DravaFenApplication.INSTANCE.addGatt(gatt);

        if (mError > 0) {
            Log.e("hu","gat3");
            mError = 0;
            // Still CONNECTING means an error ended the wait before any link existed. Marking the
            // state DISCONNECTED makes terminateConnection only refresh the cache and close,
            // instead of calling disconnect and waiting for a callback that may never come.
            if(mConnectionState == STATE_CONNECTING) {
                mConnectionState = STATE_DISCONNECTED;
                terminateConnection(gatt);
            } else if(mConnectionState != STATE_CLOSED)
                terminateConnection(gatt);
            Log.e("hu","gat4");
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }
        Log.e("hu","gat5");

        if (mAborted) {
            Log.e("hu","gat6");
            if(mConnectionState == STATE_CONNECTING) {
                mConnectionState = STATE_DISCONNECTED;
                terminateConnection(gatt);
            } else if(mConnectionState != STATE_CLOSED)
                terminateConnection(gatt);
            Log.e("hu","gat7");
            if (isScan())
                stopScan(getClass().getName()+"abort");
            return BindState.FAILURE;
        }

        // Both lookups read the service list filled by discovery. They record mPrimaryService,
        // mPrimaryServiceUUID and mDeviceServiceUUID for the steps below.
        if (!checkPrimaryService(gatt)) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        if (!checkDeviceService(gatt)) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        // readDeviceinfo blocks. A failure anywhere in its read chain leaves mError set.
        readDeviceinfo(gatt);
        if (mError > 0) {
            mError = 0;
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        if (mAborted) {
            terminateConnection(gatt);
            if (isScan())
                stopScan(getClass().getName()+"abort");
            return BindState.FAILURE;
        }

        // Builds the characteristic UUID from the fixed prefix and the discovered primary service.
        // The descriptor-write and notification callbacks derive the same UUID to recognise this
        // characteristic.
        final UUID primaryUUID = UUIDUtil.getCharacteristicByPrimaryService("01021921-9E06-A079-2E3F", mPrimaryServiceUUID);
        BluetoothGattCharacteristic primaryCharacteristic = mPrimaryService.getCharacteristic(primaryUUID);
        if (primaryCharacteristic == null) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        // Notifications must be on before any write, because replies to the UID and register
        // commands arrive only as notifications.
        try {
            enableCCCD(gatt, primaryCharacteristic);
        } catch (DeviceDisconnectedException e) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        } catch (DfuException e) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        } catch (UploadAbortedException e) {
            terminateConnection(gatt);
            if (isScan())
                stopScan(getClass().getName()+"abort");
            return BindState.FAILURE;
        }

        // The manufacturer string read in the device-info chain, compared ignoring case, selects
        // the DFU path. The connection is left open for that path.
        if (DataManager.getInstance().getmDeviceInfo().getManufacture().equalsIgnoreCase("LEDO")) {
            stopScan(getClass().getName());
            DfuDelegate.getInstance().checkIfNeccessaryDfuBind();
            return BindState.DFU;
        }

        // Fixed one-second pause before the first command write.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        // The UID step runs only when an account is loaded. The uid must have at least 16
        // characters, because its last 16 are sent and substring throws otherwise.
        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        if (account != null) {
            String uid = account.getUid();
            byte[] uidData = SendProtocol.getUidData(uid.substring(uid.length() - 16));
            try {
                // Reset the retry count. writeTryCmd increments it for each accepted write and
                // retries while it stays at most 3.
                mWriteUIDTryCount = 0;
                if (!writeTryCmd(gatt, primaryCharacteristic, uidData)) {
                    terminateConnection(gatt);
                    if(!isScan())
                        startScan(getClass().getName(), false);
                }
            } catch (UploadAbortedException e) {
                terminateConnection(gatt);
                if (isScan())
                    stopScan(getClass().getName()+"abort");
                return BindState.FAILURE;
            } catch (DfuException e) {
                terminateConnection(gatt);
                if(!isScan())
                    startScan(getClass().getName(), false);
                return BindState.FAILURE;
            } catch (DeviceDisconnectedException e) {
                terminateConnection(gatt);
                if(!isScan())
                    startScan(getClass().getName(), false);
                return BindState.FAILURE;
            }
        }

        // Register command; its reply notification fills mAckData.
        byte[] registerData = SendProtocol.getRegisterData();

        try {
            if (!writeCmd(gatt, primaryCharacteristic, registerData)) {
                terminateConnection(gatt);
                if(!isScan())
                    startScan(getClass().getName(), false);
            }
        } catch (UploadAbortedException e) {
            terminateConnection(gatt);
            if (isScan())
                stopScan(getClass().getName()+"abort");
            return BindState.FAILURE;
        } catch (DfuException e) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        } catch (DeviceDisconnectedException e) {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }

        // Null here means no non-0x69 notification arrived before the write's wait ended.
        if (mAckData != null) {
            if (ackResponse(gatt, mAckData))
                return BindState.SUCCESS;
            else {
                terminateConnection(gatt);
                try {
                    // After a rejected ack, pause 600 ms following teardown before scanning again.
                    Thread.sleep(600);
                } catch (InterruptedException e ) {
                    e.printStackTrace();
                }
                if(!isScan())
                    startScan(getClass().getName(), false);
                return BindState.FAILURE;
            }
        } else {
            terminateConnection(gatt);
            if(!isScan())
                startScan(getClass().getName(), false);
            return BindState.FAILURE;
        }
    }

    /**
     * Marks the state CONNECTING, opens a GATT client without auto-connect and blocks on mLock.
     * Because && binds tighter than ||, the loop reads ((CONNECTING or CONNECTED) and no error and
     * not aborted) or paused. It ends when discovery moves the state to CONNECTED_AND_READY, the
     * link drops, an error or timeout sets mError, or the bind is aborted. Callers must check
     * mError and mAborted.
     */
    protected BluetoothGatt connect(final String address,
                                    BluetoothGattCallback callback) {
        if (!mBluetoothAdapter.isEnabled())
            return null;

        mConnectionState = STATE_CONNECTING;

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);

        final BluetoothGatt gatt = device.connectGatt(DravaFenApplication.INSTANCE,
                false, callback);
        if (gatt == null) {
            return null; 
        }
        try {
            synchronized (mLock) {
                while ((mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED)
                        && mError == 0 && !mAborted || mPaused)
                    mLock.wait();
            }
        } catch (final InterruptedException e) { 
            // An interrupt ends the wait early and leaves the state as it was.
            return gatt;
        }

        return gatt;
    }

    /**
     * Takes the first service whose UUID string UUIDUtil accepts as primary. On no match it
     * returns false and leaves the earlier field values unchanged.
     */
    protected boolean checkPrimaryService(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        for (int ii = 0; ii < services.size(); ii++) {
            BluetoothGattService service = services.get(ii);
            if (UUIDUtil.isPrimaryService(service.getUuid().toString())) {
                mPrimaryServiceUUID = service.getUuid();
                mPrimaryService = service;
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first service UUIDUtil accepts as the device service; on no match it returns false
     * and mDeviceServiceUUID keeps its old value.
     */
    protected boolean checkDeviceService(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        for (int ii = 0; ii < services.size(); ii++) {
            BluetoothGattService service = services.get(ii);
            if (UUIDUtil.isDeviceService(service.getUuid().toString())) {
                mDeviceServiceUUID = service.getUuid(); 
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the read chain at 2A26; each successful read in onCharacteristicRead starts the next
     * one, and only the last (2A28) sets mRequestCompleted. A read failure sets mError and
     * notifies mLock, which ends the wait.
     */
    protected void readDeviceinfo(BluetoothGatt gatt) {
        // Clear the flags so that only this chain's results end the wait.
        mError = 0;
        mRequestCompleted = false;
        // Needs mDeviceServiceUUID, which checkDeviceService records.
        BluetoothGattService service = gatt.getService(mDeviceServiceUUID);
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(DeviceInfo.getUUIDByID("2A26"));
        VolleyLog.e("already send read device info");
        final boolean success = gatt.readCharacteristic(characteristic);
        if (success) {
            // Wait until the whole device info chain has been read
            try {
                synchronized (mLock) {
                    while ((mError == 0 && !mAborted && !mRequestCompleted)
                            || mPaused)
                        mLock.wait();
                }
            } catch (final InterruptedException e) {
                // Do nothing
            }
        } else {
            // The read did not start, so mark the error without waiting.
            mError = 1;
        }

    }

    /**
     * Enables local notification delivery, writes ENABLE_NOTIFICATION_VALUE to the
     * characteristic's first descriptor and waits for onDescriptorWrite. Exceptions are checked in
     * this order: abort, then GATT error (cleared before throwing), then any state other than
     * CONNECTED_AND_READY. A characteristic with no descriptors sets mError = 1, so the wait is
     * skipped and DfuException follows.
     */
    protected void enableCCCD(BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic)
            throws DeviceDisconnectedException, DfuException,
            UploadAbortedException {
        mNotificationsEnabled = false;
        mError = 0;
        gatt.setCharacteristicNotification(characteristic, true);
        List<BluetoothGattDescriptor> descriptors = characteristic
                .getDescriptors();
        if (descriptors != null && descriptors.size() != 0) {
            // Only the first descriptor is written
            for (BluetoothGattDescriptor descriptor : descriptors) {

                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;
            }
        } else {
            mError = 1;
        }
        try {
            synchronized (mLock) {
                // onDescriptorWrite sets mNotificationsEnabled when the first written byte is 1,
                // and ENABLE_NOTIFICATION_VALUE (0x01, 0x00) meets that.
                while ((!mNotificationsEnabled
                        && mConnectionState == STATE_CONNECTED_AND_READY
                        && mError == 0 && !mAborted) || mPaused)
                    mLock.wait();
            }
        } catch (final InterruptedException e) {
        }
        if (mAborted) {
            throw new UploadAbortedException();
        }
        if (mError != 0) {
            final int error = mError;
            mError = 0;
            throw new DfuException(
                    "Unable to set  state",
                    error);
        }
        if (mConnectionState != STATE_CONNECTED_AND_READY)
            throw new DeviceDisconnectedException(
                    "Unable to set  state", mConnectionState);
    }

    /**
     * Sends cmd as a write with response, then waits on mLock for a notification on the primary
     * characteristic. onCharacteristicWrite does not end the wait, so a normal return means a
     * reply arrived. Returns false only when writeCharacteristic refuses the request; other
     * outcomes throw in the order abort, error, disconnected. mError is not cleared before
     * throwing.
     */
    protected boolean writeCmd(final BluetoothGatt gatt,
                               final BluetoothGattCharacteristic characteristic, byte[] cmd)
            throws UploadAbortedException, DfuException,
            DeviceDisconnectedException {
        // Clear the old reply so that mAckData afterwards belongs to this write.
        mAckData = null;
        mError = 0;
        mRequestCompleted = false;
        characteristic.setValue(cmd);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (gatt.writeCharacteristic(characteristic)) {
            // We have to wait for confirmation
            try {
                synchronized (mLock) {
                    while ((!mRequestCompleted
                            && mConnectionState == STATE_CONNECTED_AND_READY
                            && mError == 0 && !mAborted) || mPaused)
                        mLock.wait();
                }
            } catch (final InterruptedException e) {
                // do nothing
            }
            if (mAborted) {
                throw new UploadAbortedException();
            }
            if (mError != 0) {
                throw new DfuException("Unable to write Op Code "
                        , mError);
            }
            if (mConnectionState != STATE_CONNECTED_AND_READY)
                throw new DeviceDisconnectedException(
                        "Unable to writeCmd ", mConnectionState);
            return true;
        }
        return false;
    }

    /**
     * Works like writeCmd but also starts the one-second mUidCountTimer, whose onFinish ends the
     * wait with isTimeout set. After a timeout the same bytes are resent recursively while
     * mWriteUIDTryCount is at most 3. From a reset count, writes 1 to 3 may each time out and
     * retry; the fourth makes the count 4, so at most four writes go out. The retries' return
     * values are ignored, but their exceptions propagate.
     */
    protected boolean writeTryCmd(final BluetoothGatt gatt,
                                  final BluetoothGattCharacteristic characteristic, byte[] cmd)
            throws UploadAbortedException, DfuException,
            DeviceDisconnectedException {
        mError = 0;
        mRequestCompleted = false;
        // Cleared here so that only this attempt's timer can ask for a retry.
        isTimeout = false;
        characteristic.setValue(cmd);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (gatt.writeCharacteristic(characteristic)) {
            // We have to wait for confirmation
            mWriteUIDTryCount++;
            mUidCountTimer.start();
            try {
                synchronized (mLock) {
                    while ((!mRequestCompleted
                            && mConnectionState == STATE_CONNECTED_AND_READY
                            && mError == 0 && !mAborted) || mPaused)
                        mLock.wait();
                }
            } catch (final InterruptedException e) {
                if (mUidCountTimer != null)
                    mUidCountTimer.cancel();
            }
            if (mAborted) {
                if (mUidCountTimer != null)
                    mUidCountTimer.cancel();
                throw new UploadAbortedException();
            }
            if (mError != 0) {
                if (mUidCountTimer != null)
                    mUidCountTimer.cancel();
                throw new DfuException("Unable to write Op Code "
                        , mError);
            }
            if (mConnectionState != STATE_CONNECTED_AND_READY) {
                if (mUidCountTimer != null)
                    mUidCountTimer.cancel();
                throw new DeviceDisconnectedException(
                        "Unable to writeCmd ", mConnectionState);
            }
            // Cancel before a possible retry, so the next attempt's start() runs a fresh
            // one-second count.
            if (mUidCountTimer != null)
                mUidCountTimer.cancel();

            // No answer within the timer: retry a few times
            if (isTimeout && mWriteUIDTryCount <= 3) {
                writeTryCmd(gatt, characteristic, cmd);
            }
            return true;
        }
        if (mUidCountTimer != null)
            mUidCountTimer.cancel();
        return false;
    }

    /**
     * Accepts an ack of at least 8 bytes whose first byte parses to 0x68 and second to 0. Bytes 2
     * to 7 go into the address array, and the device is saved under the current user with the
     * gatt's MAC address, product type and primary service UUID. Example: 68 00 11 22 33 44 55 66
     * gives w = 0x68, y = 0 and address {0x11, 0x22, 0x33, 0x44, 0x55, 0x66}. The copy
     * sign-extends, so a byte 0xF0 becomes -16.
     */
    protected boolean ackResponse(final BluetoothGatt gatt, byte[] ack) {

        if (ack == null || ack.length < 8)
            return false;

        final DeviceInfo deviceInfo = DataManager.getInstance()
                .getmDeviceInfo();
        final int w = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{
                ack[0]}), 16);

        final int y = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{
                ack[1]}), 16);
        if (w == 0x68 && y == 0) {
            int[] address = new int[6];
            for (int i = 0; i < 6; i++)
                address[i] = ack[i + 2];
            DataManager.getInstance().updateAddress(
                    DataManager.getInstance().getUsername(),
                    gatt.getDevice().getAddress(),
                    ProductType.mCurreentProductType, address,
                    mPrimaryServiceUUID.toString());
            deviceInfo.setDevicehave(true);
            deviceInfo.savePref();
            return true;
        } else
            return false;

    }

    UUID getmPrimaryServiceUUID() {
        return mPrimaryServiceUUID;
    }

    /**
     * Waits until the connection callback reports DISCONNECTED, or CLOSED once it has closed the
     * gatt, or until an error is set. It has no timeout of its own.
     */
    private void waitUntilDisconnected() {
        try {
            synchronized (mLock) {
                while (mConnectionState != STATE_DISCONNECTED
                        && mConnectionState != STATE_CLOSED && mError == 0)
                    mLock.wait();
            }
        } catch (final InterruptedException e) {
            // do nothing
        }
    }

    /**
     * Releases the GATT client and marks the state CLOSED, which isBinding and the terminate
     * methods read as nothing left to clean up.
     */
    protected void close(BluetoothGatt gatt) {
        gatt.close();
        mConnectionState = STATE_CLOSED;
        mBluetoothGatt = null;
    }

    int getmConnectionState() {
        return mConnectionState;
    }

    protected void disconnect(final BluetoothGatt gatt) {
        // Already disconnected: only release the GATT
        if (this.mConnectionState == STATE_DISCONNECTED) {
            refreshDeviceCache(gatt, true);
            close(gatt);
            return;
        }
        // Otherwise request a disconnect and block for the callback. The callback normally closes
        // the gatt itself, so the close below runs only when the wait ended another way, such as
        // an error.
        this.mConnectionState = STATE_DISCONNECTING;
        gatt.disconnect();
        waitUntilDisconnected(); 
        if (mConnectionState != STATE_CLOSED) {
            refreshDeviceCache(gatt, true);
            close(gatt);
        }
    }

    /**
     * Refreshes the cache when forced or when the device is not bonded; every caller here passes
     * true. Any reflection failure, including a missing method, is swallowed.
     */
    protected void refreshDeviceCache(final BluetoothGatt gatt,
                                      final boolean force) {
    /*
     * There is a refresh() method in BluetoothGatt class but for now it's
	 * hidden. We will call it using reflections.
	 */
        if (force
                || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
										refresh.invoke(gatt);
                }
            } catch (final Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Picks the teardown from the state. A live or opening link goes through disconnect and its
     * wait; DISCONNECTED needs only refresh and close; CLOSED needs nothing, so a repeat call does
     * nothing.
     */
    protected void terminateConnection(final BluetoothGatt gatt) {
        if (mConnectionState != STATE_DISCONNECTED
                && mConnectionState != STATE_CLOSED) {
            Log.e("hu","mConnectionStateDisconect");
            disconnect(gatt);
        }else if (mConnectionState != STATE_CLOSED) {
            refreshDeviceCache(gatt, true);
            close(gatt);
        }
    }

    /**
     * Ends a bind from another thread or after success. While not bound it only sets mAborted and
     * wakes every waiter, leaving the teardown to the blocked startbind; once bound it tears down
     * the stored mBluetoothGatt directly. In both cases it stops a running scan and calls
     * releaseBindProces.
     */
    void terminateConnectionBind(final boolean force) {
        mBleSendProxy.clearWriteBle();
        if (!isBinded) {
            mAborted = true;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }else {
            if (mBluetoothGatt == null)
                return;
            if (mConnectionState != STATE_DISCONNECTED
                    && mConnectionState != STATE_CLOSED) {
                disconnect(mBluetoothGatt);
            }else if (mConnectionState != STATE_CLOSED) {
                Log.e("hu","mssssssssssssssssssssssssssssssssssg1");
                refreshDeviceCache(mBluetoothGatt, true);
                close(mBluetoothGatt);
            }
        }
        if (isScaning)
            stopScan("terminateConnection");

        releaseBindProces();
    }


    /**
     * One-shot one-second deadline for writeTryCmd. onFinish marks the request complete and sets
     * isTimeout, so the wait ends and the caller may resend.
     */
    private CountDownTimer mUidCountTimer = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            mRequestCompleted = true;
            isTimeout = true;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    };

    /**
     * These callbacks run on a Binder thread, not on the waiting one. Most handlers update the
     * shared flags and then notify mLock; onCharacteristicWrite only informs the proxy.
     */
    protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /**
         * Callback indicating when GATT client has connected/disconnected to/from
         * a remote GATT server.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status, final int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mHandler.removeMessages(MSG_REGISTER_TIMEOUT);
                    mConnectionState = STATE_CONNECTED;
                    // For a device that is already bonded, wait 1.6 s on the callback object
                    // before starting discovery. This blocks the callback thread for that time.
                    boolean needWaitBond = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
                    if (needWaitBond) {
                        try {
                            synchronized (this) {
                                this.wait(1600);
                            }
                        } catch (final InterruptedException e) {
                        }
                    }
                    // On success the state stays CONNECTED and nothing is notified. connect keeps
                    // waiting until onServicesDiscovered moves the state to CONNECTED_AND_READY.
                    boolean result = gatt.discoverServices();
                    if (result)
                        return;
                    // Discovery did not start, so record 0x1005 and reach the notify below, which
                    // lets connect return.
                    mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;

                    releaseBindProces();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mHandler.removeMessages(MSG_REGISTER_TIMEOUT);
                    mPaused = false;
                    // The callback closes the gatt itself, so the state ends as CLOSED and waiters
                    // in waitUntilDisconnected leave their loop.
                    mConnectionState = STATE_DISCONNECTED;

                    refreshDeviceCache(gatt, true);
                    close(gatt);
                    releaseBindProces();
                    mBleSendProxy.checkHardWareUpgrade();
                }
            } else {
                mHandler.removeMessages(MSG_REGISTER_TIMEOUT);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mPaused = false;
                    mConnectionState = STATE_DISCONNECTED;
                    refreshDeviceCache(gatt, true);
                    close(gatt);

                    mBleSendProxy.checkHardWareUpgrade();
                } else {
                    mPaused = false;
                    // A failed change that is not a disconnect keeps the state and records the
                    // status with the 0x8000 mask, so the waits end.
                    mError = status | ERROR_CONNECTION_STATE_MASK;
                }
                releaseBindProces();
            }
            // notify wakes only one waiter; the other handlers use notifyAll.
            synchronized (mLock) {
                mLock.notify();
            }
        }

        /**
         * Callback invoked when the list of remote services, characteristics and
         * descriptors for the remote device have been updated, ie new services
         * have been discovered.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt,
                                         final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // This move to CONNECTED_AND_READY ends connect's wait, and the later wait loops
                // require this state.
                mConnectionState = STATE_CONNECTED_AND_READY;
            } else
                mError = status | ERROR_CONNECTION_MASK;

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        /**
         * Callback indicating the result of a descriptor write operation.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (descriptor.getCharacteristic().getUuid()
                        .equals(UUIDUtil.getCharacteristicByPrimaryService("01021921-9E06-A079-2E3F", mPrimaryServiceUUID))) {
                    // Only a descriptor of the primary characteristic counts; a first byte of 1
                    // means notifications are on.
                    mNotificationsEnabled = descriptor.getValue()[0] == 1;
                }
            } else
                mError = status | ERROR_CONNECTION_MASK;

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        /**
         * Callback reporting the result of a characteristic read operation.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Each successful step stores its value as text in DeviceInfo: 2A26 sets firmware,
            // 2A27 hardware, 2A29 manufacturer and 2A28 software.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final DeviceInfo deviceInfo = DataManager.getInstance()
                        .getmDeviceInfo();
                if (DeviceInfo.isDeviceCharacteristic("2A26",
                        characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    // Missing or empty values are skipped, so the earlier DeviceInfo value stays.
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setFireware(new String(mReceivedData));
                    BluetoothGattService service = gatt
                            .getService(mDeviceServiceUUID);
                    characteristic = service
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A27"));
                    // A missing next characteristic or a refused read sets mError; the notifyAll
                    // at the end then ends readDeviceinfo's wait.
                    boolean msg = characteristic != null && gatt.readCharacteristic(characteristic);
                    if (!msg)
                        mError = 1;

                } else if (DeviceInfo.isDeviceCharacteristic("2A27",
                        characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setHardare(new String(mReceivedData));
                    BluetoothGattService service = gatt
                            .getService(mDeviceServiceUUID);
                    characteristic = service
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A29"));
                    boolean msg = characteristic != null && gatt.readCharacteristic(characteristic);
                    if (!msg)
                        mError = 1;

                } else if (DeviceInfo.isDeviceCharacteristic("2A29",
                        characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo
                                .setManufacture(new String(mReceivedData));
                    BluetoothGattService service = gatt
                            .getService(mDeviceServiceUUID);
                    characteristic = service
                            .getCharacteristic(DeviceInfo.getUUIDByID("2A28"));
                    boolean msg = characteristic != null && gatt.readCharacteristic(characteristic);
                    if (!msg)
                        mError = 1;
                    Log.e("hu","msg"+msg);
                } else if (DeviceInfo.isDeviceCharacteristic("2A28",
                        characteristic.getUuid().toString())) {
                    mReceivedData = characteristic.getValue();
                    if (mReceivedData != null && mReceivedData.length > 0)
                        deviceInfo.setSoftware(new String(mReceivedData));
                    // The final step also records the device's address and name.
                    deviceInfo.setTargetAddr(gatt.getDevice().getAddress());
                    deviceInfo.setDevice(gatt.getDevice().getName());
                    mRequestCompleted = true;
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
            } else
                mError = status | ERROR_CONNECTION_MASK;

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }


        /**
         * Callback indicating the result of a characteristic write operation.
         * <p>
         * If this callback is invoked while a reliable write transaction is
         * in progress, the value of the characteristic represents the value
         * reported by the remote device. An application should compare this
         * value to the desired value to be written. If the values don't
         * match, the application must abort the reliable write transaction
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Write acknowledgements end no wait here; only the proxy is told about the write.
            mBleSendProxy.checkIfWriteDfu(gatt.getDevice());
        }

        /**
         * Callback triggered as a result of a remote characteristic notification.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications from other characteristics are ignored but still wake the waiters.
            if (characteristic.getUuid()
                    .equals(UUIDUtil.getCharacteristicByPrimaryService("01021921-9E06-A079-2E3F", mPrimaryServiceUUID))) {
                byte[] value = characteristic.getValue();
                // A reply starting with 0x69 answers the UID write: a second byte of 0 sets
                // mSameUid, anything else clears it. Example: 69 00 gives true, 69 01 false. Any
                // other payload, including a lone 0x69 byte, becomes mAckData.
                if (value != null && value.length > 1 && value[0] == 0x69) {
                    mRequestCompleted = true;
                    if (value[1] == 0)
                        mSameUid = true;
                    else
                        mSameUid = false;
                } else {
                    mAckData = characteristic.getValue();
                    mRequestCompleted = true;
                }
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    };

    /**
     * Set only by the UID timer's onFinish; writeTryCmd reads it to decide on a retry.
     */
    private boolean isTimeout = false;
    /**
     * Decides whether terminateConnectionBind aborts a bind in progress or disconnects a finished
     * one.
     */
    protected volatile boolean isBinded;

    /**
     * Outcome of startbind. Only SUCCESS and DFU leave the link open, and startBind handles each
     * of them.
     */
    private enum BindState {
        FAILURE,
        SUCCESS,
        DFU
    }

    /**
     * Flags the register timeout and wakes up the waiting connect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // A timeout is reported as mError = 1, which startbind treats like any connection
            // error: state handling, teardown and a scan restart.
            switch (msg.what) {
                case MSG_REGISTER_TIMEOUT: {
                    VolleyLog.e("register timeout");
                    mError = 1;
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                    break;
                }
            }
        }
    };

    public abstract void terminateConnectionPaired(boolean force, String mDeviceName);

    /**
     * Called by the connection callback on errors and disconnects, and at the end of
     * terminateConnectionBind.
     */
    public abstract void releaseBindProces();

    /**
     * Count of accepted UID writes in the current bind; startbind resets it before the first
     * writeTryCmd.
     */
    protected int mWriteUIDTryCount = 0;

}
