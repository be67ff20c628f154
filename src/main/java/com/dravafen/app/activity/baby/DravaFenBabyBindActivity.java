/*
 * Runs the screen that pairs a baby clip over Bluetooth LE: it asks for Bluetooth to be switched
 * on, registers itself with BleProxy as a scan observer and scans while a 500 ms handler loop
 * animates the search graphics. scanResult hands the first strong enough device to the Bluetooth
 * module's startBind. Two EventBus subscribers finish the flow: "bind_notify" sends the server
 * bind request, and "devicebind" switches the screen to success or failure. The start field
 * records the screen's state, and the clip_start and clip_result click handlers act on it.
 */
package com.dravafen.app.activity.baby;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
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
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenBabyBindActivity extends Activity implements OnClickListener ,ScanObserver{
	/**
	 * Message codes for mLocalHandler; MSG_WHAT_DATA drives the alpha animation, MSG_ROTATION the
	 * spinner, and the two CHECKSCAN codes the periodic scan check.
	 */
	private static final int MSG_WHAT_DATA = 1;
	private static final int MSG_ROTATION = 6;
	private static final int MSG_BLUETOOTH_ON = 4;
	private static final int MSG_BLUETOOTH_OFF = 5;
	private static final int MSG_CHECKSCAN_SCANING = 12;
	private static final int MSG_CHECKSCAN_RESTARTSCAN = 13;
	private static final int MSG_RESTART_BLE = 14;
	
	/**
	 * The scan check fires every 3000 ms; when it stops the bind scan, the scan is restarted 50 ms
	 * later.
	 */
	private static final int CHECK_SCAN_DELAY = 3000;
	private static final int CHECK_RESTARTSCAN_DELAY = 50;
	
	/**
	 * Passed to enableBle and matched again in onActivityResult.
	 */
	private static final int REQUEST_ENBALE_BLE_CODE = 2;
	/**
	 * Values of start: 1 while searching, 2 after a failed bind, 3 after success; the click
	 * listeners in init branch on it.
	 */
	private int START_STATUS = 1;
    private int FAIL_STATUS=2;
    private int SUCC_STATUS=3;
	private int start=START_STATUS;
    /**
     * Spinner angle, stepping 0, 90, 180, 270 and wrapping back to 0.
     */
    private int Rotationvalue=0;
    private Handler mLocalHandler;
    private LinearLayout ll_succ;
    private LinearLayout ll_binding;
    private Button clip_start;
    private ImageView clip_result;
    private ImageView imgv_indicator;
    private ImageView clip_l1,clip_l2,clip_l3,clip_l4;
    private ImageView clip_r1,clip_r2,clip_r3,clip_r4;
    private TextView clip_show;
	private TextView tv_search;
	private TextView tv_desc;
	/**
	 * Lets detach run only once, whether it is reached from the success button or from onDestroy.
	 */
	private boolean isDeatch=false;
    /**
     * Index 0 to 3 of the clip image pair currently shown at full opacity.
     */
    private int Alphavalue=0;
    private BleProxy mBleSendProxy = BleProxy.getInstance();
    private AlertDialog mBluetoothDialog;
    private View main_bg;
    
	public static void show(Activity ac) {
		Intent intent = new Intent();
		intent.setClass(ac, DravaFenBabyBindActivity.class);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DravaFenBabyInfoActivity.isHistory = false;
        setContentView(R.layout.activity_baby_bind);
        main_bg = (View) findViewById(R.id.main_bg);
        AppUtil.setBackground(main_bg, getResources(), R.drawable.bg_bind);
        // Created in onCreate, so its messages run on the main thread and may touch views
        // directly.
        mLocalHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WHAT_DATA:
					// Removing any pending copy first leaves at most one queued tick, so a second
					// call from onStart does not double the animation speed.
					this.removeMessages(MSG_WHAT_DATA);
					show_Alpha();
					break;
                case  MSG_ROTATION:
                	mLocalHandler.removeMessages(MSG_ROTATION);
                     Show_Rotation();
					break;
                case MSG_CHECKSCAN_SCANING:
                	this.removeMessages(MSG_CHECKSCAN_SCANING);
                	// Re-armed before the stop attempt, so the 3 s check keeps repeating until
                	// onPause removes it.
                	this.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
                	// The restart is queued only when stopBindScan returns true.
                	if (mBleSendProxy.stopBindScan()) {
                		this.sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN, CHECK_RESTARTSCAN_DELAY);
                	}
                	break;
                case MSG_CHECKSCAN_RESTARTSCAN:
                	this.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
                	mBleSendProxy.startBindScan();
                	break;
				}
			}
		};
		mBleSendProxy.initBind();
        init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		// Both animations reschedule themselves every 500 ms until their messages are removed.
		show_Alpha();
		Show_Rotation();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the periodic check and the scan, clears the bind flag and unregisters the
		// observer, so scanResult is not delivered while the screen is hidden.
		mLocalHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
		mLocalHandler.removeMessages(MSG_CHECKSCAN_SCANING);
		mBleSendProxy.stopScan();
		mBleSendProxy.setiBInd(false);
		mBleSendProxy.UnregisterScanObserver(this);
		mLocalHandler.removeMessages(MSG_RESTART_BLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!mBleSendProxy.isEnableBle()) {
			// The dialog is built once and reused; its positive button asks the proxy to enable
			// Bluetooth, and the outcome returns through onActivityResult.
			if (null == mBluetoothDialog) {
				final Resources res = getResources();
				mBluetoothDialog = new AlertDialog(this);
				mBluetoothDialog.builder().setCancelable(false)
						.setTitle(res.getString(R.string.ble_dialog_title))
						.setPositiveButton(res.getString(R.string.ble_dialog_ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mBleSendProxy.enableBle(DravaFenBabyBindActivity.this, REQUEST_ENBALE_BLE_CODE);
								}
							})
						.setNegativeButton(res.getString(R.string.ble_dialog_cancel),
						new OnClickListener() {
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
		// Scanning is started even while Bluetooth is off; after the user enables it,
		// onActivityResult starts the scan again.
		mBleSendProxy.setiBInd(true);
		mBleSendProxy.registerScanObserver(this);
		mBleSendProxy.startScan(false);
		mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
		// When the proxy already reports a bound device, the success screen is shown at once.
		if (mBleSendProxy.isBinded()) {
			//已经绑定过
			clip_regisiter_succ();
		} else {
			//1分钟后发送MSG_RESTART_BLE
			mLocalHandler.sendEmptyMessageDelayed(MSG_RESTART_BLE, 60000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ENBALE_BLE_CODE:
				// Only RESULT_OK restarts the scan; a refusal leaves the screen waiting.
				if(resultCode == Activity.RESULT_OK) {
					VolleyLog.e("REQUEST_ENBALE_BLE_CODE ok ");
					mBleSendProxy.startScan(false);
				}
				break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// detach runs before super.onDestroy, and the background is released afterwards.
		detach();
		super.onDestroy();
		AppUtil.clearBackground(main_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			// Ends the bind session before leaving through the back arrow.
			mBleSendProxy.terminateBleBind();
			super.onBackPressed();
			break;
		}
	}
	
	private void detach() {
		if (isDeatch == false) {
			isDeatch = true;
			EventBus.getDefault().unregister(this);
			mLocalHandler.removeMessages(MSG_WHAT_DATA);
			mLocalHandler.removeMessages(MSG_ROTATION);
			mLocalHandler.removeMessages(MSG_BLUETOOTH_ON);
			mLocalHandler.removeMessages(MSG_BLUETOOTH_OFF);
			mBleSendProxy.terminateBleBind();
		}
	}

	private void init(){
		findViewById(R.id.imgv_back).setOnClickListener(this);
		tv_search=(TextView)findViewById(R.id.tv_search);
		clip_l1=(ImageView)findViewById(R.id.clip_l1);
		clip_l2=(ImageView)findViewById(R.id.clip_l2);
		clip_l3=(ImageView)findViewById(R.id.clip_l3);
		clip_l4=(ImageView)findViewById(R.id.clip_l4);
		clip_r1=(ImageView)findViewById(R.id.clip_r1);
		clip_r2=(ImageView)findViewById(R.id.clip_r2);
		clip_r3=(ImageView)findViewById(R.id.clip_r3);
		clip_r4=(ImageView)findViewById(R.id.clip_r4);
        clip_show=(TextView)findViewById(R.id.clip_show);
        ll_succ=(LinearLayout)findViewById(R.id.ll_succ);
        imgv_indicator = (ImageView)findViewById(R.id.imgv_indicator);
        tv_desc = (TextView)findViewById(R.id.tv_desc);
        clip_result=(ImageView)findViewById(R.id.clip_result);
        // Stays disabled until clip_regisiter_fail enables it, so a tap on it counts as a retry
        // only after a failure.
        clip_result.setEnabled(false);
        clip_result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry resets the screen to searching, checks Bluetooth again, closes the
				// previous bind connection, re-initialises binding and restarts the scan, the scan
				// check and the spinner.
				if(start==FAIL_STATUS){
					tv_search.setVisibility(View.VISIBLE);
					clip_result.setEnabled(false);
					start=START_STATUS;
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
        
        clip_start=(Button)findViewById(R.id.clip_start);
        ll_binding=(LinearLayout)findViewById(R.id.ll_binding);
        ll_succ.setVisibility(View.INVISIBLE);
        clip_start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(start==START_STATUS){
					
				}
				// After success the handler detaches and goes to the main screen, clearing the
				// stack above it.
				if(start==SUCC_STATUS){
					detach();
					ActivityProxy.moveToMainActivityClearTop(DravaFenBabyBindActivity.this);
				}
				// This branch only resets the view to searching and restarts the spinner; unlike
				// the clip_result retry, it does not restart the scan.
				if(start==FAIL_STATUS){
					start=START_STATUS;
					clip_show.setVisibility(View.VISIBLE);
					ll_succ.setVisibility(View.INVISIBLE);
					Show_Rotation();
				}
			}
		});
	}
	
	/**
	 * Same prompt as in onResume, sharing the one mBluetoothDialog instance.
	 */
	private void checkBleEnable() {
		if (!mBleSendProxy.isEnableBle()) {
			if (null == mBluetoothDialog) {
				final Resources res = getResources();
				mBluetoothDialog = new AlertDialog(this);
				mBluetoothDialog.builder()
				.setCancelable(false)
					.setTitle(res.getString(R.string.ble_dialog_title))
					.setPositiveButton(
						res.getString(R.string.ble_dialog_ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mBleSendProxy.enableBle(DravaFenBabyBindActivity.this, REQUEST_ENBALE_BLE_CODE);
							}
						})
					.setNegativeButton(
						res.getString(R.string.ble_dialog_cancel),
						new OnClickListener() {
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
	
	/**
	 * Success shows the success screen and saves the current product type for the logged-in user;
	 * any other BindReq value shows the failure screen.
	 */
	@Subscriber(tag = "devicebind")
	private void devicebindListener(AccountTag.BindReq bean) {
		if ( bean == AccountTag.BindReq.Success) {
			clip_regisiter_succ();
			DravaFenControl.saveBabyInt(DataManager.getInstance().getUsername(), ProductType.mCurreentProductType);
		} else {
			clip_regisiter_fail();
		}
	}
	
	@Subscriber(tag = "bind_notify")
	private void bindSucc(String bean) {
		// Records the bound state in preferences before the server request is sent.
		SPUtil.put("isBind", "true");
		DravaFenJson json = new DravaFenJson();
		DeviceInfo de = DataManager.getInstance().getmDeviceInfo();
		// Builds the bind request from the current DeviceInfo, using the show name for both name
		// fields plus the proxy's primary service and the firmware and hardware values.
		RequestManager.getInstance().getmAccountReq()
			.device_bind(json.getDeviceMap(
							de.getShowDeviceName(),
							de.getShowDeviceName(),
							mBleSendProxy.getPrimaryService(),
							de.getFireware(), de.getHardare()));
	}
	
	/**
	 * Posts events that close GPS and dismiss its indicator and clears stored GPS data, then stops
	 * both animations and shows the success layout.
	 */
	private void clip_regisiter_succ(){
		EventBus.getDefault().post(GpsTag.GpsControl.Close, "GpsSwitch");
		EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");
		GpsData.getInstance().clearGps();
		mLocalHandler.removeMessages(MSG_ROTATION);
		mLocalHandler.removeMessages(MSG_WHAT_DATA);
		clip_result.setRotation(0f);
		start=SUCC_STATUS;
		ll_succ.setVisibility(View.VISIBLE);
		imgv_indicator.setImageResource(R.drawable.sign_icon_clip_ok_cn);
        tv_desc.setText(R.string.bind_success);
        clip_show.setVisibility(View.INVISIBLE);
		ll_succ.setVisibility(View.VISIBLE);
        clip_start.setVisibility(View.VISIBLE);
        ll_binding.setVisibility(View.INVISIBLE);
        invisible_clip_g();
	}
	
	/**
	 * Stops only the spinner, leaving the alpha loop running, and turns clip_result into the retry
	 * button.
	 */
	private void clip_regisiter_fail(){
		mLocalHandler.removeMessages(MSG_ROTATION);
		clip_result.setRotation(0f);
		start=FAIL_STATUS;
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
	 * Highlights one pair and fades the rest by depth: with Alphavalue 0, pair 1 is at 255 and
	 * pairs 2 to 4 at 150, 100 and 50; on the next tick pair 1 drops to 200 and pair 2 rises to
	 * 255.
	 */
	private void show_Alpha(){
        clip_l1.setImageAlpha(Alphavalue==0?255:200);
        clip_r1.setImageAlpha(Alphavalue==0?255:200);
        clip_l2.setImageAlpha(Alphavalue==1?255:150);
        clip_r2.setImageAlpha(Alphavalue==1?255:150);
        clip_l3.setImageAlpha(Alphavalue==2?255:100);
        clip_r3.setImageAlpha(Alphavalue==2?255:100);
        clip_l4.setImageAlpha(Alphavalue==3?255:50);
        clip_r4.setImageAlpha(Alphavalue==3?255:50);
        Alphavalue++;
        if(Alphavalue==4){
        	Alphavalue=0;
        }
        mLocalHandler.sendEmptyMessageDelayed(MSG_WHAT_DATA, 500);
	}
	
	private void invisible_clip_g(){
		clip_l1.setVisibility(View.INVISIBLE);
		clip_l2.setVisibility(View.INVISIBLE);
		clip_l3.setVisibility(View.INVISIBLE);
		clip_l4.setVisibility(View.INVISIBLE);
		clip_r1.setVisibility(View.INVISIBLE);
		clip_r2.setVisibility(View.INVISIBLE);
		clip_r3.setVisibility(View.INVISIBLE);
		clip_r4.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each tick applies the stored angle and then advances it, so ticks show 0, 90, 180 and 270,
	 * then 0 again.
	 */
	private void Show_Rotation(){
		clip_result.setRotation(Rotationvalue);
		Rotationvalue+=90;
		if(Rotationvalue==360){
			Rotationvalue=0;
		}
		mLocalHandler.sendEmptyMessageDelayed(MSG_ROTATION, 500);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the scan observer and is then passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBleSendProxy.UnregisterScanObserver(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void scanResult(BluetoothDevice info, int rssi) {
		// Results are ignored while the proxy disallows binding a new device or when the signal is
		// weaker than -90 dBm.
		if (!mBleSendProxy.isAllowBindNewDevice()) {
			return;
		}
		if (rssi < -90) {
			return;
		}
		// The first accepted device stops the scan, so later results do not start a second bind.
		mBleSendProxy.stopScan();
		try {
			// Calls the module's startBind by reflection with the device address; a missing method
			// is only logged, with the address and RSSI.
			DravaFenApplication.executeMethodOn(0, mBleSendProxy.getmBluetoothModule(), "startBind",  info.getAddress());
		} catch (NoSuchMethodException e) {
			VolleyLog.e("===NoSuchMethodException =%s rssi=%d", info.getAddress(), rssi);
		}
	}
}
