// Stand-in for the Nordic DFU library's DeviceDisconnectedException (no.nordicsemi.android.dfu.exception).
package no.nordicsemi.android.dfu.exception;

public class DeviceDisconnectedException extends Exception {
	public DeviceDisconnectedException(String message, int connectionState) {
		super(message);
	}
}
