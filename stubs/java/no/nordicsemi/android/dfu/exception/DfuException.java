// Stand-in for the Nordic DFU library's DfuException (no.nordicsemi.android.dfu.exception).
package no.nordicsemi.android.dfu.exception;

public class DfuException extends Exception {
	/**
	 * Drops errorNumber, while the library's DfuException keeps it for getErrorNumber().
	 */
	public DfuException(String message, int errorNumber) {
		super(message);
	}
}
