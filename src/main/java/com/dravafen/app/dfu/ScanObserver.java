/*
 * Callback for one scanned Bluetooth device and its received signal strength.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothDevice;

public interface ScanObserver
{
	
	void scanResult(BluetoothDevice device, int rssi);
	
}
