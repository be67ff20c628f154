/*
 * Listens for Bluetooth adapter state broadcasts and forwards the fully-on and fully-off states to
 * the application singleton, while the other recognized states are only logged.
 */
package com.dravafen.app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenApplication;

@SuppressLint("NewApi")
public class BluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// getInt returns 0 when the state extra is absent, so such an intent takes whichever
			// branch matches 0.
			int adapterState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
			if (adapterState == BluetoothAdapter.STATE_ON) {
				// Only STATE_ON and STATE_OFF reach the application; the turning-on and
				// turning-off states produce a log line and nothing else.
				DravaFenApplication.INSTANCE.bluetoothTurnOn();
				VolleyLog.e("bluetooth turned on");
			} else if (adapterState == BluetoothAdapter.STATE_OFF) {
				DravaFenApplication.INSTANCE.bluetoothTurnoff();
				VolleyLog.e("bluetooth turned off");
			} else if (adapterState == BluetoothAdapter.STATE_TURNING_ON) {
				VolleyLog.e("bluetooth is turning on");
			} else if (adapterState == BluetoothAdapter.STATE_TURNING_OFF) {
				VolleyLog.e("bluetooth is turning off");
			} else if (adapterState == BluetoothAdapter.STATE_CONNECTED) {
				VolleyLog.e("bluetooth connected");
			} else if (adapterState == BluetoothAdapter.STATE_CONNECTING) {
				VolleyLog.e("bluetooth is connecting");
			} else if (adapterState == BluetoothAdapter.STATE_DISCONNECTED) {
				VolleyLog.e("bluetooth disconnected");
			} else if (adapterState == BluetoothAdapter.STATE_DISCONNECTING) {
				VolleyLog.e("bluetooth disconnecting");
			}
		}
		// Runs for every received action, including ones other than state changes, so each
		// broadcast this receiver gets is logged.
		VolleyLog.e("action=" + action);
	}
}
