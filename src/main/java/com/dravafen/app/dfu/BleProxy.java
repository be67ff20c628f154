/*
 * Singleton that writes command bytes built by SendProtocol to the connected BLE device through
 * the inherited mBluetoothModule, and passes incoming characteristic values to the inherited
 * mReceiveProtocol for parsing. Many senders first call sendAckTimeOut on mReceiveProtocol and
 * then write to one of two characteristic identifiers. Firmware-update entry is driven by
 * mLocalHandler: startDfuMode posts a delayed start message that calls DfuDelegate.enterDfu, and
 * sendDfuCmd writes the DFU command and schedules a 10-second check that resends it or reports the
 * device as not found.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.communication.PackageBlock;
import com.dravafen.app.communication.SendProtocol;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.database.AlarmItem;
import com.zaldeto.utils.DigitalUtil;

import java.util.List;

public class BleProxy extends BaseBleProxy {

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to get an instance.
	 */
	private static BleProxy bleSendProxy = new BleProxy();

	private BleProxy() {
	}

	public static BleProxy getInstance() {
		return bleSendProxy;
	}

	protected static final int MSG_START_SEND_DFU_CMD = 1;
	protected static final int MSG_TERMINATEPAIRED = 2;
	protected static final int MSG_TERMINATEBINDED = 3;
	protected static final int MSG_CHECK_DFU_WRITE_CMD = 4;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, so messages run
	 * on that thread.
	 */
	protected Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_SEND_DFU_CMD:
				// Drops any duplicate queued copy so one delivery triggers one action.
				mLocalHandler.removeMessages(MSG_START_SEND_DFU_CMD);
				DfuDelegate.getInstance().enterDfu();
				break;
			case MSG_TERMINATEPAIRED:
				mLocalHandler.removeMessages(MSG_TERMINATEPAIRED);
				mBluetoothModule.terminateConnectionPaired(true, "msg");
				break;
			case MSG_TERMINATEBINDED:
				mLocalHandler.removeMessages(MSG_TERMINATEBINDED);
				mBluetoothModule.terminateConnectionBind(true);
				// After unbinding, scanning restarts only if it is not already running, which
				// avoids a second scan.
				if (!mBluetoothModule.isScan()) {
					mBluetoothModule.startScan(getClass().getName()
							+ "MSG_TERMINATEBINDED", false);
				}

				break;
			case MSG_CHECK_DFU_WRITE_CMD:
				mLocalHandler.removeMessages(MSG_CHECK_DFU_WRITE_CMD);
				// retry the DFU command a few times before giving up on the device
				if (mTryCount <= 2) {
					mTryCount++;
					if (mBluetoothModule.IsPaired
							&& (!DfuDelegate.getInstance().isDfuMode() || DfuDelegate
									.getInstance().isStartWriteDfu())) {
						VolleyLog.e("mTryCount=" + mTryCount);
						sendDfuCmd();
						mLocalHandler.sendEmptyMessageDelayed(
								MSG_CHECK_DFU_WRITE_CMD, 10000);

					}

				} else {
					mBluetoothModule.broadCastDeviceNotFound();
				}
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	public void clearWriteBle() {
		mReceiveProtocol.reSet();

	}

	public void parseCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Wraps the raw value with its UUID and the current product type, so parsing runs through
		// the executor and not on the GATT callback.
		PackageBlock blockSegment = new PackageBlock(mReceiveProtocol,
				characteristic.getValue(), characteristic.getUuid().toString(),
				ProductType.mCurreentProductType);
		DravaFenApplication.executeOn(0, blockSegment);
	}

	public boolean sendDfuCmd() {
		// Cancels any pending check, so calling this from the handler or directly never leaves two
		// checks queued.
		mLocalHandler.removeMessages(MSG_CHECK_DFU_WRITE_CMD);
		byte[] data = SendProtocol.getDfuData();
		// Set before the write: its completion callback can arrive before sendClientCmd returns.
		DfuDelegate.getInstance().setStartWriteDfu(true);
		boolean result = mBluetoothModule.sendClientCmd(data,
				"01021921-9E06-A079-2E3F");
		if (result) {
			mLocalHandler.sendEmptyMessageDelayed(MSG_CHECK_DFU_WRITE_CMD,
					10000);
		} else {
			// Clears the flag after a failed write. Otherwise the retry check would treat a write
			// that never happened as started.
			DfuDelegate.getInstance().setStartWriteDfu(false);
		}
		return result;
	}

	public synchronized boolean startLeaningdata() {
		mReceiveProtocol.sendAckTimeOut(5, 0);
		byte[] data = SendProtocol.getLeaningData();
		Log.e("hu", DigitalUtil.bytesToHexString(data) + "-----");
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public synchronized boolean startTimeData() {
		byte[] data = SendProtocol.getTime2Time3();
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public synchronized boolean startSensendata(int value) {
		byte[] data = SendProtocol.getSenseData(value);
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public synchronized boolean startShakeStrength(int value) {
		mReceiveProtocol.sendAckTimeOut(8, value);
		byte[] data = SendProtocol.getShakeStrengthCmd(value);
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public boolean startFetchTimedata(int type) {
		mReceiveProtocol.sendAckTimeOut(3, type);
		byte[] data = SendProtocol.getRealTimeCmd(type);
		return mBluetoothModule.sendClientCmd(data, "01021921-9E06-A079-2E3F");
	}

	/**
	 * The fixed value 20 goes to both the ack timeout and the command builder. The caller's value
	 * goes only into the payload.
	 */
	public boolean controlMidea(int data) {
		mReceiveProtocol.sendAckTimeOut(3, 20);
		byte[] buf = SendProtocol.getMideaCmd(20, data);
		return mBluetoothModule.sendClientCmd(buf, "01021921-9E06-A079-2E3F");
	}

	public boolean syncAlarm(List<AlarmItem> list) {
		byte[] data = SendProtocol.getAlarmData(list);
		mReceiveProtocol.sendAckTimeOut(7, 0);
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public boolean syncSenseData(List<AlarmItem> list) {
		byte[] data = SendProtocol.getAlarmData(list);
		mReceiveProtocol.sendAckTimeOut(7, 0);
		return mBluetoothModule.sendClientCmd(data, "01021925-9E06-A079-2E3F");
	}

	public boolean startPassTimedata(int type) {
		mReceiveProtocol.sendAckTimeOut(4, type);
		byte[] data = null;
		// The type selects the payload: 2 builds the sit-angle data and 5 builds the sleep-angle
		// data.
		if (type == 2) {
			data = SendProtocol.getMonitorSitAngleData();
		} else if (type == 5) {
			data = SendProtocol.getMonitorSleepAngleData();
		}
		return mBluetoothModule.sendClientCmd(data, "01021921-9E06-A079-2E3F");
	}

	public ThPackage getThPackage() {
		return mReceiveProtocol.getmThPackage();

	}

	public enum BabyAckType {
		app, user;
	}

	public boolean sendBabyAlertAck(BabyAckType data, int type) {
		byte[] datas = null;
		// Maps the ack source to its protocol code: app to 1 and user to 2.
		if (data == BabyAckType.app) {
			datas = SendProtocol.getBabyAlertAckData(1, type);
		} else {
			datas = SendProtocol.getBabyAlertAckData(2, type);
		}
		return mBluetoothModule.sendClientCmd(datas, "01021925-9E06-A079-2E3F");

	}

	@Override
	protected void startDfuMode() {
		// Waits five seconds before the handler calls DfuDelegate.enterDfu.
		mLocalHandler.sendMessageDelayed(mLocalHandler.obtainMessage(MSG_START_SEND_DFU_CMD), 5000);

	}
}
