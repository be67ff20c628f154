/*
 * Hosts the main screen after login: it shows the first tab fragment, an arc-shaped add menu that
 * opens an aerobic or anaerobic sport view, and alert dialogs pushed by the alert module. While
 * visible it keeps a pairing scan going through the shared BLE proxy, stopping it every seven
 * seconds and restarting it two seconds later, and a sixty-second timer broadcasts a Bluetooth
 * exception whenever the proxy allows a pairing timeout. A scan result that matches the target
 * device cancels the timer and starts pairing. onStart begins this cycle and logout ends it, while
 * "exit" events end the session by signing out or by moving to the bind screen.
 */
package com.dravafen.app.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.customview.arcmenu.FloatingActionButton;
import com.android.framework.customview.arcmenu.FloatingActionMenu;
import com.android.framework.customview.arcmenu.SubActionButton;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.alert.DravaFenAlertModule;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.BluetoothModule;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.MessageReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.service.CheckAppService;
import com.dravafen.app.service.PlayerMusicService;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.DravaFenMyFragment;
import com.dravafen.fragment.SportShowFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenMainActivity extends DravaFenShareActivity implements DravaFenAlertModule.NotificationListener, ScanObserver {

    /**
     * Period in ms between stop checks of the pairing scan, 7000 ms.
     */
    private static final int CHECK_SCAN_DELAY = 1000 * 7;
    /**
     * Pause in ms between stopping the scan and starting it again, so a scan started at 0 s stops
     * at 7 s, restarts at 9 s, stops again at 14 s, and so on.
     */
    private static final int CHECK_RESTARTSCAN_DELAY = 1000*2;
    /**
     * Length in ms of one pairing-timeout period of mCountDownTimer; its 1000 ms ticks do nothing
     * and only onFinish acts.
     */
    private static final int CHECK_SCAN_TIMEOUT = 1000 * 60;
    private static final int MSG_CHECKSCAN_SCANING = 12;
    private static final int MSG_CHECKSCAN_RESTARTSCAN = 13;
    /**
     * Message of a pending alert that onResume shows when isShowNotification is true; both are
     * static, so they outlive any single instance of this screen.
     */
    public static String NOtifyMsg;
    public static boolean isShowNotification = false;

    private static final String[] FragmentTAGS = {"TabMy", "TabHealth", "TabCircle", "TabSetting"};
    /**
     * True only after an "exit" event of a non-SignOut type; it makes onStop skip logout, because
     * that branch has already called it.
     */
    private boolean isBind = false;
    private Intent intent;
    private MessageReq mMessageReq = RequestManager.getInstance().getmMessageReq();
    private SportShowFragment mShowFragment;
    /**
     * Shared receive protocol whose real-time flag decides whether onStart and logout start a
     * time-data fetch.
     */
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();

    /**
     * 配对扫描超时计时，允许超时时广播蓝牙异常并重新计时
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Drives the scan restart loop on the thread that builds the activity. A SCANING message first
     * schedules the next one, so the check repeats every CHECK_SCAN_DELAY until removed, and a
     * restart is only queued when stopPairScan returns true. Each case removes pending messages of
     * its kind first, so repeated triggers do not pile up.
     */
    private Handler mScanHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_CHECKSCAN_RESTARTSCAN:
                    removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
                    mBleSendProxy.startPairScan();
                    break;
                case MSG_CHECKSCAN_SCANING:
                    removeMessages(MSG_CHECKSCAN_SCANING);
                    sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING,CHECK_SCAN_DELAY);
                    if(mBleSendProxy.stopPairScan())
                        sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN,CHECK_RESTARTSCAN_DELAY);
                    break;
            }
        }
    };


    /**
     * Opens the main screen with FLAG_ACTIVITY_CLEAR_TOP, so if an instance already sits in the
     * task the activities above it are closed; the slide animation replaces the default
     * transition.
     */
    public static void show(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, DravaFenMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static void showClearTop(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, DravaFenMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is exiting, the activity ends before anything is built, so mCountDownTimer
        // stays null in that case, which bleToggle checks for.
        if (DravaFenCheckActivity.isExitApp) {
            finish();
            return;
        }
        intent = new Intent(getApplicationContext(), PlayerMusicService.class);
        // From Android O on, a service that will run in the foreground is started with
        // startForegroundService; older versions use startService. The intent is kept so onDestroy
        // can stop the same service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        DravaFenApplication.INSTANCE.checkRestoreAccount();
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        RequestManager.getInstance().getmCommonReq().reset();
        // 初始化界面
        addTabFragment(ll_me, new DravaFenMyFragment(), FragmentTAGS[0]);
        // Restores the tab saved under "focusedtab", or tab 0 on a fresh start.
        selectTabFragment(savedInstanceState != null ? savedInstanceState.getInt("focusedtab", 0) : 0);
        // onFinish restarts the timer, so while isAllowPairTimeOut stays true an exception with
        // code 1 is broadcast every 60 s until scanResult or logout cancels it.
        mCountDownTimer = new CountDownTimer(CHECK_SCAN_TIMEOUT, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if(mBleSendProxy.isAllowPairTimeOut()) {
                    mBroadcastNotifier.broadCastBleException(1);
                    mCountDownTimer.start();
                }
            }
        };
        initAddMenu();
        // Cleared here so the first onStart sees real time off and starts the time-data fetch.
        mReceiveProtocol.setRealTime(false);
        // First registration; exitMain removes it, and onStart registers again after such an exit.
        mBleSendProxy.registerScanObserver(this);
    }

    /**
     * Shows the progress dialog for a waitting value from events tagged "wait" and hides it for
     * any other value.
     */
    @Subscriber(tag = "wait")
    private void waitListener(AccountTag.WaitType type)
    {
        if(type == AccountTag.WaitType.waitting)
            showProgressDialog();
        else
            cancelProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending-alert flag is dropped as well, so an exiting app never shows a stale dialog
        // later.
        if (DravaFenCheckActivity.isExitApp) {
            finish();
            isShowNotification = false;
            return;
        }
        // The listener is only registered between onResume and onPause, so alerts arrive as
        // dialogs only while this screen is in front; a queued alert is shown once because the
        // flag is cleared before showing it.
        DravaFenAlertModule.getInsatnce().registerNotificationListener(this);
        if (isShowNotification) {
            isShowNotification = false;
            showNotification(NOtifyMsg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DravaFenAlertModule.getInsatnce().UnregisterNotificationListener();
    }

    private void initAddMenu() {
        // Sizes are pixel values from dimension resources; each sub-button icon takes 2/3 of
        // subButtonSize, so 60 px gives 40 px.
        int startButtonSize = getResources().getDimensionPixelSize(R.dimen.arc_button_radius);
        int startButtonContentSize = getResources().getDimensionPixelSize(R.dimen.arc_button_content_radius);
        int subButtonSize = getResources().getDimensionPixelSize(R.dimen.arc_sub_radius);
        int radius = getResources().getDimensionPixelSize(R.dimen.arc_menu_radius);
        FrameLayout.LayoutParams startButtonParams = new FrameLayout.LayoutParams(startButtonSize, startButtonSize);
        FrameLayout.LayoutParams startButtonContentParams = new FrameLayout.LayoutParams(startButtonContentSize, startButtonContentSize);
        final ImageView fabIconNew = new ImageView(this);
        fabIconNew.setImageResource(R.drawable.ic_tab_add);
        fabIconNew.setLayoutParams(startButtonParams);
        mFloatingActionButton = new FloatingActionButton.Builder(this)
                .setContentView(fabIconNew, startButtonContentParams)
                .setPosition(5)
                .setLayoutParams(startButtonParams)
                .setParent(mAddFrameLayout)
                .build();
        FrameLayout.LayoutParams subButtonParams = new FrameLayout.LayoutParams(subButtonSize, subButtonSize);
        // One builder serves both sub-buttons; its content view is replaced before each build, so
        // each button gets its own layout.
        SubActionButton.Builder builderSwimming = new SubActionButton.Builder(this);
        builderSwimming.setLayoutParams(subButtonParams);
        ImageView swimmingAerobic = new ImageView(this);
        ImageView swimmingAnaerobic = new ImageView(this);
        swimmingAerobic.setImageResource(R.drawable.ic_aerobic);
        swimmingAnaerobic.setImageResource(R.drawable.ic_anaerobic);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout swimmingAerobicLinearLayout = new LinearLayout(this);
        swimmingAerobicLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        swimmingAerobicLinearLayout.setOrientation(LinearLayout.VERTICAL);
        swimmingAerobicLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        swimmingAerobicLinearLayout.addView(swimmingAerobic, new LinearLayout.LayoutParams(subButtonSize * 2 / 3, subButtonSize * 2 / 3));
        TextView swimmingAerobicText = new TextView(this);
        swimmingAerobicText.setTypeface(swimmingAerobicText.getTypeface(), Typeface.BOLD);
        swimmingAerobicText.setText(R.string.sport_plus_aerobic);
        swimmingAerobicText.setTextColor(getResources().getColor(R.color.sense_white));
        swimmingAerobicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.font_small));
        // Four density units of top and left padding, scaled by ScreenDesity.
        swimmingAerobicText.setPadding((int) (ScreenConfig.ScreenDesity * 4), (int) (ScreenConfig.ScreenDesity * 4), 0, 0);
        swimmingAerobicLinearLayout.addView(swimmingAerobicText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout swimmingAnaerobicLinearLayout = new LinearLayout(this);
        swimmingAnaerobicLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        swimmingAnaerobicLinearLayout.setOrientation(LinearLayout.VERTICAL);
        swimmingAnaerobicLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        swimmingAnaerobicLinearLayout.addView(swimmingAnaerobic, new LinearLayout.LayoutParams(subButtonSize * 2 / 3, subButtonSize * 2 / 3));
        TextView swimmingAnAerobicText = new TextView(this);
        swimmingAnAerobicText.setTypeface(swimmingAnAerobicText.getTypeface(), Typeface.BOLD);
        swimmingAnAerobicText.setText(R.string.sport_plus_anaerobic);
        swimmingAnAerobicText.setPadding((int) (ScreenConfig.ScreenDesity * 4), (int) (ScreenConfig.ScreenDesity * 4), 0, 0);
        swimmingAnAerobicText.setTextColor(getResources().getColor(R.color.sense_white));
        swimmingAnAerobicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.font_small));
        swimmingAnaerobicLinearLayout.addView(swimmingAnAerobicText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //扇形菜单

        mFloatingActionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(builderSwimming.setContentView(swimmingAerobicLinearLayout, contentParams).build())
                .addSubActionView(builderSwimming.setContentView(swimmingAnaerobicLinearLayout, contentParams).build())
                .attachTo(mFloatingActionButton)
                .setRadius(radius)
                .setStartAngle(225)
                .setEndAngle(315)
                .build();

        // The click only records the chosen type and creates the fragment; it is added in
        // onMenuClosed, so the sport view opens after the menu has closed.
        mFloatingActionMenu.getSubActionItems().get(0).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportShowFragment.SHOW_TYPE = SportShowFragment.SportShowType.aerobic;
                mShowFragment = new SportShowFragment();
                if (mFloatingActionMenu.isOpen()) {
                    mFloatingActionMenu.close(true);
                }
            }
        });
        mFloatingActionMenu.getSubActionItems().get(1).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportShowFragment.SHOW_TYPE = SportShowFragment.SportShowType.anaerobic;
                mShowFragment = new SportShowFragment();
                if (mFloatingActionMenu.isOpen()) {
                    mFloatingActionMenu.close(true);
                }
            }
        });
        // Each handler sets the start rotation before animating, so the icon turns from 0 to 45
        // degrees on open and back on close even if an earlier animation was cut short; the blur
        // view is shown only while the menu is open.
        mFloatingActionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu fam) {
                fabIconNew.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
                mBlurView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu fam) {
                fabIconNew.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
                mBlurView.setVisibility(View.GONE);
                // Cleared after use so closing the menu without a sub-button click adds nothing.
                if(mShowFragment != null) {
                    addMoreSportFragment(mShowFragment, "SportShowFragment", true);
                    mShowFragment=null;
                }
            }
        });
    }


    @Override
    protected void onStart() {
        CheckAppService.isReadyShowMap = false;
        // Read before clearing, so the observer is registered again only when the last exit event
        // set isSignOut.
        boolean wasExited = isSignOut;
        isSignOut = false;
        DravaFenApplication.isBackground();
        super.onStart();
        if (DravaFenCheckActivity.isExitApp) {
            finish();
            return;
        }
        // An earlier exit removed the observer, so it is registered again here.
        if (wasExited) {
            mBleSendProxy.registerScanObserver(this);
        }
        // Starts scanning, arms the 60 s timeout and queues the first 7 s stop check. Argument 1
        // to startFetchTimedata here pairs with 0 in logout, and both calls are skipped while the
        // protocol is in real-time mode.
        mMessageReq.pullMesssgages();
        mBleSendProxy.startPairScan();
        mCountDownTimer.start();
        mScanHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING,CHECK_SCAN_DELAY);
        if (!mReceiveProtocol.isRealTime()) {
            mBleSendProxy.startFetchTimedata(1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops when the screen is no longer visible, unless the bind branch of exitMain
        // has already stopped it.
        if (!isBind)
            logout();
    }

    /**
     * Undoes onStart: both handler messages are removed so the loop cannot restart a scan
     * afterwards, then the timer is cancelled and the scan stopped. The fetch call with 0 is also
     * skipped while CheckAppService.isReadyShowMap is true, a flag onStart clears.
     */
    public void logout() {
        mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
        mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
        mCountDownTimer.cancel();
        mBleSendProxy.stopPairScan();
        if (!mReceiveProtocol.isRealTime() && !CheckAppService.isReadyShowMap)
        {
            mBleSendProxy.startFetchTimedata(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the scan observer and stops the service started in onCreate.
        mBleSendProxy.UnregisterScanObserver(this);
        RequestManager.getInstance().getmCommonReq().clearData();
        if (intent != null) {
            stopService(intent);
        }
    }

    @Override
    public void showNotification(String str) {
        // Only the newest alert stays on screen.
        if ((mPromotionAlertDialog != null) && mPromotionAlertDialog.isShowing()) {
            mPromotionAlertDialog.dismiss();
        }
        mPromotionAlertDialog = new AlertDialog(this);
        mPromotionAlertDialog.builder().setCancelable(false).setTitle(str)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPromotionAlertDialog.dismiss();
                    }
                });
        mPromotionAlertDialog.show();
    }

    /**
     * Set by both exitMain branches and cleared in onStart; while true, scanResult stops the scan
     * instead of pairing.
     */
    private boolean isSignOut = false;

    @Override
    public void scanResult(BluetoothDevice device, int rssi) {
    	final BluetoothModule mBluetoothModule = mBleSendProxy.getmBluetoothModule();
        // Pairing is tried only when the module is neither paired nor pairing, no exit has
        // happened and the proxy is not in DFU mode; any other case stops the scan with a reason
        // string that carries isSignOut.
        if (!mBluetoothModule.isIsPaired() && !mBluetoothModule.isPairing() && !isSignOut && !mBleSendProxy.isDfuMode()) {
            if (mBluetoothModule.isTargetDevice(device.getAddress())) {
                // Cancelling the timer first keeps timeout broadcasts from firing during the pair
                // attempt; the scan is stopped and the BLE hint hidden before startPair is invoked
                // by name, whose NoSuchMethodException is only printed.
                mCountDownTimer.cancel();
                mBluetoothModule.stopScan(getClass().getName());
                mBroadcastNotifier.broadCastHideBle();
                try {
                    DravaFenApplication.executeMethodOn(0,mBluetoothModule,"startPair",device.getAddress());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }else if(mBluetoothModule.isNullDevice()){
                mBluetoothModule.stopScan(getClass().getName());
            }
        }else{
        	mBluetoothModule.stopScan(getClass().getName()+"isSignOut="+isSignOut);
        }
    }

    @org.simple.eventbus.Subscriber
    private void bleToggle(BleTag.BleToggle type) {
        if (type == BleTag.BleToggle.on && mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    @Subscriber(tag = "exit")
    private void exitMain(AccountTag.ExitType type){
        RequestManager.getInstance().removemErrorListener();
        if (type == AccountTag.ExitType.SignOut) {
            isBind = false;
            EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss, "GpsIndicator");
            mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
            mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
            isSignOut = true;
            mBleSendProxy.terminateConnectionPaired(false, "signout");
            PreviousUserInfo.clearAccessToken();
            mAccountReq.sign_out();
            mBleSendProxy.UnregisterScanObserver(this);
            DravaFenStartActivity.showClearTop(this);
        } else {
            isBind = true;
            mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
            mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
            isSignOut = true;
            mBleSendProxy.UnregisterScanObserver(this);
            logout();
            mBleSendProxy.stopScan();
            BleProxy.getInstance().makeBleClose();
            BleProxy.getInstance().terminateConnectionPaired(false, "reSync");
            ActivityProxy.moveToBindActivity(this);
        }
    }
}
