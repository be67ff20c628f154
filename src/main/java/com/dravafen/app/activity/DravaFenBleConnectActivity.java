/*
 * Extends the firmware-update activity with the Bluetooth connection dialogs of the app. It
 * registers on the EventBus in onCreate and unregisters in onDestroy, and three subscriber methods
 * receive connect results, alarm timeouts and battery events, each turning into a dialog. On start
 * and on a successful connect it may open the sit-time screen once per user, using a flag stored
 * under the username. On resume it asks the user to turn Bluetooth on and starts a scan when the
 * system request returns OK. cancelOtherDialog closes every dialog this class owns on top of those
 * the parent closes.
 */
package com.dravafen.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.AlarmAckPackage;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.BleDataCheckProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.SPUtil;
import com.dravafen.fragment.me.DravaFenSitTimeFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

class DravaFenBleConnectActivity extends DravaFenDfuActivity
{	
	
	/**
	 * Each dialog is built lazily the first time it is needed; the Bluetooth and battery ones are
	 * then reused.
	 */
	private AlertDialog mAlarmTimeoutAlertDialog;
	private AlertDialog mBluetoothDialog;
	private AlertDialog mBatteryDialog;
	private static final int REQUEST_ENBALE_BLE_CODE = 2;
	/**
	 * Handled by mLocalHandler to show the no-device dialog; removed in onStop.
	 */
	private static final int MSG_NO_DEVICE = 3;

	protected static final int REQUEST_INSALL_CODE = 1;
	protected AlertDialog mPromotionAlertDialog;
	protected AccountReq mAccountReq;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pairing state is set up before registering, so events that arrive find it ready.
		mBleSendProxy.initPair();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mBleSendProxy.isPaired()) {
			String userid = DataManager.getInstance().getUsername();
			// The sit-time screen is added only when the stored flag for this username reads
			// false, and the flag is set to true first so later starts skip it.
			if (userid != null
					&& !DravaFenControl.restoreBoolean(userid, true)) {
				DravaFenControl.saveBoolean(userid, true);
				addMainFragment(new DravaFenSitTimeFragment(), "SitTimeFragment", true);
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume while Bluetooth is off; the dialog is built once and shown again
		// only if it is not already visible.
		if (!mBleSendProxy.isEnableBle()) {
			if (mBluetoothDialog == null) {
				final Resources mResources = getResources();
				mBluetoothDialog = new AlertDialog(this);
				mBluetoothDialog
						.builder()
						.setCancelable(false)
						.setTitle(
								mResources
										.getString(R.string.ble_dialog_title))
						.setPositiveButton(
								mResources.getString(R.string.ble_dialog_ok),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mBleSendProxy.enableBle(
												DravaFenBleConnectActivity.this,
												REQUEST_ENBALE_BLE_CODE);
									}
								})
						.setNegativeButton(
								mResources
										.getString(R.string.ble_dialog_cancel),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mBluetoothDialog.dismiss();
									}
								});
			}

			if (!mBluetoothDialog.isShowing()) {
				mBluetoothDialog.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		if(requestCode == REQUEST_ENBALE_BLE_CODE)
		{
			// A scan starts only when the user accepted the system request to enable Bluetooth.
			if(resultCode == RESULT_OK)
			{
				mBleSendProxy.startScan(false);
			}
		}
	}
	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		mLocalHandler.removeMessages(MSG_NO_DEVICE);
	}

	@Override
	protected void onDestroy() 
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void cancelOtherDialog()
	{
		super.cancelOtherDialog();
		
		if((mPromotionAlertDialog != null) && mPromotionAlertDialog.isShowing())
		{
			mPromotionAlertDialog.dismiss();
		}
		
		if((mAlarmTimeoutAlertDialog != null) && mAlarmTimeoutAlertDialog.isShowing())
		{
			mAlarmTimeoutAlertDialog.dismiss();
		}
		
		if((mBluetoothDialog != null)&&mBluetoothDialog.isShowing())
		{
			mBluetoothDialog.dismiss();
		}
		
		if((mBatteryDialog != null)&&mBatteryDialog.isShowing())
		{
			mBatteryDialog.dismiss();
		}
		
	}
	
	/**
	 * Maps the connect result to a dialog or the first-time screen; other BleConnect values do
	 * nothing.
	 */
	@Subscriber
	protected void notifyBleConnect(final BleTag.BleConnect bleConnect)
	{
		if(bleConnect == BleTag.BleConnect.Failure)
		{
			connect_ack_fail();
		}
		else if(bleConnect == BleTag.BleConnect.Success)
		{
			connect_ack_ok();
		}
	}
	
	private Handler mLocalHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_NO_DEVICE)
			{
				no_device();
			}
			
		}
	};
	
	/**
	 * Skips everything while the app is in the background. Besides the stored flag it also checks
	 * an SPUtil value keyed by the username, and stores the username there after adding the
	 * sit-time screen.
	 */
	protected void connect_ack_ok()
	{
		if(!DravaFenApplication.isBackground())
		{
			String userid = DataManager.getInstance().getUsername();
			if (userid != null
					&& !DravaFenControl.restoreBoolean(userid, true)) {
				DravaFenControl.saveBoolean(userid, true);
				if (TextUtils.isEmpty(
						SPUtil.get(userid, "").toString())) {
					addMainFragment(new DravaFenSitTimeFragment(),"SitTimeFragment", true);
					SPUtil.put(userid, userid);
				}
			}
		}
	}

	/**
	 * Runs on the main thread, closes every other dialog first and shows a new timeout dialog
	 * unless one is already showing.
	 */
	@Subscriber(tag = "alrmtimeout", mode = ThreadMode.MAIN)
	private void alarmTimeout(AlarmAckPackage timeoutBean)
	{
		cancelOtherDialog();
		
		if ((mAlarmTimeoutAlertDialog == null)
				|| !mAlarmTimeoutAlertDialog.isShowing()) {
			mAlarmTimeoutAlertDialog = new AlertDialog(this);
			mAlarmTimeoutAlertDialog
					.builder()
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mAlarmTimeoutAlertDialog.dismiss();
								}
							});
			final Resources mResources = getResources();
			// The message text is built by the alarm package from the default bookmark label and
			// the timeout text.
			mAlarmTimeoutAlertDialog.setMsg(timeoutBean.getTimeout(mResources
					.getString(R.string.alarm_bookmark_default), mResources
					.getString(R.string.alarm_time_out)));
			mAlarmTimeoutAlertDialog.show();
		}
	}
	
	@Subscriber(tag = "battery")
	private void batteryListener(final AccountTag.BatteryType batteryType) {
		if (mBatteryDialog == null) {
			mBatteryDialog = new AlertDialog(this);
			mBatteryDialog
					.builder()
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mBatteryDialog.dismiss();
								}
							});
		}
		BleDataCheckProxy.initBatteryDialog(this, mBatteryDialog, batteryType);
		mBatteryDialog.show();
	}
	
	
	/**
	 * Any connect-failure dialog already showing is closed before a new one is built and shown.
	 */
	private void connect_ack_fail()
	{
		if ((mPromotionAlertDialog != null) && mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog.dismiss();
		}

			if ((mPromotionAlertDialog == null) || !mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog = new AlertDialog(this);
			mPromotionAlertDialog
					.builder()
					.setCancelable(false)
					.setTitle(
							getResources().getString(
									R.string.main_re_clip))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPromotionAlertDialog.dismiss();
								}
							});
			mPromotionAlertDialog.show();
			// When the failure dialog closes, the saved device address for the current product
			// type is cleared, pairing is set up again and the error is passed on through
			// notifyconfirmAckError.
			mPromotionAlertDialog
					.setOnDissmissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							final DataManager mDataManager = DataManager.getInstance();
							mDataManager.clearAddress(mDataManager.getUsername(), ProductType.mCurreentProductType);
							mBleSendProxy.initPair();
							notifyconfirmAckError();
						}
					});
		}
	}

	/**
	 * Same replace-and-show pattern as connect_ack_fail, but with no action on dismiss.
	 */
	private void no_device()
	{
		if ((mPromotionAlertDialog != null) && mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog.dismiss();
		}

			if ((mPromotionAlertDialog == null) || !mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog = new AlertDialog(this);
			mPromotionAlertDialog
					.builder()
					.setCancelable(false)
					.setTitle(
							getResources().getString(
									R.string.bluetooth_isopen))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPromotionAlertDialog.dismiss();
								}
							});
			mPromotionAlertDialog.show();
		}
	}

}
