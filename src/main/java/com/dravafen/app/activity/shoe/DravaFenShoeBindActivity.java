/*
 * Screen that pairs a shoe device over Bluetooth LE through the shared BleProxy. On resume it
 * offers to enable Bluetooth if it is off, registers itself as scan observer and starts a scan,
 * while a handler watchdog ticks every 7 s and restarts the bind scan 2 s after each stop that
 * reports true. scanResult hands a near enough device to the Bluetooth module's startBind. An
 * EventBus "bind_notify" event then sends device details to the server, and a "devicebind" event
 * switches the screen to the success or failure state kept in start. Until a result arrives, a 500
 * ms handler loop turns the loading image in 90° steps.
 */
package com.dravafen.app.activity.shoe;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.activity.DravaFenInformationActivity;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.tag.GpsTag;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenShoeBindActivity extends Activity
        implements View.OnClickListener, ScanObserver {
    /**
     * The three screen states held in start: scanning or binding, failed with retry allowed, and
     * bound.
     */
    private int START_STATUS = 1;
    private int FAIL_STATUS = 2;
    private int SUCC_STATUS = 3;
    private int start = START_STATUS;
    /**
     * Current angle of the loading image, stepped 0, 90, 180, 270 and back to 0 by Show_Rotation.
     */
    private int Rotationvalue = 0;
    private BleProxy mBleSendProxy = BleProxy.getInstance();

    private static final int REQUEST_ENBALE_BLE_CODE = 2;
    private static final int MSG_ROTATION = 6;
    private static final int MSG_BLUETOOTH_ON = 4;
    private static final int MSG_BLUETOOTH_OFF = 5;
    private static final int MSG_CHECKSCAN_SCANING = 12;
    private static final int MSG_CHECKSCAN_RESTARTSCAN = 13;
    private static final int MSG_RESTART_BLE = 14;

    /**
     * Watchdog period in ms, followed by a 2000 ms pause between stopping and restarting the bind
     * scan.
     */
    private static final int CHECK_SCAN_DELAY = 7000;
    private static final int CHECK_RESTARTSCAN_DELAY = 2000;

    private TextView tv_search;
    private TextView clip_show;
    private ImageView imgv_indicator;
    private ImageView clip_result;
    private TextView tv_desc;
    private LinearLayout ll_succ;
    private LinearLayout ll_binding;
    private LinearLayout ll_bind_succ;
    private ImageView imgv_bind;
    private Button clip_start;

    private AlertDialog mBluetoothDialog;

    /**
     * Each case first removes pending copies of its own message, so at most one of each stays
     * queued while the loops reschedule themselves.
     */
    private Handler mLocalHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECKSCAN_SCANING:
                    // Reschedules itself before doing any work, so the watchdog keeps running
                    // until onPause or a retry path removes it.
                    removeMessages(MSG_CHECKSCAN_SCANING);
                    sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
                    if (mBleSendProxy.stopBindScan()) {
                        sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN, CHECK_RESTARTSCAN_DELAY);
                    }
                    break;
                case MSG_CHECKSCAN_RESTARTSCAN:
                    removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
                    mBleSendProxy.startBindScan();
                    break;
                case MSG_WHAT_DATA:
                    removeMessages(MSG_WHAT_DATA);
                    show_Alpha();
                    break;
                case MSG_ROTATION:
                    mLocalHandler.removeMessages(MSG_ROTATION);
                    Show_Rotation();
                    break;
            }
        }
    };
    private static final int MSG_WHAT_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared static flag before the layout is set up.
        DravaFenInformationActivity.isHistory = false;
        setContentView(R.layout.activity_shoe_bind);
        // Bind mode is prepared in the proxy before the views are wired and before onResume starts
        // any scan.
        mBleSendProxy.initBind();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "devicebind" and "bind_notify" subscribers only receive events while registered;
        // unregistering happens in detach. The alpha and rotation loops both start here.
        EventBus.getDefault().register(this);
        show_Alpha();
        Show_Rotation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * While in the background, scanning and the watchdog stop, bind mode is left, and the 60 s
     * timer set in onResume is dropped.
     */
    public void onPause() {
        super.onPause();
        mLocalHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
        mLocalHandler.removeMessages(MSG_CHECKSCAN_SCANING);
        mBleSendProxy.stopScan();
        mBleSendProxy.setiBInd(false);
        mBleSendProxy.UnregisterScanObserver(this);
        mLocalHandler.removeMessages(MSG_RESTART_BLE);
    }

    public void onResume() {
        super.onResume();
        // The dialog is built once and reused. Its negative button only dismisses it, so the scan
        // below still starts with Bluetooth off.
        if (!mBleSendProxy.isEnableBle()) {
            if (mBluetoothDialog == null) {
                Resources r = getResources();
                mBluetoothDialog = new AlertDialog(this);
                mBluetoothDialog.builder().setCancelable(false)
                        .setTitle(r.getString(R.string.ble_dialog_title))
                        .setPositiveButton(r.getString(R.string.ble_dialog_ok),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mBleSendProxy.enableBle(DravaFenShoeBindActivity.this, REQUEST_ENBALE_BLE_CODE);
                                    }
                                })
                        .setNegativeButton(r.getString(R.string.ble_dialog_cancel),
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
        // Bind mode is set and the observer registered before the scan starts, so results reach
        // scanResult.
        mBleSendProxy.setiBInd(true);
        mBleSendProxy.registerScanObserver(this);
        mBleSendProxy.startScan(false);
        mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
        // A device that is already bound goes straight to the success state; otherwise a 60 s
        // MSG_RESTART_BLE is queued.
        if (mBleSendProxy.isBinded()){
            clip_regisiter_succ();
        }else {
            mLocalHandler.sendEmptyMessageDelayed(MSG_RESTART_BLE, 60 * 1000);
        }
    }

    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // When the user accepts the system request to enable Bluetooth, the scan is started again.
        if (request == REQUEST_ENBALE_BLE_CODE) {

            if (result == Activity.RESULT_OK) {
                VolleyLog.e("REQUEST_ENBALE_BLE_CODE ok ");
                mBleSendProxy.startScan(false);
            }
        }
    }

    protected void onDestroy() {
        detach();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back arrow ends the bind in the proxy before leaving the screen.
        if (v.getId() == R.id.imgv_back) {
            mBleSendProxy.terminateBleBind();
            onBackPressed();
        }
    }

    /**
     * Guard so that detach's work runs once, even when both the success button and onDestroy call
     * it.
     */
    private boolean isDeatch = false;

    private void detach() {
        if (!isDeatch) {
            isDeatch = true;
            EventBus.getDefault().unregister(this);
            mLocalHandler.removeMessages(MSG_WHAT_DATA);
            mLocalHandler.removeMessages(MSG_ROTATION);
            mLocalHandler.removeMessages(MSG_BLUETOOTH_ON);
            mLocalHandler.removeMessages(MSG_BLUETOOTH_OFF);
            mBleSendProxy.terminateBleBind();
        }
    }

    private void init() {
        ImageView imgv_back = (ImageView) findViewById(R.id.imgv_back);
        imgv_back.setOnClickListener(this);

        imgv_bind = (ImageView)findViewById(R.id.imgv_bind_shoe);
        ll_bind_succ = (LinearLayout)findViewById(R.id.ll_bind_shoe);
        imgv_bind.setVisibility(View.VISIBLE);
        ll_bind_succ.setVisibility(View.GONE);

        tv_search = (TextView) findViewById(R.id.tv_search);
        clip_show = (TextView) findViewById(R.id.clip_show);

        ll_succ = (LinearLayout) findViewById(R.id.ll_succ);
        imgv_indicator = (ImageView) findViewById(R.id.imgv_indicator);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        clip_result = (ImageView) findViewById(R.id.clip_result);
        // The retry image stays disabled until clip_regisiter_fail enables it.
        clip_result.setEnabled(false);
        clip_result.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry only works in the failed state. It resets the views to scanning, checks
                // Bluetooth, tears down the previous bind connection and re-initialises bind mode.
                // It then restarts the scan, the watchdog and the rotation that the failure had
                // stopped.
                if (start == FAIL_STATUS) {
                    imgv_bind.setVisibility(View.VISIBLE);
                    ll_bind_succ.setVisibility(View.GONE);
                    tv_search.setVisibility(View.VISIBLE);
                    clip_result.setEnabled(false);
                    start = START_STATUS;
                    clip_show.setVisibility(View.VISIBLE);
                    ll_succ.setVisibility(View.INVISIBLE);
                    clip_result.setImageResource(R.drawable.ic_loading);
                    checkBleEnable();
                    mBleSendProxy.terminateConnectionBind(true);
                    mBleSendProxy.initBind();
                    mBleSendProxy.setiBInd(true);
                    mBleSendProxy.startScan(false);
                    mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
                    Show_Rotation();
                }
            }
        });
        clip_start = (Button) findViewById(R.id.clip_start);

        ll_binding = (LinearLayout) findViewById(R.id.ll_binding);
        ll_succ.setVisibility(View.INVISIBLE);
        clip_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int temp = start;
                int START = START_STATUS;
                // In the success state, the button detaches and opens the main screen, clearing
                // the activities above it.
                if (start == SUCC_STATUS) {
                    detach();
                    ActivityProxy.moveToMainActivityClearTop(DravaFenShoeBindActivity.this);
                }
                // In the failed state, the button returns to the scanning view and restarts the
                // rotation, but starts no new scan.
                if (start == FAIL_STATUS) {
                    start = START_STATUS;
                    clip_show.setVisibility(View.VISIBLE);
                    ll_succ.setVisibility(View.INVISIBLE);
                    Show_Rotation();
                }
            }
        });
    }

    /**
     * Shares mBluetoothDialog with onResume, so the two paths never build two dialogs.
     */
    private void checkBleEnable() {
        if (!mBleSendProxy.isEnableBle()) {
            if (mBluetoothDialog == null) {
                Resources r = getResources();
                mBluetoothDialog = new AlertDialog(this);
                mBluetoothDialog.builder().setCancelable(false)
                        .setTitle(r.getString(R.string.ble_dialog_title))
                        .setPositiveButton(r.getString(R.string.ble_dialog_ok),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mBleSendProxy.enableBle(DravaFenShoeBindActivity.this, REQUEST_ENBALE_BLE_CODE);
                                    }
                                })
                        .setNegativeButton(r.getString(R.string.ble_dialog_cancel),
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

    @Subscriber(tag = "devicebind")
    private void devicebindListener(AccountTag.BindReq request) {
        // On success it shows the bound state and stores the current product type under the
        // logged-in username; any other result shows the failure state.
        if (request == AccountTag.BindReq.Success) {
            clip_regisiter_succ();
            DravaFenControl.saveBabyInt(DataManager.getInstance().getUsername(), ProductType.mCurreentProductType);
        } else {
            clip_regisiter_fail();
        }
    }

    @Subscriber(tag="bind_notify")
    private void bindSucc(String msg){
        // Sends the bind request with the device's display name passed twice, the proxy's primary
        // service, and the firmware and hardware values from the stored DeviceInfo.
        DravaFenJson dravaFenJson = new DravaFenJson();
        DeviceInfo mDeviceInfo = DataManager.getInstance().getmDeviceInfo();
        RequestManager.getInstance().getmAccountReq()
                .device_bind(dravaFenJson.getDeviceMap(
                        mDeviceInfo.getShowDeviceName(),
                        mDeviceInfo.getShowDeviceName(),
                        mBleSendProxy.getPrimaryService(),
                        mDeviceInfo.getFireware(),
                        mDeviceInfo.getHardare()));
    }

    /**
     * Success also closes GPS through two EventBus posts and clears stored GPS data. It stops the
     * rotation and alpha loops and puts the image back at 0°.
     */
    private void clip_regisiter_succ() {
        imgv_bind.setVisibility(View.GONE);
        ll_bind_succ.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(GpsTag.GpsControl.Close, "GpsSwitch");
        EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");
        GpsData.getInstance().clearGps();

        mLocalHandler.removeMessages(MSG_ROTATION);
        mLocalHandler.removeMessages(MSG_WHAT_DATA);
        clip_result.setRotation(0);
        start = SUCC_STATUS;
        ll_succ.setVisibility(View.VISIBLE);
        imgv_indicator.setImageResource(R.drawable.sign_icon_clip_ok_cn);
        tv_desc.setText(R.string.bind_success);
        clip_show.setVisibility(View.INVISIBLE);
        ll_succ.setVisibility(View.VISIBLE);
        clip_start.setVisibility(View.VISIBLE);
        ll_binding.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the rotation, resets the angle and enables the retry image that the retry listener in
     * init checks.
     */
    private void clip_regisiter_fail() {
        mLocalHandler.removeMessages(MSG_ROTATION);
        clip_result.setRotation(0);
        start = FAIL_STATUS;
        clip_show.setVisibility(View.INVISIBLE);
        clip_result.setEnabled(true);
        ll_succ.setVisibility(View.VISIBLE);
        imgv_indicator.setImageResource(R.drawable.ic_error);
        tv_desc.setText(R.string.bind_fail);
        clip_result.setImageResource(R.drawable.sign_icon_clip_again_cn);
        clip_result.setVisibility(View.VISIBLE);
        tv_search.setVisibility(View.INVISIBLE);
    }

    /**
     * Counter cycling 1, 2, 3, 0, advanced every 500 ms by show_Alpha.
     */
    private int Alphavalue = 0;

    /**
     * Each call advances the counter and queues MSG_WHAT_DATA 500 ms later, whose handler calls
     * back here. The result is a loop until that message is removed; for example, 3 goes to 4,
     * which wraps to 0.
     */
    private void show_Alpha() {
        Alphavalue++;
        if (Alphavalue == 4) {
            Alphavalue = 0;
        }
        mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_DATA, 500);
    }

    /**
     * Applies the current angle, then advances it: 0, 90, 180, 270, then 360 wraps to 0. At 500 ms
     * per step, one full turn takes 2 s.
     */
    private void Show_Rotation() {
        clip_result.setRotation(Rotationvalue);
        Rotationvalue = Rotationvalue + 90;
        if (Rotationvalue == 360) {
            Rotationvalue = 0;
        }
        mLocalHandler.sendEmptyMessageDelayed(MSG_ROTATION, 500);
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also unregisters the scan observer, the same step onPause takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBleSendProxy.UnregisterScanObserver(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void scanResult(BluetoothDevice mBluetoothDevice, int mRssi) {
        // Results are ignored unless the proxy allows a new device, and also when the signal is
        // weaker than -90 dBm, for example -95.
        if (!mBleSendProxy.isAllowBindNewDevice()) return;
        if (mRssi < -90) return;//找不到对应的范围，请靠近鞋子后重试
        // Stopping the scan first keeps later results from starting a second bind.
        mBleSendProxy.stopScan();
        try {
            // startBind is called by name on the proxy's Bluetooth module with the device address.
            // If no such method exists, the error is only logged and the scan stays stopped.
            DravaFenApplication.executeMethodOn(0, mBleSendProxy.getmBluetoothModule(), "startBind", mBluetoothDevice.getAddress());
        } catch (NoSuchMethodException e) {
            VolleyLog.e("===NoSuchMethodException =%s rssi=%d", mBluetoothDevice.getAddress(), mRssi);
        }
    }

}
