/*
 * Extends the base application so a Bluetooth module is created at startup and handed to the
 * BleProxy singleton; the turn-on and turn-off helpers fetch that module back from the proxy and
 * do nothing when none is registered.
 */
package com.dravafen.app;

import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.BluetoothModule;

/**
 * @Description 蓝牙模块配置基准
 */

class BaseBleApplication extends BaseApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        BleProxy bleProxy = BleProxy.getInstance();
        //蓝牙模块初始化创建
        BluetoothModule bluetoothModule = new BluetoothModule(bleProxy);
        // The module is initialized before being handed to the proxy, so the proxy only ever
        // receives an initialized module.
        bluetoothModule.initialize(this);
        bleProxy.initBluetoothModule(bluetoothModule);
    }


    //打开蓝牙
    public void bluetoothTurnOn(){
        final BleProxy mBleProxy = BleProxy.getInstance();
        final BluetoothModule mBluetoothM = mBleProxy.getmBluetoothModule();
        //蓝牙未打开--->蓝牙打开
        if(null!=mBluetoothM){
            mBluetoothM.bleon();
        }
    }

    //关闭蓝牙
    public void bluetoothTurnoff(){
        final BleProxy mBleProxy = BleProxy.getInstance();
        final BluetoothModule mBluetoothM = mBleProxy.getmBluetoothModule();
        //蓝牙打开--->蓝牙关闭
        if(null!=mBluetoothM){
            mBluetoothM.bleoff();
        }
    }
}
