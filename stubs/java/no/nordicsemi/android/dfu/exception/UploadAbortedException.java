// Stand-in for the Nordic DFU library's UploadAbortedException (no.nordicsemi.android.dfu.exception).
package no.nordicsemi.android.dfu.exception;

public class UploadAbortedException extends Exception {
	public UploadAbortedException() {
		super("Upload has been aborted");
	}
}
