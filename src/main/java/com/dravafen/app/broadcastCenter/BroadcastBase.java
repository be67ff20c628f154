/*
 * Defines the action, extra and constant names for in-app broadcasts and holds a
 * LocalBroadcastManager for subclasses; the package-private constructor means only classes in this
 * package can extend it.
 */
package com.dravafen.app.broadcastCenter;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastBase {

	public interface BroadCastAction {
		String BROADCAST_DFU_UPGRADE_PROGRESS = "DFU_UPGRADE_PROGRESS";
		String BROADCAST_DFU_UPGRADE_STATUS = "DFU_UPGRADE_STATUS";
		String BROADCAST_BLUETOOTH_EXCEPTION = "BLUETOOTH_EXCEPTION";
		String BROADCAST_BLUETOOTH_HIDE = "BLUETOOTH_HIDE";
		String BROADCAST_MAP = "BROADCAST_MAP";
	}

	public interface BroadCastExtras {
		String EXTENDED_UPGRADE_PROGRESS = "UPGRADE_PROGRESS";
		String EXTENDED_MAP_STATUS = "MAP_STATUS";
		String EXTENDED_UPGRADE_STATUS = "UPGRADE_STATUS";
		String EXTENDED_BLURTOOTH_VALUE = "BLURTOOTH_VALUE";
	}

	public interface BroadCastConstant {
		int BLURTOOTH_SCAN_TIMEOUT = 1;
		int BLURTOOTH_CONNECT_TIMEOUT = 2;
	}

	protected LocalBroadcastManager mBroadcaster;

	/**
	 * The local manager delivers only inside this process, so these intents never reach other
	 * apps.
	 */
	BroadcastBase(Context ctx) {
		mBroadcaster = LocalBroadcastManager.getInstance(ctx);
	}
}
