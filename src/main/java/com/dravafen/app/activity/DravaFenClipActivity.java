/*
 * Runs the screen that binds a Bluetooth clip to the account and, when needed, updates its
 * firmware. onResume checks Bluetooth, location permission and GPS, starts a scan, and arms a
 * 10-second watchdog on mLocalHandler that restarts a stalled bind scan. The first strong scan
 * result starts binding; a "bind_notify" event leads through "devicebind" to the success layout,
 * and a failure shows a retry image. The int field start (START/FAIL/SUCC) and a 90-degree
 * rotation loop on clip_result drive the screen. Firmware broadcasts and download callbacks are
 * posted to mLocalHandler, so dialog updates run on the main thread.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuCheckListener;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.dialog.AlertUpgradeDialog;
import com.dravafen.app.download.FileDownLoadBlock;
import com.dravafen.app.download.FileDownLoadObserver;
import com.dravafen.app.download.FileDownLoadSubject;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AlertUtils;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;
import com.zaldeto.utils.PermissionSettingPage;
import com.zaldeto.utils.PermissionUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenClipActivity extends Activity
		implements   DfuCheckListener,
					 		   FileDownLoadObserver, ScanObserver,View.OnClickListener
{
	/**
	 * what codes for mLocalHandler and handler; MSG_RESTART_BLE and MSG_DFU_DOWNLOAD_FAIL are
	 * sent, but mLocalHandler has no case for them, so they go to default and do nothing.
	 */
	private static final int MSG_ROTATION=6;
	private static final int REQUEST_ENBALE_BLE_CODE = 2;
	private static final int MSG_BLUETOOTH_ON = 4;
	private static final int MSG_BLUETOOTH_OFF = 5;
	
	private static final int MSG_DFU_PROGRESS = 8;
	private static final int MSG_DFU_STATUS = 9;
	private static final int MSG_DFU_DOWNLOAD_SUCC = 10;
	private static final int MSG_DFU_DOWNLOAD_FAIL = 11;
	private static final int MSG_CHECKSCAN_SCANING=12;
	private static final int MSG_CHECKSCAN_RESTARTSCAN=13;
	private static final int MSG_RESTART_BLE=14;
    /**
     * Both delays are in milliseconds: the scan watchdog runs every 10 s, and a stalled bind scan
     * restarts 2 s after the Bluetooth module is closed.
     */
    private static final int CHECK_SCAN_DELAY = 10000;
    private static final int CHECK_RESTARTSCAN_DELAY = 2000;
    private int START_STATUS = 1;
    private int FAIL_STATUS = 2;
    private int SUCC_STATUS = 3;
    /**
     * Screen state read by both button listeners: START while searching, FAIL after a bind error,
     * SUCC after binding. Only clip_register_succ, clip_register_fail and the two reset paths in
     * init change it.
     */
    private int start = START_STATUS;
    /**
     * Current angle for the loading image; Show_Rotation keeps it at 0, 90, 180 or 270.
     */
    private int Rotationvalue=0;
    private BleProxy mBleSendProxy = BleProxy.getInstance();
    private DeviceInfo mDeviceInfo;
    private BroadcastNotifier mBroadcastNotifier;
    private DfuDelegate mDfuDelegate = DfuDelegate.getInstance();
    private FileDownLoadSubject mFileDownLoadSubject = FileDownLoadSubject.getInstance();
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    private AlertDialog mAlertDialog;
    private AlertUpgradeDialog mAlertUpgradeDialog;
    private AlertDialog mBluetoothDialog;
    private View main_bg;
    private LinearLayout ll_binding;
    private LinearLayout ll_succ;
    private TextView clip_show;
    private ImageView imgv_indicator;
    private ImageView clip_result;
    private Button clip_start;
    private TextView tv_search;
    private TextView tv_desc;
    private AlertUtils alertUtilsOpenGps;
    private AlertUtils alertUtils;
	private LocationManager locationManager;
	private AlertUtils alertUtilsDigp;
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DravaFenClipActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    

    /**
     * Turns DFU broadcasts into handler messages with the value in arg1, so the dialog updates run
     * on the main thread. Registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver mDfuBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("DFU_UPGRADE_PROGRESS")) {
                mLocalHandler.obtainMessage(MSG_DFU_PROGRESS, intent.getIntExtra("UPGRADE_PROGRESS", 0), 0).sendToTarget();
                return;
            }

            if (action.equals("DFU_UPGRADE_STATUS")) {
                // If the extra is missing the default -2 is used, which the handler only logs as
                // "dfu starting".
                int status = intent.getIntExtra("UPGRADE_STATUS", -2);
                mLocalHandler.obtainMessage(MSG_DFU_STATUS, status, 0).sendToTarget();
                return;
            }
        }
    };

    /**
     * Handles a "bind_notify" event; the notification text is not read.
     */
    @Subscriber(tag = "bind_notify")
    private void bindSucc(String notification) {
        // Posting Success on "devicebind" reaches devicebindListener in this class, which switches
        // to the success layout. The server device_bind request below is sent afterwards.
        EventBus.getDefault().post(AccountTag.BindReq.Success, "devicebind");

        SPUtil.put("isBind", "true");
        DravaFenJson msgJson = new DravaFenJson();
        // A local variable that hides the field, so the request uses the DataManager device info
        // as it is at this moment, not the copy taken in onCreate.
        DeviceInfo mDeviceInfo = DataManager.getInstance().getmDeviceInfo();
        DravaFenControl.saveBoolean(DataManager.getInstance().getUsername(),false);
        // Both the first and second map arguments are given the display name; the primary service
        // comes from the BLE proxy.
        RequestManager.getInstance().getmAccountReq().device_bind(msgJson.getDeviceMap(
                mDeviceInfo.getShowDeviceName(), mDeviceInfo.getShowDeviceName(),
                mBleSendProxy.getPrimaryService(),
                mDeviceInfo.getFireware(),mDeviceInfo.getHardare()
        ));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The three AlertUtils instances are separate: alertUtils for location permission,
        // alertUtilsDigp for GPS, and alertUtilsOpenGps is only created here.
        alertUtilsDigp = new AlertUtils();
        alertUtilsOpenGps = new AlertUtils();
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    alertUtils = new AlertUtils();
        DravaFenTargetActivity.isHistory=false;
        setContentView(R.layout.dravafen_clip_layout);
        main_bg = findViewById(R.id.main_bg);
        AppUtil.setBackground(main_bg, getResources(), R.drawable.bg);
        mBroadcastNotifier = new BroadcastNotifier(this);
        mDeviceInfo = DataManager.getInstance().getmDeviceInfo();
        // Prepares the proxy for a bind before init starts the loading animation and onResume
        // starts scanning.
        mBleSendProxy.initBind();
        init();
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	mBroadcastNotifier.registerBroadcastReceiver(mDfuBroadcastReceiver,
                "DFU_UPGRADE_PROGRESS",
                "DFU_UPGRADE_STATUS");
    	// Registers for firmware-version checks and download callbacks; onStop undoes both along
    	// with the broadcast receiver. EventBus is unregistered only in detach.
    	mDfuDelegate.registerCheckListener(this);
        mFileDownLoadSubject.registerObservers(this);
        EventBus.getDefault().register(this);
        // Starts the 500 ms rotation loop, which runs until a success or failure handler removes
        // MSG_ROTATION.
        Show_Rotation(); 
        if (DfuDelegate.getInstance().isDfuMode()) {
            return;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the watchdog and scan restart so no scan starts while the screen is paused;
        // onResume arms them again.
        mLocalHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
        mLocalHandler.removeMessages(MSG_CHECKSCAN_SCANING);
        mBleSendProxy.stopScan();
        // Mirrors setiBInd(true) in onResume, so the proxy is in bind mode only while this screen
        // is in front.
        mBleSendProxy.setiBInd(false);
        mBleSendProxy.UnregisterScanObserver(this);
        mLocalHandler.removeMessages(MSG_RESTART_BLE);
    }

    /**
     * Guard that makes detach run only once, although both onDestroy and the success button call
     * it.
     */
    private boolean isdetach = false;
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so after the user returns from the Bluetooth, permission or
        // location settings the checks run again and close dialogs that are no longer needed.
        checkBleEnable();
        // Closes any open module connection before the fresh scan below.
        mBleSendProxy.getmBluetoothModule().makeSureClose();
        mBleSendProxy.setiBInd(true);
        mBleSendProxy.registerScanObserver(this);
        mBleSendProxy.startScan(false);
        mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
        // If the proxy is already bound, the success layout is shown at once instead of waiting
        // for a bind event.
        if (mBleSendProxy.isBinded()){
            clip_regisiter_succ();
        } else {
            mLocalHandler.sendEmptyMessageDelayed(MSG_RESTART_BLE, 60000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a granted Bluetooth-enable request restarts the scan; any other request code or
        // result is ignored here.
        if (requestCode == REQUEST_ENBALE_BLE_CODE
                && resultCode == Activity.RESULT_OK)
        {
            mBleSendProxy.startScan(false);
        }
    }

    @Override
    protected void onStop(){
    	super.onStop();
    	mBroadcastNotifier.unRegisterBroadCastReceiver(mDfuBroadcastReceiver);
    	mDfuDelegate.unregisterCheckListener(this);
        mFileDownLoadSubject.unRegisterObservers(this);
    }

    @Override
    protected void onDestroy() {
    	VolleyLog.e("DravaFenClipActivity onDestroy");
        AppUtil.clearBackground(main_bg);
        super.onDestroy();
        // detach runs after super.onDestroy; because of isdetach it does nothing if the success
        // button already ran it.
        detach();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.imgv_back:
                // Ends the bind before going back.
                mBleSendProxy.terminateBleBind();
                super.onBackPressed();
                break;
        }
    }

    /**
     * Runs once: it drops EventBus subscriptions, pending rotation and Bluetooth messages, and the
     * BLE bind.
     */
    private void detach(){
        if (!isdetach){
            isdetach = true;

            EventBus.getDefault().unregister(this);
            mLocalHandler.removeMessages(MSG_ROTATION);
            mLocalHandler.removeMessages(MSG_BLUETOOTH_ON);
            mLocalHandler.removeMessages(MSG_BLUETOOTH_OFF);
            mBleSendProxy.terminateBleBind();
        }
    }

    /**
     * Checks three things in order: the Bluetooth adapter, the location permission group, then
     * GPS. The last block closes dialogs whose condition is now met.
     */
    private void checkBleEnable() {
        // 判断蓝牙是否打开
        if (!mBleSendProxy.isEnableBle()) {
            // The Bluetooth dialog is built once and reused; it cannot be cancelled, and isShowing
            // stops a second copy appearing on repeated resumes.
            if (mBluetoothDialog == null) {
                Resources resource = getResources();

                mBluetoothDialog = new AlertDialog(this);
                mBluetoothDialog
                        .builder()
                        .setCancelable(false)
                        .setTitle(resource.getString(R.string.ble_dialog_title))
                        .setPositiveButton(resource.getString(R.string.ble_dialog_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks the system to enable Bluetooth; the answer comes back to
                                // onActivityResult with REQUEST_ENBALE_BLE_CODE.
                                mBleSendProxy.enableBle(DravaFenClipActivity.this,
                                        REQUEST_ENBALE_BLE_CODE);
                            }
                        })
                        .setNegativeButton(resource.getString(R.string.ble_dialog_cancel), new View.OnClickListener() {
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
	    // 定位权限校验
	    if (!XXPermissions.isHasPermission(DravaFenClipActivity.this, Permission.Group.LOCATION)) {
	        // No new permission request is made while the explanation dialog from an earlier
	        // denial is still shown.
	        if (!alertUtils.isShowDiglog()) {
                XXPermissions.with(DravaFenClipActivity.this)
                        .constantRequest() // 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
                        .permission(Permission.Group.LOCATION)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // The dialog closes only when every requested location permission
                                // was granted.
                                if (isAll) {
                                    alertUtils.closeDialog();
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                List<String> permissionNames = PermissionUtils.transformText(DravaFenClipActivity.this,
                                        denied);
                                String message = getBaseContext()
                                        .getString(R.string.message_permission_always_failed,
                                                TextUtils.join("\n", permissionNames));
                                // The explanation dialog appears only when quick is true;
                                // otherwise nothing is shown here and the request repeats as set
                                // by constantRequest.
                                if (quick) {
                                    alertUtils.setTitle(DravaFenClipActivity.this.getString(R.string.title_dialog));
                                    alertUtils.setMsg(message);
                                    alertUtils.displayDiago(DravaFenClipActivity.this, new AlertUtils.IClickButton() {
                                        @Override
                                        public void ensure() {

                                            // Opens the app permission settings page with request
                                            // code 405; the grant is checked again in the next
                                            // onResume.
                                            PermissionSettingPage.start(DravaFenClipActivity.this, false, 405);

                                        }

                                        @Override
                                        public void cancel() {
                                            DravaFenClipActivity.this.finish();// 关闭当前界面
                                        }
                                    });
                                }
                            }
                        });
            }
	    }
	    // The GPS check runs whether or not the permission was granted.
	    GPSSetting();
	    //无或手动设置权限都用开启弹框重新校验
	    if (XXPermissions.isHasPermission(DravaFenClipActivity.this, Permission.Group.LOCATION)) {
	        if (alertUtils.isShowDiglog()) {
                alertUtils.closeDialog();
            }
		    // The GPS dialog is closed only inside the permission branch, so it stays open while
		    // location permission is missing.
		    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (alertUtilsDigp.isShowDiglog()) {
                    alertUtilsDigp.closeDialog();
                }
            }
	    }
    }

	/**
	 * If the GPS provider is off, shows a dialog that opens the location settings or finishes the
	 * activity. Each call while GPS is off calls displayDiago again.
	 */
	private void GPSSetting() {
    	// 用android 系统的方法判断GPS是否打开
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			alertUtilsDigp.setMsg(getString(R.string.message_permission_always_failed_gps));
			alertUtilsDigp.setTitle(getString(R.string.title_dialog));
			alertUtilsDigp.displayDiago(this, new AlertUtils.IClickButton() {
				@Override public void ensure() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 0 is not handled in onActivityResult; the state is checked
					// again in onResume.
					startActivityForResult(intent, 0);
				}
				
				@Override public void cancel() {
					DravaFenClipActivity.this.finish();
				}
			});
		}
	}

    /**
     * Receives the result posted on "devicebind", either from bindSucc or from a poster outside
     * this class. On success it stores the current product type for the user; any other value
     * shows the failure layout.
     */
    @Subscriber(tag = "devicebind")
    private void devicebindListener(AccountTag.BindReq resp) {
        if (resp == AccountTag.BindReq.Success) {
            clip_regisiter_succ();
            DravaFenControl.saveBabyInt(DataManager.getInstance().getUsername(), ProductType.mCurreentProductType);
        } else {
            clip_regisiter_fail();
        }
    }

	/**
	 * Stops the spinner at 0 degrees, sets start to SUCC and shows the success indicator and
	 * continue button in place of the binding area.
	 */
	private void clip_regisiter_succ() {
        mLocalHandler.removeMessages(MSG_ROTATION);
        clip_result.setRotation(0);
        start = SUCC_STATUS;
        clip_show.setVisibility(View.INVISIBLE);
		ll_succ.setVisibility(View.VISIBLE);
		imgv_indicator.setImageResource(R.drawable.sign_icon_clip_ok_cn);
		tv_desc.setText(R.string.bind_success);
		clip_start.setVisibility(View.VISIBLE);
		ll_binding.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the spinner and sets start to FAIL. clip_result then shows a retry image and becomes
	 * clickable, which is the only place it is enabled.
	 */
	private void clip_regisiter_fail() {
        mLocalHandler.removeMessages(MSG_ROTATION);
        clip_result.setRotation(0);
        start = FAIL_STATUS;
        tv_search.setVisibility(View.INVISIBLE);
        clip_show.setVisibility(View.GONE);
        ll_succ.setVisibility(View.VISIBLE);
		imgv_indicator.setImageResource(R.drawable.ic_error);
		tv_desc.setText(R.string.bind_fail);
		// A string resource named lan equal to "1" selects the _cn retry image; any other value
		// selects the _en one.
		if (getString(R.string.lan).equals("1")) {
			clip_result.setImageResource(R.drawable.sign_icon_clip_again_cn);
		}else {
			clip_result.setImageResource(R.drawable.sign_icon_clip_again_en);
		}
		clip_result.setEnabled(true);
		clip_result.setVisibility(View.VISIBLE);
	}

    ImageView img;

    private void init() {
    	ImageView imgv_back = (ImageView) findViewById(R.id.imgv_back);
    	tv_search = (TextView) findViewById(R.id.tv_search);
        imgv_back.setOnClickListener(this);
        ll_binding = (LinearLayout) findViewById(R.id.ll_binding);
        ll_succ = (LinearLayout) findViewById(R.id.ll_succ);
        imgv_indicator = (ImageView) findViewById(R.id.imgv_indicator);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        img = (ImageView) findViewById(R.id.img);
        // Schedules the image swap in handler after 1.2 s.
        handler.sendEmptyMessageDelayed(0, 1200);
        clip_show = (TextView) findViewById(R.id.clip_show);
        if (DravaFenApplication.INSTANCE.isChinese()) {
			tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_title0));
		} else {
			tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_large));
		}
        clip_result = (ImageView) findViewById(R.id.clip_result);
        // Disabled until a failure enables it, so a tap during the search does nothing.
        clip_result.setEnabled(false);

        clip_result.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Retry only works in FAIL state. It resets the UI, checks Bluetooth again, tears
				// down and re-inits the bind, then restarts the scan, the watchdog and the
				// spinner.
				if (start == FAIL_STATUS) {
                    tv_search.setVisibility(View.VISIBLE);
					clip_result.setEnabled(false);
					start = START_STATUS;
					clip_show.setVisibility(View.VISIBLE);
                    ll_succ.setVisibility(View.INVISIBLE);
                    clip_result.setImageResource(R.drawable.ic_loading);
                    checkBleEnable();
                    // The previous connection is ended before initBind so the new scan starts
                    // without it.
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
        ll_succ.setVisibility(View.INVISIBLE);
        clip_start.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // The two checks are separate, but detach does not change start, so at most one
                // branch runs per tap.
                if (start == SUCC_STATUS) {
                    detach();
                    // On success, opens the main screen and clears the stack above it.
                    ActivityProxy.moveToMainActivityClearTop(DravaFenClipActivity.this);
                }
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
	 * Only gets the message 0 sent from init; whatever the message, it swaps img to the touch
	 * image.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			img.setImageResource(R.drawable.sign_image_device_bind_clip_touch);
	    }
	};
	/**
	 * Each call sets the current angle and then moves it on by 90, wrapping at 360. For example,
	 * four calls set 0, 90, 180 and 270, and Rotationvalue is 0 again after the fourth. It then
	 * schedules itself again in 500 ms.
	 */
	private void Show_Rotation() {
		// 每 500ms 旋转 90 度，模拟加载动画
		clip_result.setRotation(Rotationvalue);
        Rotationvalue=Rotationvalue+90;
        if (Rotationvalue==360) {
        	Rotationvalue=0;
		}
        mLocalHandler.sendEmptyMessageDelayed(MSG_ROTATION, 500);
	}

	private Handler mLocalHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	
            switch (msg.what) {
            case MSG_ROTATION:
            	// Drops any other pending rotation so two loops cannot run at once when
            	// Show_Rotation is also called directly.
            	mLocalHandler.removeMessages(MSG_ROTATION);
            	Show_Rotation();
				break;

            case MSG_BLUETOOTH_ON:

                break;

            case MSG_BLUETOOTH_OFF:

                break;

            case MSG_DFU_PROGRESS:
                if (mAlertUpgradeDialog != null){
                    // Shows the reported progress plus 10, for example 50 becomes 60, so dfuSucc's
                    // 110 marks the end. Updates are skipped once the dialog has been dismissed
                    // and set to null.
                    mAlertUpgradeDialog.setProgress(msg.arg1 + 10);
                }
                break;

            case MSG_DFU_STATUS:
                // -6 leads to dfuSucc and -7 to dfuFail. Each listed error code logs the label
                // written here and calls dfuFail, the other negative codes only log, and any value
                // not listed is ignored.
                if(msg.arg1 == -2){
                    VolleyLog.e("dfu starting");
                }else if(msg.arg1 == -1){
                    VolleyLog.e("dfu connecting");
                }   else if(msg.arg1 == -5){
                    VolleyLog.e("dfu disconnecting");
                } else if(msg.arg1 == -8){
                    VolleyLog.e("dfu disconnected");
                }else if(msg.arg1 == -6){
                    dfuSucc();
                } else if(msg.arg1 == -7){
                    dfuFail();
                }else if(msg.arg1 == 4102){
                	VolleyLog.e("dfu ERROR_SERVICE_NOT_FOUND="+msg.arg1);
                	 dfuFail();
                } else if(msg.arg1 == 4101){
                	VolleyLog.e("dfu ERROR_SERVICE_DISCOVERY_NOT_STARTED="+msg.arg1);
                	dfuFail();
                } else if(msg.arg1 == 4096){
                	VolleyLog.e("dfu ERROR_DEVICE_DISCONNECTED="+msg.arg1);
                	dfuFail();
                } else if(msg.arg1 == 4106){
                	VolleyLog.e("dfu ERROR_BLUETOOTH_DISABLED="+msg.arg1);
                	dfuFail();
                }else if(msg.arg1 == 4103){
                	VolleyLog.e("dfu ERROR_CHARACTERISTICS_NOT_FOUND="+msg.arg1);
                	dfuFail();
                }  else if(msg.arg1 == 4104){
                	VolleyLog.e("dfu ERROR_INVALID_RESPONSE="+msg.arg1);
                	dfuFail();
                } else if(msg.arg1 == 3){
                	VolleyLog.e("dfu ERROR_TYPE_DFU_REMOTE="+msg.arg1);
                	dfuFail();
                }else if(msg.arg1 == 0){
                	VolleyLog.e("dfu ERROR_TYPE_OTHER="+msg.arg1);
                	dfuFail();
                }else if(msg.arg1 == 4100){
                	VolleyLog.e("dfu ERROR_TYPE_OTHER="+msg.arg1);
                	dfuFail();
                }else if(msg.arg1 == 4097){
                	VolleyLog.e("dfu ERROR_FILE_NOT_FOUND="+msg.arg1);
                	dfuFail();
                }else if(msg.arg1 == 4098){
                	VolleyLog.e("dfu ERROR_FILE_ERROR="+msg.arg1);
                	dfuFail();
                }

                break; 
            case MSG_DFU_DOWNLOAD_SUCC:
                dfuDownloadSucc();
                break;

            case MSG_CHECKSCAN_SCANING:
                // Watchdog: it schedules its next run before checking, so it fires every 10 s
                // until onPause removes it.
                mLocalHandler.removeMessages(MSG_CHECKSCAN_SCANING);

                mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);

                // When stopBindScan returns true, the module is closed and startBindScan runs 2 s
                // later through MSG_CHECKSCAN_RESTARTSCAN.
                if (mBleSendProxy.stopBindScan()){
                	Log.e("hu", "----->11");

                    mBleSendProxy.getmBluetoothModule().makeSureClose();
                    mLocalHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN, CHECK_RESTARTSCAN_DELAY);
                }
                break;

            case MSG_CHECKSCAN_RESTARTSCAN:
                mLocalHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);

                mBleSendProxy.startBindScan();
                break;
                
            default:
                break;
            }
        }
    };
    
  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only unregisters the scan observer here. The default back handling still runs,
			// and onPause unregisters the observer again.
			mBleSendProxy.UnregisterScanObserver(this);
			break;
		
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void avaiableDfuVersion(int firewareVersion) {
        // Only a value of 0 starts a download: the scan stops and the device's upgrade URL is
        // downloaded to "/dravafen_clip" on executor 1. Completion returns through
        // downloadComplete.
        if (firewareVersion == 0) {
            mBleSendProxy.stopScan();

            DravaFenApplication.executeOn(1,
                    new FileDownLoadBlock(mDeviceInfo.getUpgrade_url(),
                            "/dravafen_clip"));
		}
	}

	@Override
	public void reportError(String device, int error) {
		// Only error 0 resets the bind and scans again; other codes are ignored.
		if (error == 0) {
            mBleSendProxy.terminateBleBind();
            mBleSendProxy.startScan(false);
		}
	}

	@Override
	public void notifyError(String filePath, String desc) {
        // Posts a message code that mLocalHandler has no case for, so a failed download changes
        // nothing on screen.
        mLocalHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_FAIL);
	}

	@Override
	public void refreshProgress(String downUrl, int progress) {
	}

	@Override
	public void downloadComplete(String localUrl) {
        VolleyLog.e("%s download complete!", localUrl);
        // Sent to the handler so the upgrade prompt is built on the main thread.
        mLocalHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_SUCC);
	}

	@Override
	public void notifyUnzip(String desc) {
		
	}
	
	
	/**
	 * Builds the progress dialog each time it is called. Showing it sets the start text and sends
	 * the DFU command. Dismissing it for any reason broadcasts action 2, leaves DFU mode, restarts
	 * scanning and sets the field to null, which stops later progress updates.
	 */
	private void popAlertProgressDialog(){
		Resources resource = getResources();
		mAlertUpgradeDialog = new AlertUpgradeDialog(this);
		mAlertUpgradeDialog.builder().setCanceledOnTouchOutside(false)
			.setPositiveButton(resource.getString(R.string.dfu_alert_progress_confirm_bt), 
        			new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			// Both branches only dismiss; the cleanup happens in the dismiss listener.
        			if (!DfuDelegate.getInstance().isDfuMode()) {
                        mAlertUpgradeDialog.dismiss();
                    } else {
                    	mAlertUpgradeDialog.dismiss();
                    	
                    }
				}
        	});
		
		mAlertUpgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
				mBroadcastNotifier.broadCastDfuActicion(2);
				mDfuDelegate.setDfuMode(false);
				mBleSendProxy.startScan(false);
		    	mAlertUpgradeDialog = null;
		    }
		});

		
		mAlertUpgradeDialog.setOnShowListener(new DialogInterface.OnShowListener() {	
			@Override
			public void onShow(DialogInterface dialog) {
				Resources resource = getResources();
				mAlertUpgradeDialog.downloadSucceed(
						resource.getString(R.string.dfu_alert_progress_start_title),
						resource.getString(R.string.dfu_alert_progress_start_msg1),
						resource.getString(R.string.dfu_alert_progress_start_msg2),
						resource.getString(R.string.dfu_alert_progress_confirm_bt));
				
				// startUpgrade works only while the dialog is showing, which holds inside onShow,
				// so the dialog is ready before the DFU command is sent.
				startUpgrade();
                mBleSendProxy.sendDfuCmd();
			}
		});
		mAlertUpgradeDialog.show();
	}
	
    /**
     * The confirm dialog is built once and cannot be cancelled; its button opens the progress
     * dialog. Later downloads show the same instance again.
     */
    private void dfuDownloadSucc() {
    	if(mAlertDialog == null){
			mAlertDialog = new AlertDialog(this);
			Resources resource = getResources();

			mAlertDialog
				.builder()
				.setCancelable(false)
				.setTitle(resource.getString(R.string.dfu_alert_title))
				.setMsg(resource.getString(R.string.dfu_alert_msg))
				.setPositiveButton(resource.getString(R.string.dfu_alert_bt),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popAlertProgressDialog();
							}
						});
	    }
    	
    	mAlertDialog.show();
    }
    
	private void startUpgrade(){
		// Skipped if no progress dialog exists or it is not showing.
		if(mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()){
			Resources resource = getResources();
			mAlertUpgradeDialog.startUpgrade(
					resource.getString(R.string.dfu_alert_progress_start_title),
					resource.getString(R.string.dfu_alert_progress_start_msg1),
					resource.getString(R.string.dfu_alert_progress_start_msg2),
					resource.getString(R.string.dfu_alert_progress_confirm_bt));
		}
	}
    
    private void dfuSucc(){
    	if(mAlertUpgradeDialog != null){
			// Sets progress to 110, the end of the range used by MSG_DFU_PROGRESS, then shows the
			// success text.
			mAlertUpgradeDialog.setProgress(110);
			Resources resource = getResources();
			mAlertUpgradeDialog.upgradeSuccess(
					resource.getString(R.string.dfu_alert_progress_success_title), 
					resource.getString(R.string.dfu_alert_progress_success_msg1), 
					resource.getString(R.string.dfu_alert_progress_exit_bt));
	    }
    	
    	VolleyLog.e("dfu completed");
    }
    
    private void dfuFail(){
    	// DFU mode is cleared even when no dialog is showing; the error text only appears on a
    	// visible dialog.
    	DfuDelegate.getInstance().setDfuMode(false);
    	VolleyLog.e("dfu aborted");
    	if(mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()){
			Resources resource = getResources();
			mAlertUpgradeDialog.upgradeError(
					 resource.getString(R.string.dfu_alert_progress_success_title),
					 resource.getString(R.string.dfu_alert_progress_fail_msg1), 
					 resource.getString(R.string.dfu_alert_progress_error_bt));
		}
		
    }

    /**
     * Called for each device the proxy reports while bind mode is on.
     */
    @Override
	public void scanResult(BluetoothDevice device, int rssi)
    {
        if (!mBleSendProxy.isAllowBindNewDevice()) {
            return;
        }

        // Signals weaker than -90 are ignored. For example, -95 is skipped and -80 goes on to stop
        // the scan and start binding.
        if (rssi < -90) {
            return;
        }

        // stop scan
        mBleSendProxy.stopScan();
        try {
            // Calls startBind on the Bluetooth module by name on executor 0, passing the device
            // address. If the method is not found the exception is caught and ignored, and the
            // scan stays stopped.
            DravaFenApplication.executeMethodOn(0,
                    mBleSendProxy.getmBluetoothModule(), "startBind", device.getAddress());
        } catch (NoSuchMethodException e) {
        }

    }



}
