/*
 * Shows nearby Bluetooth devices as icons on concentric rings and lets the user tap one to start
 * binding it. Scan callbacks in scanResult bucket each device into a ring by signal strength and
 * post it to mHandler. On the handler's thread, updateList stores the device by address, drops
 * devices not seen for six seconds and gives each remaining device a free slot on its ring.
 * updateImageView then rebuilds the icons from those slots. initPostion must run after LEVEL is
 * chosen in onCreate, because the slot geometry depends on it.
 */
package com.dravafen.app.activity.shoe;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.customview.BleScanView;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.util.ScreenConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Receives scan results from BleProxy through the ScanObserver callback scanResult while
 * registered between onStart and onStop.
 */
public class DravaFenShoeScanBindActivity extends Activity implements ScanObserver {

    /**
     * Request code passed to BleProxy.enableBle and checked again in onActivityResult.
     */
    private static final int REQUEST_ENBALE_BLE_CODE = 2;
    /**
     * Step between ring thresholds; with BaseRssi the cut-offs are -70, -85, -100 and so on.
     */
    private static final int RssiInterval = -15;
    private static final int BaseRssi = -70;
    private static final int MSG_NEWDEVICE = 1;
    private static final int MSG_CHECK_DEVICE_TIME = 2;
    private static final int DEVIDCE_LIVE_TIME = 6000;// 数据有效期6秒
    /**
     * Twice the number of rings; set to 4 or 6 in onCreate before initPostion reads it, and static
     * so it is shared by every instance.
     */
    private static int LEVEL = 4;

    private RelativeLayout rl_scan;
    private BleScanView mBleScanView;
    private RelativeLayout.LayoutParams layoutParams;
    private int mWh;
    private BleProxy mBleProxy;
    private AlertDialog mBluetoothDialog;
    /**
     * Loop counter kept as a field by scanResult; it holds the ring index of the most recent
     * result.
     */
    private int mIndex;

    /**
     * 记符合条件的可以显示数组,裁剪好的数据{level,RealtivePosition}
     */
    private SparseArray<List<RealtivePosition>> mSparseArray = new SparseArray<>();
    /**
     * 记录每次显示的位置
     */
    private SparseArray<List<RealtivePosition>> mCurrentSparseArray = new SparseArray<>();
    /**
     * 临时{address,DevicePosition}
     */
    private HashMap<String, DevicePosition> mHashMap = new HashMap<String, DevicePosition>();

    /**
     * Age in milliseconds of the oldest live entry found by the last updateList pass; it sets the
     * delay of the next expiry check.
     */
    private long mCheckDeviceTime = 0;
    private long mTmpCheckDeviceTime = 0;


    /**
     * Scratch references reused while updateList assigns slots.
     */
    private RealtivePosition tmpRealtivePosition;
    private DevicePosition tmpDevicePosition;


    /**
     * Both messages funnel into updateList followed by updateImageView, so the map, the slot
     * arrays and the views are changed only on this handler's thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEWDEVICE: {
                    DevicePosition device = ((DevicePosition) msg.obj);
                    updateList(device);
                    updateImageView();
                    break;
                }
                case MSG_CHECK_DEVICE_TIME: {
                    updateList(null);
                    updateImageView();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * show this activity
     */
    public static void show(Activity activity) {
        // Opens this screen with a slide-in transition.
        Intent intent = new Intent();
        intent.setClass(activity, DravaFenShoeScanBindActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shoe_scan);
        mBleProxy = BleProxy.getInstance();
        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        mBleScanView = (BleScanView) findViewById(R.id.bleScanView);
        ((TextView) findViewById(R.id.dravafen_friend)).setText(R.string.title_ble_search);

        findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Narrow screens get 2 rings (LEVEL 4) and wider ones get 3 (LEVEL 6), judged by ScreenW
        // divided by ScreenDesity against 480.
        if ((ScreenConfig.ScreenW / ScreenConfig.ScreenDesity) < 480) {
            LEVEL = 4;

        } else {
            LEVEL = 6;
        }
        EventBus.getDefault().register(this);
        // Depends on LEVEL set just above; the ring radii and slot counts are computed once here.
        initPostion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkBleEnable();
        // Scanning starts even if Bluetooth is off; when the user enables it through the dialog,
        // onActivityResult starts the scan again.
        mBleProxy.startScan(true);
        mBleProxy.registerScanObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBleProxy.stopScan();
        mBleProxy.UnregisterScanObserver(this);
        // Dropping queued messages stops redraws and expiry checks while the screen is not
        // visible.
        mHandler.removeMessages(MSG_NEWDEVICE);
        mHandler.removeMessages(MSG_CHECK_DEVICE_TIME);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also unregistered in onDestroy and in startbind, so the subscriber is removed on each
        // way out.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful answer to the enable request restarts scanning; a refusal leaves the
        // dialog's choice in place.
        if (requestCode == REQUEST_ENBALE_BLE_CODE && resultCode == Activity.RESULT_OK) {
            VolleyLog.e("REQUEST_ENBALE_BLE_CODE ok ");
            mBleProxy.startScan(true);
        }

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void scanResult(BluetoothDevice bluetoothDevice, int rssi) {

        DevicePosition device = new DevicePosition();
        device.bluetoothDevice = bluetoothDevice;
        // 信号越弱，所在的圈层越靠外
        for (mIndex = 0; mIndex < LEVEL / 2 - 1; ) {
            // Stops at the first ring whose threshold the RSSI reaches, else falls through to the
            // outermost ring. With LEVEL 6, RSSI -60 gives ring 0, -80 gives ring 1 and -95 gives
            // ring 2; with LEVEL 4 only rings 0 and 1 exist.
            if (rssi >= RssiInterval * (mIndex) + BaseRssi) {
                break;
            }
            mIndex++;
        }
        device.index = mIndex;
        // Handed to the handler so the shared map is not touched on the scan callback's thread.
        mHandler.obtainMessage(MSG_NEWDEVICE, device).sendToTarget();
    }


    /**
     * Reacts to Bluetooth being switched off by stopping the radar animation and emptying the
     * display.
     */
    @Subscriber
    private void listenBleToggle(BleTag.BleToggle bt) {
        if (bt == BleTag.BleToggle.off) {
            if (mBleScanView != null) {
                mBleScanView.stopScan();
            }
            // With the map empty, updateList clears the slot flags and returns without scheduling
            // an expiry check, so updateImageView draws nothing.
            mHashMap.clear();
            updateList(null);
            updateImageView();
        }

    }

    /**
     * 如果蓝牙没有打开，弹出对话框提示打开蓝牙
     */
    private void checkBleEnable() {
        if (!mBleProxy.isEnableBle()) {
            // The dialog is built once and reused; it cannot be cancelled, and only its buttons
            // close it.
            if (mBluetoothDialog == null) {
                Resources res = getResources();
                mBluetoothDialog = (new AlertDialog(this));
                mBluetoothDialog
                        .builder()
                        .setCancelable(false)
                        .setTitle(res.getString(R.string.ble_dialog_title))
                        .setPositiveButton(res.getString(R.string.ble_dialog_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The outcome arrives in onActivityResult under
                                // REQUEST_ENBALE_BLE_CODE.
                                mBleProxy.enableBle(DravaFenShoeScanBindActivity.this, REQUEST_ENBALE_BLE_CODE);
                            }
                        })
                        .setNegativeButton(res.getString(R.string.ble_dialog_cancel), new View.OnClickListener() {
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
     * Records the chosen device on BleProxy, stops scanning and pending updates, then asks the
     * Bluetooth module to bind and opens the bind detail screen.
     */
    private void startbind(String address, String name) {
        mBleProxy.setDeviceName(name);
        mBleProxy.setmTargetAddr(address);
        // Queued updates are dropped so no redraw runs after the user has picked a device.
        mHandler.removeMessages(MSG_NEWDEVICE);
        mHandler.removeMessages(MSG_CHECK_DEVICE_TIME);
        mBleProxy.stopScan();
        try {
            // Invokes a method named startBind with the address on the module object through
            // DravaFenApplication.executeMethodOn; a NoSuchMethodException is caught and ignored,
            // so the detail screen still opens.
            DravaFenApplication.executeMethodOn(0,
                    mBleProxy.getmBluetoothModule(), "startBind", address);
        } catch (NoSuchMethodException e) {
        }

        EventBus.getDefault().unregister(this);
        DravaFenShoeBindDetailActivity.show(this);
    }

    /**
     * 更新显示的列表，扫描到新设备后，更新列表，如果超过6秒没有更新数据，删除该数据
     *
     * @param device
     */
    private void updateList(DevicePosition device) {
        // Any pending expiry check is replaced by the one scheduled below, so only one is ever
        // queued.
        mHandler.removeMessages(MSG_CHECK_DEVICE_TIME);
        mCheckDeviceTime = 0;
        long timestamp = System.currentTimeMillis();
        if (device != null) {
            device.timestamp = timestamp;
            // A new sighting replaces the previous entry for the same address, so each device's
            // timestamp is that of its latest result.
            tmpDevicePosition = mHashMap.get(device.bluetoothDevice.getAddress());
            mHashMap.put(device.bluetoothDevice.getAddress(), device);
        }
        // check for live devices
        List<String> mDeleteList = new ArrayList<String>();
        if (mHashMap.size() > 0) {
            for (String address : mHashMap.keySet()) {
                // Timestamps are taken when the handler processes the result, not when the scan
                // saw it.
                mTmpCheckDeviceTime = timestamp - mHashMap.get(address).timestamp;
                if (mTmpCheckDeviceTime > DEVIDCE_LIVE_TIME) {// 六秒后没扫到数据 就删除数据
                    mDeleteList.add(address);
                } else {// 求离下次检查最近的场景时间
                    // Keeps the largest age among devices still within six seconds, that is, the
                    // one that will expire first.
                    if (mTmpCheckDeviceTime > mCheckDeviceTime) {
                        mCheckDeviceTime = mTmpCheckDeviceTime;
                    }
                }
            }
            // Removal happens after the loop because removing keys while iterating keySet would
            // throw ConcurrentModificationException.
            if (mDeleteList.size() > 0) {
                for (String address : mDeleteList) {
                    mHashMap.remove(address);
                }
            }
        }

        // 清除以前显示标记
        for (int i = 0, size = mSparseArray.size(); i < size; i++) {
            // Ring keys run from 0 upward without gaps, so the position i is also the key here.
            for (RealtivePosition realtivePosition : mSparseArray.get(i)) {
                realtivePosition.isshow = false;
            }
        }
        mCurrentSparseArray.clear();
        // No devices means no pending check; the next scan result restarts the cycle.
        if (mHashMap.size() == 0) {
            return;
        }
        // Wakes up when the oldest live entry reaches the six-second limit; if the oldest is 2500
        // ms old, the check runs in 3500 ms.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE_TIME,
                DEVIDCE_LIVE_TIME - mCheckDeviceTime);
        for (String address : mHashMap.keySet()) {
            tmpRealtivePosition = null;
            tmpDevicePosition = mHashMap.get(address);
            // A ring index with no slots skips the device.
            List<RealtivePosition> list = mSparseArray.get(tmpDevicePosition.index);
            if (list == null) {
                continue;
            }
            // Takes the first free slot on the device's ring; when all slots on that ring are
            // taken, the device is left off the screen.
            for (RealtivePosition realtivePosition : list) {
                if (!realtivePosition.isshow) {
                    realtivePosition.isshow = true;
                    tmpRealtivePosition = realtivePosition;
                    break;
                }
            }
            if (tmpRealtivePosition == null) {
                continue;
            }
            list = mCurrentSparseArray.get(tmpDevicePosition.index);
            if (list == null) {
                list = new ArrayList<DravaFenShoeScanBindActivity.RealtivePosition>();
                mCurrentSparseArray.append(tmpDevicePosition.index, list);
            }

            // The device is stored on the slot so the view can show its name and carry it as the
            // click tag.
            tmpRealtivePosition.bluetoothDevice = tmpDevicePosition.bluetoothDevice;
            list.add(tmpRealtivePosition);
        }
    }


    /**更新界面
     *
     */
    private void updateImageView() {
        // Each call rebuilds every icon from mCurrentSparseArray instead of updating the existing
        // views.
        rl_scan.removeAllViews();
        // Offset from a slot centre to the view's top-left corner: half the diagonal of a mWh
        // square plus 2 × ScreenDesity. With mWh 60 this is about 42 px plus that padding.
        int ww = (int) (mWh * Math.sqrt(2) / 2 + 2 * ScreenConfig.ScreenDesity);
        // Each device view is a square 1.6 times mWh; with mWh 60 that is 96 px.
        int placeholderWh = (int) (mWh * 1.6);

        int LevelCount = LEVEL / 2;
        List<RealtivePosition> tmpList;
        List<View> cacheList = new ArrayList<View>();
        TextView tv;
        LinearLayout ll;
        ImageView iv;
        for (int i = 0; i < LevelCount; i++) {
            tmpList = mCurrentSparseArray.get(i);
            if (tmpList == null || tmpList.size() <= 0) {
                continue;
            }
            cacheList.clear();
            for (RealtivePosition realtivePosition : tmpList) {
                ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                iv = new ImageView(this);
                iv.setImageResource(R.drawable.ic_scan_shoe);
                // Zero height with weight 1 makes the icon take whatever height the label leaves.
                LinearLayout.LayoutParams tmpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                tmpLayoutParams.weight = 1f;
                iv.setLayoutParams(tmpLayoutParams);
                ll.addView(iv);
                // A slot reaching this point always had a device set by updateList, so the first
                // branch is the one normally taken.
                if (realtivePosition.bluetoothDevice != null) {
                    tv = new TextView(this);
                    tv.setText(realtivePosition.bluetoothDevice.getName());
                    tv.setTextColor(getResources().getColor(R.color.sense_white23));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                    tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll.addView(tv);
                } else {
                    tv = new TextView(this);
                    tv.setText("Clip---");
                    tv.setTextColor(getResources().getColor(R.color.sense_green));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                    tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll.addView(tv);
                }

                layoutParams = new RelativeLayout.LayoutParams(placeholderWh, placeholderWh);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Margins place the view by its top-left corner, so the slot centre is shifted by
                // ww.
                layoutParams.leftMargin = (int) (realtivePosition.centerx - ww);
                layoutParams.topMargin = (int) (realtivePosition.centery - ww);
                ll.setLayoutParams(layoutParams);
                // The BluetoothDevice rides on the view's tag so the shared click listener can
                // tell which device was tapped.
                ll.setTag(realtivePosition.bluetoothDevice);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view is disabled during the call, so a second tap on it does nothing
                        // until startbind returns.
                        v.setEnabled(false);
                        Object object = v.getTag();
                        if (object != null) {
                            BluetoothDevice used = (BluetoothDevice) object;
                            if (used != null) {
                                startbind(used.getAddress(), used.getName());
                            }
                        }
                        v.setEnabled(true);
                    }
                });
                rl_scan.addView(ll);
            }
        }

    }

    /**
     * 初始化部分固定的参数
     */
    private void initPostion() {
        // 半径 数组
        int screenW = ScreenConfig.ScreenW;
        int screenH = ScreenConfig.ScreenH;
        // Taking 25 × ScreenDesity off the height moves the ring centre up by half that amount.
        screenH -= 25 * ScreenConfig.ScreenDesity;
        int centerx = screenW / 2;
        int centery = screenH / 2;
        double innerangle;
        int level;
        double angle;
        level = LEVEL / 2 - 1;
        // Slot radius from integer arithmetic: two-thirds of the width split into 2 × LEVEL parts.
        // A 1080 px width with LEVEL 6 gives 720 / 12 = 60.
        int wh = (int) (screenW * 2 / 3 / (2 * LEVEL));
        mWh = wh;
        int innerR;
        for (int i = level; i >= 0; i--) {
            // Index level gets the largest radius and index 0 the smallest, so ring 0 (strongest
            // signal) is innermost. With centerx 540 and wh 60 the radii are 480, 360 and 240.
            innerR = centerx - (2 * (level - i) + 1) * wh;
            // Angle a circle of radius wh fills when its centre sits at distance innerR, so
            // neighbouring slots just touch. For innerR 480 this is 2 × asin(0.125), about 14.36°.
            innerangle = Math.toDegrees(Math.asin(wh * 1.0f / (innerR))) * 2;
            VolleyLog.e("innerR=" + innerR + "--angle=" + innerangle);
            double angle1 = 0, angle2 = 0;
            // Steps through the first quadrant and mirrors each angle into all four quadrants. At
            // 14.36° the angles run 0, 14.36 … 71.8, giving six passes and 24 slots.
            for (angle = 0; angle < ((180 - innerangle) / 2); angle += innerangle) {
                List<RealtivePosition> list = mSparseArray.get(i);
                if (list == null) {
                    list = new ArrayList<DravaFenShoeScanBindActivity.RealtivePosition>();
                    mSparseArray.append(i, list);
                }
                // 第一象限
                angle1 = angle;
                angle2 = angle + innerangle;
                RealtivePosition rle = new RealtivePosition();// 1
                // Screen y grows downward, so subtracting the sine term places the point above the
                // centre.
                rle.centerx = centerx + innerR * Math.cos(Math.PI * angle1 / 180);
                rle.centery = centery - innerR * Math.sin(Math.PI * angle1 / 180);
                list.add(rle);
                rle = new RealtivePosition();// 2
                rle.centerx = centerx - innerR * Math.cos(Math.PI * angle1 / 180);
                rle.centery = centery
                        - innerR * Math.sin(Math.PI * angle1 / 180);
                list.add(rle);
                rle = new RealtivePosition();// 3
                rle.centerx = centerx + innerR * Math.cos(Math.PI * angle1 / 180);
                rle.centery = centery + innerR * Math.sin(Math.PI * angle1 / 180);
                list.add(rle);
                rle = new RealtivePosition();// 4
                rle.centerx = centerx - innerR * Math.cos(Math.PI * angle1 / 180);
                rle.centery = centery + innerR * Math.sin(Math.PI * angle1 / 180);
                list.add(rle);
            }

            // Adds a slot at the top and at the bottom when the gap left around 90° fits another
            // slot. After 71.8°: 180 − 143.6 − 14.36 = 22.04 ≥ 14.36, so the outer ring gets 26
            // slots.
            if ((180 - (angle2 - innerangle) - (innerangle / 2)) - ((angle2 - innerangle) + (innerangle / 2)) >= innerangle) {// 补充空出来的象限
                List<RealtivePosition> list = mSparseArray.get(i);
                if (list == null) {
                    list = new ArrayList<DravaFenShoeScanBindActivity.RealtivePosition>();
                    mSparseArray.append(i, list);
                }
                // 上
                RealtivePosition rle = new RealtivePosition();
                // The cosine of 90° adds only floating-point noise, so the x position is
                // effectively centerx.
                rle.centerx = centerx
                        + innerR * Math.cos(Math.PI * 90 / 180);
                rle.centery = centery - innerR
                        * Math.sin(Math.PI * 90 / 180);
                list.add(rle);
                // 下
                rle = new RealtivePosition();
                rle.centerx = centerx
                        + innerR * Math.cos(Math.PI * 90 / 180);
                rle.centery = centery + innerR
                        * Math.sin(Math.PI * 90 / 180);
                list.add(rle);

            }

        }

    }

    /**
     * One scan sighting: the ring index from its RSSI and the time updateList stored it.
     */
    private class DevicePosition {
        private BluetoothDevice bluetoothDevice;
        private int index;
        private long timestamp;
    }

    /**
     * A fixed slot on a ring with its centre in pixels; isshow marks it as taken during the
     * current updateList pass.
     */
    private class RealtivePosition {
        private double centerx;// 圆心的坐标
        private double centery;
        private BluetoothDevice bluetoothDevice;
        private boolean isshow;
    }

}
