/*
 * Base scan layer over the Android BluetoothAdapter: initialize obtains the adapter, startScan and
 * stopScan drive a legacy LE scan, and the scan callback filters results before passing them to
 * registered ScanObservers. isScaning is the shared switch, and the callback stops the platform
 * scan itself when it finds that flag already cleared. Outside scan mode the callback drops a
 * device that repeats the previous address and, while binding, any signal weaker than BIND_RSSI.
 */
package com.dravafen.app.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.device.DeviceUtil;

import java.util.ArrayList;

abstract class BaseBluetoothModule {
    protected BluetoothAdapter mBluetoothAdapter;
    protected boolean isScaning;
    private boolean isScanMode;
    private boolean isBInd=false;
    protected BroadcastNotifier mBroadcastNotifier;
    protected ArrayList<ScanObserver> mScanObservers = new ArrayList<>();
    /**
     * RSSI floor in dBm for bind scans: a result at -95 is dropped and one at -90 passes, since
     * only values below this one are rejected.
     */
    public static final int BIND_RSSI=-90;

    public void setBInd(boolean BInd) {
        this.isBInd = BInd;
    }

    /**
     * Duplicates by equals are ignored, so an observer is notified at most once per result.
     */
    void registerScanObserver(ScanObserver scanObserver) {
        if (mScanObservers.indexOf(scanObserver) == -1)
            mScanObservers.add(scanObserver);

    }

    void UnregisterScanObserver(ScanObserver scanobserver) {
        if (mScanObservers.indexOf(scanobserver) != -1)
            mScanObservers.remove(scanobserver);
    }

    private void notifyScanObserver(BluetoothDevice device, int rssi) {
        if (mScanObservers.size() > 0) {
            for (ScanObserver callBackSome : mScanObservers) {
                callBackSome.scanResult(device, rssi);
            }
        }
    }

    /**
     * The BroadcastNotifier is created even when this returns false; false means there was no
     * Bluetooth service or adapter, leaving mBluetoothAdapter null.
     */
    public boolean initialize(Context context) {
        mBroadcastNotifier = new BroadcastNotifier(context);
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null)
            return false;

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
            return false;

        return true;
    }

    public boolean isEnableBluetooth() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            return true;
        return false;
    }

    void enableBluetooth(Activity context, int requestCode) {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, requestCode);
        }
    }

    public boolean isScan() {
        return isScaning;
    }

    /**
     * The mode flag is stored even if a scan is already running, which changes filtering for that
     * scan. The scan itself starts through the application helper, which calls startLocalScan by
     * name; a missing method is only printed.
     */
    void startScan(String tag, boolean isScanMode) {
        this.isScanMode=isScanMode;
        if (!isScaning) {
            try {
                DravaFenApplication.executeMethodOn(0, this, "startLocalScan");

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public void startLocalScan() {
        if (isScaning) {
            return;
        } else if (!mBluetoothAdapter.isEnabled())
            return;
     // Resets the last-seen address so the first result of a new scan is not dropped as a repeat.
     mPreAddress="123";
        isScaning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }
    public void stopScan(String tag) {
        VolleyLog.e("stopScan");
        isScanMode=false;
        mPreAddress="123";
        // The flag is cleared before the adapter check, so with the adapter off the platform scan
        // is not stopped here; the callback stops it on its next result once it sees the flag
        // cleared.
        if (isScaning) {
            isScaning = false;
        } else {
            return;
        }
        if (!mBluetoothAdapter.isEnabled())
            return;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Outside scan mode, skip repeated addresses and weak signals while binding
            if (!isScanMode&&(mPreAddress.equalsIgnoreCase(device.getAddress())||(isBInd&&rssi<BIND_RSSI))) {
                return;
            }
            // Only the latest address is kept, so alternating devices A, B, A all pass the repeat
            // check.
            mPreAddress = device.getAddress();
            // A result arriving after the flag is cleared ends the platform scan; otherwise only
            // records that DeviceUtil.isClip accepts reach observers.
            if (!isScaning) {

                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                if (DeviceUtil.isClip(scanRecord)) {
                    notifyScanObserver(device, rssi);
                }
            }

        }
    };
    private String mPreAddress = "123";
}
