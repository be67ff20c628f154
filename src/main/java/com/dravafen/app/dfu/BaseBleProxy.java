/*
 * Shared base for the app's BLE proxies. It forwards bind, pair, scan and adapter calls to a
 * BluetoothModule and reposts connection and toggle reports on the default EventBus. DFU state is
 * kept in the DfuDelegate singleton. Bind scans need the module not yet bound, and pair scans need
 * it not yet paired and holding a device; neither runs in DFU mode. initBluetoothModule must run
 * first, because most methods use mBluetoothModule without a null check. Subclasses supply
 * startDfuMode, which checkHardWareUpgrade calls once checkIfWriteDfu has switched DFU mode on.
 */
package com.dravafen.app.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.android.volley.VolleyLog;
import com.dravafen.app.alert.DravaFenAlertModule;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;

import java.util.UUID;

import org.simple.eventbus.EventBus;

abstract class BaseBleProxy implements BleConnectCallBack {
    protected BluetoothModule mBluetoothModule;
    private String mTargetAddr;
    /**
     * Taken from the ClipProtocol singleton when the proxy is built; initAckCallBack and
     * checkHardWareUpgrade both act on this shared instance.
     */
    protected ReceiveProtocol mReceiveProtocol= ClipProtocol.getInstance().getmReceiveProtocol();
    /**
     * Written only by setmTryCount in this class; no method here reads it.
     */
    protected int mTryCount=0;
    @Override
    public void reportBleStatus(BleTag.BleConnect status) {

        // The alert module is registered before the post and unregistered after it, so it is
        // subscribed at the moment each status, success or failure, goes out.
        if(status==BleTag.BleConnect.Success){
            DravaFenAlertModule.getInsatnce().registerEventBus();
            EventBus.getDefault().post(status);
        }else {
            EventBus.getDefault().post(status);
            DravaFenAlertModule.getInsatnce().unregisterEventBus();
        }

    }



    @Override
    public void reportBleSwitch(BleTag.BleToggle status) {
        EventBus.getDefault().post(status);
    }

    public void initBluetoothModule(BluetoothModule bluetoothModule){
        mBluetoothModule=bluetoothModule;
    }
    /**
     * Package-private; routes ack success and failure from the receive protocol to the given
     * callback.
     */
    void initAckCallBack(BleAckCallBack bleAckCallBack){
        mReceiveProtocol.initAckCallbACK(bleAckCallBack);
    }

    /**
     * Returns null when the module has no primary service UUID, so callers must check before using
     * the string.
     */
    public String getPrimaryService() {
        UUID uuid = mBluetoothModule.getmPrimaryServiceUUID();
        if(uuid!=null)
        return uuid.toString();
      return null;
    }

    public BluetoothModule getmBluetoothModule() {
        return mBluetoothModule;
    }
 //////////////////////////////////////////////////绑定
public boolean stopBindScan() {

    // Returns true only if a scan was running and binding still allows scanning (not yet bound,
    // not in DFU mode); otherwise nothing is stopped.
    if (mBluetoothModule.isScan()&&isAllowScanInBind()) {
        mBluetoothModule.stopScan("MSG_CHECKSCAN_SCANING");
        return true;
    }
        return false;
}
    public void startBindScan() {

        // Restarts only when no scan is running and bind scanning is allowed. The false flag
        // starts it outside scan mode, so the module drops repeated addresses and, while binding,
        // weak signals.
        if (!mBluetoothModule.isScan()&&isAllowScanInBind()) {

            mBluetoothModule.startScan("MSG_CHECKSCAN_RESTARTSCAN", false);
        }
    }

    public void setiBInd(boolean iBInd) {
        mBluetoothModule.setBInd(iBInd);
    }

    public void initBind()
    {
        mBluetoothModule.setBinded(false);
    }
    public void initPair()
    {
        mBluetoothModule.setAckError(false);
    }

    /**
     * Refuses while a bind is in progress, already done, or DFU is active, and in that case also
     * stops any scan as a side effect.
     */
    public boolean isAllowBindNewDevice() {
        if(mBluetoothModule.isBinding()||mBluetoothModule.isBinded()||isDfuMode())
        {
            mBluetoothModule.stopScan(getClass().getName());
            return false;
        }
        else
            return true;
    }

    public boolean isBinded()
    {
        return mBluetoothModule.isBinded();
    }

    /**
     * Only a bind in progress is terminated, with a UI update; otherwise the call just logs.
     */
    public void terminateBleBind() {

        if(mBluetoothModule.isBinding()){
            mBluetoothModule.terminateConnectionBind(true);
        }else {
            VolleyLog.e("not isBinding");
        }
    }

    ///////////////////////////////////////////////////////配对
    public boolean stopPairScan() {

        // Same gate as stopBindScan, except it checks paired rather than bound state and also
        // requires a device.
        if (mBluetoothModule.isScan()&&isAllowScanInPair()&&!mBluetoothModule.isNullDevice()) {
            mBluetoothModule.stopScan("MSG_CHECKSCAN_SCANING");
            return true;
        }
        return false;
    }

    public void startPairScan() {
        if (!mBluetoothModule.isScan()&&isAllowScanInPair()&&!mBluetoothModule.isNullDevice()) {
            mBluetoothModule.startScan("MSG_CHECKSCAN_RESTARTSCAN", false);

        }
    }
    /**
     * Returns false when there is no device or a pairing is running or finished; true means a
     * pairing timeout may still apply.
     */
    public boolean isAllowPairTimeOut() {
        if(mBluetoothModule.isNullDevice()||mBluetoothModule.isPairing()||mBluetoothModule.isIsPaired())
        {
            return false;
        }
        else
            return true;
    }
    ////////////////////////////////////////////////////共用
    public void stopScan() {
        if (mBluetoothModule.isScan()) {
            mBluetoothModule.stopScan(getClass().getName() + "onpause");

        }
    }

    /**
     * Closes any connection through the BleProxy singleton before starting, and only when no scan
     * is already running; isScanMode true turns off the module's repeat and signal filtering.
     */
    public void startScan(boolean isScanMode) {
        if (!mBluetoothModule.isScan()) {
            BleProxy.getInstance().makeBleClose();
            mBluetoothModule.startScan(getClass().getName(), isScanMode);
        }

    }
    public void registerScanObserver(ScanObserver scanObserver) {
        mBluetoothModule.registerScanObserver(scanObserver);
    }
    public void UnregisterScanObserver(ScanObserver scanobserver) {
        mBluetoothModule.UnregisterScanObserver(scanobserver);
    }

    public boolean isEnableBle() {
       return mBluetoothModule.isEnableBluetooth();
    }

    public void enableBle(Activity context, int requestCode) {
        mBluetoothModule.enableBluetooth(context,requestCode);
    }
    public void makeBleClose()
    {
      // Skips the close only when the module's connection state is -5.
      if(mBluetoothModule.getmConnectionState()!=-5)
          mBluetoothModule.makeSureClose();
    }
    public boolean isPaired() {
       return mBluetoothModule.isIsPaired();
    }
    public boolean isNullDevice()
    {
        return mBluetoothModule.isNullDevice();
    }

    public void terminateConnectionBind(boolean updateUi)
    {
        mBluetoothModule.terminateConnectionBind(updateUi);
    }

    public void terminateConnectionPaired(boolean forceCancle,String manufacture)
    {
        mBluetoothModule.terminateConnectionPaired(forceCancle,manufacture);
    }

    /**
     * Resets the receive protocol first. If DFU mode is on, it then clears the start-write flag,
     * so the write no longer counts as pending, and hands off to the subclass's startDfuMode.
     */
    void checkHardWareUpgrade()
    {

        mReceiveProtocol.reSet();
        if (DfuDelegate.getInstance().isDfuMode())
        {
            DfuDelegate.getInstance().setStartWriteDfu(false);
            startDfuMode();
        }

    }
    /**
     * When a DFU write was started, turns DFU mode on and records this device as the target;
     * checkHardWareUpgrade later acts on that mode flag.
     */
    void checkIfWriteDfu(BluetoothDevice device)
    {
        if(DfuDelegate.getInstance().isStartWriteDfu())
        {
            VolleyLog.e("bind dfu remote write success");
            DfuDelegate.getInstance().setDfuMode(true);
            DfuDelegate.getInstance().setTarget(device);
        }

    }
    public boolean isDfuMode()
    {
        return  DfuDelegate.getInstance().isDfuMode();
    }
    /**
     * Clears both DFU flags so neither a pending write nor DFU mode carries over.
     */
    void clearDfu()
    {
        DfuDelegate.getInstance().setStartWriteDfu(false);
        DfuDelegate.getInstance().setDfuMode(false);

    }

    protected abstract void startDfuMode();
    private boolean isAllowScanInBind() {
        if(mBluetoothModule.isBinded()||isDfuMode())
        {
            return false;
        }
        else
            return true;
    }
    private boolean isAllowScanInPair() {
        if(mBluetoothModule.isIsPaired()||isDfuMode())
        {
            return false;
        }
        else
            return true;
    }
    public void setmTryCount(int tryCount)
    {
        mTryCount=tryCount;
    }
    /**
     * Null-safe, like the three accessors below it, unlike most methods of this class.
     */
    public void releaseBindProcess()
    {
        if(mBluetoothModule!=null)
        mBluetoothModule.releaseBindProces();
    }
    public String getDeviceName()
    {
        if(mBluetoothModule!=null)
        return mBluetoothModule.getmDeviceName();
        return null;
    }
    public void setDeviceName(String deviceName)
    {
        if(mBluetoothModule!=null)
            mBluetoothModule.setmDeviceName(deviceName);
    }
    /**
     * Returns false when no module has been set.
     */
    public boolean isSameUid()
    {
        if(mBluetoothModule!=null)
            return mBluetoothModule.isSameUid();
        return false;
    }

    public String getmTargetAddr() {
        return mTargetAddr;
    }

    public void setmTargetAddr(String mTargetAddr) {
        this.mTargetAddr = mTargetAddr;
    }



}
