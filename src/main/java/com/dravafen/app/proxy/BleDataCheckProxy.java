/*
 * Turns a battery percentage from the Bluetooth device into a battery event on the EventBus, and
 * picks the warning text for a dialog. Both methods branch on ProductType.isAllowCharge, so
 * chargeable and non-chargeable devices use different thresholds and messages.
 */
package com.dravafen.app.proxy;

import android.content.Context;
import android.content.res.Resources;

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountTag;

import org.simple.eventbus.EventBus;

public class BleDataCheckProxy {
	public BleDataCheckProxy() {
	}

	/**
	 * For chargeable devices, 10 or less posts notenuogh, 11 to 30 posts low, and above 30 posts
	 * nothing. For other devices only 1 to 20 posts notenuogh, so 0 or a negative value posts
	 * nothing. For example, 25 posts low on a chargeable device and nothing on another device.
	 */
	public static void checkBattery(int batteryValue) {
		if (ProductType.isAllowCharge()) {
			if (batteryValue <= 10) {
				EventBus.getDefault().post(AccountTag.BatteryType.notenuogh, AccountTag.BATTERY);
			} else if (batteryValue <= 30) {
				EventBus.getDefault().post(AccountTag.BatteryType.low, AccountTag.BATTERY);
			}
		} else {
			if (batteryValue > 0 && batteryValue <= 20) {
				EventBus.getDefault().post(AccountTag.BatteryType.notenuogh, AccountTag.BATTERY);
			}
		}
	}

	/**
	 * Only sets the message text; the caller shows the dialog. Any other type leaves the message
	 * unchanged.
	 */
	public static void initBatteryDialog(final Context context, final AlertDialog mWarnDialog,
			AccountTag.BatteryType battertype) {
		Resources res = context.getResources();
		if (ProductType.isAllowCharge()) {
			if (battertype == AccountTag.BatteryType.low) {
				mWarnDialog.setMsg(res.getString(R.string.battery_low));

			} else if (battertype == AccountTag.BatteryType.notenuogh) {
				mWarnDialog.setMsg(res.getString(R.string.battery_not_enough));

			}
		} else {
			if (battertype == AccountTag.BatteryType.low) {
				mWarnDialog.setMsg(res.getString(R.string.battery_low_baby));
			} else if (battertype == AccountTag.BatteryType.notenuogh) {
				mWarnDialog.setMsg(res.getString(R.string.battery_not_enough_baby));
			}
		}
	}
}
