/*
 * Sends upgrade progress and status, Bluetooth error values and a hide signal as local broadcasts,
 * and registers or unregisters receivers for them. Most senders tag the intent with the default
 * category; a filter lacking that category would miss them, which is why registerBroadcastReceiver
 * always adds it.
 */
package com.dravafen.app.broadcastCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastNotifier extends BroadcastBase {
	public BroadcastNotifier(Context ctx) {
		super(ctx);
	}

	public void broadCastDfuProgress(int progress) {
		Intent intent = new Intent();
		intent.setAction(BroadCastAction.BROADCAST_DFU_UPGRADE_PROGRESS);
		intent.putExtra(BroadCastExtras.EXTENDED_UPGRADE_PROGRESS, progress);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.sendBroadcast(intent);
	}

	public void broadCastDfuStatus(int status) {
		Intent intent = new Intent();
		intent.setAction(BroadCastAction.BROADCAST_DFU_UPGRADE_STATUS);
		intent.putExtra(BroadCastExtras.EXTENDED_UPGRADE_STATUS, status);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.sendBroadcast(intent);
	}
	/**
	 * Reuses the DFU library's own action and extra names and sets no category; it still matches
	 * filters built by registerBroadcastReceiver, since an intent with no categories passes any
	 * filter's category check.
	 */
	public void broadCastDfuActicion(int status) {
		Intent intent = new Intent();
		intent.setAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", status);
		mBroadcaster.sendBroadcast(intent);
	}
	public void broadCastBleException(int value) {
		Intent intent = new Intent();
		intent.setAction(BroadCastAction.BROADCAST_BLUETOOTH_EXCEPTION);
		intent.putExtra(BroadCastExtras.EXTENDED_BLURTOOTH_VALUE, value);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.sendBroadcast(intent);
	}

	public void broadCastHideBle() {
		Intent intent = new Intent();
		intent.setAction(BroadCastAction.BROADCAST_BLUETOOTH_HIDE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.sendBroadcast(intent);
	}

	/**
	 * With no actions the filter matches nothing, so the receiver would never be called.
	 */
	public void registerBroadcastReceiver(BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.registerReceiver(receiver, filter);
	}

	/**
	 * Pass the same receiver instance that was registered; the manager drops every filter it holds
	 * for that receiver.
	 */
	public void unRegisterBroadCastReceiver(BroadcastReceiver receiver) {
		mBroadcaster.unregisterReceiver(receiver);
	}
}
