// Stand-in for the Nordic DFU library's DfuBaseService (no.nordicsemi.android.dfu). The device is
// not rebuilt: the service reads the firmware package it is handed, packet by packet, and reports
// progress and status through the app's own BroadcastNotifier, as the update screens expect. It
// shows no notification, so getNotificationTarget() is not used.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dravafen.app.broadcastCenter.BroadcastNotifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Started with the extras DfuDelegate puts (EXTRA_FILE_PATH: the firmware zip). Status codes as
 * the screens read them: -1 connecting, -2 starting, -5 disconnecting, -6 completed, -7 aborted,
 * 4097 file not found, 4098 file error; progress 0 to 100. An EXTRA_ACTION of 2 on the local
 * BROADCAST_ACTION broadcast aborts the upload.
 */
public abstract class DfuBaseService extends IntentService {
	private static final String EXTRA = "no.nordicsemi.android.dfu.extra.";
	private static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
	private static final int ACTION_ABORT = 2;
	/** Bytes in one packet, the payload of a BLE write. */
	private static final int PACKET = 20;

	private volatile boolean mAborted;

	private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(EXTRA + "EXTRA_ACTION", 0) == ACTION_ABORT) {
				mAborted = true;
			}
		}
	};

	public DfuBaseService() {
		super("DfuBaseService");
	}

	/** The activity that the library's progress notification opens. */
	protected abstract Class<? extends Activity> getNotificationTarget();

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(mActionReceiver,
				new IntentFilter(BROADCAST_ACTION));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionReceiver);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mAborted = false;
		BroadcastNotifier notifier = new BroadcastNotifier(this);
		String path = intent == null ? null : intent.getStringExtra(EXTRA + "EXTRA_FILE_PATH");
		if (path == null || !new File(path).isFile()) {
			notifier.broadCastDfuStatus(4097);
			return;
		}
		notifier.broadCastDfuStatus(-1);
		notifier.broadCastDfuStatus(-2);
		try {
			ZipFile zip = new ZipFile(path);
			try {
				long total = 0;
				// Adds up the size of every entry in the zip, manifest and init packet included,
				// while the library's progress counts only the firmware image bytes.
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					total += Math.max(0, e.nextElement().getSize());
				}
				if (total == 0) {
					throw new IOException("no firmware in " + path);
				}
				long sent = 0;
				int percent = -1;
				byte[] packet = new byte[PACKET];
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					InputStream in = zip.getInputStream(e.nextElement());
					try {
						for (int n; (n = in.read(packet)) > 0;) {
							if (mAborted) {
								notifier.broadCastDfuStatus(-7);
								return;
							}
							sent += n;
							int now = (int) (Math.min(sent, total) * 100 / total);
							if (now != percent) {
								percent = now;
								notifier.broadCastDfuProgress(percent);
								// Paces the upload like a link does, so an abort can arrive.
								Thread.sleep(10);
							}
						}
					} finally {
						in.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			notifier.broadCastDfuStatus(4098);
			return;
		} catch (InterruptedException e) {
			notifier.broadCastDfuStatus(-7);
			return;
		}
		notifier.broadCastDfuStatus(-5);
		notifier.broadCastDfuStatus(-6);
	}
}
