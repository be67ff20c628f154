/*
 * Blocking bind flow for a shoe device, run on the caller's thread. startbindShoe connects over
 * GATT, checks for connect errors and aborts, verifies services, reads device info and enables
 * notifications on one characteristic. It then sends the account uid, waits for confirmation,
 * writes register data and hands the ack to ackResponse. mBindLock and mBindReleased tie it to
 * releaseBindProces, which another thread calls to let a waiting bind go on. Pairing is not
 * supported: startPair returns false and terminateConnectionPaired does nothing.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.android.volley.VolleyLog;
import com.dravafen.app.activity.shoe.DravaFenShoeBindDetailActivity;
import com.dravafen.app.communication.SendProtocol;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.device.UUIDUtil;

import java.util.UUID;

import no.nordicsemi.android.dfu.exception.DeviceDisconnectedException;
import no.nordicsemi.android.dfu.exception.DfuException;
import no.nordicsemi.android.dfu.exception.UploadAbortedException;

import org.simple.eventbus.EventBus;

abstract class BaseShoeRegisterBluetoothModule extends BaseRegisterBluetoothModule {
    /**
     * Guards mBindReleased; startbindShoe waits on it and releaseBindProces notifies it.
     */
    private Object mBindLock = new Object();
    /**
     * Reset at the start of each bind, so a release sent before a bind begins is discarded; once
     * set, it stays set, so a release that arrives before the wait is not lost.
     */
    private boolean mBindReleased;

    String getmDeviceName() {
        return mDeviceName;
    }

    void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public boolean isSameUid() {
        return mSameUid;
    }

    @Override
    public void releaseBindProces() {
        // Has effect only for scan-bind products, the same condition under which startbindShoe
        // waits.
        if(ProductType.isScanBind()){
            synchronized (mBindLock)
            {
                mBindReleased = true;
                mBindLock.notify();
            }
        }
    }

    @Override
    protected boolean startbindShoe(String targetAddress) {
        //////////////////////////////连接////////////////////////////////////////////////
        starttime = System.currentTimeMillis();
        // Clears bound state, DFU flags, the uid match and the error, abort, pause and completion
        // flags so nothing from a previous attempt decides this one.
        setBinded(false);
        mBleSendProxy.clearDfu();
        mSameUid = false;
        mError = 0;
        mAborted = false;
        mPaused = false;
        mRequestCompleted = false;
        mNotificationsEnabled = false;
        synchronized (mBindLock) {
            mBindReleased = false;
        }

        VolleyLog.e("start bind shoe");
        starttime = System.currentTimeMillis();
        // A null GATT sets connection state -5 and fails without any terminate call.
        final BluetoothGatt gatt = connect(targetAddress, mGattCallback);
        mBluetoothGatt = gatt;
        VolleyLog.e("mBluetoothGatt=" + mBluetoothGatt + "---time=" + (System.currentTimeMillis() - starttime));


        ////////////////////////////检查连接结果////////////////////////////
        if (gatt == null) {
            mConnectionState = -5;
            return false;
        } else {
            // On error or abort, state -1 is reset to 0 before terminating, and state -5 skips
            // terminating altogether.
            if (mError > 0) {
                VolleyLog.e("mError=" + mError);
                mError = 0;
                if (mConnectionState == -1) {
                    mConnectionState = 0;
                    terminateConnection(gatt);
                } else if (mConnectionState != -5)
                    terminateConnection(gatt);
                return false;

            } else if (mAborted) {
                VolleyLog.e("mAborted mError=" + mError);
                if (mConnectionState == -1) {
                    mConnectionState = 0;
                    terminateConnection(gatt);
                } else if (mConnectionState != -5)
                    terminateConnection(gatt);
                return false;
            }


        }

        ////////////////////////////检查服务////////////////////////////
        if (!(checkPrimaryService(gatt) && checkDeviceService(gatt))) {
            terminateConnection(gatt);
            return false;
        }

        //////////////////////////读取设备信息////////////////////////////////////
        readDeviceinfo(gatt);


        if (mError > 0) {
            mError = 0;
            terminateConnection(gatt);
            return false;
        }
        ////////////////////////检查终止连接/////////////////////////////////////
        if (mAborted) {
            terminateConnection(gatt);
            return false;
        }
        /////////////////////////订阅通知///////////////////////////////////////////////
        UUID uuid = UUIDUtil.getCharacteristicByPrimaryService("01021921-9E06-A079-2E3F", mPrimaryServiceUUID);
        BluetoothGattCharacteristic bluetoothGattCharacteristic = mPrimaryService.getCharacteristic(uuid);
        if (bluetoothGattCharacteristic == null) {

            terminateConnection(gatt);
            return false;
        } else {
            try {
                enableCCCD(gatt, bluetoothGattCharacteristic);
            } catch (DeviceDisconnectedException e) {
                terminateConnection(gatt);
                return false;
            } catch (DfuException e) {
                terminateConnection(gatt);
                return false;
            } catch (UploadAbortedException e) {
                terminateConnection(gatt);
                return false;
            }
        }
        // When the stored device info's manufacturer matches this literal, the bind stops here:
        // scanning ends, DfuDelegate checks whether an update is needed, and false is returned.
        if(DataManager.getInstance().getmDeviceInfo().getManufacture().equalsIgnoreCase("LEDO")){
            stopScan(getClass().getName());
            DfuDelegate.getInstance().checkIfNeccessaryDfuBind();
            return false;
        }
        /////////////////////////等待1秒后再发送uid/////////////////////////////////////
        try {
            // One-second pause after enabling notifications, before the uid is sent.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //////////////////////////发送uid///////////////////////////////////////////////////

        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        // With no account, the uid step and its confirmation wait are skipped and the flow goes
        // straight to registering.
        if (account != null) {
            String uid = account.getUid();

            // Sends only the last 16 characters of the uid, so the uid must be at least 16 long; a
            // 20-character uid gives characters 4 through 19.
            byte[] data = SendProtocol.getUidData(uid.substring(uid.length() - 16));
            try {
                // Retry counter for writeTryCmd, reset for each bind.
                mWriteUIDTryCount = 0;
                if (!writeTryCmd(gatt, bluetoothGattCharacteristic, data)) {
                    terminateConnection(gatt);
                    return false;
                }
                // mSameUid, reset to false at the start, selects which status is posted under the
                // ShoeBindTag tag.
                if (mSameUid) {
                    EventBus.getDefault().post(DravaFenShoeBindDetailActivity.UidStatus.Same, "ShoeBindTag");
                } else {
                     EventBus.getDefault().post(DravaFenShoeBindDetailActivity.UidStatus.Different, "ShoeBindTag");
                }
                // Wait until the user confirms via releaseBindProces()
                synchronized (mBindLock) {
                    try {
                        // For scan-bind products, blocks this thread until releaseBindProces
                        // has been called, whether before or during this wait.
                        while (ProductType.isScanBind() && !mBindReleased) {
                            mBindLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only state -3 lets the bind go on to registration; any other state returns false
                // without terminating here.
                int connectionState = mConnectionState;
                if (connectionState != -3) {
                    return false;
                }
            } catch (UploadAbortedException e) {
                terminateConnection(gatt);
                return false;
            } catch (DfuException e) {
                terminateConnection(gatt);
                return false;
            } catch (DeviceDisconnectedException e) {
                terminateConnection(gatt);
                return false;
            }
        }
        ///////////////////////////绑定/////////////////////////////////////
        byte[] data = null;
        // Register data carries the device name only when one has been set through setmDeviceName.
        if (mDeviceName == null) {
            data = SendProtocol.getRegisterData();
        } else {
            data = SendProtocol.getRegisterData(mDeviceName);
        }

        try {
            if (!writeCmd(gatt, bluetoothGattCharacteristic, data)) {
                terminateConnection(gatt);
                return false;
            }
        } catch (UploadAbortedException e) {
            terminateConnection(gatt);
            return false;
        } catch (DfuException e) {
            terminateConnection(gatt);
            return false;
        } catch (DeviceDisconnectedException e) {
            terminateConnection(gatt);
            return false;
        }


        // A null mAckData after the write fails the bind; ackResponse returning true is the only
        // successful exit.
        if (mAckData != null) {

            if (ackResponse(gatt, mAckData)) {
                return true;
            } else {
                // After a rejected ack the connection is closed and the thread sleeps 600 ms
                // before falling through to return false.
                terminateConnection(gatt);
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            terminateConnection(gatt);
            return false;
        }


        return false;
    }


    @Override
    public boolean startPair(String tatgetAddress) {
        return false;
    }

    @Override
    public void terminateConnectionPaired(boolean forceCancle, String manufacture) {

    }

}
